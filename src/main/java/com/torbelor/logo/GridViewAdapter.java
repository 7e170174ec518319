/*
 * Grid of remote images: each path is turned into a full URL and handed, with App.options, to the
 * shared App.imageLoader.
 */
package com.torbelor.logo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torbelor.App;
import com.torbelor.home.R;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<String> paths;

	public GridViewAdapter(LayoutInflater inflater, List<String> paths) {
		this.inflater = inflater;
		this.paths = paths;
	}

	@Override
	public int getCount() {
		return paths == null ? 0 : paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The item layout's root must be an ImageView for the cast below.
			convertView = inflater.inflate(R.layout.logo_gridview_item, parent, false);
		}
		String path = paths.get(position);
		// Relative paths get the site host prepended after every ~ is removed, e.g. ~/upload/a.jpg
		// becomes the host followed by /upload/a.jpg; paths starting with http are used unchanged.
		if (!path.startsWith("http")) {
			path = "http://www.style-portal.example" + path.replace("~", "");
		}
		App.imageLoader.displayImage(path, (ImageView) convertView, App.options);
		return convertView;
	}
}
