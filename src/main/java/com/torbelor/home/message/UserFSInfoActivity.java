/*
 * Shows a paged, pull-to-refresh list of users from a remote service, filtered by FollowerID,
 * which is the userID extra or, when that is null or empty, the stored current user's ID. onStart
 * and onRefresh reset pageIndex to 1 and ismore to false, then call getFlowData. getFlowData
 * builds and posts the request on a new thread and returns the parsed model to the Handler. Case 0
 * replaces the adapter while ismore is false and appends to it while ismore is true, then
 * recomputes ismore. onLoadMore advances pageIndex only while ismore is true, and tapping a row
 * opens DesignerInfoActivity.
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
 * 用户的粉丝  其他人的粉丝
 */
public class UserFSInfoActivity extends Activity implements XListView.IXListViewListener {
	private static final String TAG = "UserFSInfoActivity";
	
	private XListView listView;
	private Context context;
	private Handler handler;
	private AllListViewAdapter adapter;
	/**
	 * True when the last page held a full 20 items; case 0 also reads it to decide whether an
	 * arriving page is appended or replaces the list.
	 */
	private boolean ismore = false;
	/**
	 * Holds the model from the latest page-1 load; row clicks read their items from it.
	 */
	private DesignerAllStatusModel designerAllStatusModel;  //虽然是设计师数据
	private int pageIndex = 1;
	private String userID = "";
	private boolean isgz = true;  //是否需要关注按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userfsinfo_main);
		context = this;
		try {
			userID = getIntent().getStringExtra("userID");
			isgz = getIntent().getBooleanExtra("isgz", true);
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
						// ismore is false whenever a page-1 request was issued (from onStart,
						// onRefresh or case 11), so this branch rebuilds the adapter from scratch.
						if (!ismore) {
							if (msg.obj != null) {
								designerAllStatusModel = (DesignerAllStatusModel) msg.obj;
								if (designerAllStatusModel != null && designerAllStatusModel.getContent().getItems() != null && designerAllStatusModel.getContent().getItems().size() != 0) {
									findViewById(R.id.userfsinfo_empty).setVisibility(View.GONE);
								} else {
									findViewById(R.id.userfsinfo_empty).setVisibility(View.VISIBLE);
								}
								adapter = new AllListViewAdapter(false, LayoutInflater.from(context), designerAllStatusModel, context, handler);
								adapter.notifyDataSetChanged();
								listView.setAdapter(adapter);
							}
						} else {
							// Load-more path: the new page's items are appended to the existing
							// adapter.
							if (adapter != null) {
								listView.setAdapter(adapter);
								adapter.add(((DesignerAllStatusModel) msg.obj).getContent().getItems());
							}
						}
						// 20 matches the PageSize sent in getFlowData, so a full page (for example
						// 20 items) means another page may exist, while 13 items marks the last
						// page and disables pull-to-load.
						if (((DesignerAllStatusModel) msg.obj).getContent().getItems().size() >= 20) {
							ismore = true;
						} else {
							ismore = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs even when parsing or casting above threw, so the progress bar and the
					// list's indicators are cleared after every case-0 message.
					listView.setPullLoadEnable(ismore);
					findViewById(R.id.userfsinfo_progressbar).setVisibility(View.GONE);
					onLoad();
					break;
				
				case 11:   //关注成功
					ToastUtil.showShortToast(context, "关注成功");
					// Resets paging the same way onRefresh does, then reloads page 1.
					ismore = false;
					pageIndex = 1;
					getFlowData(pageIndex);
					break;
					
				// getFlowData sends this when the request throws or the status is not Ok; the list
				// keeps its current contents and ismore is left unchanged.
				case 110:   //网络错误
					findViewById(R.id.userfsinfo_progressbar).setVisibility(View.GONE);
					onLoad();
					ToastUtil.showShortToast(context, "网络似乎不给力哦！");
					break;

				case 111:   //错误信息返回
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

	public void initView() {
		listView = (XListView) findViewById(R.id.userfsinfo_listview);
		listView.setRefreshTime(getDate());
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try { 
					if (designerAllStatusModel != null) { //数据不为空
						Intent intent = new Intent();
						//设计师数据对象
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
	 * 加载数据
	 */
	public void getFlowData(final int pageindex) {
		new Thread() {
			public void run() {
				Message message = Message.obtain();
				try {
					// 要上传的json字符串
					JSONObject entity = new JSONObject();
					List<JSONObject> requestParameterList = new ArrayList<JSONObject>();    //主要的json数据
					
					JSONObject page = new JSONObject();   //每页条数
					page.put("Key", "PageSize");
					page.put("Value", 20+"");
					requestParameterList.add(page);
					
					JSONObject idx = new JSONObject();   //页码数
					idx.put("Key", "PageIndex");
					idx.put("Value", pageindex+"");
					requestParameterList.add(idx);
					
					JSONObject user = new JSONObject();   //被关注的用户id
					user.put("Key", "FollowerID");
					// A missing or empty userID extra falls back to the ID stored under UserID.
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
					// Strips every backslash, removes a quote directly before '[' or after ']',
					// and rewrites any '[]' as null, so a list written out as a quoted string
					// becomes a bare JSON array.
					json = json.replace("\\", "").replace("\"[", "[").replace("]\"", "]").replace("[]", "null");
					// Drops the opening brace and splices in a Content field, so {...} becomes
					// {"Content":null,...}.
					json = "{\"Content\":null," + json.substring(1, json.length());
					// 发送http连接对象
					String result = HttpUtil.post("http://www.style-portal.example/Service/SyncUser.ashx",json);
					System.out.println("==============获取关注的人数据===================");
					System.out.println(result);
					DesignerAllStatusModel dasm = JsonUtil.JsonToBean(DesignerAllStatusModel.class, result);
					// Only a parsed model whose StatusCode is exactly "Ok" reaches case 0.
					// Anything else, including a failed parse or an exception, goes to case 110.
					if (dasm != null && dasm.getStatusCode().equals("Ok")) {
						message.obj = dasm;
						message.what = 0;
						handler.sendMessage(message);
					} else {
						handler.sendEmptyMessage(110);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(110);
				}
			};
		}.start();
	}

	@Override
	protected void onStart() {
		// Runs each time the screen returns to the foreground, so the list is reloaded from page 1
		// every time.
		ismore = false;
		pageIndex = 1;
		getFlowData(1);
		super.onStart();
	}

	public void back(View view) {  //返回按钮
		this.finish();
	}
	
	// 获取时间
	public String getDate() {
		SharedPreferences sp = getSharedPreferences("FS", MODE_PRIVATE);
		// On first use the stored value is empty. saveDate then stores the current time, but this
		// call still returns the empty string.
		String updatetimer = sp.getString("UserFSInfoActivity_updatetime", "");
		if (updatetimer == null || updatetimer.equals("")) {
			saveDate();
		}
		return updatetimer;
	}

	// 存储时间
	public void saveDate() {
		SharedPreferences sp = getSharedPreferences("FS", MODE_PRIVATE);
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		String date = sDateFormat.format(new Date());
		sp.edit().putString("UserFSInfoActivity_updatetime", date).commit();
	}

	@Override
	public void onRefresh() { // 刷新
		ismore = false;
		pageIndex = 1;
		getFlowData(pageIndex);
	}

	@Override
	public void onLoadMore() { // 加载更多
		// pageIndex only grows while pages come back full.
		if (ismore) {
			pageIndex += 1;
			getFlowData(pageIndex);
		}
	}

	private void onLoad() {
		// The time is saved first, so the refresh label set below shows when this load finished.
		saveDate();
		if (listView != null) {
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime(getDate());
		}
	}
	
}
