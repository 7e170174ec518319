/*
 * Container for a list of FashionUserModel items, with no count field.
 */
package com.torbelor.model;

import java.util.List;

public class FashionGCContentModel {
	private List<FashionUserModel> Items;

	public List<FashionUserModel> getItems() {
		return Items;
	}

	public void setItems(List<FashionUserModel> items) {
		Items = items;
	}
}
