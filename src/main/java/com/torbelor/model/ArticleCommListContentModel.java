/*
 * Page of reply items with a total count, the count kept as text and parsed by callers before
 * numeric use.
 */
package com.torbelor.model;

import java.util.List;

public class ArticleCommListContentModel {
	private String TotalItems;
	private List<ReplyModel> Items;

	public String getTotalItems() {
		return TotalItems;
	}

	public void setTotalItems(String totalItems) {
		TotalItems = totalItems;
	}

	public List<ReplyModel> getItems() {
		return Items;
	}

	public void setItems(List<ReplyModel> items) {
		Items = items;
	}
}
