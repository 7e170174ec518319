/*
 * Paging envelope: four paging values stored as strings, plus a list of DesignerVipModel items,
 * all set and read without checks. Nothing here keeps TotalPages, TotalItems, ItemsPerPage or the
 * list's size consistent with one another; each holds whatever its setter received.
 */
package com.torbelor.model;

import java.util.List;

public class DesignerAllModel {

	private String CurrentPage;
	private String ItemsPerPage;
	private String TotalItems;
	private String TotalPages;
	private List<DesignerVipModel> Items;
	
	public String getCurrentPage() {
		return CurrentPage;
	}
	public void setCurrentPage(String currentPage) {
		CurrentPage = currentPage;
	}
	public String getItemsPerPage() {
		return ItemsPerPage;
	}
	public void setItemsPerPage(String itemsPerPage) {
		ItemsPerPage = itemsPerPage;
	}
	public String getTotalItems() {
		return TotalItems;
	}
	public void setTotalItems(String totalItems) {
		TotalItems = totalItems;
	}
	public String getTotalPages() {
		return TotalPages;
	}
	public void setTotalPages(String totalPages) {
		TotalPages = totalPages;
	}
	public List<DesignerVipModel> getItems() {
		return Items;
	}
	public void setItems(List<DesignerVipModel> items) {
		Items = items;
	}
	
	
	
	
}
