package com.torbelor.model;

import java.util.List;

/**
 * Items is null until set. The getter returns the stored list itself, not a copy.
 */
public class Mark3ArticleModel {
    private List<NewLogoItemModel> Items;

    public List<NewLogoItemModel> getItems() {
        return Items;
    }

    public void setItems(List<NewLogoItemModel> items) {
        Items = items;
    }
}
