/*
 * Searches brands by title and lists them in two columns, paging 20 items at a time through
 * pageIndex and isMore. Pull-to-refresh and load more start disabled; handler turns both on only
 * after a first page with at least one item, and afterwards keeps load more on only while pages
 * come back full. A submitted query, a pull-down refresh or codes 11 to 13 reset pageIndex to 1
 * before searchData runs, and load more raises it. searchData posts on a worker thread and handler
 * applies the result on the main thread.
 */
package com.torbelor.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import com.torbelor.home.message.FollowerLogoAdapter;
import com.torbelor.lib.IXListViewLoadMore;
import com.torbelor.lib.IXListViewRefreshListener;
import com.torbelor.lib.XMultiColumnListView;
import com.torbelor.model.MyFollowerLogoModels;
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
 * 首页：品牌搜索
 */
@SuppressLint("NewApi")
public class Search2Activity extends Activity implements SearchView.OnQueryTextListener{
	private static final String TAG = "Search2Activity";
	/**
	 * Width of one column, set in onCreate, e.g. 1080 / 2 = 540.
	 */
	public static int itemWidth = 100;
	private SearchView searchView;
	private TextView titleView;
	private Display display;
	
	private XMultiColumnListView listView;
	private Context context;
	private MyFollowerLogoModels myFollowerLogoModels;
	private FollowerLogoAdapter adapter;
	private String query;
	private int column_count = 2;//默认列数
	/**
	 * 1-based page of the current query; handler's 110 case lowers it after a failed load more.
	 */
	private int pageIndex = 1;
	/**
	 * Also picks handler's path on success: true appends to the adapter, false replaces it.
	 */
	private boolean isMore = false;//判断是否加载更多

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_main);
		AppManager.getAppManager().addActivity(this);
		
		context = this;
		display = getWindowManager().getDefaultDisplay();
		itemWidth = display.getWidth() / column_count;
		
		initView();
	}
	
	@SuppressLint("NewApi")
	public void initView() {
		searchView = (SearchView)findViewById(R.id.search1_search);
		searchView.setOnQueryTextListener(this);
		titleView = (TextView) findViewById(R.id.search_title);
		listView = (XMultiColumnListView) findViewById(R.id.search_listview);
		// Pull-to-refresh is not registered here either, so neither gesture works before the first
		// non-empty result.
		listView.disablePullLoad();//禁用上拉加载
	}
	
	public void back(View v) {
		finish();
	}

	/**
	 * 获取保存在配置文件中的数据
	 * @return
	 */
	public String getDate() {
		SharedPreferences setting = getSharedPreferences("FS", 0);
		// An empty stored time saves the current one, yet this call returns the empty value; later
		// calls return the saved time.
		String date = setting.getString("Search2Activity_updatetime", "");
		if (date == null || date.equals("")) {
			saveDate();
		}
		return date;
	}

	/**
	 * 保存时间到配置文件
	 */
	public void saveDate() {
		// Same "FS" file as the article search, under this activity's own key.
		SharedPreferences date = getSharedPreferences("FS", 0);
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		String time = sDateFormat.format(new Date());
		date.edit().putString("Search2Activity_updatetime", time).commit();
	}
	
	/**
	 * 品牌搜索数据
	 */
	public void searchData(final String key, final int index) {
		findViewById(R.id.search_progressbar).setVisibility(View.VISIBLE);
		// The request runs off the main thread and leaves its result in myFollowerLogoModels. It
		// then posts what 0 (success) or 110 (exception or no answer) to handler on the main thread.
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
					pageIndex.put("Value", index +"");
					list.add(pageIndex);
					JSONObject pageSize = new JSONObject();
					pageSize.put("Key", "PageSize");
					// Page size is fixed at 20, matching the full-page test in handler.
					pageSize.put("Value", 20+"");
					list.add(pageSize);
					jsonObject.put("ActionCode", "Read");
					jsonObject.put("ActionParms", new JSONArray(list));
					
					// Only the search text can hold "[]" here, so a query like "a[]" is sent as
					// "anull".
					String json = jsonObject.toString();
					// Any "[]" left in the text becomes null.
					json = json.replace("[]", "null");
					System.out.println("json:" + json);
					
					String result = HttpUtil.postPrivate("http://www.fashion-portal.example/Service/SyncBrand.ashx", json, true);
					myFollowerLogoModels = JsonUtil.JsonToBean(MyFollowerLogoModels.class, result);
					// A null parse result is reported as a failure, the same as an exception.
					msg.what = myFollowerLogoModels != null ? 0 : 110;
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
				if (isMore) {//如果是加载更多
					// With no adapter yet, nothing is appended and the footer keeps running.
					if (adapter != null) {
						listView.stopLoadMore();
						adapter.add(myFollowerLogoModels);
					}
				} else {
					// A first page or refresh replaces the adapter; handler is passed in as well.
					adapter = new FollowerLogoAdapter(myFollowerLogoModels, context, handler, false);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					
					saveDate();
			    	//stopRefresh，它如同name一样，停止现实刷新动画，让其隐藏起来
			    	listView.stopRefresh(getDate());
					
					// 显示内容
					if (myFollowerLogoModels != null
							&& myFollowerLogoModels.getContent().getItems() != null
							&& myFollowerLogoModels.getContent().getItems().size() > 0) {
						listView.setRefreshTime(getDate());
						listView.setPullRefreshEnable(new MyIXListViewRefreshListener());
						listView.setPullLoadEnable(new MyIXListViewLoadMore());
					}
				}
				findViewById(R.id.search_progressbar).setVisibility(View.GONE);
				// Runs after either branch: 20 or more items set isMore true and keep load more
				// on, while 7 items set it false and disable load more.
				if (myFollowerLogoModels.getContent().getItems() != null
						&& myFollowerLogoModels.getContent().getItems().size() >= 20) {
					isMore = true;
					listView.setPullLoadEnable(new MyIXListViewLoadMore());
				} else {
					isMore = false;
					listView.disablePullLoad();
				}
				break;
			case 110:
				// Only a failed load more takes the page back, e.g. pageIndex 3 returns to 2 so
				// the next pull retries page 3.
				if (isMore) {
					pageIndex--;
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
				pageIndex = 1;
				isMore = false;
				searchData(query, pageIndex);
				break;
			case 12:
				ToastUtil.showShortToast(context, "已顶");
				// 更新
				pageIndex = 1;
				isMore = false;
				searchData(query, pageIndex);
				break;
			case 13:
				ToastUtil.showShortToast(context, "评论成功");
				// 更新
				pageIndex = 1;
				isMore = false;
				searchData(query, pageIndex);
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
			// Resetting both before searchData makes handler replace the list with page 1.
			isMore = false;//下拉更新
			pageIndex = 1;
			searchData(query, pageIndex);
		}
	}

	private class MyIXListViewLoadMore implements IXListViewLoadMore {
		@Override
		public void onLoadMore() {
			// Registered again after every full page; while isMore is false this only closes the
			// footer.
			if (isMore) {
				pageIndex = pageIndex + 1;
				// 根据搜索内容搜索新数据
				searchData(query, pageIndex);
			} else {
				listView.stopLoadMore();
			}
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Storing the query lets refresh, load more and codes 11 to 13 repeat the same search.
		this.query = query;
		pageIndex = 1;
		isMore = false;
		searchData(query, pageIndex);
		// Returning false leaves the SearchView free to run its default submit action.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Typing alone never starts a search; only submit does.
		return false;
	}
}
