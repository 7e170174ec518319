/*
 * Mutable data holder with no logic: each private field is read and written only through its own
 * getter/setter pair, and nothing validates, derives or cross-checks values. Fields never set read
 * as 0 for ints, false for booleans and null for Strings and the List. The ReplyModel list is
 * stored and returned by reference, so a change made through either side shows up in the other.
 */
package com.torbelor.model;

import java.util.List;

public class ArticleCommentModel {
	/**
	 * Holds whatever list reference setAllPosts last received; neither accessor copies it, and
	 * nothing ties its size to Replies.
	 */
	private List<ReplyModel> AllPosts;
	private int ID;
	private int UnitID;
	private int BindTableID;
	private int InputUserID;
	private int Replies;
	private int Views;
	private int TopicTypeID;
	private String BindTableIDValue;
	private String BindTableName;
	private String InputTime;
	private String LastReplyTime;
	private String InputUser;
	private String LastReplyUserID;
	private String LastReplyUser;
	/**
	 * Unlike IsDelete, IsHighlight and IsTop below, this flag is a String, so its getter returns
	 * text (null when unset) rather than a boolean.
	 */
	private String IsLocked;
	/**
	 * RateScore and RateTimes are kept as text, not numbers, so any arithmetic needs parsing by
	 * the caller and null must be handled first.
	 */
	private String RateScore;
	private String RateTimes;
	private String Remarks;
	private String Title;
	private String TopicType;
	private boolean IsDelete;
	private boolean IsHighlight;
	private boolean IsTop;
	
	
	/**
	 * Bean introspection reads the accessor names, not the fields, so this pair forms the property
	 * allPosts while the field is AllPosts.
	 */
	public List<ReplyModel> getAllPosts() {
		return AllPosts;
	}
	public void setAllPosts(List<ReplyModel> allPosts) {
		this.AllPosts = allPosts;
	}
	public String getLastReplyUserID() {
		return LastReplyUserID;
	}
	public void setLastReplyUserID(String lastReplyUserID) {
		LastReplyUserID = lastReplyUserID;
	}
	public String getLastReplyUser() {
		return LastReplyUser;
	}
	public void setLastReplyUser(String lastReplyUser) {
		LastReplyUser = lastReplyUser;
	}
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
	public int getBindTableID() {
		return BindTableID;
	}
	public void setBindTableID(int bindTableID) {
		BindTableID = bindTableID;
	}
	public int getInputUserID() {
		return InputUserID;
	}
	public void setInputUserID(int inputUserID) {
		InputUserID = inputUserID;
	}
	public int getReplies() {
		return Replies;
	}
	public void setReplies(int replies) {
		Replies = replies;
	}
	public int getTopicTypeID() {
		return TopicTypeID;
	}
	public void setTopicTypeID(int topicTypeID) {
		TopicTypeID = topicTypeID;
	}
	public int getViews() {
		return Views;
	}
	public void setViews(int views) {
		Views = views;
	}
	public String getBindTableIDValue() {
		return BindTableIDValue;
	}
	public void setBindTableIDValue(String bindTableIDValue) {
		BindTableIDValue = bindTableIDValue;
	}
	public String getBindTableName() {
		return BindTableName;
	}
	public void setBindTableName(String bindTableName) {
		BindTableName = bindTableName;
	}
	public String getInputTime() {
		return InputTime;
	}
	public void setInputTime(String inputTime) {
		InputTime = inputTime;
	}
	
	public String getLastReplyTime() {
		return LastReplyTime;
	}
	public void setLastReplyTime(String lastReplyTime) {
		LastReplyTime = lastReplyTime;
	}
	public String getInputUser() {
		return InputUser;
	}
	public void setInputUser(String inputUser) {
		InputUser = inputUser;
	}
	public String getIsLocked() {
		return IsLocked;
	}
	public void setIsLocked(String isLocked) {
		IsLocked = isLocked;
	}
	public String getRateScore() {
		return RateScore;
	}
	public void setRateScore(String rateScore) {
		RateScore = rateScore;
	}
	public String getRateTimes() {
		return RateTimes;
	}
	public void setRateTimes(String rateTimes) {
		RateTimes = rateTimes;
	}
	public String getRemarks() {
		return Remarks;
	}
	public void setRemarks(String remarks) {
		Remarks = remarks;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getTopicType() {
		return TopicType;
	}
	public void setTopicType(String topicType) {
		TopicType = topicType;
	}
	/**
	 * Because this getter is named isIsDelete, JavaBeans introspection exposes the property as
	 * isDelete, which matches setIsDelete; isIsHighlight and isIsTop follow the same pattern.
	 */
	public boolean isIsDelete() {
		return IsDelete;
	}
	public void setIsDelete(boolean isDelete) {
		IsDelete = isDelete;
	}
	public boolean isIsHighlight() {
		return IsHighlight;
	}
	public void setIsHighlight(boolean isHighlight) {
		IsHighlight = isHighlight;
	}
	public boolean isIsTop() {
		return IsTop;
	}
	public void setIsTop(boolean isTop) {
		IsTop = isTop;
	}
	
	

}
