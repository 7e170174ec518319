/*
 * Status response whose Content is a single NewLogoInfoModel.
 */
package com.torbelor.model;

public class NewLogoInfoStatusModel extends StatusModel {
	private NewLogoInfoModel Content;

	public NewLogoInfoModel getContent() {
		return Content;
	}

	public void setContent(NewLogoInfoModel content) {
		Content = content;
	}
}
