/*
 * Pairs one album picture's path, fixed at construction, with a selection flag that starts false
 * and is the only mutable state; instances can be written with Java serialization.
 */
package com.torbelor.myphoto;

import java.io.Serializable;

/**
 * 相册中的一张图片
 */
public class PhotoModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private String path;
	private boolean select;

	public PhotoModel(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
