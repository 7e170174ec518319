/*
 * Status response whose Content is a single ArticleModel.
 */
package com.torbelor.model;

public class ArticleInfoModel extends StatusModel {
	private ArticleModel Content;

	public ArticleModel getContent() {
		return Content;
	}

	public void setContent(ArticleModel content) {
		Content = content;
	}
}
