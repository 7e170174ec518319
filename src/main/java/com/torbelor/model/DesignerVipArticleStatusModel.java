/*
 * Status response wrapping DesignerVipArticleContentModel, so items are read as
 * getContent().getItems().
 */
package com.torbelor.model;

public class DesignerVipArticleStatusModel extends StatusModel {
	private DesignerVipArticleContentModel Content;

	public DesignerVipArticleContentModel getContent() {
		return Content;
	}

	public void setContent(DesignerVipArticleContentModel content) {
		Content = content;
	}
}
