/*
 * Supplies the two buttons of the image popup, save to album and cancel. A tap is reported by
 * sending message 100 to the given handler with the tapped index in obj, so 0 means save and 1
 * means cancel.
 */
package com.torbelor.fashion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.torbelor.home.R;

/**
 * 展现字
 * 
 */
public class PopDo1Adapter extends BaseAdapter {

	private Activity context;
	private Handler handler;
	/**
	 * The order matters: the index sent on a tap is the position in this array, and the last entry
	 * gets the accent style.
	 */
	private String[] names = { "保存至相册", "取消" };

	public PopDo1Adapter(Activity context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Hold hold;
		if (convertView == null) {
			hold = new Hold();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.popwindow_button_item, null);
			hold.button = (Button) convertView
					.findViewById(R.id.popwindow_button_item_button);
			convertView.setTag(hold);
		} else {
			hold = (Hold) convertView.getTag();
		}
		// Every button except the last is black on white; the last one, cancel, is white on the
		// accent colour.
		if (position != names.length - 1) {
			hold.button.setTextColor(Color.BLACK);
			hold.button.setBackgroundColor(Color.WHITE);
		} else {
			hold.button.setTextColor(Color.WHITE);
			hold.button.setBackgroundColor(context.getResources().getColor(R.color.button_bg1));
		}
		hold.button.setText(names[position]);
		// The listener is set on every call so a recycled row sends its current position.
		hold.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = Message.obtain();
				msg.what = 100;
				msg.obj = position;
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}

	private class Hold {
		Button button;
	}
}
