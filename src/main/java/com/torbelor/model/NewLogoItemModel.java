/*
 * Holds one listing record as plain fields with getters and setters and no other logic, and
 * implements Serializable so it can be written with Java object serialization. Compared with
 * NewLogoInfoModel, it types several values natively: UnitID, InputUserID, SalesTypeID, Views and
 * UpdateUserID are ints, and IsDelete and IsValid are booleans. It flattens rating and update data
 * into separate fields. It has ProductName, ProductUrl and ProductCoverUrl but no Title,
 * ArticleUrl or CoverUrl.
 */
package com.torbelor.model;

import java.io.Serializable;
import java.util.List;

public class NewLogoItemModel implements Serializable {
	private String ID;
	/**
	 * The int fields default to 0 when never set, so a missing UnitID or user ID cannot be told
	 * apart from an explicit 0.
	 */
	private int UnitID;
	/**
	 * Attachs holds FileModel items, not the AttachModel items of NewLogoInfoModel.
	 */
	private List<FileModel> Attachs;
	private String Comments;//评论
	private String Followers;
	private String Following;
	private int InputUserID;
	private String ManufacturerID;
	private int SalesTypeID;
	private String SupplierID;
	private String Bottoms;
	private String Tops;
	/**
	 * Views is an int here but a string in NewLogoInfoModel. Converting from that model needs
	 * Integer.parseInt, which throws NumberFormatException on null or non-numeric text.
	 */
	private int Views;//预览
	private int UpdateUserID;
	private String InputTime;
	/**
	 * UpdateTime, UpdateUser and UpdateUserID hold, as flat fields, what NewLogoInfoModel keeps in
	 * one UpdateLogModel.
	 */
	private String UpdateTime;
	private String UpdateUser;
	private String TagNames;
	private String TagIDs;
	private String Sequence;
	/**
	 * IsDelete and IsValid default to false when never set, so a record built from incomplete data
	 * reads as neither deleted nor valid.
	 */
	private boolean IsDelete;
	private boolean IsValid;
	/**
	 * Rating is split into two strings here instead of the nested RateModel used by
	 * NewLogoInfoModel.
	 */
	private String RateScore;
	/**
	 * RateTimes stays a string like RateScore, so any count arithmetic needs parsing first.
	 */
	private String RateTimes;
	private String Source;
	private String ProductCoverUrl;
	private String Supplier;
	private String Summary;
	private String ProductName;
	private String SalesType;
	private String ProductUrl;
	private String InputUser;
	private String Manufacturer;
	   
		public String getID() {
			return ID;
		}
		public void setID(String iD) {
			ID = iD;
		}
		public int getUnitID() {
			return UnitID;
		}
		public void setUnitID(int unitID) {
			UnitID = unitID;
		}
		/**
		 * Returns the stored list itself rather than a copy, so changes made through it alter this
		 * object.
		 */
		public List<FileModel> getAttachs() {
			return Attachs;
		}
		public void setAttachs(List<FileModel> attachs) {
			Attachs = attachs;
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
		public int getInputUserID() {
			return InputUserID;
		}
		public void setInputUserID(int inputUserID) {
			InputUserID = inputUserID;
		}
		public String getManufacturerID() {
			return ManufacturerID;
		}
		public void setManufacturerID(String manufacturerID) {
			ManufacturerID = manufacturerID;
		}
		public int getSalesTypeID() {
			return SalesTypeID;
		}
		public void setSalesTypeID(int salesTypeID) {
			SalesTypeID = salesTypeID;
		}
		public String getSupplierID() {
			return SupplierID;
		}
		public void setSupplierID(String supplierID) {
			SupplierID = supplierID;
		}
		public String getBottoms() {
			return Bottoms;
		}
		public void setBottoms(String bottoms) {
			Bottoms = bottoms;
		}
		public String getTops() {
			return Tops;
		}
		public void setTops(String tops) {
			Tops = tops;
		}
		public int getViews() {
			return Views;
		}
		public void setViews(int views) {
			Views = views;
		}
		public int getUpdateUserID() {
			return UpdateUserID;
		}
		public void setUpdateUserID(int updateUserID) {
			UpdateUserID = updateUserID;
		}
		public String getInputTime() {
			return InputTime;
		}
		public void setInputTime(String inputTime) {
			InputTime = inputTime;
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
		public String getTagNames() {
			return TagNames;
		}
		public void setTagNames(String tagNames) {
			TagNames = tagNames;
		}
		public String getTagIDs() {
			return TagIDs;
		}
		public void setTagIDs(String tagIDs) {
			TagIDs = tagIDs;
		}
		public String getSequence() {
			return Sequence;
		}
		public void setSequence(String sequence) {
			Sequence = sequence;
		}
		public String getSource() {
			return Source;
		}
		public void setSource(String source) {
			Source = source;
		}
		public String getSupplier() {
			return Supplier;
		}
		public void setSupplier(String supplier) {
			Supplier = supplier;
		}
		public String getSummary() {
			return Summary;
		}
		public void setSummary(String summary) {
			Summary = summary;
		}
		public String getProductName() {
			return ProductName;
		}
		public void setProductName(String productName) {
			ProductName = productName;
		}
		public String getSalesType() {
			return SalesType;
		}
		public void setSalesType(String salesType) {
			SalesType = salesType;
		}
		public String getProductUrl() {
			return ProductUrl;
		}
		public void setProductUrl(String productUrl) {
			ProductUrl = productUrl;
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
		/**
		 * ProductCoverUrl, ProductUrl and ProductName are plain strings, and nothing here checks
		 * that the URLs are well formed.
		 */
		public String getProductCoverUrl() {
			return ProductCoverUrl;
		}
		public void setProductCoverUrl(String productCoverUrl) {
			ProductCoverUrl = productCoverUrl;
		}
		public String getInputUser() {
			return InputUser;
		}
		public void setInputUser(String inputUser) {
			InputUser = inputUser;
		}
		public String getManufacturer() {
			return Manufacturer;
		}
		public void setManufacturer(String manufacturer) {
			Manufacturer = manufacturer;
		}
		/**
		 * The boolean getters are named isIsDelete and isIsValid, from the "is" prefix plus the
		 * full field name. JavaBeans property lookup therefore sees them as isDelete and isValid.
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
