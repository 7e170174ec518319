/*
 * Holds one reply as plain fields with getters and setters, plus a toString. ID is an int while
 * ReplyID is a separate string, so the two are not interchangeable.
 */
package com.torbelor.model;

public class ReplyModel {
	private int ID;
	private int UnitID;
	private String ContentHTML;
	private int InputUserID;

	private String InputUser;

	private String ReplyID;
	/**
	 * Floor is an int, so a reply whose floor was never set reads as floor 0.
	 */
	private int Floor;
	private String InputTime;
	private String RateScore;
	private boolean IsAnonymous;
	private boolean IsDelete;
	private String Title;
	private int TopicID;

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public int getUnitID() {
		return UnitID;
	}

	public void setUnitID(int unitID) {
		UnitID = unitID;
	}

	public String getContentHTML() {
		return ContentHTML;
	}

	public void setContentHTML(String contentHTML) {
		ContentHTML = contentHTML;
	}

	public int getFloor() {
		return Floor;
	}

	public void setFloor(int floor) {
		Floor = floor;
	}

	public String getInputTime() {
		return InputTime;
	}

	public void setInputTime(String inputTime) {
		InputTime = inputTime;
	}

	public String getInputUser() {
		return InputUser;
	}

	public void setInputUser(String inputUser) {
		InputUser = inputUser;
	}

	public int getInputUserID() {
		return InputUserID;
	}

	public void setInputUserID(int inputUserID) {
		InputUserID = inputUserID;
	}

	public boolean isIsAnonymous() {
		return IsAnonymous;
	}

	public void setIsAnonymous(boolean isAnonymous) {
		IsAnonymous = isAnonymous;
	}

	public boolean isIsDelete() {
		return IsDelete;
	}

	public void setIsDelete(boolean isDelete) {
		IsDelete = isDelete;
	}

	public String getRateScore() {
		return RateScore;
	}

	public void setRateScore(String rateScore) {
		RateScore = rateScore;
	}

	public String getReplyID() {
		return ReplyID;
	}

	public void setReplyID(String replyID) {
		ReplyID = replyID;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public int getTopicID() {
		return TopicID;
	}

	public void setTopicID(int topicID) {
		TopicID = topicID;
	}

	/**
	 * toString shows only ID, UnitID, ContentHTML, InputUserID, InputUser, InputTime and ReplyID.
	 * For example, ID 3, UnitID 1, ContentHTML "hi", InputUserID 7, InputUser "a", InputTime "t"
	 * and ReplyID "9" give
	 * [ID:3,UnitID:1,ContentHTML:hi,InputUserID:7,InputUser:a,InputTimet,replayId=9]. Null strings
	 * print as "null".
	 */
	@Override
	public String toString() {
		return "[ID:" + ID + ",UnitID:" + UnitID + ",ContentHTML:" + ContentHTML + ",InputUserID:" + InputUserID
				+ ",InputUser:" + InputUser + ",InputTime" + InputTime + ",replayId=" + ReplyID
				+ "]";
	}
}
