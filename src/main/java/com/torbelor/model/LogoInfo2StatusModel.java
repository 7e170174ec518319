/*
 * Status response whose Content is a single LogoInfo2Model.
 */
package com.torbelor.model;

public class LogoInfo2StatusModel extends StatusModel {
	private LogoInfo2Model Content;

	public LogoInfo2Model getContent() {
		return Content;
	}

	public void setContent(LogoInfo2Model content) {
		Content = content;
	}
}
