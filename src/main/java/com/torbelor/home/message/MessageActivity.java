package com.torbelor.home.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.torbelor.home.R;
import com.torbelor.model.MailStatusModel;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.JsonUtil;
import com.torbelor.util.ToastUtil;
import com.torbelor.util.SharedPreferenceUtil;
import com.torbelor.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

// 消息中心
public class MessageActivity extends Activity implements XListView.IXListViewListener {

	private XListView listView;
	private MessageListViewAdapter adapter;
	private Context context;
	private static final String TAG = "MessageActivity";
	private String[] nums = new String[2];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_main);
		context = this;
		initView();
	}

	protected void onStart() {
		getNoticeData();
		getCommentData();
		super.onStart();
	}

	public void initView() {
		listView = (XListView) findViewById(R.id.message_listview);
		adapter = new MessageListViewAdapter(context, nums);
		listView.setAdapter(adapter);
		listView.setRefreshTime(getDate());
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				switch (position) {
				case 1:
					intent.setClass(context, MailBox1Activity.class);
					startActivity(intent);
					break;
				case 2:
					intent.setClass(context, MailBox2Activity.class);
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		});
	}

	// 发送新消息
	public void write(View view) {
		Intent intent = new Intent();
		intent.setClass(context, MessageWriteActivity.class);
		startActivity(intent);
	}

	// 返回
	public void back(View view) {
		finish();
	}

	@Override
	public void onRefresh() {
		saveDate();
		getNoticeData();
		getCommentData();
	}

	@Override
	public void onLoadMore() {

	}

	public String getDate() {
		SharedPreferences preferences = context.getSharedPreferences("FS", Context.MODE_PRIVATE);
		String updateDate = preferences.getString("MessageActivity_updatetime", "");
		if (updateDate == null || updateDate.equals("")) {
			saveDate();
		}
		return updateDate;
	}

	public void saveDate() {
		SharedPreferences preferences = context.getSharedPreferences("FS", Context.MODE_PRIVATE);
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		String updateDate = sDateFormat.format(new Date());
		SharedPreferences.Editor editor = preferences.edit().putString("MessageActivity_updatetime", updateDate);
		editor.commit();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				adapter = new MessageListViewAdapter(context, nums);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				listView.stopRefresh();
				listView.stopLoadMore();
				listView.setRefreshTime(getDate());
				break;
			case 110:
				listView.stopRefresh();
				ToastUtil.showShortToast(context, "网络似乎不给力哦！");
				break;
			}
		}

	};

	// 获取通知数据
	public void getNoticeData() {
		new Thread() {
			public void run() {
				Message message = Message.obtain();
				try {
					JSONObject contentJSON = new JSONObject();
					List<JSONObject> actionParms = new ArrayList<JSONObject>();

					JSONObject PageSize = new JSONObject();
					PageSize.put("Key", "PageSize");
					PageSize.put("Value", "200");
					actionParms.add(PageSize);

					JSONObject PageIndex = new JSONObject();
					PageIndex.put("Key", "PageIndex");
					PageIndex.put("Value", "1");
					actionParms.add(PageIndex);

					JSONObject TypeID = new JSONObject();
					TypeID.put("Key", "TypeID");
					TypeID.put("Value", "0");
					actionParms.add(TypeID);

					JSONObject IsSystem = new JSONObject();
					IsSystem.put("Key", "IsSystem");
					IsSystem.put("Value", "0");
					actionParms.add(IsSystem);

					JSONObject IsNew = new JSONObject();
					IsNew.put("Key", "IsNew");
					IsNew.put("Value", "1");
					actionParms.add(IsNew);

					contentJSON.put("ActionCode", "Read");
					contentJSON.put("Content", SharedPreferenceUtil.getDate(context, "AccessToken"));
					contentJSON.put("ActionParms", actionParms);
					String data = contentJSON.toString().replace("\\", "");
					data = data.replace("\"[", "[");
					data = data.replace("]\"", "]");
					data = data.replace("[]", "null");
					String result = HttpUtil.postPrivate("https://www.portal.example/Service/SyncMessage.ashx", data, true);
					System.out.println("==============" + "通知数据" + "===================");
					MailStatusModel obj = JsonUtil.JsonToBean(MailStatusModel.class, result);
					if (obj != null) {
						try {
							if (obj.getStatusCode().equals("Ok")) {
								message.what = 0;
								if (!obj.getContent().getTotalItems().equals("0")) {
									int count = 0;
									for (int i = 0; i < obj.getContent().getItems().size(); i++) {
										if (!obj.getContent().getItems().get(i).getSubject().startsWith("@")) {
											count++;
										}
									}
									if (count != 0) {
										nums[0] = count + "";
									} else {
										nums[0] = "";
									}
								} else {
									nums[0] = "";
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 110;
				}
				handler.sendMessage(message);
			}
		}.start();
	}

	// 获取评论数据
	public void getCommentData() {
		new Thread() {
			public void run() {
				Message message = Message.obtain();
				try {
					JSONObject contentJSON = new JSONObject();
					List<JSONObject> actionParms = new ArrayList<JSONObject>();

					JSONObject PageSize = new JSONObject();
					PageSize.put("Key", "PageSize");
					PageSize.put("Value", "200");
					actionParms.add(PageSize);

					JSONObject PageIndex = new JSONObject();
					PageIndex.put("Key", "PageIndex");
					PageIndex.put("Value", "1");
					actionParms.add(PageIndex);

					JSONObject TypeID = new JSONObject();
					TypeID.put("Key", "TypeID");
					TypeID.put("Value", "0");
					actionParms.add(TypeID);

					JSONObject IsSystem = new JSONObject();
					IsSystem.put("Key", "IsSystem");
					IsSystem.put("Value", "1");
					actionParms.add(IsSystem);

					JSONObject IsNew = new JSONObject();
					IsNew.put("Key", "IsNew");
					IsNew.put("Value", "1");
					actionParms.add(IsNew);

					contentJSON.put("ActionCode", "Read");
					contentJSON.put("Content", SharedPreferenceUtil.getDate(context, "AccessToken"));
					contentJSON.put("ActionParms", actionParms);

					String data = contentJSON.toString().replace("\\", "");
					data = data.replace("\"[", "[");
					data = data.replace("]\"", "]");
					data = data.replace("[]", "null");
					String result = HttpUtil.postPrivate("https://www.portal.example/Service/SyncMessage.ashx", data, true);
					System.out.println("==============" + "评论数据" + "===================");
					MailStatusModel obj = JsonUtil.JsonToBean(MailStatusModel.class, result);
					if (obj != null) {
						try {
							if (obj.getStatusCode().equals("Ok")) {
								message.what = 0;
								if (!obj.getContent().getTotalItems().equals("0")) {
									int count = 0;
									for (int i = 0; i < obj.getContent().getItems().size(); i++) {
										if (obj.getContent().getItems().get(i).getSubject().startsWith("@")) {
											count++;
										}
									}
									if (count != 0) {
										nums[1] = count + "";
									} else {
										nums[1] = "";
									}
								} else {
									nums[1] = "";
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 110;
				}
				handler.sendMessage(message);
			}
		}.start();
	}
}
