/*
 * Holds a single openid string and nothing else.
 */
package com.torbelor.model;

public class QQLoginModel {
	private String openid;

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}
}
