/*
 * Searches designers by title and shows the results as a paged, pull-to-refresh list. A query
 * submit, refresh, load-more or follow result resets or advances the page index and calls
 * searchData. searchData posts a JSON request on a worker thread and sends the parsed model back
 * through handler on the main thread. The handler either replaces the adapter (first page) or
 * appends to it (later pages), decides from the page size whether more pages exist, and stops the
 * list's loading indicators. The ismore flag is shared state: it both gates load-more and tells
 * the handler to append instead of replace.
 */
package com.torbelor.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SearchView;

import com.torbelor.designer.DesignerInfoActivity;
import com.torbelor.model.DesignerAllStatusModel;
import com.torbelor.model.DesignerVipModel;
import com.torbelor.model.StatusModel;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.JsonUtil;
import com.torbelor.util.SharedPreferenceUtil;
import com.torbelor.util.ToastUtil;
import com.torbelor.util.manager.AppManager;
import com.torbelor.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Search3Activity extends Activity implements SearchView.OnQueryTextListener,XListView.IXListViewListener {
	
	private static final String TAG = "Search3Activity";
	private Context context;
	private LayoutInflater inflater;
	private Search3Adapter adapter;
	private SearchView searchView;
	private DesignerAllStatusModel designerAllStatusModel;

	private Display display;
	/**
	 * Image width per column in pixels, computed in onCreate as display width divided by
	 * column_count; with one column a 1080-pixel-wide display gives 1080.
	 */
	private int column_count = 1;
	public static int itemWidth = 100;
	
	private XListView listView;
	
	/**
	 * Page number of the next request, starting at 1; reset to 1 by submit, refresh and follow
	 * changes, and incremented by load-more.
	 */
	private int index = 1;
	/**
	 * True when the last page came back full (20 items); while true, load-more is enabled and the
	 * handler appends the next response instead of replacing the adapter.
	 */
	private boolean ismore = false;
	/**
	 * Last submitted search text, reused by refresh, load-more and the reload after follow
	 * changes.
	 */
	private String query;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search3_main);
		AppManager.getAppManager().addActivity(this);
		context = this;
		inflater = LayoutInflater.from(context);
		display = getWindowManager().getDefaultDisplay();
		itemWidth = display.getWidth() / column_count;// 动态根据屏幕计算所有设计师图片宽度
		initView();
	}

	public void initView() {
		searchView = (SearchView)findViewById(R.id.search3_search);
		searchView.setOnQueryTextListener(this);

		listView = (XListView) findViewById(R.id.search_listview);
		listView.setRefreshTime(getDate());
		listView.setXListViewListener(this);
		// Load-more stays off until a full page arrives.
		listView.setPullLoadEnable(false);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					Intent intent = new Intent();
					// The clicked position is reduced by one before indexing items; this is the
					// same list object the adapter appends to, so rows from later pages resolve
					// here too.
					DesignerVipModel obj = designerAllStatusModel.getContent().getItems().get(position-1);
	
					Bundle bundle = new Bundle();
					bundle.putSerializable("obj", obj);
					intent.putExtras(bundle);
					intent.setClass(context, DesignerInfoActivity.class);
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	public void back(View view) {
		finish();
	}

	public String getDate() {
		final SharedPreferences sharePre = getSharedPreferences("FS",
				Context.MODE_PRIVATE);
		String updateDate = sharePre.getString("Search3Activity_updatetime", "");
		// On the first call nothing is stored, so the current time is saved for later calls; the
		// value returned is still the one read before that save.
		if (updateDate == null || updateDate.equals("")) {
			saveDate();
		}
		return updateDate;
	}

	public void saveDate() {
		final SharedPreferences sharePre = getSharedPreferences("FS",
				Context.MODE_PRIVATE);
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");    
        String updateDate = sDateFormat.format(new java.util.Date());
		// commit() writes synchronously, so the next getDate call reads this value.
		sharePre.edit().putString("Search3Activity_updatetime", updateDate).commit();
		/* 用完后保存起来，以便下次使用ListView的下拉信息显示 */
	}
	
	private void onLoad() {
		// Called after every search response, success or failure: records now as the last update
		// time, ends both the refresh and load-more animations, and shows the new time in the
		// header.
		saveDate();
		if (listView != null) {
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime(getDate());
		}
	}
	
	/**
	 * Runs on the main thread and receives results from both searchData and the adapter's follow
	 * requests: 0 means the search succeeded, 110 a failed request, 11 a follow succeeded, 1122 an
	 * unfollow succeeded, and 111 a rejected follow change.
	 */
	public Handler handler = new Handler() {  
        public void handleMessage(Message msg) {  
            switch (msg.what) {
            case 0:
            	// First page: a new adapter is built around the returned model, replacing whatever
            	// was shown.
            	if(!ismore){
            		if (msg.obj != null) {
            			designerAllStatusModel = (DesignerAllStatusModel) msg.obj;
            			adapter = new Search3Adapter(LayoutInflater.from(context),designerAllStatusModel,context,handler);
            			adapter.notifyDataSetChanged();
            			listView.setAdapter(adapter);
            		}
            	}else{
            		// Later page: the new items are appended to the existing adapter's list.
            		if(adapter!=null){
            			listView.setAdapter(adapter);
            			adapter.add(((DesignerAllStatusModel) msg.obj).getContent().getItems());
            		}
            	}
            	
            	
        		
        		// A full page means another may follow: 20 items sets ismore and enables
        		// load-more, while 7 items clears it and disables load-more.
        		if(((DesignerAllStatusModel) msg.obj).getContent().getItems().size()>=20){
            		ismore = true;
            	}else{
            		ismore = false;
            	}
        		listView.setPullLoadEnable(ismore);
        		
            	findViewById(R.id.search_progressbar).setVisibility(View.GONE);
            	onLoad();
        		break;
        		
        	case 110:
        		findViewById(R.id.search_progressbar).setVisibility(View.GONE);
        		onLoad();
        		ToastUtil.showShortToast(context, "网络似乎不给力哦！");
        		break;
        		
        	case 11://关注成功
        		ToastUtil.showShortToast(context, "关注成功");
        		// A follow change alters the rows' follow state, so the first page is reloaded in
        		// replace mode.
        		index = 1;//刷新数据
        		ismore = false;
				searchData(query,index);
        		break;
        		
        	case 1122://取消关注成功
        		ToastUtil.showShortToast(context, "取消关注成功");
        		index = 1;//刷新数据
        		ismore = false;
				searchData(query,index);
        		break;
        		
        	case 111:
        		if(msg.obj!=null){//关注或取消关注失败
        			StatusModel sm = (StatusModel) msg.obj;
        			ToastUtil.showShortToast(context, sm.getStatusMessage());
        		}
        		index = 1;//刷新数据
        		ismore = false;
				searchData(query,index);
        		break;
        		
        	default:
        		break;
            }  
              
        };  
    };
	
	/**
	 * 按标题分页搜索设计师
	 * @param title
	 * @param index
	 */
	public void searchData(final String title,final int index){
		// The spinner shown here is hidden again by the handler on both the 0 and 110 paths.
		findViewById(R.id.search_progressbar).setVisibility(View.VISIBLE);
		// Network work runs on a new thread; the outcome is always delivered as a single message
		// to handler, so all UI changes happen on the main thread.
		new Thread() {  
	        public void run() {  
	        	Message message = Message.obtain();  
	        	try {
	        		JSONObject jsonObject = new JSONObject();  
	        		// ActionParms is an array of Key/Value objects: Title, PageIndex, PageSize
	        		// fixed at 20 (the same 20 the handler compares against), and CurrentUserID
	        		// read from stored preferences.
	        		List<JSONObject> list = new ArrayList<JSONObject>();
	        		
	        		JSONObject titleParam = new JSONObject();
	        		titleParam.put("Key", "Title");
	        		titleParam.put("Value", title);
	        		list.add(titleParam);
	        		
	        		JSONObject pageIndex = new JSONObject();
	        		pageIndex.put("Key", "PageIndex");
	        		pageIndex.put("Value", index+"");
	        		list.add(pageIndex);
	        		
	        		JSONObject pageSize = new JSONObject();
	        		pageSize.put("Key", "PageSize");
	        		pageSize.put("Value", "20");
	        		list.add(pageSize);
	        		
	        		JSONObject currentUserID = new JSONObject();
	        		currentUserID.put("Key", "CurrentUserID");
	        		currentUserID.put("Value", SharedPreferenceUtil.getDate(context, "UserID"));
	        		list.add(currentUserID);
	        		
	        		jsonObject.put("ActionCode", "Read");
	        		jsonObject.put("Content", "2");
	        		jsonObject.put("ActionParms", new JSONArray(list));
	        		
	        		// Every empty pair of brackets in the serialized text is replaced by null
	        		// before sending.
	        		String json = jsonObject.toString().replace("[]", "null");
	        		System.out.println("json:"+json);
	        		
	        		String url = "http://www.designer-hub.example/Service/SyncUser.ashx";
					String result = HttpUtil.postPrivate(url, json,true);
					System.out.println("===========设计师搜索数据==========");
					System.out.println(result);
					DesignerAllStatusModel dasm = JsonUtil.JsonToBean(DesignerAllStatusModel.class, result);  
					// Only a parsed model whose status code is exactly Ok counts as success (what
					// 0); a null parse, another status or any exception yields 110.
					if(dasm != null&&(dasm.getStatusCode().equals("Ok"))){
		        		message.obj = dasm;  
		        		message.what = 0;  
		        	}else{
		        		message.what = 110;
		        	}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 110;
				}
	        	
	        	handler.sendMessage(message);
	        };  
	          
	    }.start(); 
	}

	@Override
	public void onRefresh() {
		// Refresh always restarts at page 1 in replace mode.
		ismore = false;
		index = 1;
		searchData(query, index);
	}

	@Override
	public void onLoadMore() {
		// Ignored unless the last page was full; ismore stays true, so the handler appends the
		// next page.
		if(ismore){
			index++;
			searchData(query, index);
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		this.query = query;
		index = 1;
		ismore = false;
		searchData(query, index);
		// Returning false leaves the SearchView's default submit handling in place.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Nothing is searched while typing; only submit sends a request.
		return false;
	}

}
