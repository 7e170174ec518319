/*
 * Wraps a list of TypeUserModel entries; Items is null until set.
 */
package com.torbelor.model;

import java.util.List;

public class TypeUsersModel {
private List<TypeUserModel> Items;
public List<TypeUserModel> getItems() {
	return Items;
}

public void setItems(List<TypeUserModel> items) {
	Items = items;
}
}
