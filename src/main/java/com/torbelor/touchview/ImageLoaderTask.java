/*
 * Binds one waterfall list item: an AsyncTask that, despite doing no real background work, copies
 * a TaskParamModel's texts and counts into fields and then, on the UI thread, sizes and displays
 * the image and fills the labels. onPostExecute also wires the favourite, comment, like and image
 * clicks. Each action click first reads the stored AccessToken into the shared accessToken field,
 * then either starts a worker thread or shows a login prompt. The worker thread posts a JSON
 * request and reports the outcome to the caller's Handler as a Message code. The image click opens
 * ArticleInfoActivity with the same counts.
 */
package com.torbelor.touchview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbelor.home.ArticleInfoActivity;
import com.torbelor.home.R;
import com.torbelor.model.StatusModel;
import com.torbelor.model.TaskParamModel;
import com.torbelor.userserver.LoginActivity;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.JsonUtil;
import com.torbelor.util.SharedPreferenceUtil;
import com.torbelor.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 异步任务，用于后台加载图片
 */
public class ImageLoaderTask extends AsyncTask<TaskParamModel, Void, String> {

	/**
	 * Counts stay "0" until doInBackground overwrites them, and they are what the image click
	 * passes to ArticleInfoActivity.
	 */
	private String followingTxt = "0";
	private String topsTxt = "0";
	private String commentTxt = "0";
	private String bottomTxt = "0";
	private View view;
	private String aticID;
	/**
	 * contentTxt is the item's caption shown in the list; contentString is the user's comment
	 * text, set in showDialog and read by comment().
	 */
	private String contentTxt;
	private String contentString;
	private TaskParamModel param;
	private Context context;
	/**
	 * Written from whichever worker thread finishes last, so the Handler should rely on
	 * Message.obj rather than this field.
	 */
	private StatusModel statusModel;
	private Handler handler;
	/**
	 * Null until one of the click listeners loads it, so collect, digup and comment must run only
	 * after that listener step.
	 */
	private String accessToken;

	/**
	 * The child views are held weakly and may be collected, but the row view itself is held
	 * strongly and used directly in onPostExecute.
	 */
	public ImageLoaderTask(View view, Context context, String aticID,
			Handler handler) {
		// 使用弱引用，使得在强制回收内存时，内存可以被回收的掉，那么相应的也要判断所引用的对象是否为空
		this.imageViewReference = new WeakReference<ImageView>(
				(ImageView) view.findViewById(R.id.waterfall_image));
		this.content = new WeakReference<TextView>(
				(TextView) view.findViewById(R.id.waterfall_image_content));
		this.followingView = new WeakReference<TextView>(
				(TextView) view.findViewById(R.id.fav_text));
		this.topsView = new WeakReference<TextView>(
				(TextView) view.findViewById(R.id.zan_text));
		this.commentView = new WeakReference<TextView>(
				(TextView) view.findViewById(R.id.com_text));
		this.view = view;
		this.context = context;
		this.aticID = aticID;
		this.handler = handler;
	}

	@Override
	protected String doInBackground(TaskParamModel... params) {
		// Only the first parameter is read; extra parameters passed to execute are ignored.
		param = params[0];
		contentTxt = param.getContent();
		followingTxt = param.getFollowingTxt();
		topsTxt = param.getTopsTxt();
		commentTxt = param.getCommentTxt();
		bottomTxt = param.getBottomTxt();
		// The filename becomes the path argument of onPostExecute, where the image is actually
		// loaded.
		return param.getFilename();
	}

	/**
	 * Each get() may return null once the view is collected; onPostExecute checks only the
	 * ImageView before using the text views.
	 */
	private final WeakReference<ImageView> imageViewReference;
	private final WeakReference<TextView> content;
	private final WeakReference<TextView> followingView;
	private final WeakReference<TextView> topsView;
	private final WeakReference<TextView> commentView;

	/**
	 * Only the image reference is released; the text-view references and the strong row view are
	 * kept.
	 */
	public void clear() {
		imageViewReference.clear();
	}

	@Override
	protected void onPostExecute(String path) {
		// A cancelled task keeps its click listeners but skips the image, the resizing and the
		// text updates below.
		if (isCancelled()) {
			// 图片下载已经被取消
			path = null;
		}
		if (imageViewReference != null) {
			final ImageView imageView = imageViewReference.get();
			final TextView contentView = content.get();
			final TextView followingTextView = followingView.get();
			final TextView topsTextView = topsView.get();
			final TextView commentTextView = commentView.get();
			// Listeners are set before the path check, so buttons work even when no image is
			// shown.
			ImageView shoucang = (ImageView) view.findViewById(R.id.shoucang);
			shoucang.setOnClickListener(new CollectClickListener());

			ImageView pinglun = (ImageView) view.findViewById(R.id.pinglun);
			pinglun.setOnClickListener(new CommentClickListener());

			ImageView dingzan = (ImageView) view.findViewById(R.id.dingzan);
			dingzan.setOnClickListener(new DigupClickListener());

			ImageView aticImg = (ImageView) view
					.findViewById(R.id.waterfall_image);
			aticImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, ArticleInfoActivity.class);
					intent.putExtra("aticID", aticID);
					intent.putExtra("followingTxt", followingTxt);
					intent.putExtra("topsTxt", topsTxt);
					intent.putExtra("commentTxt", commentTxt);
					intent.putExtra("bottomTxt", bottomTxt);
					// accessToken here is whatever the last action click stored, or null if none
					// was clicked yet.
					intent.putExtra("accessToken",accessToken);
					context.startActivity(intent);
				}
			});

			if (imageView != null && path != null) {
				// 为了异步导入图片后，调整ImageView大小进行重新测量
				ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
				try {
					// The height is taken from the URL's query, e.g. "...Width=200&Height=300"
					// with item width 100 gives 100*300/200 = 150 pixels, keeping the aspect
					// ratio.
					String str = path.substring(path.lastIndexOf("Width=") + 6);
					String[] arr = str.split("&Height=");
					int width = Integer.parseInt(arr[0]);
					int height = Integer.parseInt(arr[1]);
					layoutParams.height = param.getItemWidth() * height
							/ width;
					imageView.setLayoutParams(layoutParams);
				} catch (NumberFormatException e1) {
					e1.printStackTrace();
				}
				ImageLoader.getInstance().displayImage(path, imageView);
				contentView.setText(contentTxt);
				followingTextView.setText(followingTxt);
				topsTextView.setText(topsTxt);
				commentTextView.setText(commentTxt);
				// The item is made visible only after an image path was applied, so a cancelled
				// task leaves it in its previous visibility.
				view.findViewById(R.id.home_waterfallitem).setVisibility(
						View.VISIBLE);
			}
		}
	}
	
	/**
	 * 评论
	 */
	public void showDialog() {  
        final EditText et = new EditText(context);  
        new AlertDialog.Builder(context).setTitle("评论")  
                .setIcon(android.R.drawable.ic_dialog_info)  
                .setView(et)  
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
                    @Override  
                    public void onClick(DialogInterface dialog, int which) {  
                        //按下确定键后的事件  
                        String input = et.getText().toString();  
                        // An empty comment only shows a toast; the dialog still closes and nothing
                        // is sent.
                        if (input.equals("")) {
							ToastUtil.showShortToast(context, "评论内容不能为空");
						}else{
							// contentString is set before comment() starts its thread, which reads
							// it there.
							contentString = input;
							comment();
						}
                    }  
                }).setNegativeButton("取消", null).show();  
    } 
	
	/**
	 * Sends a favourite request on a new thread; success posts what=11, a non-Ok status posts 111
	 * with the parsed StatusModel (possibly null) in obj, and an exception posts 111 with no obj.
	 */
	public void collect(){
		new Thread() {
			@Override
			public void run() {
				Message m = new Message();
				try {
					JSONObject jsontext = new JSONObject();
					List<JSONObject> params = new ArrayList<JSONObject>();
					
					JSONObject p1 = new JSONObject();
					p1.put("Key", "AccessToken");
					p1.put("Value", accessToken);
					params.add(p1);

					jsontext.put("ActionCode", "Create");
					// The plain List is put as-is, so the serialized JSON can carry it as a
					// quoted, escaped string rather than an array.
					jsontext.put("ActionParms", params);
					jsontext.put("Content", "CMSArticle_" + aticID);
					
					// Strips every backslash and the quotes around the brackets so the list text
					// becomes a bare JSON array; any backslash inside a value is removed too.
					String postjson=jsontext.toString()
							.replace("\\", "").replace("\"[", "[")
							.replace("]\"", "]");
					
					String result = HttpUtil.postPrivate(
							"https://www.app-service.example/Service/SyncFavorite.ashx", postjson,true);
					System.out.println("===========" + "收藏文章返回信息"
							+ "==================");
					System.out.println(result);
					System.out.println("========================================");
					statusModel = JsonUtil.JsonToBean(
							StatusModel.class, result);
					if (statusModel != null
							&& statusModel.getStatusCode().equals("Ok")) {
						m.what = 11;
					} else {
						m.what = 111;
						m.obj = statusModel;
					}
				} catch (Exception e) {
					e.printStackTrace();
					m.what = 111;
				}
				handler.sendMessage(m);
			}
		}.start();
	}
	
	/**
	 * 赞
	 */
	public void digup() {
		// Same request shape as collect, sent to the like service; codes are 12 for success and
		// 121 for failure.
		new Thread() {
			@Override
			public void run() {
				Message m = new Message();
				try {
					JSONObject jsontext = new JSONObject();
					List<JSONObject> params = new ArrayList<JSONObject>();
					
					JSONObject p1 = new JSONObject();
					p1.put("Key", "AccessToken");
					p1.put("Value", accessToken);
					params.add(p1);

					jsontext.put("ActionCode", "Create");
					jsontext.put("ActionParms", params);
					jsontext.put("Content", "CMSArticle_" + aticID);
					
					String postjson=jsontext.toString()
							.replace("\\", "").replace("\"[", "[")
							.replace("]\"", "]");
					
					String result = HttpUtil.postPrivate(
							"https://www.app-service.example/Service/SyncDigup.ashx", postjson,true);
					System.out.println("===========" + "赞文章返回信息"
							+ "==================");
					System.out.println(result);
					System.out.println("========================================");
					statusModel = JsonUtil.JsonToBean(
							StatusModel.class, result);
					if (statusModel != null
							&& statusModel.getStatusCode().equals("Ok")) {
						m.what = 12;
					} else {
						m.what = 121;
						m.obj = statusModel;
					}
				} catch (Exception e) {
					e.printStackTrace();
					m.what = 121;
				}
				handler.sendMessage(m);
			}
		}.start();
	}
	
	/**
	 * 评论
	 */
	public void comment() {
		// Sends the comment text as both Title and Content with TypeID "1"; codes are 13 for
		// success and 131 for failure.
		new Thread() {
			@Override
			public void run() {
				Message m = new Message();
				try {
					JSONObject jsontext = new JSONObject();
					List<JSONObject> params = new ArrayList<JSONObject>();
					
					JSONObject p1 = new JSONObject();
					p1.put("Key", "Title");
					p1.put("Value", contentString);
					params.add(p1);

					JSONObject p2 = new JSONObject();
					p2.put("Key", "Content");
					p2.put("Value", contentString);
					params.add(p2);

					JSONObject p3 = new JSONObject();
					p3.put("Key", "AccessToken");
					p3.put("Value", accessToken);
					params.add(p3);

					JSONObject p4 = new JSONObject();
					p4.put("Key", "TypeID");
					p4.put("Value", "1");
					params.add(p4);
					
					jsontext.put("ActionCode", "Create");
					// Wrapping the list in a JSONArray lets toString emit a real array, so no
					// string cleanup is needed here.
					jsontext.put("ActionParms", new JSONArray(params));
					jsontext.put("Content", "CMSArticle_" + aticID);
					
					String postjson=jsontext.toString();
					
					String result = HttpUtil.postPrivate(
							"https://www.app-service.example/Service/SyncTopics.ashx", postjson,true);
					System.out.println("===========" + "评论文章返回信息"
							+ "==================");
					System.out.println(result);
					System.out.println("========================================");
					statusModel = JsonUtil.JsonToBean(
							StatusModel.class, result);
					if (statusModel != null
							&& statusModel.getStatusCode().equals("Ok")) {
						m.what = 13;
					} else {
						m.what = 131;
						m.obj = statusModel;
					}
				} catch (Exception e) {
					e.printStackTrace();
					m.what = 131;
				}
				handler.sendMessage(m);
			}
		}.start();
	}
	
	private class CollectClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The token is re-read on every click so a login done since the last click takes
			// effect.
			accessToken = SharedPreferenceUtil.getDate(context, "AccessToken");
	        if(accessToken!=null&&!accessToken.equals("")){
	        	//已经登录
	        	collect();
	        }else{
	        	//未登录
	        	final Dialog dialog =	new AlertDialog.Builder(context).setMessage("请您先登录").show();
				// The prompt cannot be dismissed by the user; only the timer below closes it.
				dialog.setCancelable(false);
				// After 2000 ms the Timer thread closes the prompt and opens LoginActivity.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
				    public void run() {
				    	dialog.dismiss();
				    	Intent intent = new Intent(context,LoginActivity.class);
						context.startActivity(intent);
				    }
				}, 2000);
	        }
		}
	}
	
	private class CommentClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Same login check as the favourite button, but a logged-in user first gets the
			// comment input dialog.
			accessToken = SharedPreferenceUtil.getDate(context, "AccessToken");
            if(accessToken!=null&&!accessToken.equals("")){
            	//已经登录
            	showDialog();
            }else{
            	//未登录
            	final Dialog dialog =	new AlertDialog.Builder(context).setMessage("请您先登录").show();
				dialog.setCancelable(false);
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
				    public void run() {
				    	dialog.dismiss();
				    	Intent intent = new Intent(context,LoginActivity.class);
						context.startActivity(intent);
				    }
				}, 2000);
            }
		}

	}
	
	private class DigupClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Same login check, leading to digup() when a token is stored.
			accessToken = SharedPreferenceUtil.getDate(context, "AccessToken");
            if(accessToken!=null&&!accessToken.equals("")){
            	//已经登录
            	digup();
            }else{
            	//未登录
            	final Dialog dialog =	new AlertDialog.Builder(context).setMessage("请您先登录").show();
				dialog.setCancelable(false);
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
				    public void run() {
				    	dialog.dismiss();
				    	Intent intent = new Intent(context,LoginActivity.class);
						context.startActivity(intent);
				    }
				}, 2000);
            }
		}

	}
}
