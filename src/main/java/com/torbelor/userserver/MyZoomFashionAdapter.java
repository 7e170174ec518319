/*
 * Turns a list of post items into rows showing a date, the summary as HTML with emoticon images,
 * and an optional grid of attached images. The activity builds it from the first page and calls
 * add for later pages. getView reuses row views through a holder kept in the row's tag and rebinds
 * click handling on every call. The row and the grid's blank area open the post detail with the
 * item ID and the isgc flag, while a grid image opens the preview with the attachments.
 */
package com.torbelor.userserver;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbelor.App;
import com.torbelor.fashion.FashionUserInfoActivity;
import com.torbelor.fashion.ImagePreviewActivity;
import com.torbelor.home.R;
import com.torbelor.model.FashionGCStatusModel;
import com.torbelor.model.FashionUserModel;
import com.torbelor.util.TimeUtil;
import com.torbelor.view.MyGridView;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyZoomFashionAdapter extends BaseAdapter {
	Context context;
	/**
	 * Stays null when the model or its content is null, making getCount 0; add then fails inside
	 * its try and the failure is only printed.
	 */
	List<FashionUserModel> objs;
	LayoutInflater inflater;
	/**
	 * Overwritten on every getView call, so it is only valid during that call.
	 */
	Hold hold;
	boolean isgc, isme;
	Handler handler;

	public MyZoomFashionAdapter(Context context,
			FashionGCStatusModel fashionGCStatusModel, boolean isgc,
			Handler handler, boolean isme) {
		this.context = context;
		try {
			objs = fashionGCStatusModel.getContent().getItems();
		} catch (Exception e) {
			e.printStackTrace();
		}
		inflater = LayoutInflater.from(context);
		this.isgc = isgc;
		this.isme = isme;
		this.handler = handler;

	}

	public void add(List<FashionUserModel> moreObjs) {
		try {
			objs.addAll(moreObjs);
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return objs != null ? objs.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return objs != null ? objs.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports ID 0.
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			hold = new Hold();
			v = inflater.inflate(R.layout.myzoomfashionadapter, null);
			hold.timeView = (TextView) v.findViewById(R.id.fashionadapter_time);
			hold.monthTextView = (TextView) v
					.findViewById(R.id.fashionadapter_month);
			hold.contentTextView = (TextView) v
					.findViewById(R.id.fashionadapter_content);
			hold.gridView = (MyGridView) v
					.findViewById(R.id.fashionadapter_img_gridview);
			v.setTag(hold);
		} else {
			hold = (Hold) v.getTag();
		}
		final FashionUserModel item = objs.get(position);
		// In isme mode, element 0 of the formatted time goes large and bold into timeView, and
		// element 1, when present, into monthTextView. Otherwise only isgc rows set timeView,
		// using TimeUtil.friendlyTime.
		if (isme) {
			String[] times = TimeUtil.formatDataForMouthDay(item
					.getInputTime());
			if (times.length > 1) {
				hold.monthTextView.setText(times[1]);
			}
			hold.timeView.setText(times[0]);
			hold.timeView.setTextSize(27);
			hold.timeView.getPaint().setFakeBoldText(true);// 加粗
		} else {
			if (isgc) {
				hold.timeView.setText(TimeUtil.friendlyTime(item.getInputTime()));
			}
		}
		// The order matters. The summary is HTML-escaped first so user text cannot add tags.
		// Spaces and newlines then become markup, for example "a b\n" becomes "a&nbsp;b<br/>".
		// Emoticons become img tags last.
		String content = msgConvert(replaceSpaceToCode(TextUtils.htmlEncode(item
				.getSummary())));
		hold.contentTextView.setText(Html.fromHtml(content,
				imageGetter_resource, null));
		if (item.getAttachs() != null && item.getAttachs().size() > 0) {
			hold.gridView.setVisibility(View.VISIBLE);
			// A new grid adapter is built on each bind, and the listeners below capture this row's
			// item.
			MyZoomFashionGridViewAdapter adapter = new MyZoomFashionGridViewAdapter(
					context, inflater, item.getAttachs());
			hold.gridView.setAdapter(adapter);
			hold.gridView
					.setOnBlankClickListener(new MyGridView.OnBlankClickListener() {
						@Override
						public void BlankClickListener() {
							Intent intent = new Intent();
							intent.setClass(context,
									FashionUserInfoActivity.class);
							intent.putExtra("aticID", item.getID());
							intent.putExtra("isgc", isgc);
							context.startActivity(intent);
						}
					});
			hold.gridView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							Intent intent = new Intent(context,
									ImagePreviewActivity.class);
							Bundle extras = new Bundle();
							// The item's whole attachment list is passed under the key IMAGE; the
							// clicked position is not sent.
							extras.putSerializable("IMAGE", (Serializable) item
									.getAttachs());
							intent.putExtras(extras);
							context.startActivity(intent);
						}

					});
		} else {
			hold.gridView.setVisibility(View.GONE);
		}
		// Set on every bind so a recycled row opens its current item, not the one it first showed.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(context, FashionUserInfoActivity.class);
				intent.putExtra("aticID", item.getID());
				intent.putExtra("isgc", isgc);
				context.startActivity(intent);
			}
		});
		return v;
	}

	public static String replaceSpaceToCode(String s) {
		// s must not be null. Run after htmlEncode so these inserted tags survive while the user's
		// own angle brackets stay escaped.
		return s.replace(" ", "&nbsp;").replace("\n", "<br/>");
	}

	// Replaces emoticon texts with <img> tags pointing at their resource ids
	private String msgConvert(String content) {
		Set<Map.Entry<Integer, String>> set = App.map.entrySet();
		Iterator<Map.Entry<Integer, String>> it = set.iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, String> entry = it.next();
			Integer key = entry.getKey();
			String value = entry.getValue();
			// The emoticon text is HTML-encoded before matching because content is already
			// encoded. For example, key 5 becomes <img src="5" />, which imageGetter_resource
			// resolves. Map order decides the result when one emoticon text contains another.
			content = content.replace(TextUtils.htmlEncode(value), "<img src=\""
					+ key + "\" />");
		}
		return content;
	}

	final Html.ImageGetter imageGetter_resource = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			// source is the decimal resource id written by msgConvert; any other text throws
			// NumberFormatException.
			int resId = Integer.parseInt(source);
			// 根据id从资源文件中获取图片对象
			Drawable d = context.getResources().getDrawable(resId);
			// Every emoticon is drawn 35 by 35 pixels, whatever its own size.
			d.setBounds(0, 0, 35, 35);
			return d;
		}
	};

	/**
	 * View holder kept as each row's tag so getView skips repeated findViewById calls on recycled
	 * rows.
	 */
	class Hold {
		public TextView timeView;
		public TextView monthTextView;
		public TextView contentTextView;
		public MyGridView gridView;
	}
}
