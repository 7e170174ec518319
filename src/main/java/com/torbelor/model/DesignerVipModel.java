/*
 * Serializable holder for one record: each private field has a plain getter/setter pair, with no
 * checks, derived values or rules across fields. The counters Bottoms, Comments, Following,
 * Followers and Tops are ints that read 0 when never set, while MajorPoints, MinorPoints and the
 * ID fields are Strings that read null. The Attachs and Groups lists are stored and returned by
 * reference without being copied.
 */
package com.torbelor.model;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of an instance also needs the lists in Attachs and Groups, and their
 * elements, to be serializable; otherwise writing the object fails with NotSerializableException.
 */
public class DesignerVipModel implements Serializable{

	private String ID;
	private int Bottoms;//踩
	private int Comments;//评论
	private int Following;
	private int Followers;
	private List<AttachModel> Attachs;
	private String UnitID;
	private String Avatar;//头像地址
	/**
	 * BBSuid and Passportuid are separate Strings; nothing here links one to the other.
	 */
	private String BBSuid;
	private int Tops;//顶
	private String LastLoginError;//错误
	/**
	 * Points are kept as text, so adding to them means parsing, for example with Integer.parseInt,
	 * and formatting back; null or non-numeric text makes parseInt throw NumberFormatException.
	 */
	private String MajorPoints;
	private String MinorPoints;
	private String UserGroupID;
	/**
	 * FollowingStatus is a free-form String, not a boolean or enum, so callers decide which values
	 * are allowed.
	 */
	private String FollowingStatus;
	/**
	 * Passportuid is a String here but an int in DesignerModel, so moving values between the two
	 * needs conversion.
	 */
	private String Passportuid;
	private String Email;
	/**
	 * isIsValid and isIsLocked expose the JavaBeans properties isValid and isLocked, which match
	 * setIsValid and setIsLocked.
	 */
	private boolean IsValid;
	private boolean IsLocked;
	/**
	 * LastLoginTime and RegTime are unparsed strings; nothing here checks their format or their
	 * order.
	 */
	private String LastLoginTime;//最后一次登陆时间
	private String Mobile;
	private String RealName;//真实姓名
	private String RegTime;
	private String Remarks;
	private String Tel;
	private String UserName;//用户名
	private String UserRoleID;
	private List<GroupsModel> Groups;

	
	
	
	public String getFollowingStatus() {
		return FollowingStatus;
	}
	public void setFollowingStatus(String followingStatus) {
		FollowingStatus = followingStatus;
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
	public int getTops() {
		return Tops;
	}
	public void setTops(int tops) {
		Tops = tops;
	}
	public String getAvatar() {
		return Avatar;
	}
	public void setAvatar(String avatar) {
		Avatar = avatar;
	}
	public String getBBSuid() {
		return BBSuid;
	}
	public void setBBSuid(String bBSuid) {
		BBSuid = bBSuid;
	}
	public String getLastLoginError() {
		return LastLoginError;
	}
	public void setLastLoginError(String lastLoginError) {
		LastLoginError = lastLoginError;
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
	public String getUserGroupID() {
		return UserGroupID;
	}
	public void setUserGroupID(String userGroupID) {
		UserGroupID = userGroupID;
	}
	public String getPassportuid() {
		return Passportuid;
	}
	public void setPassportuid(String passportuid) {
		Passportuid = passportuid;
	}
	public String getEmail() {
		return Email;
	}
	public void setEmail(String email) {
		Email = email;
	}
	public boolean isIsValid() {
		return IsValid;
	}
	public void setIsValid(boolean isValid) {
		IsValid = isValid;
	}
	public boolean isIsLocked() {
		return IsLocked;
	}
	public void setIsLocked(boolean isLocked) {
		IsLocked = isLocked;
	}
	public String getLastLoginTime() {
		return LastLoginTime;
	}
	public void setLastLoginTime(String lastLoginTime) {
		LastLoginTime = lastLoginTime;
	}
	public String getMobile() {
		return Mobile;
	}
	public void setMobile(String mobile) {
		Mobile = mobile;
	}
	public String getRealName() {
		return RealName;
	}
	public void setRealName(String realName) {
		RealName = realName;
	}
	public String getRegTime() {
		return RegTime;
	}
	public void setRegTime(String regTime) {
		RegTime = regTime;
	}
	public String getRemarks() {
		return Remarks;
	}
	public void setRemarks(String remarks) {
		Remarks = remarks;
	}
	public String getTel() {
		return Tel;
	}
	public void setTel(String tel) {
		Tel = tel;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getUserRoleID() {
		return UserRoleID;
	}
	public void setUserRoleID(String userRoleID) {
		UserRoleID = userRoleID;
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

	
	


}
