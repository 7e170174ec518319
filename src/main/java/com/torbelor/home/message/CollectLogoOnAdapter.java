/*
 * Shows a grid of a user's collected product items, each row with a cover image sized to the
 * aspect ratio in its URL and counts for followers, comments and tops. getView binds each row,
 * re-reads the stored access token, and attaches click listeners that carry the row's position and
 * its count TextView. When the token is empty, the listeners show a login prompt. Otherwise they
 * call collect, digup or comment, each of which posts JSON on a new thread, raises or lowers the
 * matching count in the shared model list on success, and reports one Message to the caller's
 * Handler. The isGZ flag is fixed at construction and decides whether collecting creates or
 * deletes a favorite.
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
public class CollectLogoOnAdapter extends BaseAdapter {
	// 收藏的数据
	private MyFollowerLogoModels logoModels;
	// 上下文
	private Context context;
	// 回调
	private Handler newHandler;
	// true 关注状态，false 非关注
	private boolean isGZ;
	// 接收收藏数据
	private StatusModel statusModel;
	// 初始化默认背景图片
	private Drawable drawable;
	/**
	 * Reassigned on every getView call, so it only points at the row bound most recently;
	 * listeners therefore receive their TextView explicitly instead of reading this field later.
	 */
	private FLHold holder;
	/**
	 * Refreshed from SharedPreferences on each getView, so listeners and request bodies use the
	 * token read at the last bind; null or empty is treated as logged out.
	 */
	private String accessToken;
	// 评论内容
	private String contentString;

	/**
	 * CollectLogoOnAdapter构造函数
	 * 
	 * @param logoModels
	 * @param context
	 * @param handler
	 * @param isGZ
	 */
	public CollectLogoOnAdapter(MyFollowerLogoModels logoModels, Context context, Handler handler, boolean isGZ) {
		this.logoModels = logoModels;
		this.context = context;
		newHandler = handler;
		this.isGZ = isGZ;
		// Loaded once and shared by every row as the placeholder shown while a cover image loads.
		drawable = context.getResources().getDrawable(R.drawable.load_default);
	}

	@Override
	public int getCount() {

		// Any null level of the model chain counts as an empty list, so an adapter built with null
		// data shows no rows.
		if (logoModels == null || logoModels.getContent() == null || logoModels.getContent().getItems() == null) {
			return 0;
		} else {
			return logoModels.getContent().getItems().size();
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

	/**
	 * 对gridview的item进行设置，1.设置动画 2.设置事件
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Child views are looked up only when a row is first inflated; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			holder = new FLHold();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.home_waterfallitem, null);
			holder.waterfall_image = (ImageView) convertView.findViewById(R.id.waterfall_image);
			holder.waterfall_image_content = (TextView) convertView.findViewById(R.id.waterfall_image_content);
			holder.shoucang = (ImageView) convertView.findViewById(R.id.shoucang);
			holder.fav_text = (TextView) convertView.findViewById(R.id.fav_text);
			holder.pinglun = (ImageView) convertView.findViewById(R.id.pinglun);
			holder.com_text = (TextView) convertView.findViewById(R.id.com_text);
			holder.dingzan = (ImageView) convertView.findViewById(R.id.dingzan);
			holder.zan_text = (TextView) convertView.findViewById(R.id.zan_text);
			// Set only at inflation and never changed per item, so every row shows the same
			// collect icon.
			holder.shoucang.setImageResource(R.drawable.btn_fav_on);
			convertView.setTag(holder);
		} else {
			holder = (FLHold) convertView.getTag();
		}
		// 得到信息Model
		LogoModel flmodel = logoModels.getContent().getItems().get(position);
		// 产品名称
		holder.waterfall_image_content.setText(flmodel.getProductName());
		// 收藏数量
		if (flmodel.getFollowers() != null && !(flmodel.getFollowers()).equals("null")) {
			// Counts arrive as strings, and a missing value or the literal text "null" is shown as
			// 0. This matters because collect, digup and comment later parse these TextViews back
			// into integers.
			holder.fav_text.setText(flmodel.getFollowers());
		} else {
			holder.fav_text.setText("0");
		}
		// 评论数量
		if (flmodel.getComments() != null && !(flmodel.getComments()).equals("null")) {
			holder.com_text.setText(flmodel.getComments());
		} else {
			holder.com_text.setText("0");
		}
		// 顶数量
		if (flmodel.getTops() != null && !(flmodel.getTops()).equals("null")) {
			holder.zan_text.setText(flmodel.getTops());
		} else {
			holder.zan_text.setText("0");
		}

		//得到accessToken 
		accessToken = SharedPreferenceUtil.getDate(context, "AccessToken");
		String pathbak = flmodel.getProductCoverUrl(); // 从json解析content>items>productCover
		// 图片全地址
		if (pathbak.startsWith("/")) {
			// A path beginning with "/" is made absolute by prefixing the site host.
			pathbak = "http://www.shop.example" + pathbak;
		}

		// 没有尺寸参数时使用默认尺寸
		if (pathbak.lastIndexOf("?") == -1) {
			// The default size is appended only when there is no "?" at all; a URL that has some
			// other query string is left as is and falls through to the parse fallback below.
			pathbak = pathbak + "?Width=400&Height=400";
		}
		// 图片全地址
		final String path = pathbak;
		// 得到宽和高
		String imgContent = path.substring(path.lastIndexOf("Width=") + 6);
		// Example: "...?Width=300&Height=600" gives "300&Height=600" after "Width=", which splits
		// into ["300", "600"].
		String[] array = imgContent.split("&Height=");

		int width, height;
		// If "Width=" is absent, lastIndexOf returns -1 and the substring starts at index 5, so
		// parsing fails. A missing Height leaves array with one element. Both cases land in the
		// catch.
		try {
			width = Integer.parseInt(array[0]);
			height = Integer.parseInt(array[1]);
		} catch (Exception e) { // 尺寸参数不全时使用默认尺寸
			width = 400;
			height = 400;
		}
		ViewGroup.LayoutParams pa = holder.waterfall_image.getLayoutParams();
		// The integer multiply happens before the divide to keep precision. For example, with
		// itemWidth 360 and a 300x600 image, the height becomes 360*600/300 = 720.
		pa.height = FragmentHome.itemWidth * height / width; // 根据比例设置图片的高度
		// The placeholder is set before loading starts, so a recycled row never keeps the previous
		// item's picture while the new one loads.
		holder.waterfall_image.setLayoutParams(pa);
		// 设置默认图片
		holder.waterfall_image.setImageDrawable(drawable);
		// 显示图片
		App.imageLoader.displayImage(path, holder.waterfall_image, App.options, new ImageLoadingListener() {
			// 加载图片开始
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			// 加载图片失败
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

			}

			// 加载图片完成
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Only completion changes the view; on failure or cancel the placeholder stays.
				App.fadeInDisplay((ImageView) view, loadedImage);
			}

			// 加载图片取消
			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});

		// 给每一个item添加监听事件
		holder.waterfall_image.setOnClickListener(new OpenLogoInfoListener(position));
		// Listeners are recreated on every bind with the current position, so a recycled row never
		// acts on an old position. The cover image and the comment icon both open the detail
		// screen.
		holder.shoucang.setOnClickListener(new CollectClickListener(position, holder.fav_text));
		holder.pinglun.setOnClickListener(new OpenLogoInfoListener(position));
		holder.dingzan.setOnClickListener(new DigupClickListener(position, holder.zan_text));
		
		return convertView;
	}

	/**
	 * Opens the detail activity for one item, passing its id and current counts as extras; the
	 * token is read from preferences at click time rather than taken from the field.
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
			// 品牌id
			intent.putExtra("logoID", logoModels.getContent().getItems().get(position).getID());
			// 品牌顶数
			intent.putExtra("topsTxt", logoModels.getContent().getItems().get(position).getTops());
			intent.putExtra("bottomTxt", logoModels.getContent().getItems().get(position).getBottoms());
			// 品牌收藏数
			intent.putExtra("followingTxt", logoModels.getContent().getItems().get(position).getFollowers());
			intent.putExtra("commentTxt", logoModels.getContent().getItems().get(position).getComments());
			//accessToken
			intent.putExtra("accessToken",SharedPreferenceUtil.getDate(context,"AccessToken") );
			//跳到另一个Activity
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
			// Login gate: a non-cancelable dialog is shown, and after 2000 ms the Timer's thread
			// dismisses it and starts LoginActivity.
			if (accessToken == null || accessToken.equals("")) {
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
			} else {
				// 如果已经收藏...提示取消...
				if (isGZ == true) {
					// With isGZ true, collecting means removing, so the user confirms first
					// through collectDialog; otherwise collect runs directly.
					collectDialog(position, textView);
				}
				// 没有收藏，则收藏
				else {
					collect(position, textView);
				}
			}
		}
	}
	/**
	 * Uses the same login gate, then opens the comment input dialog for this position.
	 */
	private class CommentClickListener implements View.OnClickListener{
		private int position;
		private TextView textView;
		public CommentClickListener(int position, TextView textView) {
			this.position = position;
			this.textView = textView;
		}
		@Override
		public void onClick(View v) {
			
			if (accessToken == null || accessToken.equals("")) {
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
			} else {
				// 评论
				showDialog(position, textView);
			}
			
		}
	}
	
	/**
	 * Uses the same login gate, then posts a top for this position through digup.
	 */
	private class DigupClickListener implements View.OnClickListener{
		private int position;
		private TextView textView;
		public DigupClickListener(int position, TextView textView) {
			this.position = position;
			this.textView = textView;
		}
		@Override
		public void onClick(View v) {
			if (accessToken == null || accessToken.equals("")) {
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
			} else {
				digup(position, textView);
			}
			
		}
	}
	
	// item中的控件
	private class FLHold {
		/**
		 * Child views of one home_waterfallitem row, looked up once per inflated row.
		 */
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
	 * 收藏提示框
	 * 
	 * @param position
	 * @param textView
	 */
	public void collectDialog(final int position, final TextView textView) {
		// 取得自定义View
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_collect, null);
		// 创建dialog
		final Dialog dialog = new Dialog(context);
		// 提示框的取消按钮
		view.findViewById(R.id.dialog_netcheck_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// 提示框的确定按钮
		view.findViewById(R.id.dialog_netcheck_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// collect runs on its own thread, so the dialog is dismissed right away without
				// waiting for the request.
				collect(position, textView);
				dialog.dismiss();
			}
		});
		// requestWindowFeature has to come before setContentView, because Android rejects feature
		// requests once content has been added.
		dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * 评论输入框
	 * 
	 * @param position
	 * @param textView
	 */
	public void showDialog(final int position, final TextView textView) {
		final EditText et = new EditText(context);
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Between 130 and 138 characters, a toast shows how many remain; for example, at
				// 135 it shows 4. At exactly 139 nothing is shown.
				if (s.length() > 129 && s.length() < 139) {
					ToastUtil.showShortToast(context, "还能输入" + (139 - s.length()) + "个字");
				}
				if (s.length() > 139) {
					ToastUtil.showShortToast(context, "评论内容不能超过139个字");

					// Drops the last character. setText fires this watcher again, so pasting 145
					// characters recurses six times until the length is 139, and then the cursor
					// is moved to the end.
					et.setText(et.getText().toString().substring(0, et.getText().toString().length() - 1));
					et.setSelection(et.getText().toString().length());
				} else {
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
		// Empty input only shows a toast. Any other text is stored in contentString, which comment
		// reads later on its worker thread.
		new AlertDialog.Builder(context).setTitle("评论").setIcon(android.R.drawable.ic_dialog_info).setView(et).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String inputStr = et.getText().toString();
				if (inputStr.equals("")) {
					ToastUtil.showShortToast(context, "评论内容不能为空");
				} else {
					// 评论内容
					contentString = inputStr;
					comment(position, textView);
				}
			}
		}).setNegativeButton("取消", null).show();

	}

	/**
	 * Toggles a favorite on a worker thread. The body is {"ActionCode": "Delete" or "Create",
	 * "ActionParms": [{"Key":"AccessToken","Value":token}], "Content": "CMSProduct_<id>"}, and the
	 * choice between Delete and Create depends only on isGZ.
	 */
	public void collect(final int position, final TextView textView) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = new JSONObject();
					List<JSONObject> params = new ArrayList<JSONObject>();
					JSONObject jsonObject1 = new JSONObject();
					jsonObject1.put("Key", "AccessToken");
					jsonObject1.put("Value", accessToken);
					params.add(jsonObject1);

					// 取消关注
					if (isGZ == true) {
						jsonObject.put("ActionCode", "Delete");
					} else {
						jsonObject.put("ActionCode", "Create");
					}

					jsonObject.put("ActionParms", params);
					jsonObject.put("Content", "CMSProduct_" + logoModels.getContent().getItems().get(position).getID());
					// The List is not a JSONArray, so ActionParms is written as a quoted string
					// with escaped quotes. These replacements remove the backslashes and the
					// quotes around the brackets, which turns it back into a bare array, e.g.
					// "[{\"Key\"...}]" becomes [{"Key"...}].
					String jsonPostMsg = jsonObject.toString().replace("\\", "").replace("\"[", "[").replace("]\"", "]");
					String json = HttpUtil.postPrivate("https://www.shop.example/Service/SyncFavorite.ashx", jsonPostMsg, true);

					System.out.println("===========收藏产品返回信息==================");
					statusModel = JsonUtil.JsonToBean(StatusModel.class, json);
					// On success, the new count is the TextView's current number plus or minus 1,
					// written into the model so a later rebind shows it. The TextView goes to the
					// Handler in msg.obj with what 11 (added) or 1199 (removed); this thread never
					// touches the view.
					if (statusModel != null && statusModel.getStatusCode().equals("Ok")) {
						if (isGZ == false) {
							int count = Integer.parseInt(textView.getText().toString());
							String newCount = (count + 1) + "";
							logoModels.getContent().getItems().get(position).setFollowers(newCount);

							msg.what = 11;
							msg.obj = textView;

						} else {
							int count = Integer.parseInt(textView.getText().toString());
							String newCount = (count - 1) + "";
							logoModels.getContent().getItems().get(position).setFollowers(newCount);

							msg.obj = textView;
							msg.what = 1199;
						}
					} else {
						// Failure code 111 carries the status model, which may be null. When an
						// exception is caught, including a failed count parse, the code is also
						// 111 but obj stays null.
						msg.what = 111;
						msg.obj = statusModel;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 111;
				}
				// Exactly one message is sent per call, whichever branch ran.
				newHandler.sendMessage(msg);

			};
		}.start();
	}


	
	/**
	 * Posts a top on a worker thread, using the same body shape as collect but always "Create".
	 * Success raises the tops count by 1 and sends what 12 with the TextView; any failure sends
	 * 121.
	 */
	public void digup(final int position, final TextView textView) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = new JSONObject();
					List<JSONObject> params = new ArrayList<JSONObject>();
					// accessToken
					JSONObject jsonObject1 = new JSONObject();
					jsonObject1.put("Key", "AccessToken");
					jsonObject1.put("Value", accessToken);
					params.add(jsonObject1);

					jsonObject.put("ActionCode", "Create");
					jsonObject.put("ActionParms", params);
					jsonObject.put("Content", "CMSProduct_" + logoModels.getContent().getItems().get(position).getID());

					// The same string repair as in collect turns the quoted ActionParms list into
					// a bare JSON array.
					String jsonPostMsg = jsonObject.toString().replace("\\", "").replace("\"[", "[").replace("]\"", "]");
					String json = HttpUtil.postPrivate("https://www.shop.example/Service/SyncDigup.ashx", jsonPostMsg, true);

					System.out.println("===========赞品牌返回信息==================");
					statusModel = JsonUtil.JsonToBean(StatusModel.class, json);
					if (statusModel != null && statusModel.getStatusCode().equals("Ok")) {
						int count = Integer.parseInt(textView.getText().toString());
						String newCount = (count + 1) + "";
						logoModels.getContent().getItems().get(position).setTops(newCount);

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
				newHandler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * Posts a comment on a worker thread. The text in contentString is sent as both Title and
	 * Content, alongside the token and a TypeID of "1".
	 */
	public void comment(final int position, final TextView textView) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = new JSONObject();
					List<JSONObject> params = new ArrayList<JSONObject>();
					// title
					JSONObject jsonObject1 = new JSONObject();
					jsonObject1.put("Key", "Title");
					jsonObject1.put("Value", contentString);
					params.add(jsonObject1);
					// content
					JSONObject jsonObject2 = new JSONObject();
					jsonObject2.put("Key", "Content");
					jsonObject2.put("Value", contentString);
					params.add(jsonObject2);
					// accessToken
					JSONObject jsonObject3 = new JSONObject();
					jsonObject3.put("Key", "AccessToken");
					jsonObject3.put("Value", accessToken);
					params.add(jsonObject3);
					// TypeID 默认值为1
					JSONObject jsonObject4 = new JSONObject();
					jsonObject4.put("Key", "TypeID");
					jsonObject4.put("Value", "1");
					params.add(jsonObject4);

					jsonObject.put("ActionCode", "Create");
					// Wrapping the list in JSONArray makes ActionParms serialize as a real array,
					// so this body needs no string replacement.
					jsonObject.put("ActionParms", new JSONArray(params));
					jsonObject.put("Content", "CMSProduct_" + logoModels.getContent().getItems().get(position).getID());

					String jsonPostMsg = jsonObject.toString();
					String json = HttpUtil.postPrivate("https://www.shop.example/Service/SyncTopics.ashx", jsonPostMsg, true);

					System.out.println("===========评论品牌返回信息==================");
					statusModel = JsonUtil.JsonToBean(StatusModel.class, json);
					// Success raises the comments count by 1 and sends what 13 with the TextView.
					// A bad status sends 131 with the status model, and an exception sends 131
					// with a null obj.
					if (statusModel != null && statusModel.getStatusCode().equals("Ok")) {
						int count = Integer.parseInt(textView.getText().toString());
						String newCount = (count + 1) + "";
						logoModels.getContent().getItems().get(position).setComments(newCount);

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
				// As in the other requests, the Handler always receives exactly one message per
				// call.
				newHandler.sendMessage(msg);
			};
		}.start();
	}
}
