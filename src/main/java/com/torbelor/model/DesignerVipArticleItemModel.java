/*
 * Data holder for one record that combines article-style text fields with attachment, group and
 * tag lists; it has no logic beyond a getter/setter pair per field. Counters are mixed: Bottoms,
 * Comments, Followers and Following are ints that read 0 when never set, while Tops and Views are
 * Strings that read null. The three lists are stored and returned by reference, so a caller that
 * changes a list after setting it also changes this object's contents. Nothing checks IsDelete or
 * IsValid against other fields; they are independent flags.
 */
package com.torbelor.model;

import java.util.List;

public class DesignerVipArticleItemModel {
	/**
	 * An int that was never set reads 0, which cannot be told apart from a stored zero; the String
	 * counters further down read null instead.
	 */
	private int Bottoms;
	private int Comments;
	private int Followers;
	private int Following;
	/**
	 * Attachs is a List of AttachModel, not the single String of the same name in DesignerModel,
	 * so values cannot be copied across directly.
	 */
	private List<AttachModel> Attachs;
	private List<GroupsModel> Groups;
	private List<TagsModel> Tags;
	private String ArticleUrl;
	private String CoverUrl;
	/**
	 * Time fields are unparsed strings; nothing compares ExpirationTime with PublishTime or any
	 * other time.
	 */
	private String ExpirationTime;
	private String InputTime;
	private String InputUser;
	private String PublishTime;
	private String PublishUser;
	private String Source;
	private String SourceUrl;
	private String Summary;
	private String TagIDs;
	private String Title;
	private String UpdateTime;
	private String UpdateUser;
	/**
	 * IDs in this class are Strings, while DesignerModel keeps its ID and InputUserID as ints.
	 */
	private String ID;
	private String UnitID;
	private String InputUserID;
	private String PublishUserID;
	private String RefferID;
	private String Sequence;
	private String UpdateUserID;
	private String Views;
	private boolean IsDelete;
	private boolean IsValid;
	
	
	/**
	 * Tops and TagNames are declared apart from the other fields but behave the same way: plain
	 * Strings set and read without checks.
	 */
	private String Tops;
	/**
	 * TagNames and TagIDs are separate strings; neither is rebuilt from the Tags list when that
	 * list changes.
	 */
	private String TagNames;
	public String getTops() {
		return Tops;
	}
	public void setTops(String tops) {
		Tops = tops;
	}
	public String getTagNames() {
		return TagNames;
	}
	public void setTagNames(String tagNames) {
		TagNames = tagNames;
	}
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getUnitID() {
		return UnitID;
	}
	public void setUnitID(String unitID) {
		UnitID = unitID;
	}
	public String getInputUserID() {
		return InputUserID;
	}
	public void setInputUserID(String inputUserID) {
		InputUserID = inputUserID;
	}
	public String getPublishUserID() {
		return PublishUserID;
	}
	public void setPublishUserID(String publishUserID) {
		PublishUserID = publishUserID;
	}
	public String getRefferID() {
		return RefferID;
	}
	public void setRefferID(String refferID) {
		RefferID = refferID;
	}
	public String getSequence() {
		return Sequence;
	}
	public void setSequence(String sequence) {
		Sequence = sequence;
	}
	public String getUpdateUserID() {
		return UpdateUserID;
	}
	public void setUpdateUserID(String updateUserID) {
		UpdateUserID = updateUserID;
	}
	public String getViews() {
		return Views;
	}
	public void setViews(String views) {
		Views = views;
	}
	public int getComments() {
		return Comments;
	}
	public void setComments(int comments) {
		Comments = comments;
	}
	public int getBottoms() {
		return Bottoms;
	}
	public void setBottoms(int bottoms) {
		Bottoms = bottoms;
	}
	public int getFollowers() {
		return Followers;
	}
	public void setFollowers(int followers) {
		Followers = followers;
	}
	public int getFollowing() {
		return Following;
	}
	public void setFollowing(int following) {
		Following = following;
	}
	public List<AttachModel> getAttachs() {
		return Attachs;
	}
	public void setAttachs(List<AttachModel> attachs) {
		Attachs = attachs;
	}
	public List<GroupsModel> getGroups() {
		return Groups;
	}
	public void setGroups(List<GroupsModel> groups) {
		Groups = groups;
	}
	public List<TagsModel> getTags() {
		return Tags;
	}
	public void setTags(List<TagsModel> tags) {
		Tags = tags;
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
	public String getExpirationTime() {
		return ExpirationTime;
	}
	public void setExpirationTime(String expirationTime) {
		ExpirationTime = expirationTime;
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
	public String getPublishTime() {
		return PublishTime;
	}
	public void setPublishTime(String publishTime) {
		PublishTime = publishTime;
	}
	public String getPublishUser() {
		return PublishUser;
	}
	public void setPublishUser(String publishUser) {
		PublishUser = publishUser;
	}
	public String getSource() {
		return Source;
	}
	public void setSource(String source) {
		Source = source;
	}
	public String getSourceUrl() {
		return SourceUrl;
	}
	public void setSourceUrl(String sourceUrl) {
		SourceUrl = sourceUrl;
	}
	public String getSummary() {
		return Summary;
	}
	public void setSummary(String summary) {
		Summary = summary;
	}
	public String getTagIDs() {
		return TagIDs;
	}
	public void setTagIDs(String tagIDs) {
		TagIDs = tagIDs;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getUpdateTime() {
		return UpdateTime;
	}
	public void setUpdateTime(String updateTime) {
		UpdateTime = updateTime;
	}
	public String getUpdateUser() {
		return UpdateUser;
	}
	public void setUpdateUser(String updateUser) {
		UpdateUser = updateUser;
	}
	/**
	 * isIsDelete and isIsValid give JavaBeans properties named isDelete and isValid, which match
	 * the setters setIsDelete and setIsValid.
	 */
	public boolean isIsDelete() {
		return IsDelete;
	}
	public void setIsDelete(boolean isDelete) {
		IsDelete = isDelete;
	}
	public boolean isIsValid() {
		return IsValid;
	}
	public void setIsValid(boolean isValid) {
		IsValid = isValid;
	}
	

	
}
