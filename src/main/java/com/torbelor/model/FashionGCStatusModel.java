/*
 * Status response whose items are read as getContent().getItems().
 */
package com.torbelor.model;

public class FashionGCStatusModel extends StatusModel {
	private FashionGCContentModel Content;

	public FashionGCContentModel getContent() {
		return Content;
	}

	public void setContent(FashionGCContentModel content) {
		Content = content;
	}
}
