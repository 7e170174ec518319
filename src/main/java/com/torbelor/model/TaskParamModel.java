/*
 * Carries text values, a file name and an item width as plain fields with getters and setters and
 * no other logic; it does not implement Serializable.
 */
package com.torbelor.model;

public class TaskParamModel {
private String articID;
private String topsTxt;
private String followingTxt;
 private String commentTxt;
private String content;
private String filename;
/**
 * ItemWidth is an int and reads 0 until set, and nothing here rejects zero or negative widths.
 */
private int ItemWidth;

private String BottomTxt;
public String getBottomTxt() {
	return BottomTxt;
}
public void setBottomTxt(String bottomTxt) {
	BottomTxt = bottomTxt;
}
public String getArticID() {
	return articID;
}
public void setArticID(String articID) {
	this.articID = articID;
}
public String getTopsTxt() {
	return topsTxt;
}
public void setTopsTxt(String topsTxt) {
	this.topsTxt = topsTxt;
}
public String getFollowingTxt() {
	return followingTxt;
}
public void setFollowingTxt(String followingTxt) {
	this.followingTxt = followingTxt;
}
public String getCommentTxt() {
	return commentTxt;
}
public void setCommentTxt(String commentTxt) {
	this.commentTxt = commentTxt;
}
public String getContent() {
	return content;
}
public void setContent(String content) {
	this.content = content;
}
/**
 * Returns filename as it was stored; nothing here checks that it is non-null or a valid path.
 */
public String getFilename() {
	return filename;
}
public void setFilename(String filename) {
	this.filename = filename;
}
public int getItemWidth() {
	return ItemWidth;
}
public void setItemWidth(int itemWidth) {
	ItemWidth = itemWidth;
}
}
