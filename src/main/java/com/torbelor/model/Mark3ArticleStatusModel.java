/*
 * Status response whose Content is a Mark3ArticleModel; LogoNewModel has the same shape.
 */
package com.torbelor.model;

public class Mark3ArticleStatusModel extends StatusModel {
	private Mark3ArticleModel Content;

	public Mark3ArticleModel getContent() {
		return Content;
	}

	public void setContent(Mark3ArticleModel content) {
		Content = content;
	}
}
