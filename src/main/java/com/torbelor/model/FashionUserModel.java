/*
 * Carries one user profile's values, including two nested lists, through getter and setter pairs
 * with no logic of their own. It implements Serializable, so Java serialization writes every
 * field, including each element of Attachs and Groups; this only succeeds if those list objects
 * and their elements are serializable at run time, as GroupsModel is. No serialVersionUID is
 * declared, so the runtime computes one from the class shape, and adding or removing a field makes
 * earlier serialized instances fail to read.
 */
package com.torbelor.model;

import java.io.Serializable;
import java.util.List;

public class FashionUserModel implements Serializable{
    /**
     * The setter keeps the caller's list itself, not a copy, so later adds or removes on that list
     * show through getAttachs, and null stays null.
     */
    private List<AttachModel> Attachs;
    private String Bottoms;
    private String Comments;
    private String CoverUrl;
    /**
     * Followers and Following are plain strings; nothing parses or increments them here.
     */
    private String Followers;
    private String Following;
    private List<GroupsModel> Groups;
    private String ID;
    private String InputTime;
    private String InputUser;
    private String InputUserID;
    private String RealName;
    private String Remarks;
    private String Summary;
    private String Tops;
    private String UserName;
    /**
     * The value is stored as given; no set of allowed values is checked.
     */
    private String FollowingStatus;

    public String getFollowingStatus() {
        return FollowingStatus;
    }

    public void setFollowingStatus(String followingStatus) {
        FollowingStatus = followingStatus;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getRemarks() {
        return Remarks;
    }

    public void setRemarks(String remarks) {
        Remarks = remarks;
    }

    public String getRealName() {
        return RealName;
    }

    public void setRealName(String realName) {
        RealName = realName;
    }

    public List<AttachModel> getAttachs() {
        return Attachs;
    }

    public void setAttachs(List<AttachModel> attachs) {
        Attachs = attachs;
    }

    public String getInputUserID() {
        return InputUserID;
    }

    public void setInputUserID(String inputUserID) {
        InputUserID = inputUserID;
    }

    public String getTops() {
        return Tops;
    }

    public void setTops(String tops) {
        Tops = tops;
    }

    public String getInputTime() {
        return InputTime;
    }

    public void setInputTime(String inputTime) {
        InputTime = inputTime;
    }

    public String getID() {
        return ID;
    }

    public void setID(String iD) {
        ID = iD;
    }

    public String getSummary() {
        return Summary;
    }

    public void setSummary(String summary) {
        Summary = summary;
    }

    public String getInputUser() {
        return InputUser;
    }

    public void setInputUser(String inputUser) {
        InputUser = inputUser;
    }

    public String getCoverUrl() {
        return CoverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        CoverUrl = coverUrl;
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

    public List<GroupsModel> getGroups() {
        return Groups;
    }

    public void setGroups(List<GroupsModel> groups) {
        Groups = groups;
    }
}
