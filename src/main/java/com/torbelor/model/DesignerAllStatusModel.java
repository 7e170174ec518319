/*
 * Status response whose Content is a single DesignerAllModel.
 */
package com.torbelor.model;

public class DesignerAllStatusModel extends StatusModel {
	private DesignerAllModel Content;

	public DesignerAllModel getContent() {
		return Content;
	}

	public void setContent(DesignerAllModel content) {
		Content = content;
	}
}
