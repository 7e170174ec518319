/*
 * Shows user categories in a pull-to-refresh list and lets the user open a search screen. Every
 * onStart and every pull refresh call getUserTypes, which posts a fixed Read request on a worker
 * thread and stores the parsed reply in userTypesStatusModel before messaging handler. On what 0
 * the handler rebuilds the adapter, records the refresh time in shared preferences and stops the
 * refresh indicator. handler is built in onCreate, which runs before onStart, so it exists by the
 * time the first worker sends to it.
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

import com.torbelor.home.R;
import com.torbelor.model.UserTypesStatusModel;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.JsonUtil;
import com.torbelor.util.ToastUtil;
import com.torbelor.view.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;

/** 请求添加好友 */
@SuppressLint("HandlerLeak")
public class AddUserActivity extends Activity implements XListView.IXListViewListener {

	private static final String TAG = "AddUserActivity";

	private Context context;
	private XListView listView;
	private AddUserTypesAdapter adapter;

	private Handler handler;

	private UserTypesStatusModel userTypesStatusModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adduser_main);
		context = this;
		initView();
		newHandler();
	}

	/** 监听Handler */
	public void newHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					adapter = new AddUserTypesAdapter(AddUserActivity.this,
							userTypesStatusModel);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					//保存当前刷新时间
					saveDate();
					listView.stopRefresh();
					listView.stopLoadMore();
					// Reads back the time that saveDate just stored, so the header shows this
					// refresh.
					listView.setRefreshTime(getDate());
					break;
				case 110:
					listView.stopRefresh();
					ToastUtil.showShortToast(context, "网络似乎不给力哦！");
					break;
				default:
					break;
				}
			}
		};
	}

	public void initView() {
		listView = (XListView) findViewById(R.id.addusertype_listview);
		listView.setRefreshTime(getDate());
		// Paging is disabled here, and onLoadMore has no body.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
	}

	/** 获取用户分类信息 */
	public void getUserTypes() {
		new Thread() {
			public void run() {
				Message message = Message.obtain();
				message.what = 110;// 只有服务器返回 Ok 才算成功
				try {
					String json = "{\"ActionCode\":\"Read\",\"ActionParms\":null,\"Content\":null}";
					String results = HttpUtil
							.postPrivate(
									"http://www.portal.example/Service/SyncUserCategory.ashx",
									json, true);
					
					System.out.println("==============人员分类信息===================");
					
					userTypesStatusModel = JsonUtil.JsonToBean(
							UserTypesStatusModel.class, results);
					// Any exception, including one from a null status code, is caught and leaves
					// what at 110.
					if (userTypesStatusModel != null
							&& userTypesStatusModel.getStatusCode().equals(
									"Ok")) {
						message.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 110;
				}
				handler.sendMessage(message);
			}
		}.start();
	}

	
	/** 查询感兴趣的人员 */
	public void search(View view){
		Intent intent = new Intent(context, SearchUserActivity.class);
		startActivityForResult(intent, 1);
	}
	
	/** 返回 */
	public void back(View view) {
		finish();
	}

	@Override
	protected void onStart() {
		// Runs before super.onStart and reloads on every return to the screen, including after the
		// search screen closes without data.
		getUserTypes();
		super.onStart();
	}

	@Override
	public void onRefresh() {
		getUserTypes();
	}

	@Override
	public void onLoadMore() {

	}
	
	/** 获取刷新时间 */
	public String getDate() {
		SharedPreferences sp = context.getSharedPreferences("FS",
				Context.MODE_PRIVATE);
		String date = sp.getString("AddUserActivity_updatetime", "");
		// On the very first call the stored value is empty: the current time is saved for later
		// calls, but this call still returns the empty string.
		if (date == null || date.equals("")) {
			saveDate();
		}
		return date;
	}

	/** 保存刷新时间 */
	public void saveDate() {
		SharedPreferences sp = context.getSharedPreferences("FS",
				Context.MODE_PRIVATE);
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd hh:mm:ss");
		String date = formatter.format(new Date());
		sp.edit().putString("AddUserActivity_updatetime", date).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result from the search screen started with request code 1 is forwarded. Its data
		// is passed up with 1 as the result code and this screen closes, so the caller receives
		// the search screen's data directly.
		if(requestCode == 1 && data != null){
			setResult(requestCode, data);
			finish();
		}
	}

}
