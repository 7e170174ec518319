package com.torbelor.home.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbelor.home.R;

// 我的消息适配器
public class MessageListViewAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private String[] nums = {"", ""};
	private int[] imgs = {R.drawable.mail_read, R.drawable.mail_send};
	private String[] names = {"通知", "评论"};

	public MessageListViewAdapter(Context context, String[] nums) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.nums = nums;
	}

	@Override
	public int getCount() {
		return imgs.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Hold hold = null;
		if (convertView == null) {
			hold = new Hold();
			convertView = inflater.inflate(R.layout.messagelistview_item, null);

			hold.textView = (TextView) convertView.findViewById(R.id.messagelistview_item_text);
			hold.num = (TextView) convertView.findViewById(R.id.messagelistview_item_textnum);

			convertView.setTag(hold);
		} else {
			hold = (Hold) convertView.getTag();
		}
		hold.textView.setText(names[position]);
		if (nums[position] == null || nums[position].equals("") || nums[position].equals("0")) {
			hold.num.setText(null);
		} else {
			hold.num.setText(nums[position]);
		}

		return convertView;
	}

	class Hold {
		/** 一级栏目名称 **/
		TextView textView;
		TextView num;
	}

}
