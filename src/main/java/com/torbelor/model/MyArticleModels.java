/*
 * Wraps one MyArticleModel under Content; getContent returns null until setContent is called.
 */
package com.torbelor.model;

public class MyArticleModels {
    private MyArticleModel Content;

    public MyArticleModel getContent() {
        return Content;
    }

    public void setContent(MyArticleModel content) {
        Content = content;
    }
}
