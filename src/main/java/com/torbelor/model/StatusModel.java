/*
 * Base of the response models: a status code and message, both strings. Subclasses inherit
 * Serializable, so any Content they add is serialized too and must itself be serializable.
 */
package com.torbelor.model;

import java.io.Serializable;

public class StatusModel implements Serializable {
	private String StatusCode;
	private String StatusMessage;

	public String getStatusCode() {
		return StatusCode;
	}

	public void setStatusCode(String statusCode) {
		StatusCode = statusCode;
	}

	public String getStatusMessage() {
		return StatusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		StatusMessage = statusMessage;
	}
}
