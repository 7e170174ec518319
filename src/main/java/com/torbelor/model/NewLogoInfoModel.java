/*
 * Holds one record as plain fields, each with a getter and a setter and no other logic, so every
 * field is null until its setter runs. Unlike NewLogoItemModel, it does not implement Serializable
 * and keeps flags, counts and IDs as strings. It also groups rating, update data and detail into
 * nested RateModel, UpdateLogModel and DetailModel objects. Code that copies between the two
 * models must convert types by hand.
 */
package com.torbelor.model;

import java.util.List;

public class NewLogoInfoModel {
	/**
	 * IsDelete and IsValid are strings here, not booleans, so callers compare text rather than
	 * test a flag, and an unset value is null.
	 */
	private String IsDelete;
	private String Title;
	private String IsValid;
	private String SalesTypeID;
	private String Manufacturer;
	/**
	 * Attachs holds AttachModel items, while NewLogoItemModel keeps a list of FileModel under the
	 * same name, so the lists cannot be passed between the two models directly.
	 */
	private List<AttachModel> Attachs;
	private String Bottoms;
	private String Comments;
	/**
	 * Bottoms, Comments, Followers, Following, Tops and Views are strings, so any arithmetic on
	 * them needs parsing first. That parsing fails on null or non-numeric text.
	 */
	private String Followers;
	private String Following;
	private String Tops;
	private String Source;//来源
	private List<ImageUrlModel> ImageUrl;
	private String ManufacturerID;
	/**
	 * Score and count come together in a nested RateModel here, while NewLogoItemModel carries
	 * them as two separate strings, RateScore and RateTimes.
	 */
	private RateModel Rate;//评分对象
	private String SalesType;
	private String Supplier;//供应商
	private String SupplierID;//供应商id
	private String TagIDs;
	private String TagNames;
	/**
	 * UpdateLog nests the update data that NewLogoItemModel keeps as flat UpdateTime, UpdateUser
	 * and UpdateUserID fields.
	 */
	private UpdateLogModel UpdateLog;
	private String Sequence;
	private String Summary;
	private String CloudTags;
	private DetailModel Detail;
	private String ArticleUrl;
	private String CoverUrl;
	private String InputTime;
	private String InputUser;
	private String InputUserID;
	private String ID;
	private String Views;

	/**
	 * Returns the stored list itself, so adding to or removing from it changes this object; the
	 * setter likewise keeps the caller's list rather than a copy.
	 */
	public List<AttachModel> getAttachs() {
		return Attachs;
	}

	public void setAttachs(List<AttachModel> attachs) {
		Attachs = attachs;
	}

	public String getIsDelete() {
		return IsDelete;
	}

	public void setIsDelete(String isDelete) {
		IsDelete = isDelete;
	}

	public String getIsValid() {
		return IsValid;
	}

	public void setIsValid(String isValid) {
		IsValid = isValid;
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

	public String getSource() {
		return Source;
	}

	public void setSource(String source) {
		Source = source;
	}

	public List<ImageUrlModel> getImageUrl() {
		return ImageUrl;
	}

	public void setImageUrl(List<ImageUrlModel> imageUrl) {
		ImageUrl = imageUrl;
	}

	public String getManufacturer() {
		return Manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		Manufacturer = manufacturer;
	}

	public String getManufacturerID() {
		return ManufacturerID;
	}

	public void setManufacturerID(String manufacturerID) {
		ManufacturerID = manufacturerID;
	}

	/**
	 * Returns null when no rating was set, so callers must check before reading the score or count
	 * from it.
	 */
	public RateModel getRate() {
		return Rate;
	}

	public void setRate(RateModel rate) {
		Rate = rate;
	}

	public String getSalesType() {
		return SalesType;
	}

	public void setSalesType(String salesType) {
		SalesType = salesType;
	}

	public String getSupplier() {
		return Supplier;
	}

	public void setSupplier(String supplier) {
		Supplier = supplier;
	}

	public String getSupplierID() {
		return SupplierID;
	}

	public void setSupplierID(String supplierID) {
		SupplierID = supplierID;
	}

	public String getTagIDs() {
		return TagIDs;
	}

	public void setTagIDs(String tagIDs) {
		TagIDs = tagIDs;
	}

	public String getTagNames() {
		return TagNames;
	}

	public void setTagNames(String tagNames) {
		TagNames = tagNames;
	}

	public UpdateLogModel getUpdateLog() {
		return UpdateLog;
	}

	public void setUpdateLog(UpdateLogModel updateLog) {
		UpdateLog = updateLog;
	}

	public String getSequence() {
		return Sequence;
	}

	public void setSequence(String sequence) {
		Sequence = sequence;
	}

	public String getSummary() {
		return Summary;
	}

	public void setSummary(String summary) {
		Summary = summary;
	}

	public String getCloudTags() {
		return CloudTags;
	}

	public void setCloudTags(String cloudTags) {
		CloudTags = cloudTags;
	}

	public DetailModel getDetail() {
		return Detail;
	}

	public void setDetail(DetailModel detail) {
		Detail = detail;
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

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	/**
	 * InputUserID is a string here, while NewLogoItemModel holds it as an int.
	 */
	public String getInputUserID() {
		return InputUserID;
	}

	public void setInputUserID(String inputUserID) {
		InputUserID = inputUserID;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getViews() {
		return Views;
	}

	public void setViews(String views) {
		Views = views;
	}

	/**
	 * SalesTypeID is a string here but an int in NewLogoItemModel, so an unset value reads as null
	 * rather than 0.
	 */
	public String getSalesTypeID() {
		return SalesTypeID;
	}

	public void setSalesTypeID(String salesTypeID) {
		SalesTypeID = salesTypeID;
	}
}
