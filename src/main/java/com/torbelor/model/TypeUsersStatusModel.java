/*
 * Status response whose Content is a TypeUsersModel, whose items TypeUserAdapter lists.
 */
package com.torbelor.model;

public class TypeUsersStatusModel extends StatusModel {
	private TypeUsersModel Content;

	public TypeUsersModel getContent() {
		return Content;
	}

	public void setContent(TypeUsersModel content) {
		Content = content;
	}
}
