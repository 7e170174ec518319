/*
 * Album record passed between activities through a Bundle as a Serializable.
 */
package com.torbelor.myphoto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个相册（图片所在的文件夹）及其图片
 */
public class PhotoClass implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	/**
	 * Returned directly by getBitList, which callers append to; serializing requires every
	 * PhotoModel in it to be serializable.
	 */
	private List<PhotoModel> bitList = new ArrayList<PhotoModel>();

	public PhotoClass(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<PhotoModel> getBitList() {
		return bitList;
	}
}
