/*
 * Shows a grid of image thumbnails, one cell per AttachModel in the list given to the constructor.
 * getView inflates a cell or reuses a recycled one, then starts an asynchronous load of the
 * attachment's file path through the shared App.imageLoader. When a bitmap arrives, the listener
 * crops and scales it to exactly the cell's width and height before showing it. Tapping a cell
 * opens ImagePreviewActivity with the tapped position and the whole attachment list.
 */
package com.torbelor.userserver;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torbelor.App;
import com.torbelor.fashion.ImagePreviewActivity;
import com.torbelor.home.HomeActivity;
import com.torbelor.home.R;
import com.torbelor.model.AttachModel;
import com.torbelor.util.CommUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.Serializable;
import java.util.List;

public class MyZoomFashionGridViewAdapter extends BaseAdapter {

	LayoutInflater inflater;

	Context context;

	/**
	 * Cell size shared by every cell; it is set only when a new cell is inflated and is read later
	 * by the load listener, so all cells use the same dimensions.
	 */
	ViewGroup.LayoutParams lp;

	HoldView holdView;

	/**
	 * Backing list; when it is null, getCount reports 0 and getItem returns null.
	 */
	List<AttachModel> attachs;

	public MyZoomFashionGridViewAdapter(Context context, LayoutInflater inflater, List<AttachModel> attachs) {
		super();
		this.context = context;

		this.attachs = attachs;
		this.inflater = inflater;
	}

	@Override
	public int getCount() {
		return attachs != null ? attachs.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return attachs != null ? attachs.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// Only a freshly inflated cell gets its size computed and its holder attached as a tag; a
		// recycled view reuses both.
		if (view == null) {
			holdView = new HoldView();
			view = inflater.inflate(R.layout.fashion_content_gridview_item, null);
			holdView.imageView = (ImageView) view.findViewById(R.id.fashion_gridview_item_img);
			lp = holdView.imageView.getLayoutParams();
			// Width is (screen width - 15 px - 100 dp in pixels) / 3; e.g. a 720 px screen where
			// 100 dp is 200 px gives (720 - 15 - 200) / 3 = 168, and the height keeps a 94:140
			// ratio, so 168 * 140 / 94 = 250 after integer division.
			lp.width = (HomeActivity.windowWidth - 15 - CommUtil.dip2px(context, 100)) / 3;
			lp.height = lp.width * 140 / 94;
			holdView.imageView.setLayoutParams(lp);
			view.setTag(holdView);
		} else {
			holdView = (HoldView) view.getTag();
		}

		AttachModel attachModel = attachs.get(position);
		String urlstr = "http://www.portal.example" + attachModel.getFilePath();

		// Every tilde anywhere in the URL is stripped, not only one at the start of the file path.
		urlstr = urlstr.replace("~", "");

		App.imageLoader.displayImage(urlstr, holdView.imageView, App.options, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				// Each of the four branches below ends with a bitmap of exactly lp.width by
				// lp.height, made by centre-cropping, by cropping to the cell's aspect ratio and
				// then scaling, or by stretching the whole image.
				if (view != null) {
					if (bitmap != null) {
						int picWidth = bitmap.getWidth();
						int picHeight = bitmap.getHeight();

						if (picWidth >= lp.width && picHeight >= lp.height) {
							// 图片的宽度、高度都大于imageview
							int x = (picWidth - lp.width) / 2;
							int y = (picHeight - lp.height) / 2;

							Bitmap b = Bitmap.createBitmap(bitmap, x, y, lp.width, lp.height);
							((ImageView) view).setImageBitmap(b);
						} else if (picWidth < lp.width && picHeight >= lp.height) {
							// 图片的宽度小于imageview，但是图片的高度大于imageview的高度
							// 取图片宽度作imageview的宽度并以imageview的宽高比获得图片的高度

							int newPicWidth = picWidth;
							// Cuts a full-width strip with the cell's aspect ratio and scales it
							// up to fill the cell; e.g. a 100 x 600 picture in a 168 x 250 cell
							// gives a strip 250 * 100 / 168 = 148 high starting at y = 226, scaled
							// by 1.68 and about 1.69.
							int newPicHeight = (lp.height * picWidth) / lp.width;
							int y = (picHeight - newPicHeight) / 2;
							Bitmap b = Bitmap.createBitmap(bitmap, 0, y, newPicWidth, newPicHeight);
							Matrix matrix = new Matrix();
							float scaleWidth = ((float) lp.width) / newPicWidth;
							float scaleHeight = ((float) lp.height) / newPicHeight;
							matrix.setScale(scaleWidth, scaleHeight);
							Bitmap newBitmap = Bitmap.createBitmap(b, 0, 0, newPicWidth, newPicHeight, matrix, true);

							((ImageView) view).setImageBitmap(newBitmap);

						} else if (picHeight < lp.height && picWidth >= lp.width) {
							// 图片的高度小于imageview，但是图片的宽度大于imageview的宽度
							// 取图片高度作imageview的高并以imageview的宽高比获得图片的宽度

							int newPicHeight = picHeight;
							// Mirror of the previous branch: it keeps the full height, derives the
							// strip width from the cell ratio and centres the strip horizontally.
							int newPicWidth = (picHeight * lp.width) / lp.height;
							int x = (picWidth - newPicWidth) / 2;
							Bitmap b = Bitmap.createBitmap(bitmap, x, 0, newPicWidth, newPicHeight);
							Matrix matrix = new Matrix();
							float scaleWidth = ((float) lp.width) / newPicWidth;
							float scaleHeight = ((float) lp.height) / newPicHeight;
							matrix.setScale(scaleWidth, scaleHeight);
							Bitmap newBitmap = Bitmap.createBitmap(b, 0, 0, newPicWidth, newPicHeight, matrix, true);

							((ImageView) view).setImageBitmap(newBitmap);
						} else {
							// 图片的宽度和高度都小于imageview
							Matrix matrix = new Matrix();
							// Both sides are smaller, so the whole picture is stretched with
							// independent x and y factors, and a picture whose ratio differs from
							// the cell's is distorted rather than cropped.
							float scaleWidth = ((float) lp.width) / picWidth;
							float scaleHeight = ((float) lp.height) / picHeight;
							matrix.setScale(scaleWidth, scaleHeight);
							Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, picWidth, picHeight, matrix, true);
							((ImageView) view).setImageBitmap(newBitmap);

						}
					}
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, ImagePreviewActivity.class);
				intent.putExtra("position", position);
				Bundle bundle = new Bundle();
				// The cast requires the list passed to the constructor to be a Serializable
				// implementation; otherwise the click throws ClassCastException.
				bundle.putSerializable("IMAGE", (Serializable) attachs);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}

		});

		return view;
	}

	/**
	 * Caches the cell's ImageView through the view tag, so recycled cells skip findViewById.
	 */
	private class HoldView {
		ImageView imageView;
	}

}
