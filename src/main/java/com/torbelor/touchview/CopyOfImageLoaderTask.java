/*
 * Downloads one article image in the background, then binds it with the article's text and
 * counters into a waterfall list cell and wires the cell's buttons. Child views are held weakly,
 * but the cell root `view` is held strongly, because the buttons and the image tap still need it
 * after binding. The favourite, like and comment buttons first read the access token from shared
 * preferences. They then post a JSON request on a plain thread and report the outcome to the
 * caller's handler as a Message code. Tapping the image opens ArticleInfoActivity with the article
 * id, the counts and the last token read.
 */
package com.torbelor.touchview;

import android.app.AlertDialog;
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

import com.torbelor.home.ArticleInfoActivity;
import com.torbelor.home.R;
import com.torbelor.model.StatusModel;
import com.torbelor.model.TaskParamModel;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class CopyOfImageLoaderTask extends AsyncTask<TaskParamModel, Void, Bitmap> {
	
	private final WeakReference<ImageView> imageViewReference;
	private TaskParamModel param;
	private final WeakReference<TextView> content;
	private final WeakReference<TextView> followingView;
	private final WeakReference<TextView> topsView;
	private final WeakReference<TextView> commentView;
	private View view;
	private Context context;
	/**
	 * These count strings start as "0" and are replaced from the parameter model in
	 * doInBackground. They are also the values the image tap passes on.
	 */
	private String followingTxt="0";
	private String topsTxt="0";
	private String commentTxt="0";
	private String bottomTxt="0";
	private String aticID;
	private String contentString;
	/**
	 * This stays null until one of the three buttons is clicked. The image-tap intent sends
	 * whatever value that last click read.
	 */
	private String accessToken;
	private Handler handler;
	private StatusModel statusModel;

	private String contentTxt;
	
	public CopyOfImageLoaderTask(View v,Context context,String articleID,Handler handler) {
		imageViewReference = new WeakReference<ImageView>((ImageView) v.findViewById(R.id.waterfall_image));
		content = new WeakReference<TextView>((TextView) v.findViewById(R.id.waterfall_image_content));
		followingView = new WeakReference<TextView>((TextView) v.findViewById(R.id.fav_text));
		topsView = new WeakReference<TextView>((TextView) v.findViewById(R.id.zan_text));
		commentView = new WeakReference<TextView>((TextView) v.findViewById(R.id.com_text));
		this.view=v;
		this.context=context;
		this.aticID=articleID;
		this.handler=handler;
	}

	@Override
	protected Bitmap doInBackground(TaskParamModel... params) {
		// Only the first parameter is used. Its text values are copied into fields here so
		// onPostExecute and the click intent can read them later on the UI thread.
		param = params[0];
		contentTxt=param.getContent();
		followingTxt = param.getFollowingTxt();
		topsTxt = param.getTopsTxt();
		commentTxt = param.getCommentTxt();
		bottomTxt = param.getBottomTxt();
		return loadImageFile(param.getFilename(),param.getContent());
	}

	public void clear() {
		imageViewReference.clear();
	}

	private Bitmap loadImageFile(String imgurl,String content) {
		boolean isArticle = false;
		InputStream is = null;
		try {
			 // Any exception from the download is logged and null is returned, which onPostExecute
			 // treats as no image.
			 return ImageUtil.returnBitMap2(imgurl);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (isArticle){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A cancelled task discards its bitmap, so the cell gets no image but still gets the click
		// listeners below.
		if (this.isCancelled()) {
			bitmap = null;
		}
		if (imageViewReference != null) {
			ImageView imageView = imageViewReference.get();
			final TextView contentTextView = content.get();
			final TextView followingTextView = followingView.get();
			final TextView topsTextView = topsView.get();
			final TextView commentTextView = commentView.get();
			// The listeners are attached before the bitmap check, so the buttons and the image tap
			// work even when loading failed.
			ImageView shoucangView = (ImageView) view.findViewById(R.id.shoucang);
			shoucangView.setOnClickListener(new CollectClickListener());
			ImageView pinglunView = (ImageView) view.findViewById(R.id.pinglun);
			pinglunView.setOnClickListener(new CommentClickListener());
			ImageView dingzanView = (ImageView) view.findViewById(R.id.dingzan);
			dingzanView.setOnClickListener(new DigupClickListener());
			ImageView aticImg=(ImageView) view.findViewById(R.id.waterfall_image);
			aticImg.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
						Intent intent = new Intent();
 						intent.setClass(context, ArticleInfoActivity.class);

						intent.putExtra("aticID", aticID);
						intent.putExtra("followingTxt", followingTxt);
						intent.putExtra("topsTxt", topsTxt);
						intent.putExtra("commentTxt", commentTxt);
						intent.putExtra("bottomTxt", bottomTxt);
						intent.putExtra("accessToken", accessToken);
						context.startActivity(intent);
				}
			});
			// The image and texts are bound, and home_waterfallitem made visible, only when the
			// ImageView is still alive and a bitmap arrived. Otherwise the cell keeps its current
			// look.
			if (imageView != null && bitmap != null) {
				final int bitmapWidth = bitmap.getWidth();
				final int bitmapHeight = bitmap.getHeight();
				if (imageView != null) {
					ViewGroup.LayoutParams lp = imageView.getLayoutParams();
					// Scales the height to keep the bitmap's aspect ratio at the item width: a
					// width of 300 with a 600x800 bitmap gives 300*800/600 = 400. Multiplying
					// before the integer divide keeps the rounding loss to the final step.
					lp.height = param.getItemWidth() * bitmapHeight
							/ bitmapWidth;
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
	}

	private class CollectClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The token is read again on every click, so a login made after binding is picked up.
			// A null or empty token shows a toast asking the user to log in first, and nothing is
			// sent.
			accessToken=SharedPreferenceUtil.getDate(context, "AccessToken");
			if (accessToken != null && !accessToken.equals(""))
				collect();
			else
				ToastUtil.showShortToast(context, "请先登录");
		}
	}
	
	private class CommentClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			accessToken=SharedPreferenceUtil.getDate(context, "AccessToken");
			if (accessToken != null && !accessToken.equals(""))
				showDialog();
			else
				ToastUtil.showShortToast(context, "请先登录");
		}
	}
	
	private class DigupClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			accessToken=SharedPreferenceUtil.getDate(context, "AccessToken");
			if (accessToken != null && !accessToken.equals(""))
				digup();
			else
				ToastUtil.showShortToast(context, "请先登录");
		}
	}
	
	public void showDialog() {
		final EditText et = new EditText(context);
		new AlertDialog.Builder(context).setTitle("评论")
				.setIcon(android.R.drawable.ic_dialog_info).setView(et)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								String input = et.getText().toString();
								// Empty input shows a toast and sends nothing. Otherwise the text
								// is stored in contentString, which comment() reads on its worker
								// thread.
								if (input.equals(""))
									ToastUtil.showShortToast(context, "评论内容不能为空");
								else {
									contentString = input;
									comment();
								}
							}
						}).setNegativeButton("取消", null).show();
	}
	
	public void collect(){
		// The network call runs off the UI thread, and its result comes back only through handler.
		// Any screen update therefore belongs to whoever owns that handler.
		new Thread(){
			public void run(){
				Message message = new Message();
				try {
					JSONObject jsonObject_post = new JSONObject();
					List<JSONObject> jsonList = new ArrayList<JSONObject>();
					JSONObject paramsJsonObject1 = new JSONObject();
					 paramsJsonObject1.put("Key","AccessToken");
					paramsJsonObject1.put("Value", accessToken);
					jsonList.add(paramsJsonObject1);
					jsonObject_post.put("ActionCode", "Create");
					jsonObject_post.put("ActionParms", jsonList);
					jsonObject_post.put("Content","CMSArticle_"+aticID);
					// The List is put as a plain object, so its text comes out quoted and escaped.
					// These replacements strip the backslashes and the quotes around the brackets
					// so that ActionParms is sent as a JSON array.
					String postString=jsonObject_post.toString().replace("\\", "").replace("\"[","[").replace("]\"","]");
					String theUrl = "https://www.fashion-portal.example/Service/SyncFavorite.ashx";
					String returnString = HttpUtil.postPrivate(theUrl,
							postString, true);
					System.out.println("===========收藏文章返回信息==================");
					System.out.println(returnString);
					System.out.println("========================================");
					statusModel=JsonUtil.JsonToBean(StatusModel.class, returnString);
					// Code 11 means the server answered "Ok". Code 111 means either a non-Ok
					// reply, with the parsed StatusModel (possibly null) in obj, or an exception,
					// with obj left unset.
					if(statusModel!=null&&statusModel.getStatusCode().equals("Ok")){
						message.what=11;
					}
					else 
					{
						message.what=111;
						message.obj=statusModel;
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what=111;
				}
				handler.sendMessage(message);
			}
		}.start();
	}
	
	/**
	 * Sends the same request shape as collect, to the like endpoint. The handler receives 12 on
	 * success and 121 on failure or exception.
	 */
	public void digup(){
		new Thread(){
			public void run(){
				Message message = new Message();
				try {
					JSONObject jsonObject_post = new JSONObject();
					List<JSONObject> jsonList = new ArrayList<JSONObject>();
					JSONObject paramsJsonObject1 = new JSONObject();
					 paramsJsonObject1.put("Key","AccessToken");
					paramsJsonObject1.put("Value", accessToken);
					jsonList.add(paramsJsonObject1);
					jsonObject_post.put("ActionCode", "Create");
					jsonObject_post.put("ActionParms", jsonList);
					jsonObject_post.put("Content","CMSArticle_"+aticID);
					String postString=jsonObject_post.toString().replace("\\", "").replace("\"[","[").replace("]\"","]");
						String theUrl = "https://www.fashion-portal.example/Service/SyncDigup.ashx";
						String returnString = HttpUtil.postPrivate(theUrl,
							postString, true);
					System.out.println("===========赞文章返回信息==================");
					System.out.println(returnString);
					System.out.println("========================================");
					statusModel=JsonUtil.JsonToBean(StatusModel.class, returnString);
					if(statusModel!=null&&statusModel.getStatusCode().equals("Ok")){
						message.what=12;
					}
					else 
					{
						message.what=121;
						message.obj=statusModel;
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what=121;
				}
				handler.sendMessage(message);
			}
		}.start();
	}
	
		/**
		 * Sends the comment text as both Title and Content, together with the token and TypeID
		 * "1". The handler receives 13 on success and 131 on failure or exception.
		 */
		public void comment(){
			new Thread(){
				public void run(){
					Message message = new Message();
					try {
						JSONObject jsonObject_post = new JSONObject();
						List<JSONObject> jsonList = new ArrayList<JSONObject>();
						JSONObject paramsJsonObject1 = new JSONObject();
						 paramsJsonObject1.put("Key","Title");
						paramsJsonObject1.put("Value", contentString);
						jsonList.add(paramsJsonObject1);
						JSONObject paramsJsonObject2 = new JSONObject();
						 paramsJsonObject2.put("Key","Content");
						paramsJsonObject2.put("Value", contentString);
						jsonList.add(paramsJsonObject2);
						JSONObject paramsJsonObject3 = new JSONObject();
						 paramsJsonObject3.put("Key","AccessToken");
						paramsJsonObject3.put("Value", accessToken);
						jsonList.add(paramsJsonObject3);
						JSONObject paramsJsonObject4 = new JSONObject();
						 paramsJsonObject4.put("Key","TypeID");
						paramsJsonObject4.put("Value", "1");
						jsonList.add(paramsJsonObject4);
						jsonObject_post.put("ActionCode", "Create");
						// Wrapping the list in a real JSONArray makes it serialise as an array
						// directly, so no string replacement is needed here, unlike in collect and
						// digup.
						jsonObject_post.put("ActionParms", new JSONArray(jsonList));
						jsonObject_post.put("Content","CMSArticle_"+aticID);
						String postString=jsonObject_post.toString();
						String theUrl = "https://www.fashion-portal.example/Service/SyncTopics.ashx";
						String returnString = HttpUtil.postPrivate(theUrl,
								postString, true);
						System.out.println("===========评论文章返回信息==================");
						System.out.println(returnString);
						System.out.println("========================================");
						statusModel=JsonUtil.JsonToBean(StatusModel.class, returnString);
						if(statusModel!=null&&statusModel.getStatusCode().equals("Ok")){
							message.what=13;
						}
						else 
						{
							message.what=131;
							message.obj=statusModel;
						}
					} catch (Exception e) {
						e.printStackTrace();
						message.what=131;
					}
					handler.sendMessage(message);
				}
			}.start();
		}
}
