/*
 * Pairs a TotalItems string with a list of LogoModel entries and is Serializable along with each
 * LogoModel. TotalItems is never derived from Items.size(), so the two can differ.
 */
package com.torbelor.model;

import java.io.Serializable;
import java.util.List;

public class MyFollowerModel implements Serializable{
    private String TotalItems;
    private List<LogoModel> Items;

    public String getTotalItems() {
        return TotalItems;
    }

    public void setTotalItems(String totalItems) {
        TotalItems = totalItems;
    }

    public List<LogoModel> getItems() {
        return Items;
    }

    public void setItems(List<LogoModel> items) {
        Items = items;
    }
}
