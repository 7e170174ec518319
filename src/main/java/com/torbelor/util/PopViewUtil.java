/*
 * Shows a list of adapter rows in a full-width popup at the bottom of the window that holds a
 * given view, and lets any caller close it later. create builds and shows the popup and stores it
 * in a static field. dismiss uses that field, so it closes only the popup from the most recent
 * create call.
 */
package com.torbelor.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.torbelor.home.R;

public class PopViewUtil {

	/**
	 * Shared by create and dismiss; each create call replaces it without closing the earlier
	 * popup.
	 */
	public static PopupWindow popupWindow = null;
	
	public static void create(Context c, View view, BaseAdapter adapter){
		// The layout is inflated with no parent, so the popup's size comes from the PopupWindow
		// constructor below.
		View contentView = LayoutInflater.from(c).inflate(R.layout.popwindow, null);
		ListView listView = (ListView) contentView.findViewById(R.id.popwindow_listview);
		listView.setAdapter(adapter);
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		// A focusable PopupWindow needs a background set for outside touches and the back key to
		// close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		// The offsets 0, 0 place the popup flush with the bottom edge of the window that holds
		// view.
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
	
	public static void dismiss(){
		// Does nothing if create has never run.
		if(popupWindow != null){
			popupWindow.dismiss();
		}
	}
}
