/*
 * List adapter whose rows are prebuilt ImageViews handed in by the caller, returned as they are
 * rather than inflated.
 */
package com.torbelor.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * 以图片视图为行的列表适配器
 */
public class ListViewAdapter extends BaseAdapter {
	private List<ImageView> objs;

	public ListViewAdapter(Context context, List<ImageView> objs) {
		this.objs = objs;
	}

	@Override
	public int getCount() {
		return objs == null ? 0 : objs.size();
	}

	@Override
	public Object getItem(int position) {
		return objs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Ignores convertView and returns the stored view itself, so one view can be attached to
		// only one row and must not appear twice in the list.
		return objs.get(position);
	}
}
