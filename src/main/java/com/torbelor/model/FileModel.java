/*
 * Serializable holder for one file path, the base of the attachment and logo image models.
 */
package com.torbelor.model;

import java.io.Serializable;

public class FileModel implements Serializable {
	private String FilePath;

	public String getFilePath() {
		return FilePath;
	}

	public void setFilePath(String filePath) {
		FilePath = filePath;
	}
}
