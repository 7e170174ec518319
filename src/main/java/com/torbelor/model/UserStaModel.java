/*
 * Status response whose Content is a single UserInfoModel.
 */
package com.torbelor.model;

public class UserStaModel extends StatusModel {
	private UserInfoModel Content;

	public UserInfoModel getContent() {
		return Content;
	}

	public void setContent(UserInfoModel content) {
		Content = content;
	}
}
