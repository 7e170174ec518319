/*
 * Shows a grid of expression images followed by one delete cell, and reports taps to the caller's
 * Handler instead of acting on them itself. A face cell sends what 21, carrying the text that
 * App.map holds for its drawable id. The trailing cell sends what 31 with no payload. The faces
 * list and the handler are kept exactly as the constructor receives them.
 */
package com.torbelor.fashion;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torbelor.App;
import com.torbelor.home.R;

import java.util.List;

public class ExpressionImageAdapter extends BaseAdapter{
	Context context;
	LayoutInflater lfInflater;
	List<Integer> faces;
	Handler handler;

	public ExpressionImageAdapter(Context context, List<Integer> faces,
			Handler handler) {
		this.context = context;
		this.faces = faces;
		this.handler = handler;
		this.lfInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		// The extra slot becomes the delete cell. For example, 20 faces give 21 cells, and
		// position 20 is the delete key.
		return faces == null ? 0 : faces.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Items are not exposed here, so every position returns null and id 0. Each cell's data
		// travels through the Handler message instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder vh = null;
		// A recycled view keeps its holder in the tag, so inflation and findViewById run only once
		// per view.
		if (view == null) {
			vh = new ViewHolder();
			view = lfInflater.inflate(R.layout.face_gridview_item, null);
			vh.face = (ImageView) view.findViewById(R.id.face_gridview_face);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		
		//前n-1个为表情图片，最后一个为删除键
		if (position < faces.size()) {
			vh.face.setImageResource(faces.get(position));
			// The listener is replaced on every bind because a recycled view may last have been
			// the delete cell. The final position is captured for the lookup.
			vh.face.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Message msg = Message.obtain();
					msg.what = 21;
					msg.obj = App.map.get(faces.get(position));//由图片编码获取到对应的文本
					handler.sendMessage(msg);
				}
			});
		} else {
			vh.face.setImageResource(R.drawable.backface);
			vh.face.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Message msg = Message.obtain();
					msg.what = 31;
					handler.sendMessage(msg);
				}
			});
		}
		
		return view;
	}

	class ViewHolder {
		ImageView face;
	}

}
