/*
 * Shows followed or favourited catalog products as image cards in a list and sends favourite, like
 * and comment requests to a remote service. getView fills each card from the shared
 * MyFollowerLogoModels by position. It sizes the image from the size query in its URL and attaches
 * click listeners that carry that position. Each request runs on its own thread, updates the
 * matching model counter on success and reports the outcome to the caller's Handler through a
 * message code, passing the affected TextView as the message object. The accessToken field is
 * refreshed in every getView call and read later by the listeners and request threads.
 */
package com.torbelor.home.message;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbelor.App;
import com.torbelor.home.FragmentHome;
import com.torbelor.home.R;
import com.torbelor.logo.NewLogoInfoActivity;
import com.torbelor.model.LogoModel;
import com.torbelor.model.MyFollowerLogoModels;
import com.torbelor.model.StatusModel;
import com.torbelor.userserver.LoginActivity;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.JsonUtil;
import com.torbelor.util.SharedPreferenceUtil;
import com.torbelor.util.ToastUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class CollectLogoAdapter extends BaseAdapter{
	/**
	 * Holds the last parsed server reply and is written by whichever request thread finished most
	 * recently.
	 */
	private StatusModel statusModel;
	private MyFollowerLogoModels logoModels;
	/**
	 * contentString passes the comment text from showDialog to the comment thread, because the
	 * thread reads the field rather than taking a parameter.
	 */
	private String accessToken,contentString;
	private Context context;
	private Handler newHandler;
	/**
	 * Only the most recently bound row's holder; listeners keep their own TextView references, so
	 * later rebinding does not redirect them.
	 */
	private FLHold holder;
	/**
	 * Placeholder loaded once here and set on every row before its real image arrives, so a
	 * recycled row never briefly shows another product's picture.
	 */
	private Drawable drawable;
	/**
	 * Fixed at construction and decides whether a favourite click sends Delete (true) or Create
	 * (false), and whether the follower count goes down or up.
	 */
	private boolean isGZ; //true是关注 , false是未关注
	
	public CollectLogoAdapter(MyFollowerLogoModels logoModels , Context context , Handler newHandler,boolean isFollower){
		this.logoModels = logoModels;
		this.context = context;
		this.newHandler = newHandler;
		this.isGZ = isFollower;
		drawable = context.getResources().getDrawable(R.drawable.load_default);
	}
	
	@Override
	public int getCount() {
		if(logoModels != null && logoModels.getContent() != null && logoModels.getContent().getItems() != null){
			return logoModels.getContent().getItems().size();
		}else{
			return 0;
		}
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
		// Standard view-holder reuse: a fresh card is inflated and its child views cached in the
		// tag, otherwise the cached holder is reused.
		if(convertView == null){
			holder = new FLHold();
			convertView = LayoutInflater.from(context).inflate(R.layout.home_waterfallitem, null);
			holder.waterfall_image = (ImageView) convertView.findViewById(R.id.waterfall_image);
			holder.waterfall_image_content = (TextView)convertView.findViewById(R.id.waterfall_image_content);
			holder.shoucang = (ImageView) convertView.findViewById(R.id.shoucang);
			holder.fav_text = (TextView) convertView.findViewById(R.id.fav_text);
			holder.pinglun = (ImageView) convertView.findViewById(R.id.pinglun);
			holder.com_text = (TextView) convertView.findViewById(R.id.com_text);
			holder.dingzan = (ImageView) convertView.findViewById(R.id.dingzan);
			holder.zan_text = (TextView) convertView.findViewById(R.id.zan_text);
			convertView.setTag(holder);
		}else{
			holder = (FLHold)convertView.getTag();
		}
		LogoModel logoModel = logoModels.getContent().getItems().get(position);
		holder.waterfall_image_content.setText(logoModel.getProductName());
		// The server may send a missing count as null or as the literal text "null"; both are
		// shown as 0. The request threads later parse these labels as integers.
		if (logoModel.getFollowers() != null&& !logoModel.getFollowers().equals("null")) {
			holder.fav_text.setText(logoModel.getFollowers());
		} else {
			holder.fav_text.setText("0");
		}
		if (logoModel.getComments() != null && !logoModel.getComments().equals("null")) {
			holder.com_text.setText(logoModel.getComments());
		} else {
			holder.com_text.setText("0");
		}
		if (logoModel.getTops() != null&& !logoModel.getTops().equals("null")) {
			holder.zan_text.setText(logoModel.getTops());
		} else {
			holder.zan_text.setText("0");
		}
		// Re-read on every bind so that a login made after the adapter was created is picked up by
		// the next rows drawn.
		accessToken = SharedPreferenceUtil.getDate(context, "AccessToken");
		String pathbak = logoModel.getProductCoverUrl();
		// Relative cover paths get the service host prepended, and URLs without any query get a
		// default 400x400 size query appended.
		if (pathbak.startsWith("/")) {
			pathbak = "http://www.catalog-host.example" + pathbak;
		}
		if(pathbak.lastIndexOf("?") == -1){
			pathbak = pathbak+"?Width=400&Height=400";
		}
		String path = pathbak;
		// image size is taken from the "Width=...&Height=..." query of the url
		int width = 400;
		int height = 400;
		// The size comes from the query: for "...?Width=300&Height=450" the text after "Width=" is
		// "300&Height=450", which splits into 300 and 450. If anything follows the height,
		// parseInt fails, the exception is caught and the 400x400 default stays.
		int sizeIndex = path.lastIndexOf("Width=");
		if (sizeIndex != -1) {
			String str = path.substring(sizeIndex+6);
			String[] wh = str.split("&Height=");
			if (wh.length >= 2) {
				try {
					int parsedWidth = Integer.parseInt(wh[0]);
					int parsedHeight = Integer.parseInt(wh[1]);
					// Non-positive sizes are ignored, which keeps width above zero for the
					// division below.
					if (parsedWidth > 0 && parsedHeight > 0) {
						width = parsedWidth;
						height = parsedHeight;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		ViewGroup.LayoutParams lp = holder.waterfall_image.getLayoutParams();
		// Scales the card height to keep the image's aspect ratio at the shared item width: with
		// itemWidth 300, width 400 and height 600 the result is 300*600/400 = 450. The long
		// product avoids int overflow and the result is capped at Integer.MAX_VALUE.
		lp.height = (int) Math.min(Integer.MAX_VALUE, (long) FragmentHome.itemWidth*height/width);
		holder.waterfall_image.setLayoutParams(lp);

		holder.waterfall_image.setImageDrawable(drawable);
		App.imageLoader.displayImage(path, holder.waterfall_image,App.options, new ImageLoadingListener(){

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// Only successful loads are handled; on failure or cancel the placeholder set
				// above stays.
				App.fadeInDisplay((ImageView)view, loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}});
		
		// Both the image and the comment icon open the detail screen; no inline comment dialog is
		// attached to any row here.
		holder.waterfall_image.setOnClickListener(new OpenLogoInfoListener(position));
		
		holder.shoucang.setOnClickListener(new CollectClickListener(position , holder.fav_text));
		
		holder.pinglun.setOnClickListener(new OpenLogoInfoListener(position));
		
		holder.dingzan.setOnClickListener(new DigupClickListener(position , holder.zan_text));
		
		return convertView;
	}
	
	/**
	 * Toggles the favourite if a token is present, otherwise shows a login prompt.
	 */
	private class CollectClickListener implements View.OnClickListener{
		private int position;
		private TextView textView;
		
		public CollectClickListener(int position,TextView textView){
			this.position = position;
			this.textView = textView;
		}
		
		@Override
		public void onClick(View v) {
			// An empty string counts as logged out, the same as a null token.
			if(accessToken != null && !accessToken.equals("")){
				collect(position , textView);
			}else{
				// The prompt cannot be cancelled; after 2000 ms the Timer thread dismisses it and
				// starts LoginActivity.
				final Dialog dialog = new AlertDialog.Builder(context).setMessage("请您先登录").show();
				dialog.setCancelable(false);
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						dialog.dismiss();
						Intent intent = new Intent(context,LoginActivity.class);
						context.startActivity(intent);
						
					}
				}, 2000);
			}
		}
	}
	
	/**
	 * Sends a like for the row's product, using the same login check and two-second prompt as the
	 * favourite listener.
	 */
	private class DigupClickListener implements View.OnClickListener{
		private int position;
		private TextView textView;
		
		public DigupClickListener(int position,TextView textView){
			this.position = position;
			this.textView = textView;
		}
		
		@Override
		public void onClick(View v) {
			if(accessToken != null && !accessToken.equals("")){
				digup(position , textView);
			}else{
				final Dialog dialog = new AlertDialog.Builder(context).setMessage("请您先登录").show();
				dialog.setCancelable(false);
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						dialog.dismiss();
						Intent intent = new Intent(context,LoginActivity.class);
						context.startActivity(intent);
					}
				}, 2000);
			}
		}
	}
	/**
	 * Opens the comment dialog when logged in, with the same login fallback as the other
	 * listeners.
	 */
	private class CommentClickListener implements View.OnClickListener{
		private int position;
		private TextView textView;
		
		public CommentClickListener(int position,TextView textView){
			this.position = position;
			this.textView = textView;
		}
		
		@Override
		public void onClick(View v) {
			if(accessToken != null && !accessToken.equals("")){
				showDialog(position,textView);
			}else{
				final Dialog dialog = new AlertDialog.Builder(context).setMessage("请您先登录").show();
				dialog.setCancelable(false);
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						dialog.dismiss();
						Intent intent = new Intent(context,LoginActivity.class);
						context.startActivity(intent);
					}
				}, 2000);
			}
		}
	}

	/**
	 * Passes the product ID and its current like, dislike, follower and comment counts as string
	 * extras, so the detail screen can show them before loading anything.
	 */
	private class OpenLogoInfoListener implements View.OnClickListener{
		private int position;
		
		public OpenLogoInfoListener(int position){
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// 跳转到页面
			intent.setClass(context, NewLogoInfoActivity.class);
			// 传值
			intent.putExtra("logoID", logoModels.getContent().getItems().get(position).getID());
			intent.putExtra("topsTxt", logoModels.getContent().getItems().get(position).getTops());
			intent.putExtra("bottomTxt", logoModels.getContent().getItems().get(position).getBottoms());
			intent.putExtra("followingTxt", logoModels.getContent().getItems().get(position).getFollowers());
			intent.putExtra("commentTxt", logoModels.getContent().getItems().get(position).getComments());
			// The token is read fresh from preferences here instead of from the field.
			intent.putExtra("accessToken", SharedPreferenceUtil.getDate(context, "AccessToken"));
			context.startActivity(intent);
		}
	}
	
	private class FLHold {
		public ImageView waterfall_image, shoucang, pinglun, dingzan;
		public TextView waterfall_image_content,fav_text, com_text, zan_text;
	}
	
	/**
	 * Shows an input dialog capped at 139 characters and hands non-empty text to comment().
	 */
	public void showDialog(final int newposition,final TextView textView) {
		final EditText et = new EditText(context);
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// From 130 to 138 characters a toast shows how many are left; at 135 it reports 4.
				// At exactly 139 no toast is shown.
				if(s.length() > 129 && s.length() < 139){
					ToastUtil.showShortToast(context, "还能输入"+(139-s.length())+"个字");
				}
				if (s.length() > 139) {
					ToastUtil.showShortToast(context, "评论内容不能超过139个字");
					// Trims the last character, which fires onTextChanged again; a paste that
					// reaches 145 characters is cut one character per call until 139 remain.
					et.setText(et.getText().toString().substring(0,et.getText().toString().length() - 1));
					et.setSelection(et.getText().toString().length());
				} else {
					et.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		new AlertDialog.Builder(context).setTitle("评论").setIcon(android.R.drawable.ic_dialog_info).setView(et)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String input = et.getText().toString();
				// Empty input only shows a toast; the dialog still closes because it is a standard
				// positive button.
				if (input.equals("")) {
					ToastUtil.showShortToast(context, "评论内容不能为空");
				} else {
					contentString = input;
					comment(newposition,textView);
				}
			}
		}).setNegativeButton("取消", null).show();
	}
	
	/**
	 * Posts a favourite create or delete for the product at newposition. It sends code 11 with the
	 * TextView after a follow, 1199 after an unfollow and 111 on failure.
	 */
	public void collect(final int newposition,final TextView textView){
		new Thread(){
			public void run() {
				Message message = new Message();
    			try{
    				JSONObject jsonObject = new JSONObject();
    				List<JSONObject> list = new ArrayList<JSONObject>();
    				JSONObject list1 = new JSONObject();
    				list1.put("Key", "AccessToken");
    				list1.put("Value", accessToken);
    				list.add(list1);
    				if(isGZ){
    					jsonObject.put("ActionCode", "Delete");
    				}else{
    					jsonObject.put("ActionCode", "Create");
    				}
    				jsonObject.put("ActionParms",list);
    				jsonObject.put("Content", "CMSProduct_"+logoModels.getContent().getItems().get(newposition).getID()); 
    				// ActionParms holds a plain List rather than a JSONArray, so its serialized
    				// form can come out as a quoted string with escaped quotes. Removing the
    				// backslashes and the quotes around the brackets turns it into a real JSON
    				// array in the body.
    				String jsonString = jsonObject.toString().replace("\\", "").replace("\"[", "[").replace("]\"", "]");
    				String url = "https://www.catalog-host.example/Service/SyncFavorite.ashx";
    				String info = HttpUtil.postPrivate(url, jsonString,true);
    				System.out.println("===========收藏产品返回信息==================");
    				statusModel = JsonUtil.JsonToBean(StatusModel.class, info);
    				// getStatusCode() is called without a null check, so a reply with no status
    				// code goes to the catch and is reported as failure.
    				if(statusModel != null && statusModel.getStatusCode().equals("Ok")){
    					if(!isGZ){
    						// The new count comes from the displayed label, not from the model,
    						// and is written to the model only. The Handler receives the TextView
    						// so it can update the label. A label that is not an integer throws,
    						// and the catch reports failure even though the server accepted the
    						// request.
    						logoModels.getContent().getItems().get(newposition).setFollowers((Integer.parseInt(textView.getText().toString())+1)+"");
    						message.what = 11;
    						message.obj = textView;
    					}else{
    						logoModels.getContent().getItems().get(newposition).setFollowers((Integer.parseInt(textView.getText().toString())-1)+"");
    						message.obj = textView;
    						message.what = 1199;
    					}
    				}else{
    					message.what = 111;
    					message.obj = statusModel;
    				}
    			} catch (Exception e) {
    				e.printStackTrace();
    				// When an exception occurs, obj is left null, unlike the status-failure
    				// branch, which carries the StatusModel.
    				message.what = 111;
    			}
    			newHandler.sendMessage(message);
			};
		}.start();
	}
	
	/**
	 * Always sends Create, so every successful call adds one like. It reports 12 with the TextView
	 * on success and 121 on failure.
	 */
	public void digup(final int newposition, final TextView textView) {
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					JSONObject jsonObject = new JSONObject();
					List<JSONObject> list = new ArrayList<JSONObject>();
					JSONObject list1 = new JSONObject();
					list1.put("Key", "AccessToken");
					list1.put("Value", accessToken);
					list.add(list1);
					jsonObject.put("ActionCode", "Create");
					jsonObject.put("ActionParms", list);
					jsonObject.put("Content","CMSProduct_"+ logoModels.getContent().getItems().get(newposition).getID());
					// Uses the same string clean-up as collect(), because the parameter list is
					// again a plain List.
					String jsonString = jsonObject.toString().replace("\\","").replace("\"[", "[").replace("]\"", "]");
					String url = "https://www.catalog-host.example/Service/SyncDigup.ashx";
					String info = HttpUtil.postPrivate(url, jsonString,true);
					System.out.println("===========赞品牌返回信息==================");
					statusModel = JsonUtil.JsonToBean(StatusModel.class, info);
    				if(statusModel != null && statusModel.getStatusCode().equals("Ok")){
    					logoModels.getContent().getItems().get(newposition).setTops((Integer.parseInt(textView.getText().toString())+1)+"");
    					message.what = 12;
    					message.obj = textView;
    				}else{
    					message.what = 121;
    					message.obj = statusModel;
    				}
				} catch (Exception e) {
					e.printStackTrace();
    				message.what = 121;
				}
				newHandler.sendMessage(message);
			};
		}.start();
	}
	/**
	 * Posts the text from contentString as both Title and Content, with TypeID 1. It reports 13
	 * with the TextView on success and 131 on failure.
	 */
	public void comment(final int newposition,final TextView textView) {
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					JSONObject jsonObject = new JSONObject();
					List<JSONObject> list = new ArrayList<JSONObject>();
					JSONObject list1 = new JSONObject();
					list1.put("Key", "Title");
					list1.put("Value", contentString);
					list.add(list1);
					JSONObject list2 = new JSONObject();
					list2.put("Key", "Content");
					list2.put("Value", contentString);
					list.add(list2);
					JSONObject list3 = new JSONObject();
					list3.put("Key", "AccessToken");
					list3.put("Value", accessToken);
					list.add(list3);
					JSONObject list4 = new JSONObject();
					list4.put("Key", "TypeID");
					list4.put("Value", "1");
					list.add(list4);
					jsonObject.put("ActionCode", "Create");
					// Wrapping the list in a JSONArray serializes it as a real array, so no string
					// clean-up is applied here.
					jsonObject.put("ActionParms", new JSONArray(list));
					jsonObject.put("Content","CMSProduct_"+ logoModels.getContent().getItems().get(newposition).getID());
					String jsonString = jsonObject.toString();
					String url = "https://www.catalog-host.example/Service/SyncTopics.ashx";
					String info = HttpUtil.postPrivate(url, jsonString,true);
					System.out.println("===========评论品牌返回信息==================");
					statusModel = JsonUtil.JsonToBean(StatusModel.class, info);
    				if(statusModel != null && statusModel.getStatusCode().equals("Ok")){
    					// Adds one to the comment count using the label's current text, in the
    					// same way as the follower and like counts.
    					logoModels.getContent().getItems().get(newposition).setComments((Integer.parseInt(textView.getText().toString())+1)+"");
    					message.what = 13;
    					message.obj = textView;
    				}else{
    					message.what = 131;
    					message.obj = statusModel;
    				}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 131;
				}
				newHandler.sendMessage(message);
			};
		}.start();
	}

}
