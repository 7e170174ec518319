/*
 * Status response whose Content is a list of logo image file path records.
 */
package com.torbelor.model;

import java.util.List;

public class LogoInfoStatusModel extends StatusModel {
	private List<LogoImgFileModel> Content;

	public List<LogoImgFileModel> getContent() {
		return Content;
	}

	public void setContent(List<LogoImgFileModel> content) {
		Content = content;
	}
}
