/*
 * Grid adapter that shows each string in the list as one text cell, recycling cells it has already
 * inflated.
 */
package com.torbelor.mark;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbelor.home.R;

import java.util.List;

public class GridItemAdapter extends BaseAdapter {
	private Context context;
	private List<String> titles;

	public GridItemAdapter(Context context, List<String> titles) {
		this.context = context;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty grid.
		return titles == null ? 0 : titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against parent without attaching, so the layout's own params apply; its
			// root must be a TextView.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.mark_griditem, parent, false);
		}
		((TextView) convertView).setText(titles.get(position));
		return convertView;
	}
}
