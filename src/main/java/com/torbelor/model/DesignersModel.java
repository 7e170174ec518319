/*
 * Status response whose Content is a list of DesignerModel.
 */
package com.torbelor.model;

import java.util.List;

public class DesignersModel extends StatusModel {
	private List<DesignerModel> Content;

	public List<DesignerModel> getContent() {
		return Content;
	}

	public void setContent(List<DesignerModel> content) {
		Content = content;
	}
}
