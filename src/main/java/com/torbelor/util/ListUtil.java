/*
 * Sets a ListView's height to the sum of its rows and dividers, so it shows fully inside a
 * scrolling parent instead of scrolling on its own.
 */
package com.torbelor.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListUtil {

	/** 按所有行的高度设置列表高度，使其在ScrollView中完整显示 */
	public static void setListViewHeightBasedOnChildren2(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
			return;
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) passes spec 0, which is mode UNSPECIFIED with size 0, so each freshly
			// built row reports its natural height.
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows: 3 rows of 40 px with 1 px dividers give 120 + 1 * 2 =
		// 122.
		params.height = height + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
