/*
 * Shows one badge icon per path, choosing a local drawable and a short label by matching the
 * path's file-name suffix. Tapping an icon opens an 80 by 80 popup holding that label just above
 * the icon, dismissed after one second.
 */
package com.torbelor.designer;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbelor.home.R;

import java.util.List;

public class GroupAdapter extends BaseAdapter {
	private Context context;
	private List<String> paths;

	public GroupAdapter(Context context, List<String> path) {
		this.context = context;
		this.paths = path;
	}

	@Override
	public int getCount() {
		// Returns zero for a null path list.
		return paths == null ? 0 : paths.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Hold hold = null;
		if (convertView == null) {
			hold = new Hold();
			convertView = LayoutInflater.from(context).inflate(R.layout.groupadapter_item, null);
			hold.imageView = (ImageView) convertView.findViewById(R.id.groupadapter_item_img);
			convertView.setTag(hold);
		} else {
			hold = (Hold) convertView.getTag();
		}
	   String popString = "";
		// Each suffix check runs independently. A path that matches none leaves the label empty
		// and keeps whatever background a recycled view already had.
		if(paths.get(position).endsWith("皇冠设计师.gif")){
			hold.imageView.setBackgroundResource(R.drawable.hg);
			popString = "皇冠";
		}
		
		if(paths.get(position).endsWith("水晶设计师.gif")){
			hold.imageView.setBackgroundResource(R.drawable.sj);
			popString = "水晶";
		}
		
		if(paths.get(position).endsWith("翡翠设计师.gif")){
			hold.imageView.setBackgroundResource(R.drawable.fc);
			popString = "翡翠";
		}
		
		if(paths.get(position).endsWith("宝石设计师.gif")){
			hold.imageView.setBackgroundResource(R.drawable.bs);
			popString = "宝石";
		}
		
		if(paths.get(position).endsWith("明星设计师.gif")){
			hold.imageView.setBackgroundResource(R.drawable.mx);
			popString = "明星";
		}
		
		if(paths.get(position).endsWith("钻石设计师.gif")){
			hold.imageView.setBackgroundResource(R.drawable.zsh);
			popString = "钻石";
		}
		
		if(paths.get(position).endsWith("VIP设计师.gif")){
			hold.imageView.setBackgroundResource(R.drawable.vip);
			popString = "VIP";
		}
		// Final copy so the click listener can capture the label chosen for this row.
		final String badgeName = popString;
		hold.imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// show the badge name in a small popup above the icon for one second
				TextView msg = new TextView(context);  
				msg.setBackgroundResource(R.drawable.pop_msg_bg);
				msg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				msg.setTextColor(android.graphics.Color.GRAY);
				msg.setGravity(Gravity.CENTER_HORIZONTAL);
				msg.setPadding(0, 10, 0, 0);
				msg.setTextSize(10);
				msg.setText(badgeName);
				// Focusable, outside-touchable and given a background drawable, so a touch outside
				// the popup also closes it.
				final PopupWindow popupWindow = new PopupWindow(msg, 80, 80);
				popupWindow.setFocusable(true);
	            popupWindow.setOutsideTouchable(true);
	            popupWindow.setBackgroundDrawable(new BitmapDrawable());
	            int[] location = new int[2];
	            v.getLocationOnScreen(location);
	            // Placed 20 px left of the icon and one popup height (80 px) above its top, so an
	            // icon at 100,500 shows the popup at 80,420.
	            popupWindow.showAtLocation(v, Gravity.NO_GRAVITY,
						location[0]-20, location[1]-popupWindow.getHeight());
	            
	            // The Handler is created on the thread running onClick, so the dismiss runs there
	            // after 1000 ms.
	            new Handler().postDelayed(new Runnable() {
	                public void run() {
	                	popupWindow.dismiss();
	                }
	            }, 1000);
			}
		});
		return convertView;
	}

	/**
	 * Caches the cell's icon view as the convertView tag.
	 */
	private class Hold {
		ImageView imageView;
	}
}
