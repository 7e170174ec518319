/*
 * Status response whose Content is a bare list of ArticleModel, with no total count.
 */
package com.torbelor.model;

import java.util.List;

public class ArticlesModel3 extends StatusModel {
	private List<ArticleModel> Content;

	public List<ArticleModel> getContent() {
		return Content;
	}

	public void setContent(List<ArticleModel> content) {
		Content = content;
	}
}
