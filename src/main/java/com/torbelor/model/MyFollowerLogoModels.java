/*
 * Serializable wrapper for one MyFollowerModel; unlike the status responses it carries no status
 * code or message.
 */
package com.torbelor.model;

import java.io.Serializable;

/**
 * Serializable only while MyFollowerModel and its LogoModel items are too. Making either
 * non-serializable breaks this.
 */
public class MyFollowerLogoModels implements Serializable{
    private MyFollowerModel Content;

    public MyFollowerModel getContent() {
        return Content;
    }

    public void setContent(MyFollowerModel content) {
        Content = content;
    }
}
