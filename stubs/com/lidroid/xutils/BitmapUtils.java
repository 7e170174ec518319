// Stands in for xUtils 2's BitmapUtils: loads the image with universal-image-loader and hands it to
// the callback, which shows it.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public class BitmapUtils {
	private final Context context;

	public BitmapUtils(Context context) {
		this.context = context;
	}

	public <T extends View> void display(final T container, String uri,
			final BitmapLoadCallBack<T> callBack) {
		final ImageView target = new ImageView(context);
		ImageLoader.getInstance().displayImage(uri, target, new SimpleImageLoadingListener() {
			// The loader keeps its target view only weakly; the listener holds it.
			final ImageView held = target;

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				callBack.onLoadCompleted(container, imageUri, bitmap,
						new BitmapDisplayConfig(), BitmapLoadFrom.URI);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// The drawable is always null here, whereas xUtils passes the load-failed image
				// from the display config.
				callBack.onLoadFailed(container, imageUri, null);
			}
		});
	}
}
