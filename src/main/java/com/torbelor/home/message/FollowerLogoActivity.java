/*
 * Shows, in a two-column refreshable list, the brands the server returns for a follow query keyed
 * on the user ID from the launching intent. The fetch starts in onStart, so it runs again each
 * time the activity comes back to the foreground. The worker thread fills a shared model field and
 * posts 0 or 110 to the handler, which binds a new adapter on the UI thread. Pull-down refresh and
 * code 1199 both trigger a fresh fetch.
 */
package com.torbelor.home.message;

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
import com.torbelor.model.MyFollowerLogoModels;
import com.torbelor.model.StatusModel;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.JsonUtil;
import com.torbelor.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class FollowerLogoActivity extends Activity{

	private Context context;
	private String userID;
	private XMultiColumnListView listView;
	private FollowerLogoAdapter adapter;
	/**
	 * The fetch thread writes this before posting its message, and only the handler reads it
	 * afterwards.
	 */
	private MyFollowerLogoModels myFollowerLogoModels;

	private static final String TAG = "FollowerLogoActivity";
	private Display display;
	private int column_count = 2;
	public static int itemWidth = 100;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.followerlogo_main);
		context = this;
		// The launching intent must carry a "UserID" string extra; without extras this line
		// throws.
		userID = (String) getIntent().getExtras().get("UserID");

		display = this.getWindowManager().getDefaultDisplay();  
		// With a 720-pixel-wide display and two columns, each item is 360 pixels wide.
		itemWidth = display.getWidth()/column_count;

		initView();

	}

	@Override
	protected void onStart() {
		// Each start launches a new network thread before the framework's own onStart runs.
		start();
		super.onStart();
	}
	
	public  Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A new adapter is built on every successful load; it receives this handler and a
				// true flag.
				adapter = new FollowerLogoAdapter(myFollowerLogoModels, context, handler, true);
				listView.setAdapter(adapter);
				findViewById(R.id.followerlogo_progressbar).setVisibility(View.GONE);
				// The empty view is shown when the model, its content or its item list is null, or
				// when the list has no items.
				if(myFollowerLogoModels != null && myFollowerLogoModels.getContent() != null && myFollowerLogoModels.getContent().getItems() != null && myFollowerLogoModels.getContent().getItems().size() != 0){
					findViewById(R.id.collectarticle_empty).setVisibility(View.GONE);
				}else{
					findViewById(R.id.collectarticle_empty).setVisibility(View.VISIBLE);
				}
				break;
			case 110:
				// Failure hides the progress bar but keeps the previous adapter and data on
				// screen.
				findViewById(R.id.followerlogo_progressbar).setVisibility(View.GONE);
				ToastUtil.showShortToast(context, "网络似乎不给力哦！");
				break;
			case 1199:
				ToastUtil.showShortToast(context, "取消关注成功");
				// After an unfollow succeeds, the whole list is reloaded from the server.
				getUserFollowLogoData(userID);
				break;
			case 11:
				ToastUtil.showShortToast(context, "关注成功");
				if(msg.obj != null){
					TextView tv = (TextView) msg.obj;
					// The object is a counter TextView whose text is parsed as an integer and
					// incremented, e.g. "3" becomes "4".
					tv.setText(String.valueOf(Integer.parseInt(tv.getText().toString())+1));
				}
				break;
			case 12:
				ToastUtil.showShortToast(context, "已顶");
				if(msg.obj != null){
					TextView tv = (TextView) msg.obj;
					tv.setText(String.valueOf(Integer.parseInt(tv.getText().toString())+1));
				}
				break;
			case 13:
				ToastUtil.showShortToast(context, "评论成功");
				if(msg.obj != null){
					TextView tv = (TextView) msg.obj;
					tv.setText(String.valueOf(Integer.parseInt(tv.getText().toString())+1));
				}
				break;
			case 111:
				// For the failure codes, a StatusModel in obj supplies the server's message;
				// without one, a fixed text is shown.
				if(msg.obj != null){
					StatusModel statusModel = (StatusModel) msg.obj;
					ToastUtil.showShortToast(context, statusModel.getStatusMessage());
				}else{
					ToastUtil.showShortToast(context, "收藏失败");
				}
				break;
			case 121:
				if(msg.obj != null){
					StatusModel statusModel = (StatusModel) msg.obj;
					ToastUtil.showShortToast(context, statusModel.getStatusMessage());
				}else{
					ToastUtil.showShortToast(context, "点赞失败");
				}
				break;
			case 131:
				if(msg.obj != null){
					StatusModel statusModel = (StatusModel) msg.obj;
					ToastUtil.showShortToast(context, statusModel.getStatusMessage());
				}else{
					ToastUtil.showShortToast(context, "评论失败");
				}
				break;
			default:
				break;
			}
		}
	};

	public void initView(){
		listView = (XMultiColumnListView) findViewById(R.id.followerlogo_listview);
		listView.setRefreshTime(getDate());
		listView.setPullRefreshEnable(new IXListViewRefreshListener() {
			@Override
			public void onRefresh() {
				//下拉事件
				System.out.println("===========下拉事件==================");
				// The refresh ends as soon as the fetch thread is started, not when its data
				// arrives, so the header shows the time of the request.
				start();
				saveDate();
				listView.stopRefresh(getDate());
			}
		});
		listView.setPullLoadEnable(new IXListViewLoadMore() {
			@Override
			public void onLoadMore() {
				System.out.println("===========上拉事件==================");
				// Load-more only ends the loading state; the request carries no page index.
				listView.stopLoadMore();
			}
		});
	}
	public void start(){
		getUserFollowLogoData(userID);
	}
	
	public void back(View view){
		finish();
	}


	/**
	 * Reads the per-class key "FollowerLogoActivity_updatetime" from the "FS" preferences. When
	 * the key is missing, it saves the current time but returns the empty string it read.
	 */
	public String getDate(){
		SharedPreferences sharedPreferences = this.getSharedPreferences("FS", Context.MODE_PRIVATE);
		String date = sharedPreferences.getString(getClass().getSimpleName() + "_"
				+ "updatetime", "");
		// 如果读不到时间，则保存一次时间
		if (date == null || date.equals("")) {
			saveDate();
		}
		return date;
	}

	public void saveDate() {
		SharedPreferences spf = this.getSharedPreferences("FS", Context.MODE_PRIVATE);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		String date = sdf.format(new Date(System.currentTimeMillis()));
		// commit() writes synchronously, so a getDate() call right after reads the new value.
		spf.edit().putString(getClass().getSimpleName() + "_" + "updatetime", date).commit();
	}
	
	/**
	 * 获取关注品牌数据
	 */
	public void getUserFollowLogoData(String id) {
		new Thread(){
			public void run() {
				Message message = Message.obtain();
				try{
					//拼接发送服务器的字符串
					JSONObject sendJson = new JSONObject();
					List<JSONObject> list = new ArrayList<JSONObject>();
					JSONObject json1 = new JSONObject();
					// The only parameter is FollowingID, set to the user ID.
					json1.put("Key", "FollowingID");
					json1.put("Value", id);
					list.add(json1);
					sendJson.put("ActionCode", "Read");
					sendJson.put("ActionParms", list);
					// Removes backslashes, unquotes bracketed values so the parameter list is sent
					// as a JSON array, and sends empty arrays as null.
					String jsonStr = sendJson.toString().replace("\\", "").replace("\"[", "[").replace("]\"", "]").replace("[]","null");
					String str = HttpUtil.post("http://www.styleportal.example/Service/SyncBrand.ashx", jsonStr);
					System.out.println("=======================关注的品牌====================");
					myFollowerLogoModels = JsonUtil.JsonToBean(MyFollowerLogoModels.class, str);
					// A null parse result is treated like a network error (110), and so is any
					// exception.
					message.what = myFollowerLogoModels == null ? 110 : 0;
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 110;
				}
				handler.sendMessage(message);
			};
		}.start();
	}

}
