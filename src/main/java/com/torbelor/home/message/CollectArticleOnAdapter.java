/*
 * Shows a list of articles as waterfall cards with a cover image, a title and counts of followers,
 * comments and likes, and lets the user favorite or unfavorite, like or comment on an article.
 * Each action posts a JSON request on a new thread, using the access token read from shared
 * preferences during binding. It then reports the outcome to the handler given to the constructor
 * as a Message code (11, 1199 or 111 for favorites, 12 or 121 for likes, 13 or 131 for comments),
 * with the row's count TextView as obj on success, so the handler's owner updates the screen.
 * Without a token, a tap shows a login prompt that opens the login screen after two seconds.
 */
package com.torbelor.home.message;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbelor.App;
import com.torbelor.home.ArticleInfoActivity;
import com.torbelor.home.FragmentHome;
import com.torbelor.home.R;
import com.torbelor.model.ArticleModel;
import com.torbelor.model.MyArticleModels;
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

/**
 * The handler is supplied by the caller and only receives messages here, which is why the leak
 * lint check is suppressed for the whole adapter.
 */
@SuppressLint("HandlerLeak")
public class CollectArticleOnAdapter extends BaseAdapter{

	Context context;
	MyArticleModels articlesModel;
	Drawable drawable;
	/**
	 * Overwritten on every getView call, so it holds only the row bound most recently; listeners
	 * get their TextView passed in rather than reading this field later.
	 */
	Holder holder;
	Handler newHandler;
	/**
	 * Refreshed each time a row is bound, and read later by the click listeners and the request
	 * threads, so actions use whatever token was stored when the last row was drawn.
	 */
	String accessToken;
	/**
	 * Written by the comment dialog's confirm button just before comment() starts its thread,
	 * which reads it as both title and body.
	 */
	String contentString;
	/**
	 * Shared by all request threads; each one overwrites it with the response it parsed, and
	 * failure messages carry it as obj.
	 */
	StatusModel statusModel;
	/**
	 * True when the list shows articles already favorited: the star then asks for confirmation and
	 * sends Delete; when false it sends Create at once.
	 */
	private boolean isCollect;
	public CollectArticleOnAdapter(MyArticleModels articlesModel, Context context,Handler handler,boolean isCollect) {
		this.articlesModel = articlesModel;
		this.context = context;
		this.newHandler=handler;
		this.isCollect=isCollect;
		drawable = context.getResources().getDrawable(R.drawable.load_default);
	}
	
	/**
	 * Appends the next page's items to the existing list and redraws; if either model has no
	 * content or items, the exception is printed and the list stays as it was.
	 */
	public void add(MyArticleModels am){
		try {
			articlesModel.getContent().getItems().addAll(am.getContent().getItems());
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public int getCount() {
		// Any missing level of the model yields an empty list instead of an exception.
		if (articlesModel != null && articlesModel.getContent()!=null && articlesModel.getContent().getItems()!=null) {
			return articlesModel.getContent().getItems().size();
		} else {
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
		public View getView(int position, View view, ViewGroup parent) {
			// A recycled row keeps its holder in the view tag, so the findViewById lookups run
			// only once per inflated row.
			if (view == null) {
				holder = new Holder();
				view = LayoutInflater.from(context).inflate(R.layout.home_waterfallitem, null);
				holder.waterfall_image = (ImageView) view.findViewById(R.id.waterfall_image);

				holder.waterfall_image_content = (TextView) view.findViewById(R.id.waterfall_image_content);
				
				holder.shoucang = (ImageView) view.findViewById(R.id.shoucang);
				holder.fav_text = (TextView) view.findViewById(R.id.fav_text);
				
				holder.pinglun= (ImageView) view.findViewById(R.id.pinglun);
				holder.com_text = (TextView) view.findViewById(R.id.com_text);
				
				holder.dingzan = (ImageView) view.findViewById(R.id.dingzan);
				holder.zan_text = (TextView) view.findViewById(R.id.zan_text);
				
				// Set only at inflation; rebinding a recycled row never changes the star image.
				holder.shoucang.setImageResource(R.drawable.btn_fav_on);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}
	
			ArticleModel articleModel = articlesModel.getContent().getItems().get(position);
			
			holder.waterfall_image_content.setText(articleModel.getTitle());
			holder.fav_text.setText(articleModel.getFollowers());
			holder.com_text.setText(articleModel.getComments());
			holder.zan_text.setText(articleModel.getTops());
			
			// Re-read on every bind, so a login made while the list is open is picked up once any
			// row is redrawn.
			accessToken= SharedPreferenceUtil.getDate(context, "AccessToken");

			// A cover path with no query gets the default size appended, e.g. "/a.jpg" becomes
			// "/a.jpg?Width=400&Height=640"; a path with any "?" is left as it is.
			String pathbak = "http://www.style-portal.example" + articleModel.getCoverUrl();
			if (pathbak.lastIndexOf("?") == -1) {
				 pathbak += "?Width=400&Height=640";
			}
			// the cover size is read from the Width/Height query parameters
			String[] sizes = pathbak.substring(pathbak.lastIndexOf("Width=") + 6).split("&Height=");
				int width = 400;
				int height = 640;
				// Fewer than two pieces, unparsable numbers (e.g. "450&x=1"), or a zero or
				// negative size all keep the 400 by 640 defaults, so the division below never
				// divides by zero.
				if (sizes.length >= 2) {
					try {
						int parsedWidth = Integer.parseInt(sizes[0]);
						int parsedHeight = Integer.parseInt(sizes[1]);
						if (parsedWidth > 0 && parsedHeight > 0) {
							width = parsedWidth;
							height = parsedHeight;
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}

				ViewGroup.LayoutParams layoutParams = holder.waterfall_image.getLayoutParams();
				// Keeps the cover's aspect ratio at the card width, multiplying before dividing in
				// integer math: with itemWidth 200 and 400 by 640 the height is 200 * 640 / 400 =
				// 320.
				layoutParams.height = FragmentHome.itemWidth * height / width;
				holder.waterfall_image.setLayoutParams(layoutParams);
				String path = pathbak;
				// Drops the size query before loading; a "?" is always present here because one
				// was appended above when missing.
				path = path.substring(0, path.lastIndexOf("?"));

				// Only completion is handled, to fade the loaded bitmap in; start, failure and
				// cancel leave whatever the shared display options show.
				App.imageLoader.displayImage(path, holder.waterfall_image, App.options,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View imageView) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View imageView, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri, View imageView, Bitmap loadedImage) {
								App.fadeInDisplay((ImageView) imageView, loadedImage);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View imageView) {
							}
						});
				
			// New listeners are built on every bind so a recycled row acts on its current
			// position; both the cover and the comment icon open the detail screen.
			holder.waterfall_image.setOnClickListener(new OpenArticleInfoListener(position));
			holder.shoucang.setOnClickListener(new CollectClickListener(position,holder.fav_text));
			holder.pinglun.setOnClickListener(new OpenArticleInfoListener(position));
			holder.dingzan.setOnClickListener(new DigupClickListener(position,holder.zan_text));
			return view;
	}
	
	/**
	 * 收藏文章确认对话框
	 */
	public void collectDialog(final int newposition,final boolean isCollect,final TextView textView){
		View layout = LayoutInflater.from(context).inflate(R.layout.dialog_collect, null);
		final Dialog dialog = new Dialog(context);
		layout.findViewById(R.id.dialog_netcheck_cancle).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		layout.findViewById(R.id.dialog_netcheck_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				collect(newposition, isCollect,textView);
				dialog.dismiss();
			}
		});
		// The transparent background and the missing title are set before setContentView and show,
		// because window features must be requested before content is added.
		dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.show();
	}
	
	/**
	 * 评论文章
	 */
	public void showDialog(final int newPosition,final TextView textView) {
		final EditText et = new EditText(context);
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Lengths 130 to 138 show the remaining count, e.g. 135 characters gives 4;
				// exactly 139 shows nothing.
				if (s.length() > 129 && s.length()<139) {
					ToastUtil.showShortToast(context, "还能输入"+(139-s.length())+"个字");
				}
				// Removes the last character; setText fires this watcher again, so pasted text of
				// 145 characters is cut one character per nested call until it reaches 139.
				if (s.length() > 139) {
					ToastUtil.showShortToast(context, "评论内容不能超过139个字");
					et.setText(et.getText().toString().substring(0,et.getText().toString().length()-1));
					et.setSelection(et.getText().toString().length());
							}else {
								et.setEnabled(true);
							}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		new AlertDialog.Builder(context).setTitle("评论").setIcon(android.R.drawable.ic_dialog_info).setView(et)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String input = et.getText().toString();
						// Only a completely empty string is rejected; spaces count as content.
						if (input.equals("")) {
							ToastUtil.showShortToast(context, "评论内容不能为空");
						} else {
							contentString=input;
							comment(newPosition,textView);
						}
					}
				}).setNegativeButton("取消", null).show();
	}
	
	/**
	 * 收藏或取消收藏
	 */
	public void collect(final int pos,final boolean isCollect,final TextView textView){
		new Thread() {

			@Override
			public void run() {
				Message message = new Message();
				try {
					JSONObject jsonObject = new JSONObject();
					List<JSONObject> listJsonObjects = new ArrayList<JSONObject>();
					JSONObject obj1 = new JSONObject();
					obj1.put("Key", "AccessToken");
					obj1.put("Value", accessToken);
					listJsonObjects.add(obj1);
					if (isCollect) {
						jsonObject.put("ActionCode", "Delete");
					} else {
						jsonObject.put("ActionCode", "Create");
					}
					jsonObject.put("ActionParms", listJsonObjects);
					jsonObject.put("Content", "CMSArticle_"+articlesModel.getContent().getItems().get(pos).getID());
					// The list is stored as a plain object, so it serializes as a quoted string
					// with escaped quotes; these replacements turn ActionParms into a bare JSON
					// array. comment() gets the same shape by wrapping the list in a JSONArray.
					String re = jsonObject.toString().replace("\\", "").replace("\"[", "[").replace("]\"", "]");
					String result = HttpUtil.postPrivate("https://www.style-portal.example/Service/SyncFavorite.ashx", re, true);
					System.out.println("===========收藏|取消收藏文章返回信息==================");
					statusModel = JsonUtil.JsonToBean(StatusModel.class, result);
					if (statusModel != null&& statusModel.getStatusCode().equals("Ok")) {
						if (!isCollect) {
							// Only an added favorite bumps the stored count, e.g. text "5" becomes
							// "6"; text that is not a number throws and ends as code 111.
							articlesModel.getContent().getItems().get(pos).setFollowers(Integer.parseInt(textView.getText().toString())+1+"");
							message.what = 11;
							message.obj=textView;
						}else {
							// A removal sends 1199 with no obj and leaves the stored count
							// unchanged.
							message.what = 1199;
						}
					} else {
					
						message.what = 111;
						message.obj = statusModel;
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 111;
				}
				// Exactly one message is sent per call; after an exception its obj is null.
				newHandler.sendMessage(message);
			}
		}.start();
	}
	
	
	
	/**
	 * 赞一下
	 */
	public void  digup(final int pos,final TextView textView){
		new Thread() {

			@Override
			public void run() {
				Message message = new Message();
				try {
					JSONObject jsonObject = new JSONObject();
					List<JSONObject> listJsonObjects = new ArrayList<JSONObject>();
					JSONObject obj1 = new JSONObject();
					obj1.put("Key", "AccessToken");
					obj1.put("Value", accessToken);
					listJsonObjects.add(obj1);
					jsonObject.put("ActionCode", "Create");
					jsonObject.put("ActionParms", listJsonObjects);
					jsonObject.put("Content", "CMSArticle_"+articlesModel.getContent().getItems().get(pos).getID());
					String re = jsonObject.toString().replace("\\", "").replace("\"[", "[").replace("]\"", "]");
					String result = HttpUtil.postPrivate("https://www.style-portal.example/Service/SyncDigup.ashx", re, true);
					System.out.println("===========赞文章返回信息==================");
					statusModel = JsonUtil.JsonToBean(StatusModel.class, result);
					
					if (statusModel != null&& statusModel.getStatusCode().equals("Ok")) {
						articlesModel.getContent().getItems().get(pos).setTops(Integer.parseInt(textView.getText().toString())+1+"");
						message.what = 12;
						message.obj=textView;
					} else {
						message.what = 121;
						message.obj = statusModel;
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 121;
				}
				// Code 12 carries the TextView; 121 carries the parsed status, or null after an
				// exception.
				newHandler.sendMessage(message);
			}
		}.start();
	}
	
	/**
	 * 评论
	 */
	public void comment(final int pos,final TextView textView){
		new Thread() {

			@Override
			public void run() {
				Message message = new Message();
				try {
					JSONObject jsonObject = new JSONObject();
					List<JSONObject> listJsonObjects = new ArrayList<JSONObject>();
					
					JSONObject obj1 = new JSONObject();
					obj1.put("Key", "Title");
					obj1.put("Value", contentString);
					listJsonObjects.add(obj1);
					
					JSONObject obj2 = new JSONObject();
					obj2.put("Key", "Content");
					obj2.put("Value", contentString);
					listJsonObjects.add(obj2);
					
					JSONObject obj3 = new JSONObject();
					obj3.put("Key", "AccessToken");
					obj3.put("Value", accessToken);
					listJsonObjects.add(obj3);
					
					JSONObject obj4 = new JSONObject();
					obj4.put("Key", "TypeID");
					obj4.put("Value", "1");
					listJsonObjects.add(obj4);
					
						jsonObject.put("ActionCode", "Create");
						// Wrapped in a JSONArray so the array serializes correctly and no string
						// patching is needed below.
						jsonObject.put("ActionParms", new JSONArray(listJsonObjects));
					jsonObject.put("Content", "CMSArticle_"+articlesModel.getContent().getItems().get(pos).getID());
					String re = jsonObject.toString();
					String result = HttpUtil.postPrivate("https://www.style-portal.example/Service/SyncTopics.ashx", re, true);
					System.out.println("===========评论文章返回信息==================");
					statusModel = JsonUtil.JsonToBean(StatusModel.class, result);
					
					if (statusModel != null&& statusModel.getStatusCode().equals("Ok")) {
						articlesModel.getContent().getItems().get(pos).setComments(Integer.parseInt(textView.getText().toString())+1+"");
						message.what = 13;
						message.obj=textView;
					} else {
						message.what = 131;
						message.obj = statusModel;
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 131;
				}
				// Code 13 carries the TextView; 131 carries the parsed status, or null after an
				// exception.
				newHandler.sendMessage(message);
			}
		}.start();
	}
	
	/**
	 * Caches one row's views so that rebinding skips the lookups.
	 */
	private class Holder {
		public ImageView waterfall_image;
		public TextView waterfall_image_content;

		public ImageView shoucang;
		public TextView fav_text;
		
		public ImageView pinglun;
		public TextView com_text;
		
		public ImageView dingzan;
		public TextView zan_text;
	}

	/**
	 * 点击进入文章详细页面
	 */
	private class OpenArticleInfoListener implements android.view.View.OnClickListener {
		private int position;
		public OpenArticleInfoListener(int position) {
			this.position = position;
		}
		/**
		 * Counts are read from the model at tap time, so increments made by finished request
		 * threads are passed on to the detail screen.
		 */
		public void onClick(View view) {
			Intent intent = new Intent();
			intent.setClass(context, ArticleInfoActivity.class);
			intent.putExtra("aticID", articlesModel.getContent().getItems().get(position).getID());
			intent.putExtra("followingTxt", articlesModel.getContent().getItems().get(position).getFollowers());
			intent.putExtra("topsTxt", articlesModel.getContent().getItems().get(position).getTops());
			intent.putExtra("commentTxt", articlesModel.getContent().getItems().get(position).getComments());
			intent.putExtra("bottomTxt", articlesModel.getContent().getItems().get(position).getBottoms());
			intent.putExtra("accessToken", accessToken);
			context.startActivity(intent);
		}
	}

	/**
	 * 收藏文章
	 */
	private class CollectClickListener implements android.view.View.OnClickListener {
		private int position;
		private TextView textView;

		public CollectClickListener(int position,TextView textView) {
			this.position = position;
			this.textView=textView;
		}

		/**
		 * Favoriting needs a non-empty token; removal goes through the confirmation dialog first.
		 */
		public void onClick(View view) {
			if (accessToken != null && !accessToken.equals("")) {
					if (isCollect) {
						collectDialog(position, isCollect,textView);
					}else {
						collect(position, isCollect,textView);
					}
				} else {
					// The prompt cannot be cancelled; after 2000 ms the timer thread dismisses it
					// and starts the login screen.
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
	 * 评论文章
	 */
	private class CommentClickListener implements android.view.View.OnClickListener {
		private int position;
		private TextView textView;

		public CommentClickListener(int position,TextView textView) {
			this.position = position;
			this.textView=textView;
		}

		/**
		 * Opens the comment dialog only for a logged-in user, otherwise shows the same two-second
		 * login prompt as the other listeners.
		 */
		public void onClick(View view) {
			if (accessToken != null && !accessToken.equals("")) {
				showDialog(position,textView);
			} else {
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
	 * 点赞
	 */
	private class DigupClickListener implements android.view.View.OnClickListener {
		private int position;
		private TextView textView;

		public DigupClickListener(int position,TextView textView) {
			this.position = position;
			this.textView=textView;
		}

		/**
		 * Likes need a non-empty token; without one the same timed login prompt is shown.
		 */
		public void onClick(View view) {
			if (accessToken != null && !accessToken.equals("")) {
					digup(position,textView);
				} else {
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
}
