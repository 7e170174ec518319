/*
 * Holds a single ContentHTML string, stored and returned as given with no escaping or checks on
 * the markup.
 */
package com.torbelor.model;

public class LogoInfo2Model {
    private String ContentHTML;

    public String getContentHTML() {
        return ContentHTML;
    }

    public void setContentHTML(String contentHTML) {
        ContentHTML = contentHTML;
    }
}
