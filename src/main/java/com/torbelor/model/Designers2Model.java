/*
 * Wraps a list of DesignerModel items, which is stored and returned by reference without being
 * copied.
 */
package com.torbelor.model;

import java.util.List;

public class Designers2Model {

	private List<DesignerModel> Items;
	
	
	public List<DesignerModel> getItems() {
		return Items;
	}


	public void setItems(List<DesignerModel> items) {
		Items = items;
	}
	
	
}
