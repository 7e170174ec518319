/*
 * Binds pages of product items to waterfall list cells: a cover image sized from the Width/Height
 * query in its URL, a name, and favourite, comment and upvote counts. Tapping the image or the
 * comment icon opens a detail screen. The favourite and upvote icons first check for an access
 * token, then post to a web service on a new thread. On an "Ok" reply the item's stored count goes
 * up by one, and the outcome is sent as a Message to the Handler the caller supplied. The token is
 * read from shared preferences each time a row is bound, so the click listeners see whatever was
 * stored at the last getView.
 */
package com.torbelor.lib;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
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
import com.torbelor.model.Mark3ArticleStatusModel;
import com.torbelor.model.NewLogoItemModel;
import com.torbelor.model.StatusModel;
import com.torbelor.userserver.LoginActivity;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.JsonUtil;
import com.torbelor.util.SharedPreferenceUtil;
import com.torbelor.util.ToastUtil;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter over a single item list that the UI thread and the worker threads started by collect,
 * digup and comment all read and change.
 */
@SuppressLint("HandlerLeak")
public class New_S2ListViewAdapter extends BaseAdapter {
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
			android.R.color.transparent);
	/**
	 * The list object returned by the first page's getItems() is kept and grown in place, so add
	 * appends to it and worker threads write counts into its elements.
	 */
	private List<NewLogoItemModel> articlesModel;
	private Context context;
	/**
	 * One field reused by every getView call; each row keeps its own holder through the view tag.
	 */
	private ViewHolder holder = null;
	private Handler handler;
	/**
	 * Refreshed on every getView; null or empty makes the click listeners show the login prompt
	 * instead of calling the service.
	 */
	private String accessToken;
	/**
	 * Last reply parsed by any worker thread; failure messages carry it as their obj.
	 */
	private StatusModel statusModel;
	/**
	 * Comment text set by the dialog's confirm button just before comment() starts its thread,
	 * which reads it later.
	 */
	private String contentString;
	private BitmapUtils bitmapUtils;

	/**
	 * The first page supplies the initial list; handler receives the result codes sent by the
	 * worker threads.
	 */
	public New_S2ListViewAdapter(Mark3ArticleStatusModel articles_status,
			Context context, Handler handler) {
		articlesModel = articles_status.getContent().getItems();
		this.context = context;
		this.handler = handler;
		bitmapUtils = new BitmapUtils(context);
	}

	/**
	 * Appends the next page and redraws; a page whose content or items cannot be read is printed
	 * and ignored.
	 */
	public void add(Mark3ArticleStatusModel articles_status) {
		try {
			articlesModel.addAll(articles_status.getContent().getItems());
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		// Stays 0 if reading the list throws, for example when the first page had no items list.
		int itemCount = 0;
		try {
			itemCount = articlesModel.size();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return itemCount;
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

		// Only a fresh row inflates the layout and looks up its views; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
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
			holder = (ViewHolder) convertView.getTag();
		}
		NewLogoItemModel articleModel = articlesModel.get(position);
		holder.waterfall_image_content.setText(articleModel.getProductName());

		// A count that is null, empty or the literal text "null" shows as "0"; the same rule
		// applies to comments and upvotes below.
		if (articleModel.getFollowers() != null
				&& !articleModel.getFollowers().equals("null")
				&& !articleModel.getFollowers().equals(""))
			holder.fav_text.setText(articleModel.getFollowers());
		else
			holder.fav_text.setText("0");
		if (articleModel.getComments() != null
				&& !articleModel.getComments().equals("null")
				&& !articleModel.getComments().equals(""))
			holder.com_text.setText(articleModel.getComments());
		else
			holder.com_text.setText("0");
		if (articleModel.getTops() != null
				&& !articleModel.getTops().equals("null")
				&& !articleModel.getTops().equals(""))
			holder.zan_text.setText(articleModel.getTops());
		else
			holder.zan_text.setText("0");

		// Read here rather than once, so a login made after the adapter was built takes effect on
		// the next bind.
		accessToken = SharedPreferenceUtil.getDate(context, "AccessToken");
		// if不是gif图片：width=500&height=640
		// ------调取图片链接-------
		String path = "http://www.shop-service.example"
				+ articleModel.getProductCoverUrl();

		// GIF covers skip sizing and loading and show the default drawable instead.
		if (!path.endsWith("gif")) {
			// A path with no query gets the default size, e.g. "/a.jpg" becomes
			// "/a.jpg?Width=500&Height=640".
			if (path.lastIndexOf("?") == -1) {
				path += "?Width=500&Height=640";
			}
			// The image is requested without its query; the query only tells the row how tall to
			// be.
			String urlstr = path.substring(0, path.lastIndexOf("?"));
			// Takes the text after the last "Width=" and splits it on "&Height="; a query in any
			// other shape makes parseInt throw here.
			String[] size = path.substring(path.lastIndexOf("Width=") + 6)
					.split("&Height=");
			int w = Integer.parseInt(size[0]);
			int h = Integer.parseInt(size[1]);
			ViewGroup.LayoutParams lp = holder.waterfall_image.getLayoutParams();
			// Keeps the image's aspect ratio at the cell width, e.g. w 500, h 640 and itemWidth
			// 250 give 640 * 250 / 500 = 320.
			lp.height = (h * FragmentHome.itemWidth / w);
			holder.waterfall_image.setLayoutParams(lp);
			App.imageLoader.displayImage(urlstr, holder.waterfall_image,
					App.options, new ImageLoadingListener() {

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
							// Fades the bitmap in through App's helper once it has loaded; start,
							// failure and cancel do nothing.
							App.fadeInDisplay((ImageView) view, loadedImage);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
		} else {
			// Stops any load still pending from this recycled view's earlier position, so it
			// cannot overwrite the placeholder.
			App.imageLoader.cancelDisplayTask(holder.waterfall_image);
			holder.waterfall_image.setImageResource(R.drawable.load_default);
		}

		// Listeners are rebuilt on every bind so that a recycled view acts on its current position
		// and text views.
		holder.waterfall_image.setOnClickListener(new OpenLogoInfoListener(position));
		holder.shoucang.setOnClickListener(new CollectClickListener(position,
				holder.fav_text));
		holder.pinglun.setOnClickListener(new OpenLogoInfoListener(position));
		holder.dingzan.setOnClickListener(new DigupClickListener(position,
				holder.zan_text));

		return convertView;
	}

	/**
	 * 图片的渐现效果
	 * 
	 * @param imageView
	 * @param bitmap
	 */
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		// Cross-fades from the transparent layer to the bitmap over 500 ms.
		final TransitionDrawable transitionDrawable = new TransitionDrawable(
				new Drawable[] {
						TRANSPARENT_DRAWABLE,
						new BitmapDrawable(imageView.getResources(), bitmap) });
		imageView.setImageDrawable(transitionDrawable);
		transitionDrawable.startTransition(500);
	}

	/**
	 * Shows a comment box; on confirm, text that is non-empty and at most 139 characters is posted
	 * through comment().
	 */
	public void showDialog(final int newposition, final TextView textView) {
		final EditText et = new EditText(context);
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// From 130 to 138 characters a toast shows how many remain, e.g. 135 gives 139 -
				// 135 = 4.
				if (s.length() > 129 && s.length() < 139) {
					ToastUtil.showShortToast(context, "还能输入" + (139 - s.length())
							+ "个字");
				}
				// Above 139 the last character is cut off and the cursor moves to the end; setText
				// fires this watcher again with the shorter text.
				if (s.length() > 139) {
					ToastUtil.showShortToast(context, "评论内容不能超过139个字");
					et.setText(et.getText()
							.toString()
							.substring(
									0,
									et.getText().toString().length()
											- 1));
					et.setSelection(et.getText().toString().length());
				} else
					et.setEnabled(true);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// The negative button, labelled confirm, does the submit; the positive button, labelled
		// cancel, only closes the dialog.
		new AlertDialog.Builder(context)
				.setTitle("评论")
				.setIcon(android.R.drawable.ic_dialog_info).setView(et)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String input = et.getText().toString();
						if (input.equals(""))
							ToastUtil.showShortToast(context, "评论内容不能为空");
						else {
							contentString = input;
							// A second length check at submit time, so nothing over 139 characters
							// reaches comment().
							if (contentString.length() > 139) {
								ToastUtil.showShortToast(context,
										"评论内容不能超过139个字");
							} else {
								comment(newposition, textView);
							}
						}
					}
				}).setPositiveButton("取消", null).show();

	}

	// 收藏
	public void collect(final int newposition, final TextView textView) {
		// Sends the favourite request off the UI thread; the result always comes back through
		// handler.
		Thread collectThread = new Thread() {

			@Override
			public void run() {
				Message message = new Message();
				try {
					JSONObject completeInfo = new JSONObject();
					List<JSONObject> actionParms = new ArrayList<JSONObject>();
					JSONObject param1 = new JSONObject();
					param1.put("Key", "AccessToken");
					param1.put("Value", accessToken);
					actionParms.add(param1);
					completeInfo.put("ActionCode", "Create");
					completeInfo.put("ActionParms", actionParms);

					// The service is told which item is meant by "CMSProduct_" followed by the
					// item ID.
					completeInfo.put("Content", "CMSProduct_"
							+ articlesModel.get(newposition).getID());

					// 去掉转义，使 ActionParms 以 JSON 数组提交
					String json = completeInfo.toString().replace("\\", "");
					// Removes the quote before an opening bracket and after a closing one, so a
					// bracketed value written as a string is sent as a raw array.
					json = json.replace("\"[", "[");
					json = json.replace("]\"", "]");

					String result = HttpUtil.postPrivate(
							"https://www.shop-service.example/Service/SyncFavorite.ashx",
							json, true);
					System.out.println("================收藏================");
					System.out.println(result);
					statusModel = JsonUtil.JsonToBean(
							StatusModel.class, result);
					// Only an "Ok" status code counts as success; a null parse or any other code
					// is a failure.
					if (statusModel != null
							&& statusModel.getStatusCode().equals("Ok")) {
						String followers = articlesModel.get(newposition)
								.getFollowers();
						// An empty or "null" count counts as 0, so "7" becomes "8" and "null"
						// becomes "1".
						if (followers.equals("") || followers.equals("null")) {
							followers = "0";
						}
						articlesModel.get(newposition).setFollowers(
								Integer.parseInt(followers) + 1 + "");
						// 11 with the row's text view means success; 111 means failure and carries
						// the parsed status, or no obj if an exception was thrown.
						message.what = 11;
						message.obj = textView;
					} else {
						message.what = 111;
						message.obj = statusModel;
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 111;
				}
				// Sent on every path, so the handler always gets exactly one message per click.
				handler.sendMessage(message);
			}
		};
		collectThread.start();
	}

	// 点赞
	public void digup(final int newposition, final TextView textView) {
		// Same flow as collect but against the upvote service, with codes 12 for success and 121
		// for failure.
		Thread digupThread = new Thread() {

			@Override
			public void run() {
				Message message = Message.obtain();
				try {
					JSONObject completeInfo = new JSONObject();
					List<JSONObject> actionParms = new ArrayList<JSONObject>();
					JSONObject param1 = new JSONObject();
					param1.put("Key", "AccessToken");
					param1.put("Value", accessToken);
					actionParms.add(param1);
					completeInfo.put("ActionCode", "Create");
					completeInfo.put("ActionParms", actionParms);

					completeInfo.put("Content", "CMSProduct_"
							+ articlesModel.get(newposition).getID());

					// Same rewriting as in collect, so ActionParms goes out as an array.
					String json = completeInfo.toString().replace("\\", "");
					json = json.replace("\"[", "[");
					json = json.replace("]\"", "]");
					String result = HttpUtil.postPrivate(
							"https://www.shop-service.example/Service/SyncDigup.ashx",
							json, true);
					System.out.println("================点赞================");
					System.out.println(result);
					statusModel = JsonUtil.JsonToBean(
							StatusModel.class, result);
					if (statusModel != null
							&& statusModel.getStatusCode().equals("Ok")) {

						String tops = articlesModel.get(newposition)
								.getTops();
						if (tops.equals("") || tops.equals("null")) {
							tops = "0";
						}
						articlesModel.get(newposition).setTops(
								Integer.parseInt(tops) + 1 + "");
						message.obj = textView;
						message.what = 12;
					} else {
						message.what = 121;
						message.obj = statusModel;
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 121;
				}
				handler.sendMessage(message);
			}
		};
		digupThread.start();
	}

	// 评论
	public void comment(final int newposition, final TextView textView) {
		// Posts the dialog text as both Title and Content, with TypeID "1"; codes 13 for success
		// and 131 for failure.
		Thread commentThread = new Thread() {

			@Override
			public void run() {
				Message message = Message.obtain();
				try {
					JSONObject completeInfo = new JSONObject();
					List<JSONObject> actionParms = new ArrayList<JSONObject>();
					JSONObject param2 = new JSONObject();
					param2.put("Key", "Title");
					param2.put("Value", contentString);
					actionParms.add(param2);
					JSONObject param1 = new JSONObject();
					param1.put("Key", "Content");
					param1.put("Value", contentString);
					actionParms.add(param1);
					JSONObject param3 = new JSONObject();
					param3.put("Key", "AccessToken");
					param3.put("Value", accessToken);
					actionParms.add(param3);
					JSONObject param4 = new JSONObject();
					param4.put("Key", "TypeID");
					param4.put("Value", "1");
					actionParms.add(param4);

					completeInfo.put("ActionCode", "Create");
					// Wrapped in a JSONArray, so the body is sent as toString() produced it,
					// without the rewriting collect and digup need.
					completeInfo.put("ActionParms", new JSONArray(actionParms));

					completeInfo.put("Content", "CMSProduct_"
							+ articlesModel.get(newposition).getID());
					String json = completeInfo.toString();

					String result = HttpUtil.postPrivate(
							"https://www.shop-service.example/Service/SyncTopics.ashx",
							json, true);

					System.out.println("================评论================");
					System.out.println(result);

					statusModel = JsonUtil.JsonToBean(
							StatusModel.class, result);
					if (statusModel != null
							&& statusModel.getStatusCode().equals("Ok")) {

						message.obj = textView;
						message.what = 13;
						// The comment count goes up only after an "Ok" reply, with the same empty
						// or "null" as 0 rule.
						String comments = articlesModel.get(newposition)
								.getComments();
						if (comments.equals("") || comments.equals("null")) {
							comments = "0";
						}
						articlesModel.get(newposition).setComments(
								Integer.parseInt(comments) + 1 + "");
					} else {
						message.what = 131;
						message.obj = statusModel;
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 131;
				}
				handler.sendMessage(message);
			}
		};
		commentThread.start();
	}

	/**
	 * Opens the detail screen for one position, passing its ID, its current count strings and the
	 * token as extras.
	 */
	private class OpenLogoInfoListener implements View.OnClickListener {
		private int position;

		public OpenLogoInfoListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(context, NewLogoInfoActivity.class);
			// Reads the item at click time, so counts raised by earlier replies are the ones
			// passed on.
			intent.putExtra("logoID", articlesModel.get(position).getID());
			intent.putExtra("followingTxt", articlesModel.get(position)
					.getFollowers());
			intent.putExtra("topsTxt", articlesModel.get(position).getTops());
			intent.putExtra("commentTxt", articlesModel.get(position)
					.getComments());
			intent.putExtra("bottomTxt", articlesModel.get(position)
					.getBottoms());
			intent.putExtra("accessToken", accessToken);
			context.startActivity(intent);
		}

	}

	/**
	 * Starts collect only when a token is present; otherwise it shows the login prompt.
	 */
	private class CollectClickListener implements View.OnClickListener {
		private int position;
		private TextView textView;

		public CollectClickListener(int position, TextView textView) {
			this.position = position;
			this.textView = textView;
		}

		@Override
		public void onClick(View v) {
			if (accessToken != null && !accessToken.equals("")) {
				collect(position, textView);
			} else {
				// The prompt cannot be cancelled; after 2000 ms the timer dismisses it and opens
				// LoginActivity from the timer's thread.
				final Dialog dialog = new AlertDialog.Builder(context)
						.setMessage("请您先登录").show();
				dialog.setCancelable(false);
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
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
	 * Same token gate as the other listeners, but it opens the comment dialog.
	 */
	private class CommentClickListener implements View.OnClickListener {
		private int position;
		private TextView textView;

		public CommentClickListener(int position, TextView textView) {
			this.position = position;
			this.textView = textView;
		}

		@Override
		public void onClick(View v) {
			if (accessToken != null && !accessToken.equals("")) {
				showDialog(position, textView);
			} else {
				final Dialog dialog = new AlertDialog.Builder(context)
						.setMessage("请您先登录").show();
				dialog.setCancelable(false);
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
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
	 * Same token gate, leading to digup.
	 */
	private class DigupClickListener implements View.OnClickListener {
		private int position;
		private TextView textView;

		public DigupClickListener(int position, TextView textView) {
			this.position = position;
			this.textView = textView;
		}

		@Override
		public void onClick(View v) {
			if (accessToken != null && !accessToken.equals("")) {
				digup(position, textView);
			} else {
				final Dialog dialog = new AlertDialog.Builder(context)
						.setMessage("请您先登录").show();
				dialog.setCancelable(false);
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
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
	 * Caches the row's views so that a recycled row skips findViewById.
	 */
	private class ViewHolder {
		public ImageView waterfall_image, shoucang, pinglun, dingzan;
		public TextView waterfall_image_content, fav_text, com_text, zan_text;
	}

}
