/*
 * Wraps a list of MarkArticleModel entries. The setter keeps the caller's list reference, and
 * Items stays null until it is set.
 */
package com.torbelor.model;

import java.util.List;

public class MarkArticlesModel {
    private List<MarkArticleModel> Items;

    public List<MarkArticleModel> getItems() {
        return Items;
    }

    public void setItems(List<MarkArticleModel> items) {
        Items = items;
    }
}
