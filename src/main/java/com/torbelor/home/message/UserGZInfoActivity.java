/*
 * Shows a paged, pull-to-refresh list of users from a remote service, filtered by FollowingID,
 * which is the userID extra or, when that is null or empty, the stored current user's ID. onStart,
 * onRefresh and case 11 reset paging and call getFlowData. getFlowData runs the request on a new
 * thread and answers with a single message: case 0 carrying the model, or case 1 on failure.
 * isLoading is set by the worker and cleared by either case, and getFlowData skips new requests
 * while it is set. Case 0 replaces or appends pages depending on ismore.
 */
package com.torbelor.home.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.torbelor.designer.AllListViewAdapter;
import com.torbelor.designer.DesignerInfoActivity;
import com.torbelor.home.R;
import com.torbelor.model.DesignerAllStatusModel;
import com.torbelor.model.DesignerVipModel;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.JsonUtil;
import com.torbelor.util.SharedPreferenceUtil;
import com.torbelor.util.ToastUtil;
import com.torbelor.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/*
 * 获取我关注的人
 */
public class UserGZInfoActivity extends Activity implements XListView.IXListViewListener {
	private static final String TAG = "UserGZInfoActivity";

	private XListView listView;
	private Context context;
	private Handler handler;
	
	private AllListViewAdapter adapter;
	private boolean ismore = false;
	private DesignerAllStatusModel designerAllStatusModel;
	private int pageIndex = 1;
	private String userID = "";
	private boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usergzinfo_main);
		context = this;
		try {
			userID = getIntent().getStringExtra("userID");
		} catch (Exception e) {
			e.printStackTrace();
		}
		newHandler();
		initView();
	}

	public void newHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					try {
						// ismore is false only for a page-1 request, so the adapter is rebuilt
						// here; otherwise the new page is appended to the existing adapter.
						if (!ismore) {
							if (msg.obj != null) {
								designerAllStatusModel = (DesignerAllStatusModel) msg.obj;
								// The empty-state view is shown when the content block or its item
								// list is missing or empty.
								if (designerAllStatusModel != null && designerAllStatusModel.getContent()!=null&& designerAllStatusModel.getContent().getItems() != null && designerAllStatusModel.getContent().getItems().size() != 0) {
									findViewById(R.id.usergzinfo_empty).setVisibility(View.GONE);
								} else {
									findViewById(R.id.usergzinfo_empty).setVisibility(View.VISIBLE);
								}
								adapter = new AllListViewAdapter(true, LayoutInflater.from(context), designerAllStatusModel, context, handler);
								adapter.notifyDataSetChanged();
								listView.setAdapter(adapter);
							}
						} else {
							if (adapter != null) {
								listView.setAdapter(adapter);
								adapter.add(((DesignerAllStatusModel) msg.obj).getContent().getItems());
							}
						}
						// A full page of 20, equal to the PageSize sent, keeps load-more enabled:
						// 20 items sets ismore, while 5 items clears it.
						if (((DesignerAllStatusModel) msg.obj).getContent().getItems().size() >= 20) {
							ismore = true;
						} else {
							ismore = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Reached even if the block above threw, so the progress bar, the list's
					// indicators and isLoading are reset after every case-0 message.
					listView.setPullLoadEnable(ismore);
					findViewById(R.id.usergzinfo_progressbar).setVisibility(View.GONE);
					onLoad();
					// Clearing isLoading here lets the next refresh or load-more pass the guard in
					// getFlowData.
					isLoading = false;
					break;
				
				case 11:   //取消关注成功
					ToastUtil.showShortToast(context, "取消关注成功");
					// Reloads page 1 after an unfollow; if a load is still pending, getFlowData
					// skips this call.
					ismore = false;
					pageIndex = 1;
					getFlowData(pageIndex);
					break;
					
				// Posted when the request throws or the result is rejected. message.obj is null
				// here, so only the progress bar, the list's indicators and a toast are handled.
				case 1:   //错误
					ToastUtil.showShortToast(context, "没有数据");
					findViewById(R.id.usergzinfo_progressbar).setVisibility(View.GONE);
					onLoad();
					isLoading = false;
					break;
					
				case 111:   //错误信息返回
					// obj is read as a map, and its status entry is shown as the message.
					if (msg.obj != null) {
						Map<?, ?> map = (Map<?, ?>) msg.obj;
						ToastUtil.showShortToast(context, (String) map.get("status"));
					}
					break;

				default:
					break;
				}
			}
		};
	}

	/**
	 * 初始化界面
	 */
	public void initView() {
		listView = (XListView) findViewById(R.id.usergzinfo_listview);
		listView.setRefreshTime(getDate());
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					if (designerAllStatusModel != null) {
						Intent intent = new Intent();
						// Row position 1 maps to item 0. Items come from the latest page-1 model,
						// and a failed lookup is caught below.
						DesignerVipModel obj = designerAllStatusModel.getContent().getItems().get(position - 1);
						Bundle bundle = new Bundle();
						bundle.putSerializable("obj", obj);
						intent.putExtras(bundle);
						intent.setClass(context, DesignerInfoActivity.class);
						context.startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/*
	 * 获取关注的人信息
	 */
	public void getFlowData(final int pageindex) {
		// Calls made while a request is pending are dropped, not queued.
		if (!isLoading) {
			new Thread() {
				public void run() {
					isLoading = true;
					Message message = Message.obtain();
					try {
						// 要上传的json字符串
						JSONObject entity = new JSONObject();
						List<JSONObject> requestParameterList = new ArrayList<JSONObject>();
						
						JSONObject page = new JSONObject();   //每页条数
						page.put("Key", "PageSize");
						page.put("Value", 20+"");
						requestParameterList.add(page);
						
						JSONObject idx = new JSONObject();   //页码数
						idx.put("Key", "PageIndex");
						idx.put("Value", pageindex+"");
						requestParameterList.add(idx);
						
						JSONObject user = new JSONObject();
						user.put("Key", "FollowingID");   
						// A missing or empty userID extra falls back to the ID stored under
						// UserID.
						if(userID!=null&&!userID.equals("")){
							user.put("Value", userID);
						}else{
							user.put("Value", SharedPreferenceUtil.getDate(context, "UserID"));
						}
						requestParameterList.add(user);
						
						JSONObject cuser = new JSONObject();   //当前会员id
						cuser.put("Key", "CurrentUserID");
						cuser.put("Value", SharedPreferenceUtil.getDate(context, "UserID"));
						requestParameterList.add(cuser);
						
						entity.put("ActionCode", "Read");
						entity.put("ActionParms", requestParameterList);
						String json = entity.toString();
						// Removes every backslash and the quote before '[' or after ']', and
						// rewrites any '[]' as null, so a list written out as a quoted string
						// becomes a bare array.
						json = json.replace("\\", "").replace("\"[", "[").replace("]\"", "]").replace("[]", "null");
						// Splices a Content field in after the opening brace, so {...} becomes
						// {"Content":null,...}.
						json = "{\"Content\":null," + json.substring(1, json.length());
						// 发送http连接对象
						String result = HttpUtil.post("http://www.style-portal.example/Service/SyncUser.ashx",json);
						System.out.println("==============获取我关注的人数据===================");
						System.out.println(result);
						DesignerAllStatusModel dasm = JsonUtil.JsonToBean(DesignerAllStatusModel.class, result);
						// A failed parse or any StatusCode other than "Ok" becomes message 1 with
						// no obj. An exception from getStatusCode lands in the catch and does the
						// same.
						if (dasm == null || !dasm.getStatusCode().equals("Ok")) {
							message.what = 1;
						} else {
							message.obj = dasm;
							message.what = 0;
						}
					} catch (Exception e) {
						e.printStackTrace();
						message.what = 1;
					}
					// Sent on every path, including after an exception, so case 0 or case 1 always
					// clears isLoading.
					handler.sendMessage(message);
				};
			}.start();
		}
	}

	@Override
	protected void onStart() {
		// Reloads page 1 on every return to the foreground, unless a request is still pending.
		ismore = false;
		pageIndex = 1;
		getFlowData(1);
		super.onStart();
	}

	public void back(View view) { // 返回
		this.finish();
	}

	public String getDate() { // 获取时间
		SharedPreferences sp = getSharedPreferences("FS", MODE_PRIVATE);
		// On first use the value is empty. saveDate then stores the current time, but the empty
		// string is still returned this time.
		String updatetimer = sp.getString("UserGZInfoActivity_updatetime", "");
		if (updatetimer == null || updatetimer.equals("")) {
			saveDate();
		}
		return updatetimer;
	}

	public void saveDate() { // 存储时间
		SharedPreferences sp = getSharedPreferences("FS", MODE_PRIVATE);
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		String date = sDateFormat.format(new Date());
		sp.edit().putString("UserGZInfoActivity_updatetime", date).commit();
	}

	@Override
	public void onRefresh() { // 刷新
		ismore = false;
		pageIndex = 1;
		getFlowData(pageIndex);
	}

	@Override
	public void onLoadMore() { // 加载更多
		// The next page is fetched only when the last one came back full.
		if (ismore) {
			pageIndex += 1;
			getFlowData(pageIndex);
		}
	}

	private void onLoad() { // 加载完成
		// The time is saved before it is read back, so the refresh label shows when this load
		// finished.
		saveDate();
		if (listView != null) {
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime(getDate());
		}
	}

}
