/*
 * Shows short toasts from any thread, running at once on the main thread or posting to the main
 * looper otherwise; showNetMsg adds a non-zero status code in parentheses.
 */
package com.torbelor.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

	/** 短提示，可在任意线程调用，在主线程显示 */
	public static void showShortToast(final Context context, final String msg) {
		Runnable show = new Runnable() {
			public void run() {
				try {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// Toast.makeText needs a thread with a Looper, so calls from worker threads are moved to
		// the main looper.
		if (Looper.myLooper() == Looper.getMainLooper())
			show.run();
		else
			new Handler(Looper.getMainLooper()).post(show);
	}

	/** 网络错误提示，code 为 HttpUtil.ERROR 后面的状态码 */
	public static void showNetMsg(Context context, int code, String msg) {
		// Code 404 with msg 失败 shows 失败(404); code 0 shows msg alone.
		showShortToast(context, code == 0 ? msg : msg + "(" + code + ")");
	}
}
