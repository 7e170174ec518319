/*
 * Status response whose Content is one MyArticleModel.
 */
package com.torbelor.model;

public class ArticlesModel extends StatusModel {
	private MyArticleModel Content;

	public MyArticleModel getContent() {
		return Content;
	}

	public void setContent(MyArticleModel content) {
		Content = content;
	}
}
