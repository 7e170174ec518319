/*
 * Wraps one MarkArticlesModel, whose Items list holds MarkArticleModel entries, adding one level
 * of nesting around it.
 */
package com.torbelor.model;

public class Mark2ArticleModel {
    private MarkArticlesModel Article;

    public MarkArticlesModel getArticle() {
        return Article;
    }

    public void setArticle(MarkArticlesModel article) {
        Article = article;
    }
}
