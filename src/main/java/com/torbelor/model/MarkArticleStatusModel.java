/*
 * Status response whose Content is a single MarkArticlesModel.
 */
package com.torbelor.model;

public class MarkArticleStatusModel extends StatusModel {
	private MarkArticlesModel Content;

	public MarkArticlesModel getContent() {
		return Content;
	}

	public void setContent(MarkArticlesModel content) {
		Content = content;
	}
}
