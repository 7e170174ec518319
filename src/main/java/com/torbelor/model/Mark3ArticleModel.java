/*
 * Holds a Serializable wrapper around a list of NewLogoItemModel entries. The setter keeps the
 * caller's list itself, so later changes to that list show through getItems.
 */
package com.torbelor.model;

import java.io.Serializable;
import java.util.List;

public class Mark3ArticleModel implements Serializable {
    private List<NewLogoItemModel> Items;

    public List<NewLogoItemModel> getItems() {
        return Items;
    }

    public void setItems(List<NewLogoItemModel> items) {
        Items = items;
    }
}
