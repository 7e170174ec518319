/*
 * Loads one waterfall item for a designer's work: an AsyncTask fetches the image in the
 * background, then on the UI thread sizes the image, fills the caption and counters, and wires up
 * the click handlers. The favourite, like and comment buttons each check for a stored access
 * token. If there is none, they show a login prompt and open the login screen. If there is one,
 * they post a JSON request on a plain worker thread. Each request reports its outcome to the
 * caller's Handler as a pair of message codes, one for success and one for failure.
 */
package com.torbelor.touchview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbelor.designer.DesignerWorkInfoActivity;
import com.torbelor.home.R;
import com.torbelor.model.StatusModel;
import com.torbelor.model.TaskParamModel;
import com.torbelor.userserver.LoginActivity;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.ImageUtil;
import com.torbelor.util.JsonUtil;
import com.torbelor.util.SharedPreferenceUtil;
import com.torbelor.util.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The task takes a TaskParamModel and yields the decoded Bitmap, or null when loading fails.
 */
public class DesignerLoader extends AsyncTask<TaskParamModel, Void, Bitmap> { 
	private TaskParamModel param;
	private View view;
	private Context context;
	/**
	 * Used both as the suffix of the "CMSArticle_" content key in every request and as an extra
	 * for the detail screen.
	 */
	private String logoID;
	
	private String contentTxt;
	
	/**
	 * The counters stay "0" until doInBackground replaces them with the model's values, normalised
	 * so they are never null.
	 */
	private String followingTxt = "0";
	private String topsTxt = "0";
	private String commentTxt = "0";
	private String bottomTxt = "0";
	
	/**
	 * Receives the result Message from the collect, digup and comment worker threads.
	 */
	private Handler handler;
	
	/**
	 * Re-read from shared preferences on every button click, so the image click passes along
	 * whatever value the last button click stored, or null if none ran yet.
	 */
	private String accessToken;
	/**
	 * Written by whichever request thread finishes last; each thread reads it back right after
	 * assigning it.
	 */
	private StatusModel statusModel; //接口返回的状态
	/**
	 * Set by the comment dialog just before comment() starts, and read by that worker thread.
	 */
	private String contentString; //评论内容
	
	/**
	 * Weak references keep the task from holding the item's views alive once the list drops them;
	 * any get() may return null.
	 */
	private final WeakReference<ImageView> imageViewReference;
	private final WeakReference<TextView> content;
	private final WeakReference<TextView> followingView;
	private final WeakReference<TextView> topsView;
	private final WeakReference<TextView> commentView;
	
	public DesignerLoader(View view, Context context, String logoID, Handler handler){
		imageViewReference = new WeakReference<ImageView>(
				(ImageView)view.findViewById(R.id.waterfall_image));
		content = new WeakReference<TextView>((TextView)view.findViewById(R.id.waterfall_image_content));
		
		followingView = new WeakReference<TextView>((TextView)view.findViewById(R.id.fav_text));
		topsView = new WeakReference<TextView>((TextView)view.findViewById(R.id.zan_text));
		commentView = new WeakReference<TextView>((TextView)view.findViewById(R.id.com_text));
		this.view = view;
		this.context = context;
		this.logoID = logoID;
		this.handler = handler;
	}

	@Override
	protected Bitmap doInBackground(TaskParamModel... params) {
		// Only the first parameter is used; it is kept in a field because onPostExecute later
		// reads the item width from it.
		param = params[0];
		
		contentTxt = param.getContent();
		
		followingTxt = param.getFollowingTxt();
		topsTxt = param.getTopsTxt();
		commentTxt = param.getCommentTxt();
		bottomTxt = param.getBottomTxt();
		
		// A missing, empty or literal "null" count is shown as "0", e.g. a server value of "null"
		// becomes "0".
		if(followingTxt == null || followingTxt.equals("") || followingTxt.equals("null")){
			followingTxt = "0";
		}
		if(topsTxt == null || topsTxt.equals("") || topsTxt.equals("null")){
			topsTxt = "0";
		}
		if(commentTxt == null || commentTxt.equals("") || commentTxt.equals("null")){
			commentTxt = "0";
		}
		if(bottomTxt == null || bottomTxt.equals("") || bottomTxt.equals("null")){
			bottomTxt = "0";
		}
		
		// The image is fetched from the given filename through ImageUtil.
		return loadImageFile(param.getFilename(),param.getContent());
	}
	
	/**
	 * Only the image reference is cleared, which makes onPostExecute skip filling the views while
	 * still attaching the listeners.
	 */
	public void clear(){
		imageViewReference.clear();
	}
	
	private Bitmap loadImageFile(String filename,String content)
	{
		InputStream inputStream = null;
		Bitmap bitmap = null;
		boolean streamOpened = false;
		try{
			// Any failure is printed and swallowed, so the method returns null and the item stays
			// unfilled.
			bitmap = ImageUtil.returnBitMap(filename);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(streamOpened){
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
	
	@Override
	protected void onPostExecute(Bitmap bitmap){
		// A cancelled task is treated like a failed load: the views are not filled, but the
		// listeners below are still attached.
		if(isCancelled()){
			bitmap=null;
		}
		if(imageViewReference != null){
			ImageView imageView = imageViewReference.get();
			TextView contentTextView = content.get();
			
			TextView followingTextView = followingView.get();
			TextView topsTextView = topsView.get();
			TextView commentTextView = commentView.get();
			
			// Listeners are attached before the bitmap check, so the buttons respond even when the
			// image failed to load.
			ImageView shoucangView = (ImageView) view.findViewById(R.id.shoucang);
			
			shoucangView.setOnClickListener(new CollectClickListener());
			
			ImageView pinglunView = (ImageView) view.findViewById(R.id.pinglun);
			pinglunView.setOnClickListener(new CommentClickListener());
			
			ImageView dingzanView = (ImageView) view.findViewById(R.id.dingzan);
			dingzanView.setOnClickListener(new DigupClickListener());
			
			ImageView aticImg = (ImageView) view.findViewById(R.id.waterfall_image);
			
			aticImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the detail screen with the normalised counters and the token from the
					// most recent button click.
					Intent intent = new Intent();
					intent.setClass(context, DesignerWorkInfoActivity.class);
					
					intent.putExtra("logoID", logoID);
					intent.putExtra("followingTxt", followingTxt);
					intent.putExtra("topsTxt", topsTxt);
					intent.putExtra("commentTxt", commentTxt);
					intent.putExtra("bottomTxt", bottomTxt);
					intent.putExtra("accessToken", accessToken);
					context.startActivity(intent);
				}
			});
			
			if(imageView != null){
				if(bitmap != null){
					int width = bitmap.getWidth();
					int height = bitmap.getHeight();
					
					ViewGroup.LayoutParams lp = imageView.getLayoutParams();
					// The height keeps the bitmap's aspect ratio at the item width; multiplying
					// before dividing limits integer truncation, e.g. width 300 with a 600x900
					// bitmap gives 300*900/600 = 450.
					lp.height = param.getItemWidth()*height / width;
					imageView.setLayoutParams(lp);
					imageView.setImageBitmap(bitmap);
					contentTextView.setText(contentTxt);
					followingTextView.setText(followingTxt);
					topsTextView.setText(topsTxt);
					commentTextView.setText(commentTxt);
					// The item container becomes visible only after a successful load into a live
					// ImageView.
					view.findViewById(R.id.home_waterfallitem).setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * 定义点赞监听器
	 */
	private class DigupClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// An empty or missing token means the user is not logged in.
			accessToken = SharedPreferenceUtil.getDate(context, "AccessToken");
			if(accessToken != null && !accessToken.equals("")){
				//已经登录过 
				//调用点赞接口
				digup();
			}else{
				//未登录 给出提示后跳转登录界面
				final Dialog dialog = new AlertDialog.Builder(context).setMessage("请您先登录").show();
				
				// The prompt cannot be dismissed by the user; after 2000 ms the timer closes it
				// and opens the login screen.
				dialog.setCancelable(false);
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						// This runs on the Timer's own thread, not the UI thread.
						dialog.dismiss();
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					}
				}, 2000);
			}
		}
		
	}
	//拦截界面跳转  showdialog  写评论   
	private class CommentClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			accessToken = SharedPreferenceUtil.getDate(context, "AccessToken");
			
			if(accessToken != null && !accessToken.equals("")){
				//已经登录过
				showDialog();
			}else{
				//未登录 给出提示后跳转登录界面
				final Dialog dialog = new AlertDialog.Builder(context).setMessage("请您先登录").show();
				
				dialog.setCancelable(false);
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						dialog.dismiss();
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					}
				}, 2000);
			}
		}
		
	}
	
	/**
	 * 收藏监听器：已登录则调用收藏接口，未登录则跳转登录界面
	 */
	private class CollectClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			accessToken = SharedPreferenceUtil.getDate(context, "AccessToken");
			if(accessToken != null && !accessToken.equals("")){
				//已经登录过
				//调用收藏接口
				collect();
			}else{
				//未登录 给出提示后跳转登录界面
				final Dialog dialog = new AlertDialog.Builder(context).setMessage("请您先登录").show();
				
				dialog.setCancelable(false);
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						dialog.dismiss();
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					}
				}, 2000);
			}
		}
	}
	/**
	 * 弹出评论输入框
	 */
	public void showDialog(){
        // The EditText is created fresh for each dialog and read only when the confirm button is
        // pressed.
        EditText et = new EditText(context);
        new AlertDialog.Builder(context).setTitle("评论").setIcon(android.R.drawable.ic_dialog_info).setView(et).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //按下确定键后的事件
				String inputText = et.getText().toString();
                // Only an exactly empty string is rejected; input made only of spaces is still
                // submitted.
                if(inputText.equals("")){
                	ToastUtil.showShortToast(context, "评论内容不能为空");
                }else{
                	//提交数据到网络
                	contentString = inputText;
                	//评论接口
                	comment();
                }
            }
        }).setNegativeButton("取消",null).show();
    }
	/**
	 * 收藏设计师作品接口方法
	 */
	public void collect(){
		
		new Thread() {

			public void run() {

				// One Message per request; its what field carries the outcome code for the
				// handler.
				Message msg = new Message();
				
				try {
					JSONObject jsonObject = new JSONObject();
					
					JSONArray list = new JSONArray();
					
					JSONObject object = new JSONObject();
					// The token is sent as a Key/Value entry inside the ActionParms array rather
					// than as a top-level field.
					object.put("Key", "AccessToken");
					object.put("Value", accessToken);
					list.put(object);
					
					jsonObject.put("ActionCode", "Create");
					jsonObject.put("ActionParms", list);
					jsonObject.put("Content", "CMSArticle_" + logoID);
					
					String body = jsonObject.toString();
					
					String responseText = HttpUtil.postPrivate(
							
							"https://www.fashion-portal.example/Service/SyncFavorite.ashx", body, true);
					System.out.println("===========收藏设计师作品返回信息==================");
					System.out.println(responseText);
					System.out.println("========================================");
					
					statusModel = JsonUtil.JsonToBean(StatusModel.class,
							responseText);
					
					// Success requires a parsed model whose status code equals "Ok" (11).
					// Otherwise 111 is sent with the model, possibly null, as obj. When an
					// exception occurs, obj is left unset.
					if (statusModel != null && statusModel.getStatusCode().equals("Ok")) {
						msg.what = 11;
					}else{
						msg.what = 111;
						msg.obj = statusModel;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 111;
				}
				
				// The message is always sent, whether the request succeeded, failed or threw.
				handler.sendMessage(msg);
			}

		}.start();
	}
	/**
	 * 上传点赞信息接口
	 */
	public void digup(){
		
		// Same request shape as collect() but to the like service, reporting 12 on success and 121
		// on failure.
		new Thread() {

			public void run() {

				Message msg = new Message();
				
				try {
					JSONObject jsonObject = new JSONObject();
					
					JSONArray list = new JSONArray();
					
					JSONObject object = new JSONObject();
					object.put("Key", "AccessToken");
					object.put("Value", accessToken);
					list.put(object);
					
					jsonObject.put("ActionCode", "Create");
					jsonObject.put("ActionParms", list);
					jsonObject.put("Content", "CMSArticle_" + logoID);
					
					String body = jsonObject.toString();
					
					String responseText = HttpUtil.postPrivate(
							
							"https://www.fashion-portal.example/Service/SyncDigup.ashx", body, true);
					System.out.println("===========赞设计师作品返回信息==================");
					System.out.println(responseText);
					System.out.println("========================================");
					
					statusModel = JsonUtil.JsonToBean(StatusModel.class,
							responseText);
					
					// The same success rule as collect(), with the like codes.
					if (statusModel != null && statusModel.getStatusCode().equals("Ok")) {
						msg.what = 12;
					}else{
						msg.what = 121;
						msg.obj = statusModel;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 121;
				}
				
				handler.sendMessage(msg);
			}

		}.start();
	}
	
	/**
	 * 提交评论信息接口方法
	 */
	public void comment(){
		
		// Posts the comment text held in contentString, so showDialog must set it before this
		// starts.
		new Thread() {

			public void run() {

				Message msg = new Message();
				
				try {
					JSONObject jsonObject = new JSONObject();
					
					JSONArray list = new JSONArray();
					
					JSONObject object1 = new JSONObject();
					object1.put("Key", "Title");
					// The same comment text is sent both as Title and as Content.
					object1.put("Value", contentString);
					list.put(object1);
					
					JSONObject object2 = new JSONObject();
					object2.put("Key", "Content");
					object2.put("Value", contentString);
					list.put(object2);
					
					JSONObject object3 = new JSONObject();
					object3.put("Key", "AccessToken");
					object3.put("Value", accessToken);
					list.put(object3);
					
					JSONObject object4 = new JSONObject();
					object4.put("Key", "TypeID");
					// TypeID is always "1" for comments on this item.
					object4.put("Value", "1");
					list.put(object4);
					
					jsonObject.put("ActionCode", "Create");
					jsonObject.put("ActionParms", list);
					jsonObject.put("Content", "CMSArticle_" + logoID);
					
					String body = jsonObject.toString();
					
					String responseText = HttpUtil.postPrivate(
							
							"https://www.fashion-portal.example/Service/SyncTopics.ashx", body, true);
					System.out.println("===========评论设计师作品返回信息==================");
					System.out.println(responseText);
					System.out.println("========================================");
					
					statusModel = JsonUtil.JsonToBean(StatusModel.class,
							responseText);
					
					// Success sends 13. Failure sends 131 with the model as obj, and an exception
					// sends 131 with no obj.
					if (statusModel != null && statusModel.getStatusCode().equals("Ok")) {
						msg.what = 13;
					}else{
						msg.what = 131;
						msg.obj = statusModel;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 131;
				}
				
				// As in the other requests, the handler always gets exactly one message per
				// comment attempt.
				handler.sendMessage(msg);
			}

		}.start();
	}
	
}
