/*
 * Status response whose Content is a single DesignerVipModel.
 */
package com.torbelor.model;

public class DesignerVipStatusModel extends StatusModel {
	private DesignerVipModel Content;

	public DesignerVipModel getContent() {
		return Content;
	}

	public void setContent(DesignerVipModel content) {
		Content = content;
	}
}
