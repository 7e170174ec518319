/*
 * Fields returned on login: user ID, user name, real name and access token, all held as strings.
 */
package com.torbelor.model;

public class LoginContentModel {
	/**
	 * The ID is a String rather than a number, so compare it with equals.
	 */
	private String UserID;
	private String UserName;
	private String RealName;
	private String AccessToken;

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getRealName() {
		return RealName;
	}

	public void setRealName(String realName) {
		RealName = realName;
	}

	public String getAccessToken() {
		return AccessToken;
	}

	public void setAccessToken(String accessToken) {
		AccessToken = accessToken;
	}
}
