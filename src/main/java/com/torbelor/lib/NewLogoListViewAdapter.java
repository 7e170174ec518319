/*
 * Binds the product items held in a LogoNewModel to recycled list rows, showing each item's name,
 * cover image and follower, comment and top counts. Every getView call re-reads the access token
 * from shared preferences into a field. The click listeners and request threads read that field
 * later, when they run. Clicking a row, its image or its comment icon opens NewLogoInfoActivity
 * with the whole model and a position. The collect and top icons either route a user without a
 * token to LoginActivity or start a background POST. Each POST updates the item's counter in the
 * shared model on success and reports back only by sending one Message to the Handler given at
 * construction.
 */
package com.torbelor.lib;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.torbelor.model.LogoNewModel;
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

@SuppressLint("HandlerLeak")
public class NewLogoListViewAdapter extends BaseAdapter {

	/**
	 * Holds the last parsed server reply and is overwritten by whichever of collect, digup or
	 * comment finishes last; on failure it becomes the message object.
	 */
	StatusModel statusModel;

	Context context;
	LogoNewModel logoNewModel;
	Handler newHandler;
	/**
	 * Shared across getView calls, it refers only to the holder of the row currently being bound.
	 */
	ViewHolder holder;
	/**
	 * Refreshed on every getView call; listeners and threads read its value when they run, not
	 * when they were created.
	 */
	String accessToken;
	/**
	 * Set by the dialog's submit button just before comment is called, and read by the thread that
	 * comment starts.
	 */
	String contentString;
	Drawable drawable;

	BitmapUtils bitmapUtils;

	/**
	 * The handler is the only way results get back from the request threads; the context is used
	 * to inflate rows, show dialogs and start activities.
	 */
	public NewLogoListViewAdapter(LogoNewModel logoNewModel, Context context,
			Handler handler) {
		this.logoNewModel = logoNewModel;
		this.context = context;
		this.newHandler = handler;
		bitmapUtils = new BitmapUtils(context);
		drawable = context.getResources().getDrawable(R.drawable.load_default);
	}

	/**
	 * Appends the other model's items to this list and refreshes the view; if either model, its
	 * content or its list is null, the exception is printed and nothing is appended.
	 */
	public void add(LogoNewModel logoNewModel) {
		try {
			this.logoNewModel.getContent().getItems()
					.addAll(logoNewModel.getContent().getItems());
			this.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		// Stays 0 when the model is null or when its content or item list is missing, because the
		// exception is caught here.
		int count = 0;
		try {
			if (this.logoNewModel != null) {
				count = this.logoNewModel.getContent().getItems().size();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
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

		// A null convertView means no row is available for reuse, so the layout is inflated and
		// its child views are looked up once and cached in the tag.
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

			holder.zan_text = (TextView) convertView.findViewById(R.id.zan_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		NewLogoItemModel newLogoItemModel = this.logoNewModel.getContent()
				.getItems().get(position);
		holder.waterfall_image_content.setText(newLogoItemModel
				.getProductName());

		// An absent count arrives as the literal string "null" and is shown as 0; the same rule
		// applies to comments and tops below.
		if (newLogoItemModel.getFollowers().equals("null")) {
			holder.fav_text.setText("0");
		} else {
			holder.fav_text.setText(newLogoItemModel.getFollowers());
		}

		if (newLogoItemModel.getComments().equals("null")) {
			holder.com_text.setText("0");
		} else {
			holder.com_text.setText(newLogoItemModel.getComments());
		}

		if (newLogoItemModel.getTops().equals("null")) {
			holder.zan_text.setText("0");
		} else {
			holder.zan_text.setText(newLogoItemModel.getTops());
		}

		// Read on every bind, so the listeners attached below use the latest token, including one
		// saved after a login.
		accessToken = SharedPreferenceUtil.getDate(context, "AccessToken");

		// A cover URL without a query string gets a default of Width=500&Height=550, so a bare URL
		// still yields both values.
		String path = "http://www.brandsite.example"
				+ newLogoItemModel.getProductCoverUrl();
		if (path.lastIndexOf("?") == -1) {
			path += "?Width=500&Height=550";
		}
		// The cover URL carries its size as "?Width=..&Height=.."; scale the view height to it
		String urlstr = path.substring(0, path.lastIndexOf("?"));
		// For ".../a.jpg?Width=400&Height=600", urlstr is ".../a.jpg" and size is {"400", "600"};
		// Height must end the string for parseInt to succeed.
		String[] size = path.substring(path.lastIndexOf("Width=") + 6).split(
				"&Height=");
		int w = Integer.parseInt(size[0]);
		int h = Integer.parseInt(size[1]);

		ViewGroup.LayoutParams lp = holder.waterfall_image.getLayoutParams();
		// Keeps the cover's aspect ratio at the shared column width using integer math: with
		// itemWidth 300 and the defaults, 300 * 550 / 500 = 330 pixels.
		lp.height = FragmentHome.itemWidth * h / w;
		holder.waterfall_image.setLayoutParams(lp);
		// White shows while the image loads; the listener fades the bitmap in on completion and
		// does nothing on failure or cancel.
		holder.waterfall_image.setBackgroundColor(Color.WHITE);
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
							final Bitmap loadedImage) {
						App.fadeInDisplay((ImageView) view, loadedImage);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});

		// New listeners are attached on every bind so a recycled row acts on its current position
		// and its own count views.
		holder.waterfall_image.setOnClickListener(new OpenLogoInfoListener(
				position));
		convertView.setOnClickListener(new OpenLogoInfoListener(position));

		holder.shoucang.setOnClickListener(new CollectClickListener(position,
				holder.fav_text));

		holder.pinglun.setOnClickListener(new OpenLogoInfoListener(position));

		holder.dingzan.setOnClickListener(new DigupClickListener(position,
				holder.zan_text));

		return convertView;
	}

	private class ViewHolder {
		public TextView waterfall_image_content;// 标题
		public ImageView waterfall_image;// 图片
		public ImageView shoucang;
		public TextView fav_text;
		public ImageView pinglun;
		public TextView com_text;
		public ImageView dingzan;
		public TextView zan_text;

	}

	/**
	 * Opens the detail screen for one position; the same listener serves the row, its image and
	 * its comment icon.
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
			Bundle bundle = new Bundle();
			// The whole model goes into the extras as a Serializable together with the position,
			// so the detail screen indexes into the same item list.
			bundle.putSerializable("logoNewModel", logoNewModel);
			intent.putExtras(bundle);
			intent.putExtra("position", position);
			intent.putExtra("accessToken", accessToken);
			context.startActivity(intent);
		}

	}

	private class CollectClickListener implements View.OnClickListener {

		private int position;
		private TextView textView;

		public CollectClickListener(int position, TextView textView) {
			this.position = position;
			this.textView = textView;
		}

		@Override
		public void onClick(View v) {

			// A null or empty token counts as logged out.
			if (accessToken == null || accessToken.equals("")) {

				// The dialog cannot be cancelled; after 2000 ms the timer, running on its own
				// background thread, dismisses it and opens LoginActivity.
				final Dialog dialog = new AlertDialog.Builder(context)
						.setMessage("请您先登录").show();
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

			} else {
				collect(position, textView);
			}
		}
	}

	/**
	 * Uses the same login check as the others, but opens the comment dialog instead of posting
	 * directly.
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
			System.out.println("pinglun click");
			if (accessToken == null || accessToken.equals("")) {

				final Dialog dialog = new AlertDialog.Builder(context)
						.setMessage("请您先登录").show();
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

			} else {
				showDialog(position, textView);
			}

		}

	}

	/**
	 * Mirrors CollectClickListener but calls digup with the tops count view.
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
			if (accessToken == null || accessToken.equals("")) {

				final Dialog dialog = new AlertDialog.Builder(context)
						.setMessage("请您先登录").show();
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

			} else {
				digup(position, textView);
			}
		}
	}

	/**
	 * Collects comment text in an EditText dialog and starts comment only for non-empty text of at
	 * most 139 characters.
	 */
	public void showDialog(final int newposition, final TextView textView) {

		final EditText et = new EditText(context);

		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Lengths 130 to 138 show a toast with the characters left; for example, 135 gives
				// 139 - 135 = 4.
				if (s.length() > 129 && s.length() < 139) {
					ToastUtil.showShortToast(context, "还能输入" + (139 - s.length())
							+ "个字");
				}
				// Past 139 characters the last one is dropped; setText calls this callback again
				// with the shorter text, which re-enables the field once it is 139 or less.
				if (s.length() > 139) {
					ToastUtil.showShortToast(context, "评论内容不能超过139个字");
					et.setEnabled(false);
					String string = et.getText().toString();
					String ss = string.substring(0, string.length() - 1);
					et.setText(ss);
				} else {
					et.setEnabled(true);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// The negative button submits; the positive button has no listener and only closes the
		// dialog.
		new AlertDialog.Builder(context)
				.setTitle("评论")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(et)
				.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								String input = et.getText().toString();
								if (input.equals("")) {
									ToastUtil.showShortToast(context, "评论内容不能为空");
								} else {
									contentString = input;
									// Text over 139 characters is rejected here as well, so
									// comment only receives 1 to 139 characters.
									if (contentString.length() > 139) {
										ToastUtil
												.showShortToast(context, "评论内容不能超过139个字");
									} else {
										comment(newposition, textView);
									}
								}
							}
						}).setPositiveButton("取消", null).show();

	}

	/**
	 * 收藏品牌
	 */
	public void collect(final int newposition, final TextView textView) {
		// Runs the request off the UI thread and always sends exactly one message at the end,
		// whatever the outcome.
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				try {
					JSONObject jsonObject = new JSONObject();

					// ActionParms is a list of Key/Value objects; for a favorite it carries only
					// the token.
					List<JSONObject> param = new ArrayList<JSONObject>();

					JSONObject jsonObject1 = new JSONObject();
					jsonObject1.put("Key", "AccessToken");
					jsonObject1.put("Value", accessToken);
					param.add(jsonObject1);

					jsonObject.put("ActionCode", "Create");
					jsonObject.put("ActionParms", param);
					// Content names the item as CMSProduct_ followed by its ID.
					jsonObject.put(
							"Content",
							"CMSProduct_"
									+ logoNewModel.getContent().getItems()
											.get(newposition).getID());

					// Removes every backslash and the quotes around the bracketed list, so
					// ActionParms reaches the server as a JSON array instead of a quoted string;
					// backslashes inside values are removed as well.
					String body = jsonObject.toString().replace("\\", "")
							.replace("\"[", "[").replace("]\"", "]");
					String url = "https://www.brandsite.example/Service/SyncFavorite.ashx";
					String result = HttpUtil.postPrivate(url, body, true);
					System.out
							.println("===========收藏品牌返回信息==================");
					statusModel = JsonUtil.JsonToBean(
							StatusModel.class, result);
					// A reply that cannot be parsed, or a status other than Ok, sends what 111
					// with the status model (possibly null) as obj.
					if (statusModel == null
							|| !statusModel.getStatusCode().equals("Ok")) {
						message.what = 111;
						message.obj = statusModel;
					} else {
						String followers = logoNewModel.getContent().getItems()
								.get(newposition).getFollowers();
						// Bumps the local count so the next bind shows it: an empty or "null"
						// count becomes "1", and "7" becomes "8"; a non-numeric count throws and
						// is reported as 111.
						if (followers.equals("") || followers.equals("null")) {
							logoNewModel.getContent().getItems()
									.get(newposition).setFollowers("1");
						} else {
							logoNewModel
									.getContent()
									.getItems()
									.get(newposition)
									.setFollowers(
											(Integer.parseInt(followers) + 1)
													+ "");
						}

						// On success the handler gets the follower TextView of the row that was
						// clicked.
						message.obj = textView;
						message.what = 11;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including network or parse errors, ends as what 111 with no
					// obj.
					message.what = 111;
				}

				newHandler.sendMessage(message);

			}

		}.start();

	}

	/**
	 * 赞品牌
	 */
	public void digup(final int newposition, final TextView textView) {
		// Same flow as collect, but it posts to the digup service, bumps tops and uses 12 and 121.
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				try {
					JSONObject jsonObject = new JSONObject();

					List<JSONObject> param = new ArrayList<JSONObject>();

					JSONObject jsonObject1 = new JSONObject();
					jsonObject1.put("Key", "AccessToken");
					jsonObject1.put("Value", accessToken);
					param.add(jsonObject1);

					jsonObject.put("ActionCode", "Create");
					jsonObject.put("ActionParms", param);
					jsonObject.put(
							"Content",
							"CMSProduct_"
									+ logoNewModel.getContent().getItems()
											.get(newposition).getID());

					String body = jsonObject.toString().replace("\\", "")
							.replace("\"[", "[").replace("]\"", "]");
					String url = "https://www.brandsite.example/Service/SyncDigup.ashx";
					String result = HttpUtil.postPrivate(url, body, true);
					System.out
							.println("===========赞品牌返回信息==================");
					statusModel = JsonUtil.JsonToBean(
							StatusModel.class, result);
					// Failure sends what 121 with the status model, which may be null.
					if (statusModel == null
							|| !statusModel.getStatusCode().equals("Ok")) {
						message.what = 121;
						message.obj = statusModel;
					} else {
						String tops = logoNewModel.getContent().getItems()
								.get(newposition).getTops();
						// An empty or "null" count becomes "1"; otherwise the count is parsed and
						// increased by one.
						if (tops.equals("") || tops.equals("null")) {
							logoNewModel.getContent().getItems()
									.get(newposition).setTops("1");
						} else {
							logoNewModel
									.getContent()
									.getItems()
									.get(newposition)
									.setTops(
											(Integer.parseInt(tops) + 1) + "");
						}
						message.obj = textView;
						message.what = 12;
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 121;
				}

				newHandler.sendMessage(message);

			}

		}.start();

	}

	/**
	 * 评论品牌
	 */
	public void comment(final int newposition, final TextView textView) {
		// Posts contentString for the item and, on success, increases its comment count; the
		// result uses 13 and 131.
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				try {
					JSONObject jsonObject = new JSONObject();
					List<JSONObject> param = new ArrayList<JSONObject>();

					JSONObject jsonObject1 = new JSONObject();
					jsonObject1.put("Key", "Title");
					// The text is sent as both Title and Content, together with the token and a
					// fixed TypeID of "1".
					jsonObject1.put("Value", contentString);
					param.add(jsonObject1);

					JSONObject jsonObject2 = new JSONObject();
					jsonObject2.put("Key", "Content");
					jsonObject2.put("Value", contentString);
					param.add(jsonObject2);

					JSONObject jsonObject3 = new JSONObject();
					jsonObject3.put("Key", "AccessToken");
					jsonObject3.put("Value", accessToken);
					param.add(jsonObject3);

					JSONObject jsonObject4 = new JSONObject();
					jsonObject4.put("Key", "TypeID");
					jsonObject4.put("Value", "1");
					param.add(jsonObject4);

					jsonObject.put("ActionCode", "Create");
					// Here the list is wrapped in a JSONArray, so the body is sent as serialized,
					// without the string clean-up used by collect and digup.
					jsonObject.put("ActionParms", new JSONArray(param));
					jsonObject.put(
							"Content",
							"CMSProduct_"
									+ logoNewModel.getContent().getItems()
											.get(newposition).getID());

					String body = jsonObject.toString();
					String url = "https://www.brandsite.example/Service/SyncTopics.ashx";
					String result = HttpUtil.postPrivate(url, body, true);
					System.out
							.println("===========评论品牌返回信息==================");
					statusModel = JsonUtil.JsonToBean(
							StatusModel.class, result);
					if (statusModel == null
							|| !statusModel.getStatusCode().equals("Ok")) {
						message.what = 131;
						message.obj = statusModel;
					} else {
						// Unlike collect and digup, the message is filled in before the count is
						// bumped, so a parse failure below changes what to 131 but leaves obj as
						// the TextView.
						message.obj = textView;
						message.what = 13;
						String comments = logoNewModel.getContent().getItems()
								.get(newposition).getComments();
						if (comments.equals("") || comments.equals("null")) {
							logoNewModel.getContent().getItems()
									.get(newposition).setComments("1");
						} else {
							logoNewModel
									.getContent()
									.getItems()
									.get(newposition)
									.setComments(
											(Integer.parseInt(comments) + 1)
													+ "");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception before this point ends as what 131; obj stays whatever was set
					// before it.
					message.what = 131;
				}

				newHandler.sendMessage(message);

			}

		}.start();

	}

}
