/*
 * Shows the comment list, the screen paired with MailBox1Activity: on every start and on
 * pull-to-refresh a worker thread reads messages with IsSystem 1, stores the reply in
 * mailStatusModel and signals the main-thread handler. Code 0 rebuilds the list, 110 shows a
 * network toast, and 1, sent after a successful clear, triggers a fresh read. The adapter is built
 * with isNotice false, so it keeps only subjects starting with "@" and shows the recipient and the
 * second word of the subject. The refresh time lives in the "FS" preferences under this screen's
 * own key.
 */
package com.torbelor.home.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.torbelor.home.R;
import com.torbelor.model.MailStatusModel;
import com.torbelor.model.StatusModel;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.JsonUtil;
import com.torbelor.util.SharedPreferenceUtil;
import com.torbelor.util.ToastUtil;
import com.torbelor.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class MailBox2Activity extends Activity implements XListView.IXListViewListener {
	private static final String TAG = "MailBox2Activity";
	private Context context;
	private XListView listView;
	private Handler handler;
	private MailBoxAdapter adapter;
	/**
	 * Set on the worker thread and read on the main thread after message 0; the adapter filters
	 * its item list in place.
	 */
	private MailStatusModel mailStatusModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mailbox2_main);
		context = this;
		initView();
		
		// Created after initView and before onStart issues a request, so every worker thread finds
		// the handler set.
		newHandler();
	}

	public void newHandler() {
		// Bound to the main thread because it is created in onCreate, so list updates in
		// handleMessage are allowed.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:// 开始请求数据，清空消息表后，刷新之前的列表，重新读取。
					getMailData();
					break;
				case 0:// 获取表中数据成功后，刷新列表
					// isNotice false makes the adapter drop every item whose subject does not
					// start with "@".
					adapter = new MailBoxAdapter(context, mailStatusModel,false);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					// Saving before reading back makes the header show this refresh's time.
					saveDate();
					listView.stopRefresh();
					listView.stopLoadMore();
					listView.setRefreshTime(getDate());
					break;
				case 110:
					// Failure leaves the old adapter and rows in place and only ends the spinner.
					listView.stopRefresh();
					ToastUtil.showShortToast(context, "网络似乎不给力哦！");
					break;
				}
			}
		};
	}

	public void initView() {
		listView = (XListView) this.findViewById(R.id.mailbox2_listview);
		listView.setRefreshTime(getDate());
		// With paging off, a single page of 200 items is all that is ever read.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
	}

	/**
	 * 从服务器获取表中数据。
	 */
	public void getMailData() {
		new Thread() {
			public void run() {
				String content = "";
				Message msg = Message.obtain();
				// Every path except an Ok reply, including exceptions, sends 110.
				msg.what = 110;// 只有服务器返回 Ok 才算成功
				try {
					JSONObject obj = new JSONObject();
					JSONObject obj1, obj2, obj3;
					List<JSONObject> listObj = new ArrayList<JSONObject>();
					obj1 = new JSONObject();
					obj1.put("Key", "PageSize");
					obj1.put("Value", "200");
					listObj.add(obj1);
					obj2 = new JSONObject();
					obj2.put("Key", "PageIndex");
					obj2.put("Value", "1");
					listObj.add(obj2);
					obj3 = new JSONObject();
					obj3.put("Key", "TypeID");
					obj3.put("Value", "0");
					listObj.add(obj3);
					
					JSONObject obj4 = new JSONObject();
					obj4.put("Key", "IsSystem");
					// IsSystem 1 is what separates this request from MailBox1Activity's, which
					// sends 0.
					obj4.put("Value", "1");
					listObj.add(obj4);

					obj.put("ActionCode", "Read");
					obj.put("Content", SharedPreferenceUtil.getDate(context,
							"AccessToken"));
					obj.put("ActionParms", listObj);

					content = obj.toString();
					// Backslashes and the quotes around [ and ] are removed so the Java List put
					// above is sent as a JSON array; "[]" turns into null.
					content = content.replace("\\", "").replace("\"[", "[")
							.replace("]\"", "]").replace("[]", "null");
					content = HttpUtil.postPrivate(
							"https://www.service.example/Service/SyncMessage.ashx",
							content, true);
					System.out.println("==============评论数据===================");
					mailStatusModel = JsonUtil.JsonToBean(MailStatusModel.class,
							content);
					if (mailStatusModel != null) {
						if (mailStatusModel.getStatusCode().equals("Ok")) {
							msg.what = 0;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 110;
				}
				// Always sent, so the refresh indicator is always stopped by one of the handler's
				// cases.
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 清除数据表中数据，方法中会从服务器上删除数据，成功后重新读取列表。
	 */
	public void clearList() {
		new Thread() {
			public void run() {
				String token = SharedPreferenceUtil.getDate(context,
						"AccessToken");
				// Same Delete body as MailBox1Activity, with TypeID 0 and no IsSystem key.
				String content = "{\"ActionCode\":\"Delete\",\"ActionParms\":[{\"Key\":\"TypeID\",\"Value\":\"0\"}],\"Content\":\""
						+ token + "\"}";
				content = HttpUtil
						.postPrivate(
								"https://www.service.example/Service/SyncMessage.ashx",
								content, true);
				System.out.println("==============清空数据===================");
				StatusModel status = JsonUtil.JsonToBean(StatusModel.class,
						content);
				// On Ok, message 1 makes the handler re-read; any other reply, or a null model,
				// sends nothing and shows no toast.
				if (status != null) {
					if (status.getStatusCode().equals("Ok")) {
						Message msg = Message.obtain();
						msg.what = 1;
						handler.sendMessage(msg);
					}
				}
			}
		}.start();
	}

	public void edit(View view) {
		dialog();
	}

	public void back(View view) {
		this.finish();
	}

	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("清空消息列表");
		builder.setTitle(null);
		builder.setPositiveButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		// Only this confirm button, placed in the negative slot, runs clearList; the dialog is
		// dismissed right after the thread starts.
		builder.setNegativeButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						clearList();
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	public void onRefresh() {
		getMailData();
	}

	/**
	 * Stays empty because initView disables pull loading.
	 */
	public void onLoadMore() {
	}
	
	public String getDate(){
		SharedPreferences sp=context.getSharedPreferences("FS",
				MODE_PRIVATE);
		String time=sp.getString(TAG+"_updatetime", "");
		// A missing time is saved here, yet the empty value read before the save is returned, so
		// only later calls see a stored time.
		if(time==null||time.equals("")){
			saveDate();
		}
		return time;
	}

	public void saveDate(){
		SharedPreferences sp=context.getSharedPreferences("FS",
				MODE_PRIVATE);
		
		SimpleDateFormat    sDateFormat   =   new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		String time=sDateFormat.format(new Date()); 
		// commit blocks until written; it is reached only from the main thread.
		sp.edit().putString(TAG+"_updatetime", time).commit();
		
	}
	
	@Override
	protected void onStart() {
		// Called on each start, so returning to this screen always reloads the list.
		getMailData();
		super.onStart();
	}

}
