/*
 * A plain holder pairing an image view with two URL strings, all set by its constructor.
 */
package com.torbelor.fashion;

import android.widget.ImageView;

public class TasksModel {

	public ImageView imageView;
	public String urlString;
	public String oldurl;
	public TasksModel(ImageView imageView, String urlString, String oldurl) {
		super();
		this.imageView = imageView;
		this.urlString = urlString;
		this.oldurl = oldurl;
	}
}
