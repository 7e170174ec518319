/*
 * Status response whose Content is a single FashionUserModel.
 */
package com.torbelor.model;

public class FashionUserStatusModel extends StatusModel {
	private FashionUserModel Content;

	public FashionUserModel getContent() {
		return Content;
	}

	public void setContent(FashionUserModel content) {
		Content = content;
	}
}
