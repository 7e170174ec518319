/*
 * Downloads a remote image into a Bitmap, and turns a level badge URL into badge icons added to a
 * layout, using StringUtil.getGroup to get the level name from the URL.
 */
package com.torbelor.util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torbelor.home.R;

public class ImageUtil {

	/** 下载网络图片，失败返回null */
	public static Bitmap returnBitMap(String url) {
		Bitmap bitmap = null;
		try {
			// Any exception while opening, connecting or reading is printed and swallowed, so
			// callers get null; BitmapFactory.decodeStream also returns null for bytes it cannot
			// decode.
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static Bitmap returnBitMap2(String url) {
		return returnBitMap(url);
	}

	/** 按等级图标地址把对应的等级图标加到layout中 */
	public static void postLayout(Context context, String url, LinearLayout layout) {
		// names and ids are parallel arrays: when the group equals names[i], the drawable ids[i]
		// is shown. For ~/Upload/皇冠设计师.gif getGroup gives 皇冠, index 0, so R.drawable.hg is added.
		String[] names = { "皇冠", "水晶", "翡翠", "宝石", "明星", "钻石", "VIP" };
		int[] ids = { R.drawable.hg, R.drawable.sj, R.drawable.fc, R.drawable.bs,
				R.drawable.mx, R.drawable.zsh, R.drawable.vip };
		String group = StringUtil.getGroup(url);
		for (int i = 0; i < names.length; i++) {
			// The names are distinct, so at most one icon is added per call; a group that matches
			// none adds nothing.
			if (names[i].equals(group)) {
				ImageView imageView = new ImageView(context);
				imageView.setBackgroundResource(ids[i]);
				layout.addView(imageView);
			}
		}
	}
}
