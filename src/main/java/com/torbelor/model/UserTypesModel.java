/*
 * Holds one user type record as ten string fields with getters and setters and no other logic, and
 * implements Serializable.
 */
package com.torbelor.model;

import java.io.Serializable;

public class UserTypesModel implements Serializable {
	/**
	 * Every field, including ID, UnitID and InputUserID, is a string, so numeric IDs compare as
	 * text.
	 */
	private String ID;
	private String UnitID;
	private String BindTable;
	private String CRMCompany;
	private String InputTime;
	private String InputUser;
	private String InputUserID;
	private String Remarks;
	private String RoleName;
	private String SourceID;

	/**
	 * There is no equals or hashCode, so two instances with equal fields are still different keys
	 * in a set or map.
	 */
	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getUnitID() {
		return UnitID;
	}

	public void setUnitID(String unitID) {
		UnitID = unitID;
	}

	public String getBindTable() {
		return BindTable;
	}

	public void setBindTable(String bindTable) {
		BindTable = bindTable;
	}

	public String getCRMCompany() {
		return CRMCompany;
	}

	public void setCRMCompany(String cRMCompany) {
		CRMCompany = cRMCompany;
	}

	public String getInputTime() {
		return InputTime;
	}

	public void setInputTime(String inputTime) {
		InputTime = inputTime;
	}

	public String getInputUser() {
		return InputUser;
	}

	public void setInputUser(String inputUser) {
		InputUser = inputUser;
	}

	public String getInputUserID() {
		return InputUserID;
	}

	public void setInputUserID(String inputUserID) {
		InputUserID = inputUserID;
	}

	public String getRemarks() {
		return Remarks;
	}

	public void setRemarks(String remarks) {
		Remarks = remarks;
	}

	public String getRoleName() {
		return RoleName;
	}

	public void setRoleName(String roleName) {
		RoleName = roleName;
	}

	/**
	 * SourceID and BindTable are stored as given, and nothing here checks them against each other.
	 */
	public String getSourceID() {
		return SourceID;
	}

	public void setSourceID(String sourceID) {
		SourceID = sourceID;
	}

}
