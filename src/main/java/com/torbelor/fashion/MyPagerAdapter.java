/*
 * Passes any list of View subclasses straight to SlideImageAdapter, which supplies all of the
 * paging behavior.
 */
package com.torbelor.fashion;

import java.util.ArrayList;

import android.view.View;

import com.torbelor.touchview.SlideImageAdapter;

/**
 * 以给定的View作为各页的PagerAdapter（表情页、预览图）
 */
public class MyPagerAdapter extends SlideImageAdapter {

	public MyPagerAdapter(ArrayList<? extends View> views) {
		super(views);
	}
}
