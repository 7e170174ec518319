/*
 * Adds no behavior of its own beyond narrowing MyPagerAdapter's view list to ImageViews.
 */
package com.torbelor.fashion;

import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 大图预览的PagerAdapter，每页一张图片
 */
public class ImagePreviewPagerAdapter extends MyPagerAdapter {

	public ImagePreviewPagerAdapter(ArrayList<ImageView> imageViews) {
		super(imageViews);
	}
}
