/*
 * Shows one user's profile header above a paged list of that user's posts. onCreate reads a passed
 * user model, an id and a name from the intent, and when an id is given it starts a background
 * fetch of fresh user info; onStart then loads page 1. Worker threads store their results in
 * shared fields and post a message code to the main-thread handler, which fills the header,
 * replaces or extends the list adapter, and turns pull-to-load on or off. The fields ismore, isRef
 * and pagerIndex are shared between the list callbacks and the handler: they separate a fresh load
 * from a next page and decide whether the progress bar is shown.
 */
package com.torbelor.userserver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbelor.App;
import com.torbelor.fashion.ArticleWriteActivity;
import com.torbelor.home.R;
import com.torbelor.model.FashionGCStatusModel;
import com.torbelor.model.UserStaModel;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.JsonUtil;
import com.torbelor.util.PhotoUtil;
import com.torbelor.util.SharedPreferenceUtil;
import com.torbelor.util.ToastUtil;
import com.torbelor.view.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

@SuppressLint({ "NewApi", "HandlerLeak", "SimpleDateFormat" })
public class MyZoomActivity extends Activity implements XListView.IXListViewListener {
	private static final String TAG = "MyZoomActivity";

	private Context context;
	private XListView listView;
	private View headView;
	private Handler handler;
	private FashionGCStatusModel fashionGCStatusModel;
	// getFlowData's worker writes fashionGZStatusModel and handler case 2 reads it;
	// fashionGCStatusModel is read only by case 1 and is set to null at the start of every
	// getFlowData run.
	private FashionGCStatusModel fashionGZStatusModel;
	private MyZoomFashionAdapter adapter;
	// userStaModel comes from the intent and fills the header at once in initView;
	// fetchedUserStaModel is filled by getUserStatus and shown when message 0 arrives.
	private UserStaModel userStaModel, fetchedUserStaModel;
	private TextView titleView, userinfo, username;
	private ImageView userimg;
	private String name = "";
	private String userId = "";
	// True for pull-to-refresh and load-more, so getFlowData leaves the progress bar hidden and
	// the list shows its own indicator; the handler clears it after each result.
	private boolean isRef = false;
	// One-based page number sent as PageIndex: onStart and onRefresh reset it to 1, onLoadMore
	// raises it, and a failure during a next-page load lowers it again.
	private int pagerIndex = 1;
	// False means the next page result replaces the adapter, true means it is appended; it is set
	// true only when the last page held at least 20 items.
	private boolean ismore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myzoom_main);
		context = this;
		// Inflated with no parent so initView can add it as the list header; initView looks up the
		// header's views in it, so it must exist first.
		headView = LayoutInflater.from(context).inflate(
				R.layout.myzoom_head, null);

		try {
			if (getIntent() != null && getIntent().getExtras() != null) {
				userStaModel = (UserStaModel) getIntent().getExtras()
						.getSerializable("userStaModel");
			}
			// A missing extra gives null, which skips the user-info fetch here; getFlowData then
			// falls back to the stored UserID.
			userId = getIntent().getStringExtra("userId");
			name = getIntent().getStringExtra("name");
			if (userId != null) {
				getUserStatus(userId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The handler must exist before onStart, because getFlowData's thread sends its result to
		// it.
		newHandler();
		initView();
	}

	public void newHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Message codes: 0 means user info loaded, 1 means a page for the GC model, 2
				// means a page for the GZ model, 110 means a load failed. Any other code is ignored.
				switch (msg.what) {
				// The header shows "RealName (ID)", for example name Ann with ID 7 gives "Ann
				// (7)". Remarks equal to the literal text "null" leave userinfo unchanged, and any
				// exception, such as a null content, is only printed.
				case 0:
					if (fetchedUserStaModel != null) {
						try {
							username.setText(fetchedUserStaModel.getContent()
									.getRealName()
									+ " ("
									+ fetchedUserStaModel.getContent().getID()
									+ ")");
							if (!fetchedUserStaModel.getContent().getRemarks()
									.equals("null")) {
								userinfo.setText(fetchedUserStaModel.getContent()
										.getRemarks());
							}
							String userimgstr = "http://www.service-host.example"
									+ fetchedUserStaModel.getContent().getAvatar();
							// The server's avatar path is appended to the host and every "~" is
							// removed, so a path like "~/img/a.jpg" ends up as host plus
							// "/img/a.jpg".
							userimgstr = userimgstr.replace("~", "");
							ImageLoader.getInstance().displayImage(
									userimgstr,
									userimg,
									App.options,
									new ImageLoadingListener() {

										@Override
										public void onLoadingStarted(
												String imageUri, View view) {

										}

										@Override
										public void onLoadingFailed(
												String imageUri, View view,
												FailReason failReason) {
											ImageView iv = ((ImageView) view);
											// On failure the nopic_user drawable goes through
											// PhotoUtil.toRoundCorner with 10, just as a loaded
											// image does, so both look alike.
											Bitmap placeholder = BitmapFactory
													.decodeResource(
															getResources(),
															R.drawable.nopic_user);
											iv.setImageBitmap(PhotoUtil
													.toRoundCorner(
															placeholder, 10));
										}

										@Override
										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage) {
											((ImageView) view)
													.setImageBitmap(PhotoUtil
															.toRoundCorner(
																	loadedImage,
																	10));
										}

										@Override
										public void onLoadingCancelled(
												String imageUri, View view) {

										}
									});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case 1:
					// A fresh load builds a new adapter with isgc true; a next page is appended. A
					// page of 20 or more items enables pull-to-load (20 items: ismore becomes
					// true), while 19 disables it.
					if (!ismore) {
						adapter = new MyZoomFashionAdapter(context,
								fashionGCStatusModel, true, handler, true);
						adapter.notifyDataSetChanged();
						listView.setAdapter(adapter);
						if (fashionGCStatusModel != null
								&& fashionGCStatusModel.getContent() != null
								&& fashionGCStatusModel.getContent().getItems() != null) {
							if (fashionGCStatusModel.getContent().getItems()
									.size() >= 20) {
								ismore = true;
								listView.setPullLoadEnable(true);
							} else {
								listView.setPullLoadEnable(false);
								ismore = false;
							}
						}
					} else {
						adapter.add(fashionGCStatusModel.getContent()
								.getItems());
						if (fashionGCStatusModel != null
								&& fashionGCStatusModel.getContent() != null
								&& fashionGCStatusModel.getContent().getItems() != null) {
							if (fashionGCStatusModel.getContent().getItems()
									.size() >= 20) {
								ismore = true;
								listView.setPullLoadEnable(true);
							} else {
								listView.setPullLoadEnable(false);
								ismore = false;
							}
						}
					}
					// Every result ends the same way: the progress bar is hidden, onLoad stops the
					// list indicators and stamps the time, and isRef is cleared so the next
					// onStart load shows the bar again.
					findViewById(R.id.myzoom_progressbar).setVisibility(
							View.GONE);
					onLoad();
					isRef = false;
					break;
				case 2:
					// Same as case 1 but for the GZ model with isgc false. A null model gives an
					// empty adapter, since the adapter constructor catches the failure and
					// getCount returns 0. A next page without items leaves the list, ismore and
					// pull-load as they were.
					if (!ismore) {
						adapter = new MyZoomFashionAdapter(context,
								fashionGZStatusModel, false, handler, true);
						adapter.notifyDataSetChanged();
						listView.setAdapter(adapter);
						if (fashionGZStatusModel != null
								&& fashionGZStatusModel.getContent() != null
								&& fashionGZStatusModel.getContent().getItems() != null) {
							if (fashionGZStatusModel.getContent().getItems()
									.size() >= 20) {
								ismore = true;
								listView.setPullLoadEnable(true);
							} else {
								listView.setPullLoadEnable(false);
								ismore = false;
							}
						}
					} else {
						if (fashionGZStatusModel != null
								&& fashionGZStatusModel.getContent() != null
								&& fashionGZStatusModel.getContent().getItems() != null) {
							adapter.add(fashionGZStatusModel.getContent()
									.getItems());
						}
						if (fashionGZStatusModel != null
								&& fashionGZStatusModel.getContent() != null
								&& fashionGZStatusModel.getContent().getItems() != null) {
							if (fashionGZStatusModel.getContent().getItems()
									.size() >= 20) {
								ismore = true;
								listView.setPullLoadEnable(true);
							} else {
								listView.setPullLoadEnable(false);
								ismore = false;
							}
						}
					}
					findViewById(R.id.myzoom_progressbar).setVisibility(
							View.GONE);
					onLoad();
					isRef = false;
					break;
				case 110:
					// A failed next page gives its index back, so the next pull asks for it again.
					if (ismore) {
						pagerIndex--;
					}
					findViewById(R.id.myzoom_progressbar).setVisibility(View.GONE);
					onLoad();
					isRef = false;
					ToastUtil.showShortToast(context, "网络似乎不给力哦！");
					break;
				default:
					break;
				}
			}
		};
	}

	public void initView() {
		titleView = (TextView) findViewById(R.id.myzoom_title);
		userinfo = (TextView) headView.findViewById(R.id.myzoom_userinfo);
		username = (TextView) headView.findViewById(R.id.myzoom_username);
		userimg = (ImageView) headView.findViewById(R.id.myzoom_userimg);

		// An empty or missing name falls back to the RealName stored in shared preferences.
		if (name != null && !name.equals("")) {
			titleView.setText(name);
		} else {
			titleView.setText(SharedPreferenceUtil.getDate(context,
					"RealName"));
		}

		listView = (XListView) findViewById(R.id.myzoom_listview);
		// The header is added here, before the handler sets any adapter on the list.
		listView.addHeaderView(headView);
		listView.setRefreshTime(getDate());
		listView.setXListViewListener(this);
		// Load-more stays off until a page with at least 20 items arrives.
		listView.setPullLoadEnable(false);

		if (userStaModel != null) {
			try {
				// The intent model shows only the real name, without the ID suffix that case 0
				// later writes over it.
				username.setText(userStaModel.getContent().getRealName());
				if (!userStaModel.getContent().getRemarks().equals("null")) {
					userinfo.setText(userStaModel.getContent().getRemarks());
				}

				String userimgstr = "http://www.service-host.example"
						+ userStaModel.getContent().getAvatar();
				userimgstr = userimgstr.replace("~", "");
				ImageLoader.getInstance().displayImage(userimgstr, userimg,
						App.options, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								ImageView iv = ((ImageView) view);
								Bitmap placeholder = BitmapFactory
										.decodeResource(getResources(),
												R.drawable.nopic_user);
								iv.setImageBitmap(PhotoUtil.toRoundCorner(
										placeholder, 10));
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								((ImageView) view).setImageBitmap(PhotoUtil
										.toRoundCorner(loadedImage, 10));
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	// Loads the list for one editor and posts what 2 when the reply parses and StatusCode equals
	// "Ok", otherwise what 110.
	public void getFlowData(final int pIndex) {
		// This runs on the caller's thread before the worker starts.
		if (!isRef) {
			findViewById(R.id.myzoom_progressbar).setVisibility(View.VISIBLE);
		}
		new Thread() {
			@Override
			public void run() {
				fashionGCStatusModel = null;
				Message message = Message.obtain();
				// Starts as the failure code, so an exception anywhere below or a null parse still
				// posts 110.
				message.what = 110;
				try {
					String id = null;
					// userId is used only when both name and userId are non-empty. For example, an
					// intent with a userId but no name loads the stored UserID's list instead.
					if (name != null && userId != null && !name.equals("")
							&& !userId.equals("")) {
						id = userId;
					} else {
						id = SharedPreferenceUtil.getDate(context,
								"UserID");
					}

					// The page index is sent as a JSON string value, so pIndex 2 gives
					// "Value":"2".
					String actionData = "{\"ActionCode\":\"Read\",\"ActionParms\":[{\"Key\":\"EditorID\",\"Value\":\""
							+ id + "\"},{\"Key\":\"PageIndex\",\"Value\":\"" + pIndex
							+ "\"}],\"Content\":\"1234\"}";
					String data = HttpUtil.post(
							"http://www.service-host.example/Service/SyncActivity.ashx",
							actionData);
					fashionGZStatusModel = JsonUtil
							.JsonToBean(FashionGCStatusModel.class, data);
					if (fashionGZStatusModel != null
							&& fashionGZStatusModel.getStatusCode().equals("Ok")) {
						message.what = 2;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}.start();
	}

	public void getUserStatus(final String userID) {
		new Thread() {
			// The message is obtained when the thread object is built, on the calling thread, and
			// sent once at the end of run.
			Message message = Message.obtain();

			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject();
					json.put("ActionCode", "Read");
					// org.json's put with a null value removes the key, so the body carries only
					// ActionCode and Content.
					json.put("ActionParms", null);
					json.put("Content", userID);
					String data = HttpUtil
							.postPrivate(
									"https://www.service-host.example/Service/SyncUserContent.ashx",
									json.toString(), true);
					System.out
							.println("==============获取会员信息==============");
					// fetchedUserStaModel may be null if parsing fails, and case 0 checks for that.
					fetchedUserStaModel = JsonUtil.JsonToBean(
							UserStaModel.class, data);
					message.what = 0;
				} catch (Exception e) {
					message.what = 110;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}.start();
	}

	public void more(View v) {
		Intent intent = new Intent(context, ArticleWriteActivity.class);
		startActivity(intent);
	}

	public void back(View view) {
		finish();
	}

	// Every time the activity becomes visible the list reloads from page 1; ismore is reset first
	// so the handler replaces the adapter instead of appending.
	@Override
	public void onStart() {
		ismore = false;
		pagerIndex = 1;
		getFlowData(pagerIndex);
		super.onStart();
	}

	@Override
	public void onRefresh() {
		isRef = true;
		ismore = false;
		pagerIndex = 1;
		getFlowData(pagerIndex);
	}

	@Override
	public void onLoadMore() {
		// When ismore is false no request is made, and isRef stays true until some later result
		// clears it.
		isRef = true;
		if (ismore) {
			pagerIndex++;
			getFlowData(pagerIndex);
		}
	}

	private void onLoad() {
		// The time is saved before it is displayed, so the list shows the time of this load.
		saveDate();
		if (listView != null) {
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime(getDate());
		}
	}

	public String getDate() {
		SharedPreferences date = context.getSharedPreferences(
				"FS", Context.MODE_PRIVATE);
		// When nothing is stored, saveDate stores the current time but the empty string already
		// read is still returned; only later calls see a saved time.
		String updatetime = date.getString(
				"MyZoomActivity_updatetime", "");
		if (updatetime == null || updatetime.equals("")) {
			saveDate();
		}
		return updatetime;
	}

	public void saveDate() {
		SharedPreferences date = context.getSharedPreferences(
				"FS", Context.MODE_PRIVATE);
		// hh is the 12-hour clock hour (01 to 12) with no AM/PM marker, so 15:04 is stored as
		// 03:04.
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd hh:mm:ss");
		String time = sDateFormat.format(new Date());
		date.edit()
				.putString(
						"MyZoomActivity_updatetime",
						time).commit();
	}

	@Override
	public void onDestroy() {
		System.gc();
		super.onDestroy();
	}
}
