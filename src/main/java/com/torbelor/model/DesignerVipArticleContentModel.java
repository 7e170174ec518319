/*
 * Holds the item list for designer VIP articles; unlike other pages it has no total count.
 */
package com.torbelor.model;

import java.util.List;

public class DesignerVipArticleContentModel {
	private List<DesignerVipArticleItemModel> Items;

	public List<DesignerVipArticleItemModel> getItems() {
		return Items;
	}

	public void setItems(List<DesignerVipArticleItemModel> items) {
		Items = items;
	}
}
