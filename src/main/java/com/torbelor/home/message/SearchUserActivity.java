/*
 * Searches users by name and lists the results in pages. A submitted query starts a worker thread
 * that posts a paged Read request, parses the reply into typeUsersStatusModel and signals the
 * handler, which then builds or extends the list on the main thread. isMore and index carry the
 * paging state between calls: submit and pull-to-refresh reset them to page 1, load-more advances
 * index, and a failed load-more steps it back. A reply holding exactly pageSize items turns
 * pull-up loading on, and a shorter one turns it off. The last successful load time is kept in
 * shared preferences and shown in the list header.
 */
package com.torbelor.home.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.SearchView;

import com.torbelor.home.R;
import com.torbelor.model.TypeUsersStatusModel;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.JsonUtil;
import com.torbelor.util.ToastUtil;
import com.torbelor.view.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 搜索用户界面
 * 
 */
@SuppressLint("HandlerLeak")
public class SearchUserActivity extends Activity implements XListView.IXListViewListener, SearchView.OnQueryTextListener {
	
	private static final String TAG = SearchUserActivity.class.getSimpleName();	
		
	private Context context;
	private SearchView searchView;
	private XListView listView;
	private TypeUserAdapter adapter;
	private TypeUsersStatusModel typeUsersStatusModel;
	/**
	 * Tells the handler whether to append or replace, and tells onLoadMore whether another page
	 * may be asked for; it only becomes true after a full page arrives.
	 */
	private boolean isMore = false;
	private int pageSize = 20;//分页的pageSize
	private int index = 1;//请求的页码
	private String query;//提交的搜索词
	
	/**
	 * handler 相应请求的方法
	 */
	private Handler handler = new Handler() {
		// Runs on the main thread because the field is built with the activity. The worker thread
		// only fills typeUsersStatusModel and sends what = 0, or 110 when the search failed, so the
		// list is touched only here.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// isMore false means page 1 was requested, so the adapter is rebuilt around this
				// model alone.
				if(!isMore){
					adapter = new TypeUserAdapter(SearchUserActivity.this, typeUsersStatusModel);
					listView.setAdapter(adapter);
					if(typeUsersStatusModel !=null && typeUsersStatusModel.getContent()!= null
							&& typeUsersStatusModel.getContent().getItems() != null){
						// Example: with pageSize 20, a reply of 20 items may have a next page, so
						// pull-up loading is enabled; a reply of 7 items means the end was
						// reached.
						if (typeUsersStatusModel.getContent().getItems().size() == pageSize) {
							isMore = true;
							listView.setPullLoadEnable(true);
						} else{
							listView.setPullLoadEnable(false);
							isMore = false;
						}
					}
				}else{
					// The adapter exists here because isMore starts false, so the first successful
					// reply always goes through the branch above and creates it.
					adapter.add(typeUsersStatusModel);
					if(typeUsersStatusModel !=null && typeUsersStatusModel.getContent()!= null
							&& typeUsersStatusModel.getContent().getItems() != null){
						if (typeUsersStatusModel.getContent().getItems().size() == pageSize) {
							isMore = true;
							listView.setPullLoadEnable(true);
						} else{
							listView.setPullLoadEnable(false);
							isMore = false;
						}
					}
				}
				// The stored time is updated before the header reads it, and both spinners are
				// stopped whichever gesture started the request.
				saveDate();
				listView.stopRefresh();
				listView.stopLoadMore();
				listView.setRefreshTime(getDate());
				break;
			case 110:
				// 加载下一页失败时，下次仍加载这一页
				if (isMore) {
					// A failed page-1 request leaves isMore false, so index stays at 1.
					index--;
				}
				listView.stopRefresh();
				listView.stopLoadMore();
				ToastUtil.showShortToast(context, "网络似乎不给力哦！");
				break;

			default:
				break;
			}

		};
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchuser_main);
		context = this;
		
		searchView = (SearchView) findViewById(R.id.searchuser_search);
		searchView.setOnQueryTextListener(this);
		listView = (XListView) findViewById(R.id.searchuser_listview);
		listView.setRefreshTime(getDate());
		listView.setPullLoadEnable(false);// 这里要注意：先设置加载更多，然后在加载数据
		// 先设置监听,然后再去加载数据
		listView.setXListViewListener(this);
	}

	/**
	 * name is the last submitted query, which is still null if the list is pulled before any
	 * search. The arguments are captured as finals, so later changes to the fields do not alter a
	 * request already running.
	 */
	public void getUsers(final int pageSize, final int index, final String name) {
		new Thread() {
			@Override
			public void run() {
				Message message = Message.obtain();
				message.what = 110;// 只有服务器返回 Ok 才算成功
				try {
					// 搜索词经过转义后再拼接进请求
					String paramStr = "{\"ActionCode\":\"Read\",\"ActionParms\":[{\"Key\":\"PageSize\",\"Value\":\""
							+ pageSize
							+ "\"},{\"Key\":\"PageIndex\",\"Value\":\""
							+ index
							+ "\"},{\"Key\":\"Title\",\"Value\":"
							+ JSONObject.quote(name) + "}],\"Content\":null}";
					String result = HttpUtil
							.postPrivate("http://www.fashion-portal.example/Service/SyncUser.ashx",
									paramStr, true);
					System.out.println("==============人员信息===================");
					System.out.println(result);
					// This writes the field the handler reads once the message arrives; a null
					// model counts as failure in the check below.
					typeUsersStatusModel = JsonUtil
							.JsonToBean(TypeUsersStatusModel.class, result);
					
					/***
					 * 返回判断是否成功
					 */
					if(typeUsersStatusModel!=null && typeUsersStatusModel.getStatusCode().equals("Ok")){
						message.what = 0;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				// The message is sent on every path, so the list's spinners are always stopped.
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void back(View view) {
		finish();
	}

	/**
	 * 获取时间
	 * 
	 * @return
	 */
	public String getDate() {
		// On the first run nothing is stored, so the current time is saved, but the empty string
		// read before that is still returned and the header stays blank until the next call.
		SharedPreferences spf = context
				.getSharedPreferences("FS", Context.MODE_PRIVATE);
		String date = spf.getString("SearchUserActivity_updatetime", "");
		if (date == null || date.equals("")) {
			saveDate();
		}
		return date;
	}

	/**
	 * 保存时间
	 */
	public void saveDate() {
		SharedPreferences spf = context
				.getSharedPreferences("FS", Context.MODE_PRIVATE);
		// hh is the 12-hour field and the pattern has no AM/PM marker, so 13:05 is stored as
		// 01:05.
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd hh:mm:ss");
		String date = sDateFormat.format(new Date());
		// commit writes synchronously, so the getDate call that follows in the handler already
		// sees the new value.
		spf.edit().putString("SearchUserActivity_updatetime", date).commit();
	}
	
	@Override
	protected void onStart() {
		
		super.onStart();
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh asks for page 1 of the submitted query again and replaces the list.
		isMore = false;
		index = 1;
		getUsers(pageSize, index, query);
	}

	@Override
	public void onLoadMore() {
		// Only runs after a full page came back; the next page is appended.
		if (isMore) {
			index++;
			getUsers(pageSize, index, query);
		}
	}

	/***
	 * 搜索完成
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		// 新的搜索重新显示结果，而不是追加到上一次的结果后
		isMore = false;
		index = 1;
		this.query = query;
		getUsers(pageSize, index,query);
		
		// Returning false lets the SearchView also carry out its default submit action.
		return false;
	}

	/***
	 * 搜索过程中的提示
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		// Typing alone sends no request; only a submitted query starts a search.
		return false;
	}
}
