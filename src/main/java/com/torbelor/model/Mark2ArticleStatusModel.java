/*
 * Status response whose Content is a single Mark2ArticleModel.
 */
package com.torbelor.model;

public class Mark2ArticleStatusModel extends StatusModel {
	private Mark2ArticleModel Content;

	public Mark2ArticleModel getContent() {
		return Content;
	}

	public void setContent(Mark2ArticleModel content) {
		Content = content;
	}
}
