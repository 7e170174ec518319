/*
 * Shows the articles published by one member in a two-column waterfall list. That member is given
 * by the userID extra, or by the stored UserID when the extra is absent or empty. Each start and
 * each pull-down posts a Read request from a worker thread, after which the handler either fills a
 * new adapter or shows the empty hint. The same handler is given to the adapter; its codes 11, 12
 * and 13 report successful collect, like and comment actions, after which the list reloads, while
 * 111, 121 and 131 report failures. Pulling up only closes the footer spinner.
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

import com.torbelor.home.R;
import com.torbelor.lib.IXListViewLoadMore;
import com.torbelor.lib.IXListViewRefreshListener;
import com.torbelor.lib.XMultiColumnListView;
import com.torbelor.model.MyArticleModels;
import com.torbelor.model.StatusModel;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.JsonUtil;
import com.torbelor.util.SharedPreferenceUtil;
import com.torbelor.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 用户的文章列表
 * 
 */
public class UserArticleInfoActivity extends Activity {

	private static final String TAG = UserArticleInfoActivity.class.getSimpleName();

	private Context context;
	private Display display;
	/**
	 * Public and static, so it can be read without an instance; onCreate overwrites the default of
	 * 100 with half the screen width.
	 */
	public static int itemWidth = 100;
	private int column_count = 2;// 单元格列
	private CollectArticleAdapter adapter;

	private XMultiColumnListView listView;// 文章集合listView
	private MyArticleModels myArticleModels;

	private String userID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userarticleinfo_main);
		context = this;
		
		try{
			// getStringExtra gives null when no extra was sent; the request then falls back to the
			// stored user.
			userID = getIntent().getStringExtra("userID");
		}catch(Exception e){
			e.printStackTrace();
		}

		// 设置属性
		display = getWindowManager().getDefaultDisplay();// 获取屏幕工具
		// Integer division drops the remainder: a 1081-px display with 2 columns gives 540.
		itemWidth = display.getWidth() / column_count;// 单元格宽度
		initView();
	}

	/**
	 * 初始化组件
	 */
	public void initView() {
		// 瀑布流列表
		listView = (XMultiColumnListView) findViewById(R.id.collectarticle_listview);
		listView.setRefreshTime(getDate());
		// The header stops as soon as the worker thread starts, not when the reply arrives, so the
		// saved refresh time marks the pull rather than the loaded data.
		listView.setPullRefreshEnable(new IXListViewRefreshListener() {
			@Override
			public void onRefresh() {
				System.out.println("===========下拉事件==================");
				getUserArticleData();
				saveDate();// 保存刷新时间
				listView.stopRefresh(getDate());
			}
		});
		listView.setPullLoadEnable(new IXListViewLoadMore() {
			@Override
			public void onLoadMore() {
				System.out.println("===========上拉事件==================");
				// No further page is requested; pulling up only ends the footer spinner.
				listView.stopLoadMore();
			}
		});
	}

	protected void onStart() {
		// Runs on every start, so returning to this screen reloads the list.
		getUserArticleData();
		super.onStart();
	}

	/**
	 * Created as a field on the main thread, so the worker's results and the adapter's action
	 * results are both handled there.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A missing model and an empty item list both show the empty hint; the adapter is
				// only replaced when there are items, so otherwise the previous one stays set.
				if (myArticleModels != null
						&& myArticleModels.getContent() != null
						&& myArticleModels.getContent().getItems() != null
						&& myArticleModels.getContent().getItems().size() != 0) {
					findViewById(R.id.collectarticle_empty).setVisibility(
							View.GONE);// 文章空提示取消
					adapter = new CollectArticleAdapter(myArticleModels,
							context, handler ,false);
					listView.setAdapter(adapter);
				} else {
					findViewById(R.id.collectarticle_empty).setVisibility(
							View.VISIBLE);// 文章空提示显示
				}

				findViewById(R.id.collectarticle_progressbar).setVisibility(
						View.GONE);// 等待请求取消
				break;
			case 110:
				findViewById(R.id.collectarticle_progressbar).setVisibility(View.GONE);
				ToastUtil.showShortToast(context, "网络似乎不给力哦！");
				break;
			// After a successful collect, like or comment, the whole list is fetched again to show
			// the new state; the failure codes show the StatusModel message when one is attached
			// as obj.
			case 11:
				ToastUtil.showShortToast(context, "收藏成功");
				getUserArticleData();
				break;
			case 111:
				if(msg.obj!=null){
					ToastUtil.showShortToast(context, ((StatusModel)msg.obj).getStatusMessage());
				}else{
					ToastUtil.showShortToast(context, "收藏失败");
				}
				
				break;
			case 12:
				ToastUtil.showShortToast(context, "已顶");
				getUserArticleData();
				break;
			case 121:
				if(msg.obj!=null){
					ToastUtil.showShortToast(context, ((StatusModel)msg.obj).getStatusMessage());
				}else{
					ToastUtil.showShortToast(context, "点赞失败");
				}
				
				break;
			case 13:
				ToastUtil.showShortToast(context, "评论成功");
				getUserArticleData();
				break;
			case 131:
				if(msg.obj!=null){
					ToastUtil.showShortToast(context, ((StatusModel)msg.obj).getStatusMessage());
				}else{
					ToastUtil.showShortToast(context, "评论失败");
				}
				
				break;
			}
		};
	};

	public void back(View view) {
		finish();
	}

//	----------------------------------保存下拉刷新时间----------------------------------------------
	/**
	 * 获取时间
	 * 
	 * @return
	 */
	public String getDate() {
		SharedPreferences spf = getSharedPreferences("FS", Context.MODE_PRIVATE);
		String date = spf.getString("UserArticleInfoActivity_updatetime", "");
		if (date == null || date.equals("")) {
			saveDate();
		}
		return date;
	}

	/**
	 * 保存时间
	 */
	public void saveDate() {
		SharedPreferences spf = getSharedPreferences("FS", Context.MODE_PRIVATE);
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		String date = sDateFormat.format(new Date());
		spf.edit().putString("UserArticleInfoActivity_updatetime", date).commit();
	}
	
	/**
	 * 获取会员发布的文章
	 */
	public void getUserArticleData() {
		new Thread() {
			@Override
			public void run() {
				Message msg = Message.obtain();

				try {
					JSONObject ActionObject = new JSONObject();
					List<JSONObject> listArray = new ArrayList<JSONObject>();
					JSONObject actionparm1 = new JSONObject();
					actionparm1.put("Key", "EditorID");
					// An explicit userID wins; otherwise the stored UserID is sent under the same
					// EditorID key.
					if(userID!=null && !userID.equals("")){
						actionparm1.put("Value", userID);
					}else{
						actionparm1.put("Value",SharedPreferenceUtil.getDate(context,"UserID"));
					}
					listArray.add(actionparm1);
					ActionObject.put("ActionCode", "Read");
					ActionObject.put("ActionParms", listArray);
					// The List is put into the JSONObject as a plain object, which toString writes
					// as one quoted string with escaped quotes. These replacements strip the
					// backslashes and the outer quotes so ActionParms becomes a JSON array, and an
					// empty array becomes null.
					String paramStr = ActionObject.toString().replace("\\", "")
							.replace("\"[", "[").replace("]\"", "]")
							.replace("[]", "null");

					String result = HttpUtil
							.postPrivate(
									"http://www.fashion-portal.example/Service/SyncArticle.ashx",
									paramStr, true);
					System.out.println("===============会员发布的文章=================");
					System.out.println(result);
					myArticleModels = JsonUtil
							.JsonToBean(MyArticleModels.class, result);
					// Set whether or not the model holds items; the handler chooses between the
					// list and the empty hint. No model means the request failed.
					msg.what = myArticleModels == null ? 110 : 0;
					
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 110;
				}
				// Sent after every attempt, so the progress bar is hidden on success and on
				// failure.
				handler.sendMessage(msg);
			}
		}.start();
	}
}
