/*
 * Status response whose Content is a single Designers2Model.
 */
package com.torbelor.model;

public class DesignersStatus2Model extends StatusModel {
	private Designers2Model Content;

	public Designers2Model getContent() {
		return Content;
	}

	public void setContent(Designers2Model content) {
		Content = content;
	}
}
