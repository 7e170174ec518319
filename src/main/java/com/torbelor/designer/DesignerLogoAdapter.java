/*
 * Binds a designer's article list to waterfall grid cells that show a cover image, a title and
 * follower, comment and top counts, and turns taps on a cell into detail-screen launches or server
 * calls. getView reads items by position from the shared model and reloads the access token on
 * every call. The click listeners it attaches check that token and either show a login prompt or
 * call collect, digup or comment. Each of those runs an HTTP post on a new thread, raises the
 * count in the model when the reply status is Ok, and posts one message to the caller's handler.
 * The message codes come in success/failure pairs: 11/111, 12/121 and 13/131.
 */
package com.torbelor.designer;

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
import com.torbelor.model.DesignerVipArticleItemModel;
import com.torbelor.model.DesignerVipArticleStatusModel;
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
public class DesignerLogoAdapter extends BaseAdapter {
	/**
	 * Source of every row. Listeners keep only a position, and they index into this list again
	 * when tapped, not when bound.
	 */
	private DesignerVipArticleStatusModel dvasModel;
	private Context context;
	/**
	 * Text typed in the comment dialog, kept here so the background comment thread can read it.
	 */
	private String contentString;
	/**
	 * Parsed reply of the most recently finished request, written by whichever request thread
	 * assigns it last.
	 */
	private StatusModel statusModel;
	private Handler handler;
	/**
	 * Reloaded from shared preferences in every getView call. Listeners read this field when
	 * tapped, not when bound.
	 */
	private String accessToken; 
	/**
	 * Holds the views of the cell most recently bound and is reassigned on every getView call.
	 */
	private FLHold holder;
	private Drawable drawable;

	public DesignerLogoAdapter(
			DesignerVipArticleStatusModel designerVipArticleStatusModel,
			Context context, Handler handler) {
		this.dvasModel = designerVipArticleStatusModel;
		this.context = context;
		this.handler = handler;
		// Placeholder loaded once here and set on every bound cell before its cover loads, so a
		// recycled cell does not keep its old picture.
		drawable = context.getResources().getDrawable(R.drawable.load_default);
	}

	@Override
	public int getCount() {
		// Returns zero when the model, its content or the item list is null, so an adapter built
		// before data arrives shows an empty grid.
		return dvasModel == null || dvasModel.getContent() == null
			|| dvasModel.getContent().getItems() == null ? 0 : (dvasModel.getContent().getItems().size());
	}

	@Override
	public Object getItem(int position) {

		// Rows are read straight from dvasModel by position, so the adapter exposes no item
		// objects and no stable ids.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A new cell is inflated once and its views are cached in the tag. Recycled cells
			// fetch the holder back instead of calling findViewById again.
			holder = new FLHold();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.home_waterfallitem, null);

			holder.waterfall_image = (ImageView) convertView
					.findViewById(R.id.waterfall_image);
			holder.waterfall_image_content = (TextView) convertView
					.findViewById(R.id.waterfall_image_content);

			holder.shoucang = (ImageView) convertView
					.findViewById(R.id.shoucang);
			holder.fav_text = (TextView) convertView
					.findViewById(R.id.fav_text);

			holder.pinglun = (ImageView) convertView.findViewById(R.id.pinglun);
			holder.com_text = (TextView) convertView
					.findViewById(R.id.com_text);

			holder.dingzan = (ImageView) convertView.findViewById(R.id.dingzan);
			holder.zan_text = (TextView) convertView
					.findViewById(R.id.zan_text);

			convertView.setTag(holder);
		} else {
			holder = (FLHold) convertView.getTag();
		}
		DesignerVipArticleItemModel logoModel = dvasModel.getContent()
				.getItems().get(position);
		holder.waterfall_image_content.setText(logoModel.getTitle());
		if (logoModel.getFollowers() == 0) {
			holder.fav_text.setText("0");
		} else {
			holder.fav_text.setText(logoModel.getFollowers() + "");
		}
		if (logoModel.getComments() == 0) {
			holder.com_text.setText("0");
		} else {
			holder.com_text.setText(logoModel.getComments() + "");
		}
		// Tops is a string, and both a real null and the literal text null are shown as 0.
		if (logoModel.getTops() == null || logoModel.getTops().equals("null")) {
			holder.zan_text.setText("0");
		} else {
			holder.zan_text.setText(logoModel.getTops());
		}

		accessToken = SharedPreferenceUtil.getDate(context, "AccessToken");
		// A cover path not starting with http: gets the site host prepended. A path with no query
		// gets a 400 by 400 size request appended.
		String path = logoModel.getCoverUrl().startsWith("http:") ? logoModel.getCoverUrl() : 
			"http://www.designhub.example" + logoModel.getCoverUrl();
		if(path.lastIndexOf("?") == -1) {
			path += "?Width=400&Height=400";
		}
		// image size is taken from the Width/Height query parameters of the cover URL
		int w = 400;
		int h = 400;
		// Takes the text after the last Width= and splits it on &Height=, so
		// ...?Width=300&Height=450 gives 300 and 450. A missing &Height= throws the index error
		// and trailing text after the height throws the number error. Non-positive values are
		// ignored. Each of these cases keeps 400 by 400.
		int sizeIndex = path.lastIndexOf("Width=");
		if (sizeIndex != -1) {
			try {
				String[] size = path.substring(sizeIndex + 6).split("&Height=");
				int parsedW = Integer.parseInt(size[0]);
				int parsedH = Integer.parseInt(size[1]);
				if (parsedW > 0 && parsedH > 0) {
					w = parsedW;
					h = parsedH;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
    	ViewGroup.LayoutParams para = holder.waterfall_image.getLayoutParams();
    	// Keeps the cover's aspect ratio at the column width using integer arithmetic. With
    	// itemWidth 240 and a 300 by 450 cover, the height is 240*450/300 = 360.
    	para.height = FragmentHome.itemWidth * h / w;
    	holder.waterfall_image.setLayoutParams(para);
    	holder.waterfall_image.setImageDrawable(drawable);
		// Only completion is handled, with a fade-in. On failure or cancel the placeholder stays.
		App.imageLoader.displayImage(path, holder.waterfall_image, App.options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				App.fadeInDisplay((ImageView) view, loadedImage);
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
		// Both the image and the comment icon open the detail screen. Listeners are rebuilt on
		// every bind so they carry this cell's position and count views.
		holder.waterfall_image.setOnClickListener(new OpenWorkInfoListener(position));
		holder.shoucang.setOnClickListener(new CollectListener(position, holder.fav_text));
		holder.pinglun.setOnClickListener(new OpenWorkInfoListener(position));
		holder.dingzan.setOnClickListener(new DigupListener(position, holder.zan_text));
		return convertView;
	}

	/**
	 * Favorite tap: calls collect when a non-empty token is present, otherwise shows the login
	 * prompt.
	 */
	private class CollectListener implements View.OnClickListener {
		private int position;
		private TextView textView;

		public CollectListener(int position, TextView fav_text) {
			this.position = position;
			this.textView = fav_text;
		}

		@Override
		public void onClick(View v) {
			// 星去进行收藏操作
			if (accessToken != null && !accessToken.equals("")) {
				collect(position, this.textView);
			} else {
				// The prompt cannot be cancelled. After two seconds a Timer thread dismisses it
				// and starts LoginActivity with the adapter's context.
				final Dialog dialog = new AlertDialog.Builder(context).setMessage("请您先登录").show();
				dialog.setCancelable(false);
				final Timer timer = new Timer();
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
	 * Views of one grid cell, stored as that cell's tag.
	 */
	private class FLHold {
		public ImageView shoucang;
		public TextView fav_text;
		public ImageView pinglun;
		public TextView com_text;
		public ImageView dingzan;
		public TextView zan_text;
		public ImageView waterfall_image;
		public TextView waterfall_image_content;
	}

	private class CommentListener implements View.OnClickListener {
		private int position;
		private TextView textView;

		public CommentListener(int position, TextView com_text) {
			this.position = position;
			this.textView = com_text;
		}

		@Override
		public void onClick(View v) {
			// 星去进行评论操作
			if (accessToken != null && !accessToken.equals("")) {
				showDialog(position, this.textView);
			} else {
				final Dialog dialog = new AlertDialog.Builder(context).setMessage("请您先登录").show();
				dialog.setCancelable(false);
				final Timer timer = new Timer();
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
	 * Top tap: same token check and login prompt as CollectListener, then digup for this position
	 * and count view.
	 */
	private class DigupListener implements View.OnClickListener {
		private int position;
		private TextView textView;

		public DigupListener(int position, TextView zan_text) {
			this.position = position;
			this.textView = zan_text;
		}

		@Override
		public void onClick(View v) {
			// 星去进行点赞操作
			if (accessToken != null && !accessToken.equals("")) {
				digup(position, this.textView);
			} else {
				final Dialog dialog = new AlertDialog.Builder(context).setMessage("请您先登录").show();
				dialog.setCancelable(false);
				final Timer timer = new Timer();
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
	 * Sends the item id, its counts as strings and the current token to the detail activity. The
	 * values are read from the model at tap time, so a count raised by a finished request is
	 * included.
	 */
	private class OpenWorkInfoListener implements View.OnClickListener {
		private int position;

		public OpenWorkInfoListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, DesignerWorkInfoActivity.class);
			intent.putExtra("logoID", dvasModel.getContent()
					.getItems().get(position).getID());
			intent.putExtra("followingTxt", dvasModel.getContent()
					.getItems().get(position).getFollowers() + "");
			intent.putExtra("topsTxt", dvasModel.getContent()
					.getItems().get(position).getTops());
			intent.putExtra("commentTxt", dvasModel.getContent()
					.getItems().get(position).getComments() + "");
			intent.putExtra("bottomTxt", dvasModel.getContent()
					.getItems().get(position).getBottoms() + "");
			intent.putExtra("accessToken", accessToken);
			context.startActivity(intent);
		}
	}


	/**
	 * Shows a text-entry dialog whose confirm label sits on the negative button and whose cancel
	 * label sits on the positive one. Empty input only shows a toast. Other input is stored in
	 * contentString and posted by comment.
	 */
	public void showDialog(final int position, final TextView textView) {
		final EditText et = new EditText(context);
		new AlertDialog.Builder(context).setTitle("评论")
				.setIcon(android.R.drawable.ic_dialog_info).setView(et)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String input = et.getText().toString();
						if (input.equals("")) {
							// 如果评论内容为空
							ToastUtil.showShortToast(context, "评论内容不能为空");
						} else {
							contentString = input;
							comment(position, textView);
						}
					}
				}).setPositiveButton("取消", null).show();
	}

	/**
	 * 收藏
	 */
	public void collect(final int position, final TextView textView) {
		// Off the main thread, posts a Create favorite action for CMSArticle_ plus the item id,
		// with the token as the only parameter.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = new JSONObject();
					List<JSONObject> listParams = new ArrayList<JSONObject>();
					// 参数1
					JSONObject jsonObject0 = new JSONObject();
					jsonObject0.put("Key", "AccessToken");
					jsonObject0.put("Value", accessToken);
					listParams.add(jsonObject0);

					jsonObject.put("ActionCode", "Create");
					jsonObject.put("ActionParms", listParams);
					jsonObject
							.put("Content", "CMSArticle_"
									+ dvasModel.getContent()
											.getItems().get(position)
											.getID() + "");
					String str = jsonObject.toString();
					// Rewrites the serialized text: every backslash is removed, and quotes
					// directly before [ or after ] are dropped, so ActionParms is sent as a bare
					// array.
					String param = str.replace("\\", "").replace("\"[", "[")
							.replace("]\"", "]");

					String url = "https://www.designhub.example/Service/SyncFavorite.ashx";
					String json = HttpUtil.postPrivate(url, param, true);
					System.out
							.println("===========收藏作品返回信息==================");
					statusModel = JsonUtil.JsonToBean(
							StatusModel.class, json);
					// On an Ok status, the follower count becomes the shown number plus one (a
					// shown 7 stores 8), and the TextView goes to the handler with code 11.
					// Otherwise the reply, possibly null, goes with 111.
					if (statusModel != null && statusModel.getStatusCode().equals("Ok")) {
						dvasModel.getContent().getItems()
								.get(position).setFollowers(Integer
								.parseInt(textView.getText().toString()) + 1);
						msg.what = 11;
						msg.obj = textView;
					} else {
						msg.what = 111;
						msg.obj = statusModel;
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including count text that is not a number, reports 111 with
					// no object attached.
					msg.what = 111;
				}
				// Exactly one message is sent per request, whatever the outcome.
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 点赞作品
	 */
	public void digup(final int position, final TextView textView) {
		// Same request shape as collect, sent to the digup endpoint. On Ok the tops string becomes
		// the shown count plus one and code 12 is sent, otherwise 121.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = new JSONObject();
					List<JSONObject> listParams = new ArrayList<JSONObject>();
					// 参数1
					JSONObject jsonObject0 = new JSONObject();
					jsonObject0.put("Key", "AccessToken");
					jsonObject0.put("Value", accessToken);
					listParams.add(jsonObject0);

					jsonObject.put("ActionCode", "Create");
					jsonObject.put("ActionParms", listParams);
					jsonObject
							.put("Content", "CMSArticle_"
									+ dvasModel.getContent()
											.getItems().get(position)
											.getID() + "");

					String str = jsonObject.toString();
					String param = str.replace("\\", "").replace("\"[", "[")
							.replace("]\"", "]");

					String url = "https://www.designhub.example/Service/SyncDigup.ashx";
					String json = HttpUtil.postPrivate(url, param, true);
					System.out.println("===========赞作品返回信息==================");
					statusModel = JsonUtil.JsonToBean(
							StatusModel.class, json);
					if (statusModel != null
							&& statusModel.getStatusCode().equals("Ok")) {
						dvasModel.getContent()
								.getItems().get(position)
								.setTops((Integer
										.parseInt(textView.getText().toString()) + 1)
										+ "");
						msg.what = 12;
						msg.obj = textView;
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
	 * 评论作品
	 */
	public void comment(final int position, final TextView textView) {
		// Sends the dialog text as both Title and Content, along with the token and TypeID 1.
		// ActionParms is wrapped in a JSONArray, so the text rewriting used by collect is not
		// applied. Ok raises the comment count by one and sends 13, otherwise 131.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = new JSONObject();
					List<JSONObject> listParams = new ArrayList<JSONObject>();
					// 参数1
					JSONObject jsonObject0 = new JSONObject();
					jsonObject0.put("Key", "Title");
					jsonObject0.put("Value", contentString);
					listParams.add(jsonObject0);

					JSONObject jsonObject1 = new JSONObject();
					jsonObject1.put("Key", "Content");
					jsonObject1.put("Value", contentString);
					listParams.add(jsonObject1);

					JSONObject jsonObject3 = new JSONObject();
					jsonObject3.put("Key", "AccessToken");
					jsonObject3.put("Value", accessToken);
					listParams.add(jsonObject3);

					JSONObject jsonObject2 = new JSONObject();
					jsonObject2.put("Key", "TypeID");
					jsonObject2.put("Value", "1");
					listParams.add(jsonObject2);
					jsonObject.put("ActionCode", "Create");
					jsonObject.put("ActionParms", new JSONArray(listParams));
					jsonObject
							.put("Content", "CMSArticle_"
									+ dvasModel.getContent()
											.getItems().get(position)
											.getID() + "");

					String param = jsonObject.toString();

					String url = "https://www.designhub.example/Service/SyncTopics.ashx";
					String json = HttpUtil.postPrivate(url, param, true);
					System.out
							.println("===========评论品牌返回信息==================");
					statusModel = JsonUtil.JsonToBean(
							StatusModel.class, json);
					if (statusModel != null
							&& statusModel.getStatusCode().equals("Ok")) {
						dvasModel.getContent()
								.getItems().get(position)
								.setComments(Integer.parseInt(textView
										.getText().toString()) + 1);
						msg.what = 13;
						msg.obj = textView;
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

}
