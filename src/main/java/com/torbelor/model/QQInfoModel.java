/*
 * Holds two profile strings, nickname and figureurl_qq_2; unlike the other models its field names
 * are lower case.
 */
package com.torbelor.model;

public class QQInfoModel {
	private String nickname;
	private String figureurl_qq_2;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getFigureurl_qq_2() {
		return figureurl_qq_2;
	}

	public void setFigureurl_qq_2(String figureurl_qq_2) {
		this.figureurl_qq_2 = figureurl_qq_2;
	}
}
