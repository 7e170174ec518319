/*
 * Status response whose Content holds the login fields.
 */
package com.torbelor.model;

public class LoginModel extends StatusModel {
	private LoginContentModel Content;

	public LoginContentModel getContent() {
		return Content;
	}

	public void setContent(LoginContentModel content) {
		Content = content;
	}
}
