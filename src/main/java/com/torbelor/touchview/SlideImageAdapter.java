/*
 * Pages a fixed list of pre-built views through a ViewPager: position i always shows the view at
 * index i of the list, and the key handed back to the pager is that view itself, which is why
 * isViewFromObject compares by identity. A null list counts as zero pages.
 */
package com.torbelor.touchview;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 轮播图片适配器
 */
public class SlideImageAdapter extends PagerAdapter {
	private ArrayList<? extends View> imagePageViews;

	public SlideImageAdapter(ArrayList<? extends View> imagePageViews) {
		this.imagePageViews = imagePageViews;
	}

	@Override
	public int getCount() {
		return imagePageViews == null ? 0 : imagePageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = imagePageViews.get(position);
		// A view can still be attached to a container from an earlier round of paging, and addView
		// throws for a child that already has a parent, so it is detached first.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
