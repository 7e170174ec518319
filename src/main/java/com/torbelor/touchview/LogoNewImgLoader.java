/*
 * Loads one grid item's picture off the main thread and then, on the main thread, fills the item's
 * image and count labels and wires its collect, comment, like and open-detail taps. The execute
 * parameter carries the image filename, caption, counts and item width: doInBackground normalizes
 * the counts and fetches the bitmap, and onPostExecute applies them to the views. Each action
 * button first reads the stored access token. With a token it posts a JSON request on a new thread
 * and reports the outcome to the supplied Handler as a what code; without one it shows a login
 * prompt and then opens the login screen. The token, the comment text and the last parsed status
 * are shared fields written by these paths.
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

import com.torbelor.home.R;
import com.torbelor.logo.NewLogoInfoActivity;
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
 * Takes one TaskParamModel in, reports no progress, and yields the Bitmap, which is null when
 * loading failed or the task was cancelled.
 */
public class LogoNewImgLoader extends AsyncTask<TaskParamModel, Void, Bitmap> { 

	/**
	 * Weak references let the item's views be collected if the item is discarded before the
	 * download ends, so each get() may return null.
	 */
	private final WeakReference<ImageView> imageViewReference;
	private final WeakReference<TextView> content;
	private final WeakReference<TextView> followingView;
	private final WeakReference<TextView> topsView;
	private final WeakReference<TextView> commentView;
	/**
	 * Held strongly and searched again in onPostExecute for the action buttons.
	 */
	private View view;
	private Context context;
	private Handler handler;
	/**
	 * Set only by the click listeners from SharedPreferences, so it is null until an action button
	 * has been tapped; collect, digup, comment and the detail intent all read it.
	 */
	private String accessToken;
	/**
	 * Handed from the dialog to comment(); it is written on the main thread and read by the
	 * posting thread.
	 */
	private String contentString;
	private String logoID;
	private String contentTxt;
	private String followingTxt ="0";
	private String topsTxt ="0";
	private String commentTxt ="0";
	private String bottomTxt ="0";
	private TaskParamModel param;
	
	/**
	 * Each request thread overwrites this, so with overlapping requests it holds whichever reply
	 * was parsed last.
	 */
	private StatusModel statusModel;

	/**
	 * Child views are looked up by id at once, so view must already be inflated with the waterfall
	 * item layout.
	 */
	public LogoNewImgLoader(View view, Context context, String logoID, Handler handler) {
	
		imageViewReference = new WeakReference<ImageView>((ImageView) view.findViewById(R.id.waterfall_image));
		content = new WeakReference<TextView>((TextView) view.findViewById(R.id.waterfall_image_content));
		followingView = new WeakReference<TextView>((TextView) view.findViewById(R.id.fav_text));
		topsView = new WeakReference<TextView>((TextView) view.findViewById(R.id.zan_text));
		commentView = new WeakReference<TextView>((TextView) view.findViewById(R.id.com_text));
		
		this.view = view;
		this.context = context;
		this.logoID = logoID;
		this.handler = handler;
		
	}

	@Override
	protected Bitmap doInBackground(TaskParamModel... params) {

		// Only the first parameter is used; an empty varargs array would throw here.
		param = params[0];
		contentTxt = param.getContent();
		followingTxt = param.getFollowingTxt();
		topsTxt = param.getTopsTxt();
		commentTxt = param.getCommentTxt();
		bottomTxt = param.getBottomTxt();
		// A count that is null, empty or the literal text "null" becomes "0", so none of those
		// forms reaches the labels or the detail intent; "12" stays "12".
		if (followingTxt == null || followingTxt.equals("")||followingTxt.equals("null")) {
			followingTxt = "0";
		}
		if (topsTxt == null || topsTxt.equals("")||topsTxt.equals("null")) {
			topsTxt = "0";
		}
		if (commentTxt == null || commentTxt.equals("")||commentTxt.equals("null")) {
			commentTxt = "0";
		}
		if (bottomTxt == null || bottomTxt.equals("")||bottomTxt.equals("null")) {
			bottomTxt = "0";
		}
		
		return loadImageFile(param.getFilename(),param.getContent());
	}

	/**
	 * Drops only the image reference: a later onPostExecute then skips the picture and texts but
	 * still attaches the click listeners.
	 */
	public void clear() {
		imageViewReference.clear();
	}

	/**
	 * Returns whatever ImageUtil.returnBitMap yields for the filename, or null if that call
	 * throws.
	 */
	private Bitmap loadImageFile(String filename, String content) {

		Bitmap bmp = null;
		InputStream in = null;
		boolean tag = false;
		try {
			bmp = ImageUtil.returnBitMap(filename);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {

			if (tag) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			}
		
		
		return bmp;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A cancelled task discards its bitmap, so only the listeners below get set and the item
		// is not made visible here.
		if (isCancelled()) {
			bitmap = null;
		}

		if (imageViewReference != null) {
			ImageView imageView = imageViewReference.get();
			TextView contentTextView = content.get();
			TextView followingTextView = followingView.get();
			TextView topsTextView = topsView.get();
			TextView commentTextView = commentView.get();
			
			// Listeners are attached whether or not the bitmap arrived, so the buttons respond
			// even when the picture failed to load.
			ImageView shoucangView = (ImageView)view.findViewById(R.id.shoucang);
			shoucangView.setOnClickListener(new CollectClickListener());
			ImageView pinglunView = (ImageView)view.findViewById(R.id.pinglun);
			pinglunView.setOnClickListener(new CommentClickListener());
			ImageView dingzanView = (ImageView)view.findViewById(R.id.dingzan);
			dingzanView.setOnClickListener(new DigupClickListener());
			
			ImageView aticImg = (ImageView)view.findViewById(R.id.waterfall_image);
			aticImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reads the fields at tap time, so the detail screen gets the normalized
					// counts and whatever token the last action click stored, or null if none.
					Intent intent = new Intent();
					intent.setClass(context, NewLogoInfoActivity.class);
					intent.putExtra("logoID", logoID);
					intent.putExtra("followingTxt", followingTxt);
					intent.putExtra("topsTxt", topsTxt);
					intent.putExtra("commentTxt", commentTxt);
					intent.putExtra("bottomTxt", bottomTxt);
					intent.putExtra("accessToken", accessToken);
					context.startActivity(intent);
					
				}
			});
			
			
			// Texts and visibility change only together with the picture; a failed load leaves the
			// labels and visibility as they were.
			if (imageView != null && bitmap != null) {
				// 设置ImageView显示的图片
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();

				android.view.ViewGroup.LayoutParams lp = imageView
						.getLayoutParams();
				// Keeps the bitmap's aspect ratio at the item width: a 600x800 bitmap in a
				// 300-pixel-wide item gives 300*800/600 = 400, with integer division truncating.
				lp.height = (param.getItemWidth() * height) / width;
				imageView.setLayoutParams(lp);
				imageView.setImageBitmap(bitmap);
				contentTextView.setText(contentTxt);
				followingTextView.setText(followingTxt);
				topsTextView.setText(topsTxt);
				commentTextView.setText(commentTxt);
				view.findViewById(R.id.home_waterfallitem).setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Shows a text-entry dialog; the comment is posted only after the positive button is pressed
	 * with non-empty text.
	 */
	public void showDialog() {  
	EditText et = new EditText(context);  
	  
	new AlertDialog.Builder(context).setTitle("评论").setIcon(android.R.drawable.ic_dialog_info).setView(et)  
	            .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
	  
	                @Override  
	                public void onClick(DialogInterface dialog, int which) {  
	                	String input = et.getText().toString(); 
	                	// Only an exactly empty string is rejected; text of spaces alone is sent.
	                	if(input.equals("")){
	                		ToastUtil.showShortToast(context, "评论内容不能为空");
	                	}else{
	                		// Kept in a field because comment() reads it on its own thread.
	                		contentString = input;  
	                		comment();
	                	}
	                }  
	  
	            }).setNegativeButton("取消", null).show();  
	  
	    }  
	
	
	/**
	 * Posts a favorite request on a new thread and sends the handler what 11 on an Ok status, else
	 * 111 with the parsed status as obj, or with no obj when an exception was thrown.
	 */
	public void collect() {

		new Thread() {

			public void run() {
				Message msg = new Message();

				try {
					JSONObject jsonObject = new JSONObject();
					List<JSONObject> list = new ArrayList<JSONObject>();
					JSONObject jsonObject1 = new JSONObject();
					jsonObject1.put("Key", "AccessToken");
					jsonObject1.put("Value", accessToken);
					list.add(jsonObject1);
				

					jsonObject.put("ActionCode", "Create");
					jsonObject.put("ActionParms", list);
					jsonObject.put("Content","CMSProduct_"+logoID);

					// ActionParms was put as a plain List, which serializes as a quoted, escaped
					// string; stripping backslashes and the quotes around the brackets makes it go
					// out as a bare JSON array.
					String jsonStr = jsonObject.toString().replace("\\", "")
					.replace("\"[", "[").replace("]\"", "]");

					String uri = "https://www.api-host.example/Service/SyncFavorite.ashx";
					String response = HttpUtil
							.postPrivate(uri, jsonStr, true);
					System.out
							.println("===========收藏品牌返回信息==================");
					System.out.println(response);
					System.out
							.println("========================================");

					statusModel = JsonUtil.JsonToBean(StatusModel.class, response);
					
					// Anything but a non-null status whose code is exactly "Ok" counts as failure.
					if (statusModel!=null && statusModel.getStatusCode().equals("Ok")) {
						msg.what = 11;
					} else {
						msg.what = 111;
						msg.obj = statusModel;
					}

				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 111;
				}

				// Reached on success, failure and exception alike, so the handler gets exactly one
				// message per call.
				handler.sendMessage(msg);
			}
		}.start();

	}

	/**
	 * Same request shape and cleanup as collect(), sent to the like service; the codes are 12 on
	 * Ok and 121 otherwise.
	 */
	public void digup() {

		new Thread() {

			public void run() {
				
				Message msg = new Message();
				
				try {
					JSONObject jsonObject = new JSONObject();
					List<JSONObject> list = new ArrayList<JSONObject>();
					JSONObject jsonObject1 = new JSONObject();
					jsonObject1.put("Key", "AccessToken");
					jsonObject1.put("Value", accessToken);
					list.add(jsonObject1);
				

					jsonObject.put("ActionCode", "Create");
					jsonObject.put("ActionParms", list);
					jsonObject.put("Content","CMSProduct_"+logoID);

					String jsonStr = jsonObject.toString().replace("\\", "")
					.replace("\"[", "[").replace("]\"", "]");

					String uri = "https://www.api-host.example/Service/SyncDigup.ashx";
					String response = HttpUtil
							.postPrivate(uri, jsonStr, true);
					System.out
							.println("===========赞品牌返回信息==================");
					System.out.println(response);
					System.out
							.println("========================================");
					
					statusModel = JsonUtil.JsonToBean(StatusModel.class,
							response);
					
					if (statusModel!=null && statusModel.getStatusCode().equals("Ok")) {
						msg.what = 12;
					} else {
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
	 * Sends contentString as both Title and Content with TypeID "1"; the codes are 13 on Ok and
	 * 131 otherwise.
	 */
	public void comment() {

		new Thread() {

			public void run() {
				
				Message msg = new Message();
				try {
					JSONObject jsonObject = new JSONObject();
					List<JSONObject> list = new ArrayList<JSONObject>();
					JSONObject jsonObject1 = new JSONObject();
					jsonObject1.put("Key", "Title");
					jsonObject1.put("Value", contentString);
					list.add(jsonObject1);
					JSONObject jsonObject2 = new JSONObject();
					jsonObject2.put("Key", "Content");
					jsonObject2.put("Value", contentString);
					list.add(jsonObject2);
					JSONObject jsonObject3 = new JSONObject();
					jsonObject3.put("Key", "AccessToken");
					jsonObject3.put("Value", accessToken);
					list.add(jsonObject3);
					JSONObject jsonObject4 = new JSONObject();
					jsonObject4.put("Key", "TypeID");
					jsonObject4.put("Value", "1");
					list.add(jsonObject4);

					jsonObject.put("ActionCode", "Create");
					// Wrapping the list in a JSONArray serializes it as a real array, so no string
					// cleanup is needed after toString.
					jsonObject.put("ActionParms", new JSONArray(list));
					jsonObject.put("Content","CMSProduct_"+logoID);

					String jsonStr = jsonObject.toString();

					String uri = "https://www.api-host.example/Service/SyncTopics.ashx";
					String response = HttpUtil
							.postPrivate(uri, jsonStr, true);
					System.out
							.println("===========评论品牌返回信息==================");
					System.out.println(response);
					System.out
							.println("========================================");
					
					statusModel = JsonUtil.JsonToBean(StatusModel.class,
							response);
					
					if (statusModel!=null && statusModel.getStatusCode().equals("Ok")) {
						msg.what = 13;
					} else {
						msg.what = 131;
						msg.obj = statusModel;
					}

				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 131;
				}
				
				handler.sendMessage(msg);
		
			}
			
		}.start();

	}
	
	/**
	 * Each click rereads the token, so a login made elsewhere takes effect on the next tap.
	 */
	private class CollectClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			accessToken = SharedPreferenceUtil.getDate(context, "AccessToken");
			if (accessToken!=null && !accessToken.equals("")) {
				collect();
			} else {
				// Without a token the prompt cannot be cancelled by the user; it closes after 2000
				// ms and the login screen opens.
				final Dialog dialog = new AlertDialog.Builder(context).setMessage("请您先登录")
						.show();
				dialog.setCancelable(false);

				Timer timer = new Timer();// 设置定时器
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// Runs on the Timer's background thread.
						dialog.dismiss();
						Intent intent = new Intent(context,
								LoginActivity.class);
						context.startActivity(intent);
					}
				}, 2000);// 2000ms后执行TimeTask的run方法
				
			}
		}
		
	}
	
	
	/**
	 * Same login gate as CollectClickListener, but a logged-in tap opens the comment dialog
	 * instead of posting directly.
	 */
	private class CommentClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			accessToken = SharedPreferenceUtil.getDate(context, "AccessToken");
			if (accessToken!=null && !accessToken.equals("")) {
					showDialog();
			} else {
				final Dialog dialog = new AlertDialog.Builder(context).setMessage("请您先登录")
						.show();
				dialog.setCancelable(false);

				Timer timer = new Timer();// 设置定时器
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						dialog.dismiss();
						Intent intent = new Intent(context,
								LoginActivity.class);
						context.startActivity(intent);
					}
				}, 2000);// 2000ms后执行TimeTask的run方法
				
			}
		}
		
	}
	
	/**
	 * Same login gate; a logged-in tap posts a like through digup().
	 */
	private class DigupClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			accessToken = SharedPreferenceUtil.getDate(context, "AccessToken");
			if (accessToken!=null && !accessToken.equals("")) {
				digup();
			} else {
				final Dialog dialog = new AlertDialog.Builder(context).setMessage("请您先登录")
						.show();
				dialog.setCancelable(false);

				Timer timer = new Timer();// 设置定时器
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						dialog.dismiss();
						Intent intent = new Intent(context,
								LoginActivity.class);
						context.startActivity(intent);
					}
				}, 2000);// 2000ms后执行TimeTask的run方法
				
			}
		}
		
	}

}
