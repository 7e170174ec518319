/*
 * Status response whose Content holds a page of mail and its total.
 */
package com.torbelor.model;

public class MailStatusModel extends StatusModel {
	private MailContentModel Content;

	public MailContentModel getContent() {
		return Content;
	}

	public void setContent(MailContentModel content) {
		Content = content;
	}
}
