/*
 * Pager adapter that shows the given views as pages through SlideImageAdapter and keeps its own
 * reference to the same list so callers can read it back.
 */
package com.torbelor.designer;

import android.content.Context;
import android.view.View;

import com.torbelor.model.DesignersModel;
import com.torbelor.touchview.SlideImageAdapter;

import java.util.ArrayList;
import java.util.List;

public class HotViewPagerAdapter extends SlideImageAdapter {
	private ArrayList<View> views;

	public HotViewPagerAdapter(ArrayList<View> views, Context context,
			DesignersModel designersModel) {
		super(views);
		this.views = views;
	}

	/**
	 * Returns the same list object passed to the constructor, not a copy.
	 */
	public List<View> getViews() {
		return views;
	}
}
