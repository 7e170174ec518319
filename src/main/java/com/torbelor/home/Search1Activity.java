/*
 * Searches articles by title and shows them in a two-column list with pull-to-refresh and
 * pull-to-load-more paging. A submitted query, a pull-down refresh or handler codes 11 to 13 reset
 * the page to 1, while load more moves it up. Each path calls searchData, which posts to the
 * service on a worker thread and reports back through handler. handler builds a new adapter for a
 * first page or appends to the current one, then keeps load more on only when the page came back
 * full.
 */
package com.torbelor.home;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.widget.SearchView;

import com.torbelor.home.message.CollectArticleAdapter;
import com.torbelor.lib.IXListViewLoadMore;
import com.torbelor.lib.IXListViewRefreshListener;
import com.torbelor.lib.XMultiColumnListView;
import com.torbelor.model.MyArticleModels;
import com.torbelor.model.StatusModel;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.JsonUtil;
import com.torbelor.util.ToastUtil;
import com.torbelor.util.manager.AppManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 首页：时尚搜索
 */
public class Search1Activity extends Activity implements SearchView.OnQueryTextListener{
	private static final String TAG = "Search1Activity";
	/**
	 * Set in onCreate to the display width divided by column_count, for example 1080 / 2 = 540;
	 * being static, the value from the last created instance stays.
	 */
	public static int itemWidth = 100;
	private SearchView searchView;
	private Display display;
	/**
	 * 1-based; loadMoreUpdate raises it and handler's 110 case lowers it again after a failed load
	 * more.
	 */
	private int index = 1; // 页数
	private int pageSize = 20;
	
	private XMultiColumnListView listView;
	private Context context;
	private MyArticleModels myArticleModels;
	private CollectArticleAdapter adapter;
	private String query;
	/**
	 * True while the last page came back full; it also tells handler whether a success appends
	 * (true) or replaces the list (false), so every reset path sets it false before searching.
	 */
	private boolean isMore = false;
	private int column_count = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_main);
		AppManager.getAppManager().addActivity(this);
		
		context = this;
		searchView = (SearchView)findViewById(R.id.search1_search);
		searchView.setOnQueryTextListener(this);
		display = getWindowManager().getDefaultDisplay();
		itemWidth = display.getWidth() / column_count;

		initView();
	}
	
	/**
	 * Reached only from the load-more listener while isMore is true, so handler appends the
	 * returned page.
	 */
	public void loadMoreUpdate() {
		index = index + 1;
		// 根据搜索内容搜索新数据
		searchData(query, index, pageSize);
	}
	
	public void update(boolean isdown) {
		index = 1;
		isMore = false;
		// 根据搜索内容搜索新数据
		searchData(query, index, pageSize);
	}
	
	/**
	 * The refresh header starts with the time from getDate, which is empty on the very first run.
	 */
	public void initView() {
		listView = (XMultiColumnListView) findViewById(R.id.search_listview);
		listView.setRefreshTime(getDate());
		listView.setPullRefreshEnable(new MyIXListViewRefreshListener());
		listView.setPullLoadEnable(new MyIXListViewLoadMore());
	}
	
	public void back(View v) {
		finish();
	}

	/**
	 * 获取保存在配置文件中的数据
	 * @return
	 */
	public String getDate() {
		// When nothing is stored yet, the current time is saved for later calls, but this call
		// still returns the empty string.
		SharedPreferences setting = getSharedPreferences("FS", 0);
		String date = setting.getString("Search1Activity_updatetime", "");
		if (date == null || date.equals("")) {
			saveDate();
		}
		return date;
	}

	/**
	 * 保存时间到配置文件
	 */
	public void saveDate() {
		// The "FS" file is shared with Search2Activity, which uses its own key.
		SharedPreferences date = getSharedPreferences("FS", 0);
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		String time = sDateFormat.format(new Date());
		date.edit().putString("Search1Activity_updatetime", time).commit();
	}
	
	/**
	 * 时尚搜索数据
	 */
	public void searchData(final String key, final int index, final int size) {
		// Shown here and hidden again by handler in both the 0 and 110 cases.
		findViewById(R.id.search_progressbar).setVisibility(View.VISIBLE);
		
		// The request runs off the main thread and leaves its result in myArticleModels. It then
		// posts what 0 (success) or 110 (exception or no answer) to handler, which updates views
		// on the main thread.
		new Thread(){
			public void run() {
				Message msg = Message.obtain();
				try {
					//-------------------PageIndex参数 页数
					JSONObject jsonObject = new JSONObject();
					List<JSONObject> list = new ArrayList<JSONObject>();
					JSONObject title = new JSONObject();
					title.put("Key", "Title");
					title.put("Value", key);
					list.add(title);
					JSONObject pageIndex = new JSONObject();
					pageIndex.put("Key", "PageIndex");
					pageIndex.put("Value", index + "");
					list.add(pageIndex);
					JSONObject pageSize = new JSONObject();
					pageSize.put("Key", "PageSize");
					pageSize.put("Value", size + "");
					list.add(pageSize);
					jsonObject.put("ActionCode", "Read");
					jsonObject.put("ActionParms", new JSONArray(list));
					
					// Only the search text can hold "[]" here, so a query such as "a[]" is sent as
					// "anull".
					String json = jsonObject.toString();
					// Any "[]" left in the text becomes null.
					json = json.replace("[]", "null");
					System.out.println("json:" + json);
					
					String result = HttpUtil.postPrivate("http://www.fashion-portal.example/Service/SyncArticle.ashx", json, true);
					System.out.println("===========首页|订阅搜索数据==========");
					myArticleModels = JsonUtil.JsonToBean(MyArticleModels.class, result);
					// A null parse result counts as a failure just like an exception, so handler
					// never gets what 0 with a null model.
					msg.what = myArticleModels != null ? 0 : 110;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 110;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					if (isMore) {//如果是加载更多
						if (adapter != null) {
							// With no adapter yet, nothing is appended and the load-more footer is
							// left running.
							adapter.add(myArticleModels);
							listView.stopLoadMore();
							// A full page means more may exist: 20 items keep load more on, while
							// 13 disable it.
							if (myArticleModels.getContent().getItems().size() >= 20) {
								isMore = true;
								listView.setPullLoadEnable(new MyIXListViewLoadMore());
							} else {
								isMore = false;
								listView.disablePullLoad();
							}
						}
					} else {
						saveDate();
						listView.stopRefresh(getDate());
						adapter = new CollectArticleAdapter(myArticleModels, context, handler, false);
						listView.setAdapter(adapter);
						if (myArticleModels.getContent().getItems().size() >= 20) {
							isMore = true;
							listView.setPullLoadEnable(new MyIXListViewLoadMore());
						}else {
							isMore = false;
							listView.disablePullLoad();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				findViewById(R.id.search_progressbar).setVisibility(View.GONE);
				break;
			case 110:
				// Only a failed load more takes the page back, e.g. index 3 returns to 2 so the
				// next pull asks for page 3 again.
				if (isMore) {
					index--;
				}
				listView.stopRefresh(getDate());
				listView.stopLoadMore();
				findViewById(R.id.search_progressbar).setVisibility(View.GONE);
				ToastUtil.showShortToast(context, "网络似乎不给力哦！");
				break;
			// Codes 11 and up are not posted by this class itself; the three success codes reload
			// page 1 of the current query.
			case 11:
				ToastUtil.showShortToast(context, "收藏成功");
				// 更新
				index = 1;
				isMore = false;
				searchData(query, index, pageSize);
				break;
			case 12:
				ToastUtil.showShortToast(context, "已顶");
				// 更新
				index = 1;
				isMore = false;
				searchData(query, index, pageSize);
				break;
			case 13:
				ToastUtil.showShortToast(context, "评论成功");
				// 更新
				index = 1;
				isMore = false;
				searchData(query, index, pageSize);
				break;
			case 111: // 收藏失败
				if (msg.obj != null) {
					StatusModel sm = (StatusModel) msg.obj;
					ToastUtil.showShortToast(context, sm.getStatusMessage());
				} else {
					ToastUtil.showShortToast(context, "收藏失败");
				}
				break;
			case 121: // 点赞失败
				if (msg.obj != null) {
					StatusModel sm = (StatusModel) msg.obj;
					ToastUtil.showShortToast(context, sm.getStatusMessage());
				} else {
					ToastUtil.showShortToast(context, "点赞失败");
				}
				break;
			case 131: // 评论失败
				if (msg.obj != null) {
					StatusModel sm = (StatusModel) msg.obj;
					ToastUtil.showShortToast(context, sm.getStatusMessage());
				} else {
					ToastUtil.showShortToast(context, "评论失败");
				}
				break;
			}
		}
	};
	
	private class MyIXListViewRefreshListener implements IXListViewRefreshListener {
		@Override
		public void onRefresh() {
			update(true);// 下拉更新
		}
	}

	/**
	 * Registered again after every full page; while isMore is false it only closes the footer.
	 */
	private class MyIXListViewLoadMore implements IXListViewLoadMore {
		@Override
		public void onLoadMore() {
			if (isMore) {
				loadMoreUpdate();
			} else {
				listView.stopLoadMore();
			}
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		this.query = query;
		index = 1;
		isMore = false;
		searchData(query, index, pageSize);
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Typing alone never starts a search; only submit does.
		return false;
	}
}
