/*
 * Flat data holder whose private fields are each exposed through a plain getter/setter pair, with
 * no checks or derived values. Most counters are ints that read 0 when never set, while Views
 * stays a String that reads null. Attachs is a single String here, whereas DesignerVipModel and
 * DesignerVipArticleItemModel hold a List of AttachModel under the same name.
 */
package com.torbelor.model;

public class DesignerModel {
	/**
	 * This is an int, unlike the String Passportuid in DesignerVipModel, so moving values between
	 * the two models requires parsing or formatting.
	 */
	private int Passportuid;
	private String UserName;
	private int ID;
	private int InputUserID;
	/**
	 * Sequence is an int here but a String in ArticleModel.
	 */
	private int Sequence;
	private int Bottoms;
	private int Comments;
	private int Following;
	private int Tops;
	private int Followers;
	private String ArticleUrl;
	private String InputTime;
	private String InputUser;
	/**
	 * Views is text while Tops, Bottoms and the other counts are ints, so summing them needs
	 * Integer.parseInt first, which throws NumberFormatException on null or non-numeric text.
	 */
	private String Views;
	private String CoverUrl;
	private String Summary;
	private String Attachs;
	private String Title;
	
	
	public String getSummary() {
		return Summary;
	}
	public void setSummary(String summary) {
		Summary = summary;
	}
	public String getAttachs() {
		return Attachs;
	}
	public void setAttachs(String attachs) {
		Attachs = attachs;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public int getPassportuid() {
		return Passportuid;
	}
	public void setPassportuid(int passportuid) {
		Passportuid = passportuid;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getArticleUrl() {
		return ArticleUrl;
	}
	public void setArticleUrl(String articleUrl) {
		ArticleUrl = articleUrl;
	}
	public String getCoverUrl() {
		return CoverUrl;
	}
	public void setCoverUrl(String coverUrl) {
		CoverUrl = coverUrl;
	}
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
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
	public int getSequence() {
		return Sequence;
	}
	public void setSequence(int sequence) {
		Sequence = sequence;
	}
	public String getViews() {
		return Views;
	}
	public void setViews(String views) {
		Views = views;
	}
	public int getBottoms() {
		return Bottoms;
	}
	public void setBottoms(int bottoms) {
		Bottoms = bottoms;
	}
	public int getComments() {
		return Comments;
	}
	public void setComments(int comments) {
		Comments = comments;
	}
	public int getFollowing() {
		return Following;
	}
	public void setFollowing(int following) {
		Following = following;
	}
	public int getTops() {
		return Tops;
	}
	public void setTops(int tops) {
		Tops = tops;
	}
	public int getFollowers() {
		return Followers;
	}
	public void setFollowers(int followers) {
		Followers = followers;
	}
	
	
}
