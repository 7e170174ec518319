/*
 * Scroll view that lays adapter items out in two equal-width columns inside a vertical content
 * layout, below any header views. fillColumns runs on setAdapter and on every data-set change: new
 * items go to the currently shortest column, and existing ones are rebound in place. Column
 * heights come from measuring each view when it is added.
 */
package com.torbelor.lib.internal;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

public class PLA_AbsListView extends ScrollView {

	/**
	 * Extra pull distance beyond the header height, read by subclasses; it is static, so changing
	 * it affects every instance.
	 */
	public static int SCROLL_LENGTH = 0;

	private static final int COLUMN_COUNT = 2;

	protected LinearLayout contentLayout;
	private LinearLayout headerLayout;
	private LinearLayout[] columns = new LinearLayout[COLUMN_COUNT];
	/**
	 * Summed when views are added; not updated when a view is rebound or later changes size.
	 */
	private int[] columnHeights = new int[COLUMN_COUNT];
	/**
	 * Item views in adapter order, so index i holds the view for position i whichever column it
	 * sits in.
	 */
	private List<View> itemViews = new ArrayList<View>();
	private ListAdapter adapter;
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillColumns();
		}

		@Override
		public void onInvalidated() {
			fillColumns();
		}
	};

	public PLA_AbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		addView(contentLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		headerLayout = new LinearLayout(context);
		headerLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.addView(headerLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout row = new LinearLayout(context);
		for (int i = 0; i < COLUMN_COUNT; i++) {
			columns[i] = new LinearLayout(context);
			columns[i].setOrientation(LinearLayout.VERTICAL);
			// Width 0 with weight 1 gives each column an equal share of the row.
			row.addView(columns[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		contentLayout.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void addHeaderView(View view) {
		headerLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setAdapter(ListAdapter adapter) {
		// The old adapter is unregistered first so its changes no longer refill these columns.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		clearColumns();
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
			fillColumns();
		}
	}

	private void clearColumns() {
		for (int i = 0; i < COLUMN_COUNT; i++) {
			columns[i].removeAllViews();
			columnHeights[i] = 0;
		}
		itemViews.clear();
	}

	private void fillColumns() {
		int count = adapter.getCount();
		// When the adapter shrank, all views and heights are dropped and every item is rebuilt
		// from position 0.
		if (count < itemViews.size()) {
			clearColumns();
		}
		// Before layout getWidth() is 0, so the screen width is used; e.g. 1080 px gives columns
		// measured at 540 px.
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		int widthSpec = MeasureSpec.makeMeasureSpec(width / COLUMN_COUNT, MeasureSpec.EXACTLY);
		for (int i = 0; i < count; i++) {
			View old = i < itemViews.size() ? itemViews.get(i) : null;
			if (old == null) {
				// Picks the shortest column, lowest index on ties; e.g. heights 300 and 250 send
				// the item to column 1.
				int shortest = 0;
				for (int c = 1; c < COLUMN_COUNT; c++) {
					if (columnHeights[c] < columnHeights[shortest]) {
						shortest = c;
					}
				}
				View view = adapter.getView(i, null, columns[shortest]);
				columns[shortest].addView(view);
				view.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				columnHeights[shortest] += view.getMeasuredHeight();
				itemViews.add(view);
			} else {
				// Rebinds through the adapter with the old view as convertView; a different
				// returned view replaces it at the same slot in the same column.
				LinearLayout column = (LinearLayout) old.getParent();
				View view = adapter.getView(i, old, column);
				if (view != old) {
					int index = column.indexOfChild(old);
					column.removeViewAt(index);
					column.addView(view, index);
					itemViews.set(i, view);
				}
			}
		}
	}
}
