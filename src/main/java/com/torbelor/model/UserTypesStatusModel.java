/*
 * Status response whose Content is the user type list AddUserTypesAdapter shows.
 */
package com.torbelor.model;

import java.util.List;

public class UserTypesStatusModel extends StatusModel {
	private List<UserTypesModel> Content;

	public List<UserTypesModel> getContent() {
		return Content;
	}

	public void setContent(List<UserTypesModel> content) {
		Content = content;
	}
}
