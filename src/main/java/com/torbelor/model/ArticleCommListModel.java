/*
 * Status response whose Content holds a page of replies and their total; Content stays null until
 * set.
 */
package com.torbelor.model;

public class ArticleCommListModel extends StatusModel {
	private ArticleCommListContentModel Content;

	public ArticleCommListContentModel getContent() {
		return Content;
	}

	public void setContent(ArticleCommListContentModel content) {
		Content = content;
	}
}
