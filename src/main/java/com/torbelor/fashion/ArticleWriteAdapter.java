/*
 * Grid adapter that shows each bitmap in the list as a square, center-cropped thumbnail sized from
 * the screen width, reusing recycled cells.
 */
package com.torbelor.fashion;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * 发表动态时已添加图片的缩略图
 */
public class ArticleWriteAdapter extends BaseAdapter {

	private Context context;
	private List<Bitmap> objs;

	public ArticleWriteAdapter(Context context, List<Bitmap> objs) {
		this.context = context;
		this.objs = objs;
	}

	@Override
	public int getCount() {
		return objs != null ? objs.size() : 0;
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
		// Recycled cells are always ImageViews created below, so the cast holds; only a newly
		// created cell gets its size and scale type set.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			// Side length is a quarter of the screen width less 10 px, e.g. 1080 / 4 - 10 = 260 px
			// square.
			int w = context.getResources().getDisplayMetrics().widthPixels / 4 - 10;
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(w, w));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// The bitmap is set on every bind, so a recycled cell never keeps the previous item's
		// image.
		imageView.setImageBitmap(objs.get(position));
		return imageView;
	}
}
