/*
 * Pairs a TotalItems string with a list of ArticleModel entries and is Serializable. Nothing keeps
 * the two in step: setting Items to a three-element list leaves TotalItems at whatever it was.
 */
package com.torbelor.model;

import java.io.Serializable;
import java.util.List;

public class MyArticleModel implements Serializable {
    private String TotalItems;
    private List<ArticleModel> Items;

    public String getTotalItems() {
        return TotalItems;
    }

    public void setTotalItems(String totalItems) {
        TotalItems = totalItems;
    }

    public List<ArticleModel> getItems() {
        return Items;
    }

    public void setItems(List<ArticleModel> items) {
        Items = items;
    }
}
