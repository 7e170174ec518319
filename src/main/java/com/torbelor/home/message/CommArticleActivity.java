/*
 * Shows, in a two-column refreshable list, the articles the server returns for a comment query
 * keyed on the user ID from the launching intent. onCreate builds the list and starts a background
 * fetch. The worker thread parses the reply into a shared model field and posts code 0 or 110 to
 * the handler. The handler then binds a new adapter on the UI thread. Pull-down refresh repeats
 * the same fetch, and the last refresh time is kept in shared preferences.
 */
package com.torbelor.home.message;

import android.annotation.SuppressLint;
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
import com.torbelor.lib.IXListViewRefreshListener;
import com.torbelor.lib.XMultiColumnListView;
import com.torbelor.model.MyArticleModels;
import com.torbelor.model.StatusModel;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.JsonUtil;
import com.torbelor.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class CommArticleActivity extends Activity{

	private Context context;
	private String userID;
	private XMultiColumnListView listView;
	private ZanArticleAdapter adapter;
	/**
	 * The fetch thread writes this before posting its message, and only the handler reads it
	 * afterwards, so the handler sees the latest completed fetch.
	 */
	private MyArticleModels myArticleModels;
	
	private static final String TAG = "CommArticleActivity";
	
	private Display display;
	private int column_count = 2;
	public static int itemWidth = 100;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commarticle_main);
		context = this;
		// The launching intent must carry a "UserID" string extra; without extras getExtras()
		// returns null and this line throws.
		userID = (String) getIntent().getExtras().get("UserID");
		
		display = this.getWindowManager().getDefaultDisplay();  
		// With a 1080-pixel-wide display and two columns, each item is 540 pixels wide.
		itemWidth = display.getWidth()/column_count;
		
		initView();
		getUserCommentArticleData(userID);
	}
	
	@SuppressLint("HandlerLeak")
	public  Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A fresh adapter is built on every successful load, so a refresh replaces the
				// whole list rather than appending to it.
				adapter = new ZanArticleAdapter(myArticleModels, context, handler);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				// Saving before stopRefresh makes the header show the time of this load.
				saveDate();
				listView.stopRefresh(getDate());
				// The empty view is shown when the model, its content or its item list is null, or
				// when the list has no items.
				if(myArticleModels != null && myArticleModels.getContent() != null && myArticleModels.getContent().getItems() != null && myArticleModels.getContent().getItems().size() != 0){
					findViewById(R.id.collectarticle_empty).setVisibility(View.GONE);
				}else{
					findViewById(R.id.collectarticle_empty).setVisibility(View.VISIBLE);
				}
				findViewById(R.id.zanarticlearticle_progressbar).setVisibility(View.GONE);
				break;
			case 110:
				listView.stopRefresh(getDate());
				findViewById(R.id.zanarticlearticle_progressbar).setVisibility(View.GONE);
				ToastUtil.showShortToast(context, "网络似乎不给力哦！");
				break;
			case 11:
				ToastUtil.showShortToast(context, "收藏成功");
				if(msg.obj != null){
					TextView tv = (TextView) msg.obj;
					// The object is a counter TextView whose text is parsed as an integer and
					// incremented, e.g. "7" becomes "8".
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
			case 131:
				if(msg.obj != null){
					StatusModel statusModel = (StatusModel) msg.obj;
					ToastUtil.showShortToast(context, statusModel.getStatusMessage());
				}else{
					ToastUtil.showShortToast(context, "评论失败");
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
			default:
				break;
			}
		}
	};

	public void initView(){
		listView = (XMultiColumnListView) findViewById(R.id.zanarticle_listview);
		listView.setRefreshTime(getDate());
		listView.setPullRefreshEnable(new IXListViewRefreshListener() {
			@Override
			public void onRefresh() {
				//下拉事件
				getUserCommentArticleData(userID);
			}
		});
		// Only pull-down refresh is enabled, and the query always asks for page 1.
		listView.disablePullLoad();
	}
	public void back(View view){
		finish();
	}

	/**
	 * Reads the per-class key "CommArticleActivity_updatetime" from the "FS" preferences. When the
	 * key is missing, it saves the current time but returns the empty string it read, so the new
	 * time appears only on the next call.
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
		spf.edit().putString(getClass().getSimpleName() + "_" + "updatetime", date).commit();
	}
	
	
	/**
	 * 获取我做评论过的文章
	 */
	public void getUserCommentArticleData(String id) {
		// Each call starts its own thread; overlapping calls each overwrite myArticleModels and
		// each post a message.
		new Thread(){
			public void run() {
				Message message = Message.obtain();
				try{
					//拼接发送服务器的字符串
					JSONObject sendJson = new JSONObject();
					// The parameters are a list of Key/Value objects: CommentID set to the user
					// ID, and PageIndex fixed at "1".
					List<JSONObject> list = new ArrayList<JSONObject>();
					JSONObject json1 = new JSONObject();
					json1.put("Key", "CommentID");
					json1.put("Value", id);
					list.add(json1);
					JSONObject json2 = new JSONObject();
					json2.put("Key", "PageIndex");
					json2.put("Value", "1");
					list.add(json2);
					sendJson.put("ActionCode", "Read");
					sendJson.put("ActionParms", list);
					// Removes every backslash, unquotes any bracketed value so the parameter list
					// goes out as a JSON array rather than an escaped string, and sends empty
					// arrays as null.
					String jsonStr = sendJson.toString().replace("\\", "").replace("\"[", "[").replace("]\"", "]").replace("[]","null");
					String str = HttpUtil.post("http://www.styleportal.example/Service/SyncArticle.ashx", jsonStr);
					System.out.println("==================评论过的文章数据=================");
					myArticleModels = JsonUtil.JsonToBean(MyArticleModels.class, str);
					// A null parse result is treated like a network error (110); any exception,
					// including one from the post, also maps to 110.
					message.what = myArticleModels == null ? 110 : 0;
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 110;
				}
				handler.sendMessage(message);
			};
		}.start();
	}

}
