/*
 * Shows the logos a user has liked, for the user id passed in the intent extra "UserID", as a
 * two-column list. onCreate sizes the columns from the screen width and starts the first load.
 * getUserDigupLogoData fetches and parses the list on a worker thread, then posts a result code to
 * handler. On the main thread, handler fills the list or shows an error. The adapter is also given
 * handler, and its like, comment, follow and unfollow actions report back through further codes
 * that update a counter TextView or show a toast.
 */
package com.torbelor.home.message;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import com.torbelor.home.R;
import com.torbelor.lib.IXListViewRefreshListener;
import com.torbelor.lib.XMultiColumnListView;
import com.torbelor.model.MyFollowerLogoModels;
import com.torbelor.model.StatusModel;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.JsonUtil;
import com.torbelor.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 赞过的Logo列表
 * 
 */
public class ZantLogoActivity extends Activity {
	private static final String TAG = "ZantLogoActivity";
	private int column_count = 2;// 默认参数
	/**
	 * Overwritten in onCreate with the per-column width, for example a 1080-pixel-wide display
	 * split into 2 columns gives 540.
	 */
	public static int itemWidth = 100;
	private Context context;
	private XMultiColumnListView listView;
	private CollectLogoAdapter adapter;
	/**
	 * Written by the worker thread and read by handler on the main thread only after that thread's
	 * message arrives.
	 */
	private MyFollowerLogoModels myFollowerLogoModels;
	private String userID;
	private Display display;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zanlogo_main);
		context = this;
		/********* 传入的用户userID ******/
		userID = (String) this.getIntent().getExtras().get("UserID");
		display = getWindowManager().getDefaultDisplay();
		itemWidth = display.getWidth() / column_count;
		initView();
		// Runs after initView so that listView exists by the time handler sets its adapter.
		getUserDigupLogoData(userID);
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		listView = (XMultiColumnListView) findViewById(R.id.followerlogo_listview);
		listView.setRefreshTime(getDate());
		listView.setPullRefreshEnable(new IXListViewRefreshListener() {
			@Override
			public void onRefresh() {
				getUserDigupLogoData(userID);
				saveDate();
				listView.stopRefresh(getDate());
			}
		});
		// Pull-up loading is turned off because a single request returns the whole list.
		listView.disablePullLoad();
	}

	/***
	 * logo样式返回键
	 * 
	 * @param
	 */
	public void back(View view) {
		finish();
	}

	/********************* listview刷新时间保存 ******************/
	public String getDate() {
		SharedPreferences sp = getSharedPreferences("FS", MODE_PRIVATE);
		// The key is "ZantLogoActivity_updatetime". When it is missing, saveDate stores the
		// current time, but this call still returns the empty value it read, so only later calls
		// show a stored time.
		String date = sp.getString(TAG + "_updatetime", "");
		if (date == null || date.equals("")) {
			saveDate();
		}
		return date;
	}

	public void saveDate() {
		SharedPreferences sp = getSharedPreferences("FS", MODE_PRIVATE);
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd hh:mm:ss");
		String date = sDateFormat.format(new Date());
		sp.edit().putString(TAG + "_updatetime", date).commit();
	}

	/********************* 请求赞过的Logo ******************/
	public void getUserDigupLogoData(final String userId) {
		new Thread() {
			public void run() {
				Message msg = Message.obtain();
				String responseStr = null;
				try {
					JSONObject object = new JSONObject();
					// ActionParms is a list of Key/Value objects; here it holds the single pair
					// DigupID = userId.
					List<JSONObject> params = new ArrayList<JSONObject>();
					JSONObject jObject1 = new JSONObject();
					jObject1.put("Key", "DigupID");
					jObject1.put("Value", userId);
					params.add(jObject1);

					object.put("ActionCode", "Read");
					object.put("ActionParms", params);
					// A plain List put into a JSONObject can serialize as a quoted string with
					// escaped quotes. These replacements strip the backslashes and the quotes
					// around the brackets so the server gets a raw array, and turn an empty []
					// into null.
					String param = object.toString().replace("\\", "")
							.replace("\"[", "[").replace("]\"", "]")
							.replace("[]", "null");
					responseStr = HttpUtil
							.post("http://api.example/Service/SyncProduct.ashx",
									param);
					System.out
							.println("=======================赞过的产品====================");
					myFollowerLogoModels = JsonUtil
							.JsonToBean(MyFollowerLogoModels.class,
									responseStr);
					// A response that parses to null is reported the same way as a network error.
					msg.what = myFollowerLogoModels == null ? 110 : 0;
				} catch (Exception e) {
					// Any failure while building, sending or parsing the request ends here as code
					// 110.
					msg.what = 110;
					e.printStackTrace();
				}
				// The handler is created with the activity on the main thread, so this hands the
				// result to the UI thread. Code 0 means parsed and 110 means failed.
				handler.sendMessage(msg);

			}
		}.start();
	}

	/********************* 更新UI和操作提示 ******************/
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Inside handleMessage, this is the Handler, so the adapter posts its action
				// results back to this same switch.
				adapter = new CollectLogoAdapter(myFollowerLogoModels,
						context, this, true);
				listView.setAdapter(adapter);
				findViewById(R.id.followerlogo_progressbar).setVisibility(
						View.GONE);
				// The empty view is shown when any level of the parsed result is missing or the
				// item list has zero entries.
				if (myFollowerLogoModels == null
						|| myFollowerLogoModels.getContent() == null
						|| myFollowerLogoModels.getContent().getItems() == null
						|| myFollowerLogoModels.getContent().getItems()
								.size() == 0) {
					findViewById(R.id.collectarticle_empty).setVisibility(
							View.VISIBLE);
				} else {
					findViewById(R.id.collectarticle_empty).setVisibility(
							View.GONE);
				}
				break;
			case 110:// 网络错误
				findViewById(R.id.followerlogo_progressbar).setVisibility(View.GONE);
				ToastUtil.showShortToast(context, "网络似乎不给力哦！");
				break;
			case 12:// 点赞
				ToastUtil.showShortToast(context, "已顶");
				if (msg != null && msg.obj != null) {
					TextView tv = (TextView) msg.obj;
					// The TextView carried in msg.obj holds a count as text, which is incremented,
					// for example "5" becomes "6".
					int count = Integer.parseInt(tv.getText().toString());
					tv.setText((count + 1) + "");
				}
				break;
			case 13:// 评论
				ToastUtil.showShortToast(context, "评论成功");
				if (msg != null && msg.obj != null) {
					TextView tv = (TextView) msg.obj;
					int count = Integer.parseInt(tv.getText().toString());
					tv.setText((count + 1) + "");
				}
				break;
			case 11:// 关注
				ToastUtil.showShortToast(context, "关注成功");
				if (msg != null && msg.obj != null) {
					TextView tv = (TextView) msg.obj;
					int count = Integer.parseInt(tv.getText().toString());
					tv.setText((count + 1) + "");
				}
				break;
			case 1199:// 取消关注
				ToastUtil.showShortToast(context, "取消关注成功");
				if (msg != null && msg.obj != null) {
					TextView tv = (TextView) msg.obj;
					int count = Integer.parseInt(tv.getText().toString());
					tv.setText((count - 1) + "");
				}
				// After unfollowing, the whole list is fetched again so that the unfollowed
				// entry's change shows up.
				getUserDigupLogoData(userID);// 重新刷新一次数据
				break;
			case 121:
				if (msg != null && msg.obj != null) {
					// Failure codes show the server's status message when a StatusModel is
					// attached, and a fixed fallback text otherwise.
					ToastUtil.showShortToast(context,
							((StatusModel) msg.obj).getStatusMessage());
				} else {
					ToastUtil.showShortToast(context, "点赞失败");
				}
				break;
			case 111:
				if (msg != null && msg.obj != null) {
					ToastUtil.showShortToast(context,
							((StatusModel) msg.obj).getStatusMessage());
				} else {
					ToastUtil.showShortToast(context, "收藏失败");
				}
				break;
			case 131:
				if (msg != null && msg.obj != null) {
					ToastUtil.showShortToast(context,
							((StatusModel) msg.obj).getStatusMessage());
				} else {
					ToastUtil.showShortToast(context, "评论失败");
				}
				break;
			default:
				break;
			}
		}
	};
}
