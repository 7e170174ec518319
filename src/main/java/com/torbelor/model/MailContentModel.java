/*
 * Page of mail items plus a total count stored as text, which must be parsed before arithmetic.
 */
package com.torbelor.model;

import java.util.List;

public class MailContentModel {
	private String TotalItems;
	private List<MailModel> Items;

	public String getTotalItems() {
		return TotalItems;
	}

	public void setTotalItems(String totalItems) {
		TotalItems = totalItems;
	}

	public List<MailModel> getItems() {
		return Items;
	}

	public void setItems(List<MailModel> items) {
		Items = items;
	}
}
