/*
 * Holds one user's profile, contact details, points, counters and account flags as plain fields
 * with getters and setters, plus a short toString. It implements Serializable and keeps two Date
 * fields and two lists. Every other scalar value except the two booleans is a string, so numbers
 * such as points must be parsed by callers.
 */
package com.torbelor.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class UserInfoModel implements Serializable {
	private String ID;
	private String Passportuid;
	private String Tel;
	private String Bottoms;
	private String Followers;
	private String Following;
	private String Tops;
	private String Remarks;// 用户描述
	/**
	 * LastLoginTime and RegTime are mutable java.util.Date objects. The getters return the stored
	 * instance, so calling setTime on the result changes this user.
	 */
	private Date LastLoginTime;
	private Date RegTime;
	/**
	 * Attachs is a list of ArticleModel here, unlike the AttachModel or FileModel lists of the
	 * other models.
	 */
	private List<ArticleModel> Attachs;
	private List<GroupsModel> Groups;
	/**
	 * IsLocked and IsValid default to false, so a user built without these values reads as
	 * unlocked and with IsValid false.
	 */
	private boolean IsLocked;
	private boolean IsValid;// 是否审核
	private String LastLoginError;
	private String BBSuid;
	private String Avatar;// 用户头像地址
	private String Email;// 邮箱
	private String RealName;// 姓名
	private String UserName;// login
	private String Comments;
	/**
	 * MajorPoints and MinorPoints are strings, so adding to them requires parsing, which throws
	 * NumberFormatException on null or non-numeric text.
	 */
	private String MajorPoints;// 积分
	private String MinorPoints;// 虚拟币
	private String Mobile;// 电话
	private String UserGroupID;
	private String UserRoleID;
	private String UnitID;
	private String UserID;
	private String VerifyCode;

	/**
	 * toString prints only RealName, Email, Mobile and Remarks. For RealName "A", Email "e",
	 * Mobile "1" and Remarks null, it gives RealName:A Email:e Mobile:1 Remarks:null.
	 */
	@Override
	public String toString() {
		return "RealName:" + RealName + " Email:" + Email + " Mobile:" + Mobile + " Remarks:" + Remarks;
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

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public String getMajorPoints() {
		return MajorPoints;
	}

	public void setMajorPoints(String majorPoints) {
		MajorPoints = majorPoints;
	}

	public String getMinorPoints() {
		return MinorPoints;
	}

	public void setMinorPoints(String minorPoints) {
		MinorPoints = minorPoints;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public String getPassportuid() {
		return Passportuid;
	}

	public void setPassportuid(String passportuid) {
		Passportuid = passportuid;
	}

	public String getTel() {
		return Tel;
	}

	public void setTel(String tel) {
		Tel = tel;
	}

	public String getRemarks() {
		return Remarks;
	}

	public void setRemarks(String remarks) {
		Remarks = remarks;
	}

	public String getUserGroupID() {
		return UserGroupID;
	}

	public void setUserGroupID(String userGroupID) {
		UserGroupID = userGroupID;
	}

	public String getUserRoleID() {
		return UserRoleID;
	}

	public void setUserRoleID(String userRoleID) {
		UserRoleID = userRoleID;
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

	public Date getLastLoginTime() {
		return LastLoginTime;
	}

	public void setLastLoginTime(Date lastLoginTime) {
		LastLoginTime = lastLoginTime;
	}

	public Date getRegTime() {
		return RegTime;
	}

	public void setRegTime(Date regTime) {
		RegTime = regTime;
	}

	public List<ArticleModel> getAttachs() {
		return Attachs;
	}

	public void setAttachs(List<ArticleModel> attachs) {
		Attachs = attachs;
	}

	public List<GroupsModel> getGroups() {
		return Groups;
	}

	public void setGroups(List<GroupsModel> groups) {
		Groups = groups;
	}

	/**
	 * The boolean getters are named isIsLocked and isIsValid, so JavaBeans property lookup sees
	 * them as isLocked and isValid.
	 */
	public boolean isIsLocked() {
		return IsLocked;
	}

	public void setIsLocked(boolean isLocked) {
		IsLocked = isLocked;
	}

	public boolean isIsValid() {
		return IsValid;
	}

	public void setIsValid(boolean isValid) {
		IsValid = isValid;
	}

	public String getLastLoginError() {
		return LastLoginError;
	}

	public void setLastLoginError(String lastLoginError) {
		LastLoginError = lastLoginError;
	}

	public String getBBSuid() {
		return BBSuid;
	}

	public void setBBSuid(String bBSuid) {
		BBSuid = bBSuid;
	}

	public String getAvatar() {
		return Avatar;
	}

	public void setAvatar(String avatar) {
		Avatar = avatar;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public String getRealName() {
		return RealName;
	}

	public void setRealName(String realName) {
		RealName = realName;
	}

	/**
	 * UserName, UserID and ID are separate fields, and nothing here keeps them in step.
	 */
	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	/**
	 * VerifyCode is held as a plain, non-transient string, so it is written out with the rest of
	 * the object when serialized.
	 */
	public String getVerifyCode() {
		return VerifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		VerifyCode = verifyCode;
	}
}
