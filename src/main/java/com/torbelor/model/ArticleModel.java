/*
 * Serializable data holder with no behaviour: every field is private and reachable only through a
 * plain getter/setter pair that stores or returns the value unchanged. Every scalar is a String,
 * the counters and the sequence value included, so numeric use needs parsing by the caller, and a
 * field never set reads as null rather than 0. The two lists hold TagsModel and GroupsModel
 * objects by reference. TagIDs and TagNames are separate strings, and nothing keeps them in step
 * with the Tags list.
 */
package com.torbelor.model;

import java.io.Serializable;
import java.util.List;

/**
 * Implementing Serializable only marks the type. Java serialization of an instance also needs the
 * stored lists and their elements to be serializable, or writing it throws
 * NotSerializableException.
 */
public class ArticleModel implements Serializable{

	private String ID;//成果ID
	/**
	 * All time fields are free-form strings; nothing here parses them or checks that UpdateTime
	 * comes after InputTime.
	 */
	private String ExpirationTime;//失效时间
	private String TemplateID;
	private String PublishTime;//发表时间
	private String InputTime;//录入时间	
	private String Title;//标题
	private String UnitID;
	private String RefferID;//引用ID
	private String InputUserID;//录入人ID
	private String PublishUserID;//发表人ID
	private String UpdateUserID;//更新人ID
	private String InputUser;//录入人
	private String PublishUser;//发表人
	private String UpdateUser;//更新人
	private String UpdateTime;//更新时间
	private String TagIDs;//标签数据
	private String TagNames;//标签名称数据
	/**
	 * Sequence is text, so comparing two values as strings puts "10" before "9"; parse the values
	 * before sorting them numerically.
	 */
	private String Sequence;//排序值
	private String Source;//来源
	private String SourceUrl;//来源链接
	private String ArticleUrl;//内容页面
	private String CoverUrl;//封面链接
	/**
	 * ContentXML and ContentHTML are independent strings; setting one does not derive or refresh
	 * the other.
	 */
	private String ContentXML;
	private String ContentHTML;
	private String Bottoms;//踩
	private String Comments;//评论
	/**
	 * Following and Followers are plain strings like the other counters here, not ints as in
	 * DesignerVipModel.
	 */
	private String Following;
	private String Followers;
	private String Tops;//顶
	private String Views;//浏览 
	private String Summary;//摘要
	/**
	 * The setters below assign the caller's list directly, so later changes to that list stay
	 * visible through getTags and getGroups.
	 */
	private List<TagsModel> Tags;
	private List<GroupsModel> Groups;

	
	public List<TagsModel> getTags() {
		return Tags;
	}
	public void setTags(List<TagsModel> tags) {
		Tags = tags;
	}
	public String getUnitID() {
		return UnitID;
	}
	public void setUnitID(String unitID) {
		UnitID = unitID;
	}
	public List<GroupsModel> getGroups() {
		return Groups;
	}
	public void setGroups(List<GroupsModel> groups) {
		Groups = groups;
	}
	public String getRefferID() {
		return RefferID;
	}
	public void setRefferID(String refferID) {
		RefferID = refferID;
	}
	public String getContentXML() {
		return ContentXML;
	}
	public void setContentXML(String contentXML) {
		ContentXML = contentXML;
	}
	public String getUpdateUser() {
		return UpdateUser;
	}
	public void setUpdateUser(String updateUser) {
		UpdateUser = updateUser;
	}
	public String getSource() {
		return Source;
	}
	public void setSource(String source) {
		Source = source;
	}
	public String getTagIDs() {
		return TagIDs;
	}
	public void setTagIDs(String tagIDs) {
		TagIDs = tagIDs;
	}
	public String getSourceUrl() {
		return SourceUrl;
	}
	public void setSourceUrl(String sourceUrl) {
		SourceUrl = sourceUrl;
	}
	public String getPublishUser() {
		return PublishUser;
	}
	public void setPublishUser(String publishUser) {
		PublishUser = publishUser;
	}
	public String getPublishTime() {
		return PublishTime;
	}
	public void setPublishTime(String publishTime) {
		PublishTime = publishTime;
	}
	public String getUpdateTime() {
		return UpdateTime;
	}
	public void setUpdateTime(String updateTime) {
		UpdateTime = updateTime;
	}
	public String getExpirationTime() {
		return ExpirationTime;
	}
	public void setExpirationTime(String expirationTime) {
		ExpirationTime = expirationTime;
	}
	public String getContentHTML() {
		return ContentHTML;
	}
	public void setContentHTML(String contentHTML) {
		ContentHTML = contentHTML;
	}
	public String getTagNames() {
		return TagNames;
	}
	public void setTagNames(String tagNames) {
		TagNames = tagNames;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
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
	public String getInputUser() {
		return InputUser;
	}
	public void setInputUser(String inputUser) {
		InputUser = inputUser;
	}
	/**
	 * getID/setID form the JavaBeans property ID, because a name that starts with two capitals
	 * keeps its case; the other accessors map to lower-camel names such as title and unitID.
	 */
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getInputUserID() {
		return InputUserID;
	}
	public void setInputUserID(String inputUserID) {
		InputUserID = inputUserID;
	}
	public String getSequence() {
		return Sequence;
	}
	public void setSequence(String sequence) {
		Sequence = sequence;
	}
	public String getViews() {
		return Views;
	}
	public void setViews(String views) {
		Views = views;
	}
	public String getBottoms() {
		return Bottoms;
	}
	public void setBottoms(String bottoms) {
		Bottoms = bottoms;
	}
	public String getComments() {
		return Comments;
	}
	public void setComments(String comments) {
		Comments = comments;
	}
	public String getFollowers() {
		return Followers;
	}
	public void setFollowers(String followers) {
		Followers = followers;
	}
	public String getFollowing() {
		return Following;
	}
	public void setFollowing(String following) {
		Following = following;
	}

	public String getTops() {
		return Tops;
	}
	public void setTops(String tops) {
		Tops = tops;
	}
	
	
	public String getTemplateID() {
		return TemplateID;
	}
	public void setTemplateID(String templateID) {
		TemplateID = templateID;
	}
	public String getPublishUserID() {
		return PublishUserID;
	}
	public void setPublishUserID(String publishUserID) {
		PublishUserID = publishUserID;
	}
	public String getUpdateUserID() {
		return UpdateUserID;
	}
	public void setUpdateUserID(String updateUserID) {
		UpdateUserID = updateUserID;
	}
	public String getSummary() {
		return Summary;
	}
	public void setSummary(String summary) {
		Summary = summary;
	}
	public String getInputTime() {
		return InputTime;
	}
	public void setInputTime(String inputTime) {
		InputTime = inputTime;
	}
	
	
	


}
