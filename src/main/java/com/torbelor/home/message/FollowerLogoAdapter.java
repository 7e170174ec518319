/*
 * Binds a list of brand logo models to grid cells that show a cover image, a brand name and
 * follower, comment and like counts, and runs the favorite, like and comment requests those cells
 * trigger. getView attaches click listeners for each position. Each listener checks the access
 * token cached by the last getView and either starts a request or shows a login prompt. Every
 * request runs on a new thread, posts a JSON body, updates the matching model count on success and
 * reports the outcome to newHandler through message.what codes. isGZ is fixed at construction and
 * switches a favorite tap between create and delete.
 */
package com.torbelor.home.message;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbelor.App;
import com.torbelor.home.R;
import com.torbelor.logo.LogoInfoActivity;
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
public class FollowerLogoAdapter extends BaseAdapter{
	private Context context;
	private MyFollowerLogoModels logoModels;
	/**
	 * Re-read from shared preferences on every getView. Listeners and request threads read it
	 * later, so it holds the value from the most recent bind.
	 */
	private String accessToken;
	/**
	 * Holds the cell bound most recently. Listeners get their TextView passed in directly rather
	 * than reading this field at click time.
	 */
	private FLHold holder;
	/**
	 * Last parsed server reply, written by whichever request thread finished last. On failure it
	 * is also sent as message.obj.
	 */
	private StatusModel statusModel;
	/**
	 * Receives every request outcome, and every send to it comes from a background thread.
	 */
	private Handler newHandler;
	/**
	 * Carries the comment text from showDialog to the comment thread.
	 */
	private String contentString;
	/**
	 * When true, favorite taps send Delete instead of Create and leave the follower count
	 * unchanged.
	 */
	private boolean isGZ;
	
	public FollowerLogoAdapter(MyFollowerLogoModels logoModels,
			Context context,Handler newHandler, boolean isGZ) {
		this.logoModels = logoModels;
		this.context = context;
		this.newHandler = newHandler;
		this.isGZ = isGZ;
	}
	
	/**
	 * Appends the items of another page and refreshes the list. If either model lacks content or
	 * items, the exception is printed and nothing is appended.
	 */
	public void add(final MyFollowerLogoModels logoModels){
		try {
			this.logoModels.getContent().getItems().addAll(logoModels.getContent().getItems());
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public int getCount() {
		// A null at any level gives 0, so the list shows as empty rather than throwing.
		if(logoModels!=null && logoModels.getContent()!=null && logoModels.getContent().getItems()!=null)
			return this.logoModels.getContent().getItems().size();
		else
			return 0;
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
		// Child views are inflated and looked up only for a new cell. Recycled cells reuse the
		// holder stored in their tag.
		if (convertView == null) {
			holder = new FLHold();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.logo_waterfallitem, null);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.content_linearlayout);
			// The comment area starts hidden in every new cell.
			holder.layout.setVisibility(View.GONE);
			holder.waterfall_image = (ImageView) convertView.findViewById(R.id.waterfall_image);
			holder.waterfall_image_content = (TextView) convertView.findViewById(R.id.waterfall_image_content);
			holder.shoucang = (ImageView) convertView.findViewById(R.id.shoucang);
			holder.fav_text = (TextView) convertView.findViewById(R.id.fav_text);
			holder.pinglun = (ImageView) convertView.findViewById(R.id.pinglun);
			holder.com_text = (TextView) convertView.findViewById(R.id.com_text);
			holder.dingzan = (ImageView) convertView.findViewById(R.id.dingzan);
			holder.zan_text = (TextView) convertView.findViewById(R.id.zan_text);
			
			// The image view is fixed at 400 by 400 pixels, whatever the layout file sets.
			android.view.ViewGroup.LayoutParams lp = holder.waterfall_image.getLayoutParams();
			lp.height = 400;
			lp.width = 400;
			holder.waterfall_image.setLayoutParams(lp);
			convertView.setTag(holder);
		}else {
			holder = (FLHold) convertView.getTag();
		}
		
		// position must be below getCount, because the model list is indexed directly.
		LogoModel logoModel = logoModels.getContent().getItems().get(position);
		
		holder.waterfall_image_content.setText(logoModel.getBrandName());
		// Counts arrive as strings. Null or the literal text "null" shows as 0; for example,
		// followers "null" shows "0" and "12" shows "12".
		if(logoModel.getFollowers()!=null && !logoModel.getFollowers().equals("null"))
			holder.fav_text.setText(logoModel.getFollowers());
		else
			holder.fav_text.setText("0");
		if(logoModel.getComments()!=null && !logoModel.getComments().equals("null"))
			holder.com_text.setText(logoModel.getComments());
		else
			holder.com_text.setText("0");
		if(logoModel.getTops()!=null && !logoModel.getTops().equals("null"))
			holder.zan_text.setText(logoModel.getTops());
		else
			holder.zan_text.setText("0");
		
		accessToken = SharedPreferenceUtil.getDate(context, "AccessToken");

		// Relative cover paths get the site's base address prepended, so "/a.png" becomes that
		// base plus "/a.png". Paths starting with http pass through unchanged.
		String pathbak = logoModel.getCoverUrl();
		if (!pathbak.startsWith("http")) {
			pathbak = "http://www.brandsite.example" + pathbak;
 		}
   		final String path = pathbak;
		
		App.imageLoader.displayImage(path,
				holder.waterfall_image, App.options, new ImageLoadingListener() {
					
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
						// Only a successful load fades the bitmap in. Start, failure and cancel
						// leave the view to the loader's options.
						App.fadeInDisplay((ImageView) view, loadedImage);
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
		
		// Listeners are recreated on every bind so a recycled cell acts on its current position.
		// The image and the comment icon both open the detail screen.
		holder.waterfall_image.setOnClickListener(new OpenLogoInfoListener(position));
		holder.shoucang.setOnClickListener(new CollectClickListener(position,holder.fav_text));
		holder.pinglun.setOnClickListener(new OpenLogoInfoListener(position));
		holder.dingzan.setOnClickListener(new DigupClickListener(position,holder.zan_text));

		return convertView;
	}
	
	/**
	 * Opens LogoInfoActivity with the whole model as a serializable extra and flag 1.
	 */
	private class OpenLogoInfoListener implements View.OnClickListener{

		private int position;
		
		public OpenLogoInfoListener(int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(context, LogoInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("logoModel", logoModels.getContent().getItems().get(position));
			bundle.putInt("flag", 1);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
		
	}
	/**
	 * On a favorite tap, a non-empty token starts collect; otherwise a login prompt is shown.
	 */
	private class CollectClickListener implements View.OnClickListener{

		private int position;
		private TextView textView;
		
		public CollectClickListener(int position,TextView textView) {
			this.position = position;
			this.textView = textView;
		}
		
		@Override
		public void onClick(View v) {
			System.out.println("shoucang click");
			if (accessToken != null && !accessToken.equals("")) {
				collect(position,textView); //收藏
			}else {

				final Dialog dialog = new AlertDialog.Builder(context)
				.setMessage("请您先登录")
				.show();	
				// The user cannot dismiss the prompt. After 2000 ms the timer thread closes it and
				// starts LoginActivity.
				dialog.setCancelable(false);
				Timer timer = new Timer();
				TimerTask timerTask = new TimerTask() {

					@Override
					public void run() {
						dialog.dismiss();
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					}
				};
				timer.schedule(timerTask, 2000);
			}
		}
		
	}
	/**
	 * Uses the same token check as the favorite listener, but opens the comment input dialog
	 * instead.
	 */
	private class CommentClickListener implements View.OnClickListener{

		private int position;
		private TextView textView;
		
		public CommentClickListener(int position,TextView textView) {
			this.position = position;
			this.textView = textView;
		}
		
		@Override
		public void onClick(View v) {
			System.out.println("pinglun click");
			if (accessToken != null && !accessToken.equals("")) {
				showDialog(position,textView); //评论
			}else {

				final Dialog dialog = new AlertDialog.Builder(context)
				.setMessage("请您先登录")
				.show();	
				dialog.setCancelable(false);
				Timer timer = new Timer();
				TimerTask timerTask = new TimerTask() {

					@Override
					public void run() {
						dialog.dismiss();
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					}
				};
				timer.schedule(timerTask, 2000);
			}
		}
		
	}
	/**
	 * On a like tap, uses the same token check and login prompt, and starts digup.
	 */
	private class DigupClickListener implements View.OnClickListener{

		private int position;
		private TextView textView;
		
		public DigupClickListener(int position,TextView textView) {
			this.position = position;
			this.textView = textView;
		}
		
		@Override
		public void onClick(View v) {
			System.out.println("dingzan click");
			if (accessToken != null && !accessToken.equals("")) {
				digup(position,textView); //点赞
			}else {

				final Dialog dialog = new AlertDialog.Builder(context)
				.setMessage("请您先登录")
				.show();	
				dialog.setCancelable(false);
				Timer timer = new Timer();
				TimerTask timerTask = new TimerTask() {

					@Override
					public void run() {
						dialog.dismiss();
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					}
				};
				timer.schedule(timerTask, 2000);
			}
		}
		
	}
	/**
	 * Caches a cell's child views so recycled cells skip findViewById.
	 */
	private class FLHold{
		public LinearLayout layout;  //评论信息界面
		
		public ImageView waterfall_image;  //缩略图
		public TextView waterfall_image_content; //标题
		
		public ImageView shoucang; //收藏图
		public TextView fav_text;  //收藏数
		public ImageView pinglun;  //评论图
		public TextView com_text;  //评论数
		public ImageView dingzan;  //点赞图
		public TextView zan_text;  //点赞数
		
	}
	
	/**
	 * Empty input shows a toast and sends nothing. Otherwise the text is stored in contentString
	 * before comment starts, because the request thread reads it from there.
	 */
	public void showDialog(final int newposition,final TextView textView) {
		final EditText et = new EditText(context);
		new AlertDialog.Builder(context).setTitle("评论").setIcon(
				android.R.drawable.ic_dialog_info).setView(et)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int which) {
						String input = et.getText().toString();  
						if (input.equals("")) {
							ToastUtil.showShortToast(context, "评论内容不能为空");
						}else {
							contentString = input;
							comment(newposition,textView);
						}
					}
				}).setNegativeButton("取消", null).show();
	} 
	
	//收藏-数据同步
	public void collect(final int newposition,final TextView textView){
		// Runs the favorite request off the calling thread. Every path ends in exactly one message
		// to newHandler.
		new Thread() {
			
			@Override
			public void run() {
				Message message = new Message();
				try {
					JSONObject jsonObject = new JSONObject();
					List<JSONObject> actionParms = new ArrayList<JSONObject>();
					JSONObject _parms = new JSONObject();
					// The token travels as a Key/Value pair inside ActionParms, not as a header.
					_parms.put("Key", "AccessToken");
					_parms.put("Value", accessToken);
					actionParms.add(_parms);
					if (isGZ) {
						jsonObject.put("ActionCode", "Delete");
						
					}else {
						jsonObject.put("ActionCode", "Create");
					}
					jsonObject.put("ActionParms",actionParms);
					// Content names the brand as "CMSBrand_" plus its ID; for example, ID 42 gives
					// "CMSBrand_42".
					jsonObject.put("Content","CMSBrand_"+logoModels.getContent().getItems().get(newposition).getID());
					// strip escapes and quotes so ActionParms is sent as a raw JSON array
					String string = jsonObject.toString().replace("\\", "").replace("\"[", "[").replace("]\"", "]");
					String repString = HttpUtil.postPrivate("https://www.brandsite.example/Service/SyncFavorite.ashx",
							string, true);
					System.out.println("===========收藏品牌返回信息==================");
					statusModel = JsonUtil.JsonToBean(StatusModel.class, repString);
					// Only status code "Ok" counts as success. A null reply or any other code
					// yields 111 with the status model as obj.
					if (statusModel!=null && statusModel.getStatusCode().equals("Ok")) {
						if (!isGZ) {
							// The new count is the cell's current text plus one, so "5" becomes
							// "6". Non-numeric text throws, lands in the catch and sends 111. Only
							// the model changes here; the TextView is sent out as message.obj.
							logoModels.getContent().getItems().get(newposition).setFollowers(Integer.parseInt(textView.getText().toString())+1+"");  //+1
							//发送消息
							message.what = 11;
							message.obj = textView;
						}else {
							//发送消息
							message.what = 1199;
						}
					}else {
						//发送消息
						message.what = 111;
						message.obj = statusModel;
					}
				} catch (Exception e) {
					// Any thrown exception, including a network or parse failure, maps to the
					// failure code with no obj.
					e.printStackTrace();
					//发送消息
					message.what = 111;
				}
				newHandler.sendMessage(message);
			}
		}.start();
	}
	
	
	//点赞-数据同步
	public void digup(final int newposition,final TextView textView){
		// Like request: ActionCode is always Create, and there is no delete path. Success raises
		// the model's tops count and sends 12; failure sends 121.
		new Thread() {
			
			@Override
			public void run() {
				Message message = new Message();
				try {
					JSONObject jsonObject = new JSONObject();
					List<JSONObject> actionParms = new ArrayList<JSONObject>();
					JSONObject _parms = new JSONObject();
					_parms.put("Key", "AccessToken");
					_parms.put("Value", accessToken);
					actionParms.add(_parms);
					jsonObject.put("ActionCode", "Create");
					jsonObject.put("ActionParms",actionParms);
					jsonObject.put("Content","CMSBrand_"+logoModels.getContent().getItems().get(newposition).getID());
					// Applies the same unescaping as collect. It removes every backslash in the
					// payload, including any inside the token value.
					String string = jsonObject.toString().replace("\\", "").replace("\"[", "[").replace("]\"", "]");
					String repString = HttpUtil.postPrivate("https://www.brandsite.example/Service/SyncDigup.ashx",
							string, true);
					System.out.println("===========赞品牌返回信息==================");
					statusModel = JsonUtil.JsonToBean(StatusModel.class, repString);
					if (statusModel!=null && statusModel.getStatusCode().equals("Ok")) {
						// The count comes from the cell text plus one. Non-numeric text throws and
						// ends in code 121.
						logoModels.getContent().getItems().get(newposition).setTops(Integer.parseInt(textView.getText().toString())+1+"");  //+1
						//发送消息
						message.what = 12;
						message.obj = textView;
					}else {
						//发送消息
						message.what = 121;
						message.obj = statusModel;
					}
				} catch (Exception e) {
					e.printStackTrace();
					//发送消息
					message.what = 121;
				}
				newHandler.sendMessage(message);
			}
		}.start();
	}
	//评论品牌
	public void comment(final int newposition,final TextView textView){
		// Comment request with four ActionParms: the text as both Title and Content, the token,
		// and TypeID "1".
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					JSONObject jsonObject = new JSONObject();
					List<JSONObject> actionParms = new ArrayList<JSONObject>();
					JSONObject _parms = new JSONObject();
					_parms.put("Key", "Title");
					_parms.put("Value", contentString);
					actionParms.add(_parms);
					JSONObject _parms1 = new JSONObject();
					_parms1.put("Key", "Content");
					_parms1.put("Value", contentString);
					actionParms.add(_parms1);
					JSONObject _parms2 = new JSONObject();
					_parms2.put("Key", "AccessToken");
					_parms2.put("Value", accessToken);
					actionParms.add(_parms2);
					JSONObject _parms3 = new JSONObject();
					_parms3.put("Key", "TypeID");
					_parms3.put("Value", "1");
					actionParms.add(_parms3);
					jsonObject.put("ActionCode", "Create");
					// ActionParms is wrapped in a JSONArray here, so toString already emits a real
					// array and no string replacement follows.
					jsonObject.put("ActionParms", new JSONArray(actionParms));
					jsonObject.put("Content","CMSBrand_"+logoModels.getContent().getItems().get(newposition).getID());
					String string = jsonObject.toString();
					
					String repString = HttpUtil.postPrivate("https://www.brandsite.example/Service/SyncTopics.ashx",
							string, true);
					System.out.println("===========评论品牌返回信息==================");
					statusModel = JsonUtil.JsonToBean(StatusModel.class, repString);
					if (statusModel!=null && statusModel.getStatusCode().equals("Ok")) {
						// Success adds one to the comment count parsed from the cell text and
						// sends 13. Failure or a thrown exception sends 131.
						logoModels.getContent().getItems().get(newposition).setComments(Integer.parseInt(textView.getText().toString())+1+"");  //+1
						//发送消息
						message.what = 13;
						message.obj = textView;
					}else {
						//发送消息
						message.what = 131;
						message.obj = statusModel;
					}
				} catch (Exception e) {
					e.printStackTrace();
					//发送消息
					message.what = 131;
				}
				newHandler.sendMessage(message);	
			};
		}.start();
	}
	
}
