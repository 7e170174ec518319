/*
 * Lists the users of one user type, which arrives as a UserTypesModel under the extra "Obj", with
 * pull-to-refresh and load-more in pages of 20. Each start or refresh asks for page 1 on a worker
 * thread, and load-more asks for the next page. The worker picks the model field to fill from
 * ismore: page 1 goes to typeUsersStatusModel and later pages go to typeUsersStatusModel2. The
 * handler checks the same flag to rebuild or extend the adapter. A search opened from here can
 * return a result, which this activity passes on to its own caller before it closes.
 */
package com.torbelor.home.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.torbelor.home.R;
import com.torbelor.model.TypeUsersStatusModel;
import com.torbelor.model.UserTypesModel;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.JsonUtil;
import com.torbelor.util.ToastUtil;
import com.torbelor.view.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 用户类型的用户List的界面
 * 
 */
@SuppressLint("HandlerLeak")
public class TypeUserActivity extends Activity implements XListView.IXListViewListener {

	private static final String TAG = TypeUserActivity.class.getSimpleName();
	
	private TextView titleTextView; // 标题栏
	private String typeID;
	private TypeUserAdapter adapter;

	private Context context;
	private XListView listView;
	private TypeUsersStatusModel typeUsersStatusModel;
	private TypeUsersStatusModel typeUsersStatusModel2;//第二页的
	/**
	 * Read on both threads: the worker picks its target model from it and the handler picks its
	 * branch, so both depend on the value set before the request started.
	 */
	private boolean ismore = false;
	private int index = 1;

	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.typeuser_main);
		context = this;
		initView();

		// 接收传过来的数据，然后进行请求网络
		Bundle bundle = getIntent().getExtras();
		// getExtras must return a bundle here. Without an "Obj" model, typeID stays null, and
		// string concatenation sends it as the text null.
		UserTypesModel userTypesModel = (UserTypesModel) bundle.get("Obj");
		
		// 标题显示名
		if (userTypesModel != null) {
			titleTextView.setText(userTypesModel.getRoleName());
			typeID = userTypesModel.getID();
		}

		// The handler is built at the end of onCreate, before onStart sends the first request, so
		// it exists by the time the worker posts to it.
		newHandler();
	}

	/**
	 * 新建handler
	 */
	public void newHandler() {
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					if (!ismore) {// 第一页
						adapter = new TypeUserAdapter(TypeUserActivity.this,
								typeUsersStatusModel);
						listView.setAdapter(adapter);
						// The 20 tested below must equal the "20" page size that every caller
						// passes to getUsers; a full page is taken to mean more may follow.
						if (typeUsersStatusModel != null
								&& typeUsersStatusModel.getContent() != null
								&& typeUsersStatusModel.getContent().getItems() != null) {
							// 设置20条后，会出现加载更多，用来加载页面数据
							if (typeUsersStatusModel.getContent().getItems()
									.size() == 20) {

								ismore = true;
								listView.setPullLoadEnable(true);
							} else {
								listView.setPullLoadEnable(false);
								ismore = false;
							}

						}
					} else {// 第二页
						// Appends the later page held in typeUsersStatusModel2 and leaves the
						// page-1 model untouched.
						adapter.add(typeUsersStatusModel2);
						if (typeUsersStatusModel2 != null
								&& typeUsersStatusModel2.getContent() != null
								&& typeUsersStatusModel2.getContent().getItems() != null) {
							if (typeUsersStatusModel2.getContent().getItems()
									.size() == 20) {
								ismore = true;
								listView.setPullLoadEnable(true);
							} else {
								listView.setPullLoadEnable(false);
								ismore = false;
							}
						}
					}
					saveDate();
					listView.stopRefresh();
					listView.stopLoadMore();
					listView.setRefreshTime(getDate());
					break;
				// Sent when the request fails or the answer is not Ok.
				case 110:
					// 加载下一页失败时，下次仍加载这一页
					if (ismore) {
						// Example: load-more raised index from 2 to 3; on failure it goes back to
						// 2, so the next pull raises it to 3 again and retries that page.
						index--;
					}
					listView.stopRefresh();
					listView.stopLoadMore();
					ToastUtil.showShortToast(context, "网络似乎不给力哦！");
					break;
				}
			};
		};
	}

	public void initView() {
		listView = (XListView) findViewById(R.id.typeuser_listview);
		listView.setRefreshTime(getDate());
		listView.setPullLoadEnable(false);// 这里要注意：先设置加载更多，然后在加载数据
		listView.setXListViewListener(this);// 先设置监听,然后再去加载数据
		titleTextView = (TextView) findViewById(R.id.typeuser_title);
	}

	/**
	 * 获取用户List
	 * 
	 * @param pageSize
	 *            页面的数量
	 * @param index
	 *            页数
	 * @param roleTypeId
	 *            用户的类别ID
	 */
	public void getUsers(final String pageSize, final int index,
			final String roleTypeId) {
		// pageSize is sent as text, and roleTypeId is concatenated unescaped into the Content
		// field of the JSON body.
		new Thread() {
			@Override
			public void run() {

				Message msg = Message.obtain();
				msg.what = 110;// 只有服务器返回 Ok 才算成功
				try {
					String paramStr = "{\"ActionCode\":\"Read\",\"ActionParms\":[{\"Key\":\"PageSize\",\"Value\":\""
							+ pageSize
							+ "\"},{\"Key\":\"PageIndex\",\"Value\":\""
							+ index + "\"}],\"Content\":\"" + roleTypeId + "\"}";
					String result = HttpUtil
							.postPrivate("http://www.fashion-portal.example/Service/SyncUser.ashx",
									paramStr, true);
					System.out.println("==============人员信息===================");
					System.out.println(result);
					// ismore is read when the thread runs, not when getUsers was called, which
					// decides which model field this reply overwrites.
					if (ismore) {// 代表是第二页的数据
						typeUsersStatusModel2 = JsonUtil
								.JsonToBean(TypeUsersStatusModel.class, result);
						if(typeUsersStatusModel2!=null && typeUsersStatusModel2.getStatusCode().equals("Ok")){
							msg.what = 0;
						}
					} else {
						typeUsersStatusModel = JsonUtil
								.JsonToBean(TypeUsersStatusModel.class, result);
						if(typeUsersStatusModel!=null && typeUsersStatusModel.getStatusCode().equals("Ok")){
							msg.what = 0;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 110;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 搜索人员
	 * 
	 * @param view
	 */
	public void search(View view) {
		// Request code 1 is what onActivityResult below checks for to recognise the search's
		// answer.
		Intent intent = new Intent(context, SearchUserActivity.class);
		startActivityForResult(intent, 1);
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void back(View view) {
		finish();
	}

	@Override
	protected void onStart() {
		
		// onStart also runs when the search screen closes without a result, so the list reloads
		// from page 1 each time the activity becomes visible.
		ismore = false;
		index = 1;
		getUsers("20", index, typeID);
		super.onStart();
	}

	@Override
	public void onRefresh() {
		ismore = false;
		index = 1;
		getUsers("20", index, typeID);

	}

	@Override
	public void onLoadMore() {
		if (ismore) {
			index++;
			getUsers("20", index, typeID);
		}
	}
	
//	----------------------------------保存下拉刷新时间----------------------------------------------
	/**
	 * 获取时间
	 * 
	 * @return
	 */
	public String getDate() {
		SharedPreferences spf = context
				.getSharedPreferences("FS", Context.MODE_PRIVATE);
		// On the first run the current time is saved, but the empty string read before that is
		// still returned.
		String date = spf.getString("TypeUserActivity_updatetime", "");
		if (date == null || date.equals("")) {
			saveDate();
		}
		return date;
	}

	public void saveDate() {
		SharedPreferences spf = context
				.getSharedPreferences("FS", Context.MODE_PRIVATE);
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd hh:mm:ss");
		String date = sDateFormat.format(new Date());
		spf.edit().putString("TypeUserActivity_updatetime", date).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a search that returned data is forwarded. Its request code is reused as this
		// activity's result code, the data is passed on as is, and this screen closes so its
		// caller receives the result.
		if(requestCode==1 && data!=null){
			setResult(requestCode,data);
			finish();
		}
	}
}
