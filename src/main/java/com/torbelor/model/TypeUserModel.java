/*
 * One user in a type's user list: ID, user name and real name. TypeUserAdapter shows the user name
 * and returns the ID and name.
 */
package com.torbelor.model;

public class TypeUserModel {
	private String ID;
	private String UserName;
	private String RealName;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getRealName() {
		return RealName;
	}

	public void setRealName(String realName) {
		RealName = realName;
	}
}
