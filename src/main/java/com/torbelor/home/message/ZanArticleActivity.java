/*
 * Shows, in a list with a fixed number of columns, the articles a given user has liked, fetched
 * one page at a time from a web service. Each fetch runs on a new worker thread that parses the
 * reply into the shared myArticleModels field and posts a status code to handler. The handler then
 * builds a new adapter for a first page, or appends a later page to the existing one. The fields
 * index and isMore carry paging state between the pull-to-refresh and load-more listeners and the
 * handler.
 */
package com.torbelor.home.message;

import android.annotation.SuppressLint;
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
import com.torbelor.lib.IXListViewLoadMore;
import com.torbelor.lib.IXListViewRefreshListener;
import com.torbelor.lib.XMultiColumnListView;
import com.torbelor.model.MyArticleModels;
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
 * 用户点赞过的文章信息
 */
@SuppressLint("SimpleDateFormat")
public class ZanArticleActivity extends Activity {
	/**
	 * Also forms the preference key under which the last refresh time is stored.
	 */
	private static final String TAG = "ZanArticleActivity";
	private Context context;
	private XMultiColumnListView listView;
	/**
	 * Public and static, so it holds the width computed by the last created instance, in pixels.
	 */
	public static int itemWidth = 100;// 设置单列布局的宽度
	private Display display;// 获取屏幕分辨率
	/**
	 * One-based page number sent as PageIndex.
	 */
	private int index = 1;
	private int size = 20;
	private ZanArticleAdapter adapter;
	private String userID;
	/**
	 * True once the latest page came back full; it also tells the handler to append the next
	 * result rather than replace the list.
	 */
	private boolean isMore = false;
	/**
	 * Written on the worker thread and read on the main thread once the handler receives code 0.
	 */
	private MyArticleModels myArticleModels;
	private int column_count = 2;// 设置单行显示的列数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zanarticle_main);
		context = this;
		// The launching intent must carry a "UserID" extra holding a String.
		userID = (String) getIntent().getExtras().get("UserID");
		display = this.getWindowManager().getDefaultDisplay();
		// For example, a 1080-pixel-wide display with two columns gives an itemWidth of 540.
		itemWidth = display.getWidth() / column_count;
		initView();
		start();
	}

	public void start() {
		// Resetting isMore first makes the handler treat the result as a fresh first page.
		index = 1;
		isMore = false;
		getUserDigupArticleData(userID, index, size);
	}

	public void initView() {
		listView = (XMultiColumnListView) findViewById(R.id.zanarticle_listview);
		listView.setRefreshTime(getDate());
		listView.setPullRefreshEnable(new MyIXListViewRefreshListener());
		listView.setPullLoadEnable(new MyIXListViewLoadMore());
	}

	public void back(View v) {
		finish();
	}

	/**
	 * 获取刷新时间的相应 方法
	 */
	public String getDate() {
		SharedPreferences sp = getSharedPreferences("FS", MODE_PRIVATE);
		// When nothing is stored, the current time is saved for later calls, but this call still
		// returns the empty value it read.
		String date = sp.getString(TAG + "_updatetime", "");
		if (date == null || date.equals("")) {
			saveDate();
		}
		return date;
	}

	/**
	 * 保存刷新时间
	 */
	public void saveDate() {
		SharedPreferences sp = getSharedPreferences("FS", MODE_PRIVATE);
		// Formats the time as, for example, "2019-03-05 04:07:09".
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		String date = formatter.format(new Date());
		sp.edit().putString(TAG + "_updatetime", date).commit();
	}

	private class MyIXListViewRefreshListener implements IXListViewRefreshListener {
		@Override
		public void onRefresh() {
			// Same reset as start(), so a refresh always reloads from page 1 and rebuilds the
			// adapter.
			index = 1;
			isMore = false;
			getUserDigupArticleData(userID, index, size);
		}
	}

	private class MyIXListViewLoadMore implements IXListViewLoadMore {
		@Override
		public void onLoadMore() {
			// Advances the page only while the previous page was full; otherwise the load-more
			// indicator is simply closed.
			if (isMore) {
				index++;
				getUserDigupArticleData(userID, index, size);
			} else {
				listView.stopLoadMore();
			}
		}
	}

	/**
	 * Runs on a worker thread and only hands results back through handler. what is 0 on success
	 * and 110 when the request fails or the answer does not parse.
	 */
	public void getUserDigupArticleData(final String id, final int index, final int size) {
		new Thread() {
			public void run() {
				Message message = Message.obtain();
				try {
					JSONObject json = new JSONObject();
					List<JSONObject> list = new ArrayList<JSONObject>();
					JSONObject j1 = new JSONObject();
					j1.put("Key", "DigupID");
					j1.put("Value", id);
					list.add(j1);
					JSONObject j2 = new JSONObject();
					j2.put("Key", "PageIndex");
					j2.put("Value", index);
					list.add(j2);
					JSONObject j3 = new JSONObject();
					j3.put("Key", "PageSize");
					j3.put("Value", size);
					list.add(j3);
					json.put("ActionCode", "Read");
					json.put("ActionParms", list);
					// Strips the escape backslashes and the quotes around the bracketed parameter
					// list, so the list is sent as a JSON array rather than a string; an empty
					// array becomes null.
					String param = json.toString().replace("\\", "").replace("\"[", "[").replace("]\"", "]").replace("[]", "null");
					String result = HttpUtil.post("http://www.app-service.example/Service/SyncArticle.ashx", param);
					System.out.println("==================赞过的文章数据=================");
					System.out.println("--------json:" + result);
					myArticleModels = JsonUtil.JsonToBean(MyArticleModels.class, result);
					// A reply that JsonUtil cannot turn into a model counts as a failure, just
					// like an exception.
					message.what = myArticleModels == null ? 110 : 0;
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 110;
				}
				// Ensures the UI is updated only on the handler's thread, never from the worker.
				handler.sendMessage(message);
			};
		}.start();
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					if (isMore) {
						if (adapter != null) {
							adapter.add(myArticleModels);
							listView.stopLoadMore();
							// With a page size of 20, a page of 20 items keeps load-more enabled,
							// while a page of 7 turns it off.
							if (myArticleModels.getContent().getItems().size() >= size) {
								isMore = true;
								listView.setPullLoadEnable(new MyIXListViewLoadMore());
							} else {
								isMore = false;
								listView.disablePullLoad();
							}
						}
					} else {
						// The time saved here is read back at once so the refresh header shows
						// this update.
						saveDate();
						listView.stopRefresh(getDate());
						adapter = new ZanArticleAdapter(myArticleModels, context, handler);
						// The empty-state view appears when the model, its content, or its item
						// list is missing or empty.
						if (myArticleModels != null && myArticleModels.getContent() != null && myArticleModels.getContent().getItems() != null && myArticleModels.getContent().getItems().size() != 0) {
							findViewById(R.id.zanarticlearticle_empty).setVisibility(View.GONE);
						} else {
							findViewById(R.id.zanarticlearticle_empty).setVisibility(View.VISIBLE);
						}
						listView.setAdapter(adapter);
						if (myArticleModels.getContent().getItems().size() >= size) {
							isMore = true;
							listView.setPullLoadEnable(new MyIXListViewLoadMore());
						} else {
							isMore = false;
							listView.disablePullLoad();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached even if building the list threw, so the progress bar is always hidden
				// after a successful reply.
				findViewById(R.id.zanarticlearticle_progressbar).setVisibility(View.GONE);
				break;
			case 110:
				// A failed next page is asked for again on the next load-more.
				if (isMore) {
					index--;
				}
				listView.stopRefresh(getDate());
				listView.stopLoadMore();
				findViewById(R.id.zanarticlearticle_progressbar).setVisibility(View.GONE);
				ToastUtil.showShortToast(context, "网络似乎不给力哦！");
				break;
			// The handler is also passed to ZanArticleAdapter; the remaining codes report
			// favourite, like and comment results.
			case 111:
				if (msg.obj != null) {
					ToastUtil.showShortToast(context, ((StatusModel) msg.obj).getStatusMessage());
				} else {
					ToastUtil.showShortToast(context, "收藏失败");
				}
				break;
			case 11:
				ToastUtil.showShortToast(context, "收藏成功");
				if (msg.obj != null) {
					TextView textView = (TextView) msg.obj;
					String str = textView.getText().toString();
					// Increments the counter shown in the TextView passed as msg.obj, such as "5"
					// becoming "6".
					int n = Integer.parseInt(str) + 1;
					textView.setText(n + "");
				}
				break;
			case 121:
				if (msg.obj != null) {
					ToastUtil.showShortToast(context, ((StatusModel) msg.obj).getStatusMessage());
				} else {
					ToastUtil.showShortToast(context, "点赞失败");
				}
				break;
			case 12:
				ToastUtil.showShortToast(context, "已顶");
				if (msg.obj != null) {
					TextView textView = (TextView) msg.obj;
					String str = textView.getText().toString();
					int n = Integer.parseInt(str) + 1;
					textView.setText(n + "");
				}
				break;
			case 131:
				if (msg.obj != null) {
					ToastUtil.showShortToast(context, ((StatusModel) msg.obj).getStatusMessage());
				} else {
					ToastUtil.showShortToast(context, "评论失败");
				}
				break;
			case 13:
				ToastUtil.showShortToast(context, "评论成功");
				if (msg.obj != null) {
					TextView textView = (TextView) msg.obj;
					String str = textView.getText().toString();
					int n = Integer.parseInt(str) + 1;
					textView.setText(n + "");
				}
				break;
			default:
				break;
			}
		};
	};
}
