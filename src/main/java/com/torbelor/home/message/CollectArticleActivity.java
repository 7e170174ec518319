/*
 * Shows the articles tied to one user ID in a two-column list with pull refresh and page-by-page
 * loading. start, the refresh listener and a cancel-collect message reset index to 1 and isMore to
 * false. getUserFollowerArticleData then fetches a page on a worker thread into myArticleModels
 * and messages handler. isMore tells handler whether a reply is an extra page to append or a first
 * page to rebuild the adapter from, and after each reply it records whether a further page may
 * exist. The adapter also receives handler and reports collect, like, comment and cancel results
 * back through it.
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

/** 收藏的文章Activity */
public class CollectArticleActivity extends Activity {

	private static final String TAG = "CollectArticleActivity";
	
	/** 每列的宽度 */
	public static int itemWidth = 100;
	private boolean isMore = false;
	private CollectArticleOnAdapter adapter;
	private XMultiColumnListView listView;
	
	private MyArticleModels myArticleModels;
	private Display display;
	private int column_count = 2;
	private int index = 1;
	/**
	 * index is the one-based page number and size the page length. A reply with at least size
	 * items is taken to mean another page may follow.
	 */
	private int size = 20;
	
	private Context context;
	private String userID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collectarticle_main);
		context = this;
		// The launching intent must carry a UserID extra; without extras this line throws.
		userID = (String) this.getIntent().getExtras().get("UserID");
		display = this.getWindowManager().getDefaultDisplay();
		itemWidth = display.getWidth() / column_count;
		initView();
		start();
	}

	/** 开始 */
	public void start() {
		index = 1;
		isMore = false;
		getUserFollowerArticleData(userID, index, size);
	}

	/** 初始化界面 */
	public void initView() {
		listView = (XMultiColumnListView) findViewById(R.id.collectarticle_listview);
		listView.setRefreshTime(getDate());
		listView.setPullRefreshEnable(new MyIXListViewRefreshListener());
		listView.setPullLoadEnable(new MyIXListViewLoadMore());
	}

	
	/** 返回 */
	public void back(View view){
		finish();
	}
	
	/** 获取刷新时间 */
	public String getDate() {
		SharedPreferences sp = getSharedPreferences("FS",
				Context.MODE_PRIVATE);
		String date = sp.getString("CollectArticleActivity_updatetime", "");
		if (date == null || date.equals("")) {
			saveDate();
		}
		return date;
	}

	/** 保存刷新时间 */
	public void saveDate() {
		SharedPreferences sp = getSharedPreferences("FS",
				Context.MODE_PRIVATE);
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd hh:mm:ss");
		String date = formatter.format(new Date());
		sp.edit().putString("CollectArticleActivity_updatetime", date).commit();
	}
	
	
	/** 加载关注文章 */
	public void getUserFollowerArticleData(final String id, final int index , final int size) {
		new Thread() {
			public void run() {
				Message message = Message.obtain();
				try {
					JSONObject jsonObject = new JSONObject();
					List<JSONObject> parms = new ArrayList<JSONObject>();
					JSONObject item_1 = new JSONObject();
					item_1.put("Key", "FollowingID");
					item_1.put("Value", id);
					parms.add(item_1);
					JSONObject item_2 = new JSONObject();
					item_2.put("Key", "PageIndex");
					item_2.put("Value", index);
					parms.add(item_2);
					JSONObject item_3 = new JSONObject();
					item_3.put("Key", "PageSize");
					item_3.put("Value", size);
					parms.add(item_3);
					jsonObject.put("ActionCode", "Read");
					// The parameter list is not a JSONArray, so the replacements below strip
					// backslashes, unquote the bracketed text and turn an empty [] into null
					// before sending.
					jsonObject.put("ActionParms", parms);
					String json = jsonObject.toString()
							.replace("\\", "").replace("\"[", "[")
							.replace("]\"", "]")
							.replace("[]", "null");
					String results = HttpUtil
							.post("http://www.portal.example/Service/SyncArticle.ashx",
									json);
					myArticleModels = JsonUtil.JsonToBean(MyArticleModels.class, results);
					// Success here only means the reply parsed; no status code is checked.
					message.what = myArticleModels == null ? 110 : 0;
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 110;
				}
				handler.sendMessage(message);
			}
		}.start();
	}
	
	/** 监听Handler */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
				if (isMore) {
					if (adapter != null) {
						adapter.add(myArticleModels);
						listView.stopLoadMore();
						// A full page, for example 20 of 20 items, keeps paging on. Fewer items
						// means the last page was reached.
						if (myArticleModels.getContent().getItems()
								.size() >= size) {
							isMore = true;
							listView.setPullLoadEnable(new MyIXListViewLoadMore());
						} else {
							isMore = false;
							listView.disablePullLoad();
						}
					}
				} else {
					// 存储时间
					saveDate();
					// stopRefresh gets the time just saved, so the header shows this load.
					listView.stopRefresh(getDate());
					adapter = new CollectArticleOnAdapter(myArticleModels,
							context, handler, true);
					listView.setAdapter(adapter);

					if (myArticleModels == null
							|| myArticleModels.getContent() == null ||
							myArticleModels.getContent().getItems() == null
							|| myArticleModels.getContent().getItems().size() == 0) {
						findViewById(R.id.collectarticle_empty).setVisibility(View.VISIBLE);
					}else{
						findViewById(R.id.collectarticle_empty).setVisibility(View.GONE);
					}
					
					
					// A reply with null content or items throws here. The catch below still lets
					// the progress bar be hidden.
					if (myArticleModels.getContent().getItems().size() >= size) {
						isMore = true;
						listView.setPullLoadEnable(new MyIXListViewLoadMore());
					} else {
						isMore = false;
						listView.disablePullLoad();
					}
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
				CollectArticleActivity.this.findViewById(R.id.collectarticle_progressbar).setVisibility(View.GONE);
				break;
			case 110:
				// 加载下一页失败时，下次仍加载这一页
				if (isMore) {
					// Undo the increment made by onLoadMore so the same page is asked for next
					// time. A failure on page 3 sets index back to 2, and the next load-more
					// raises it to 3 again. A failed first page leaves index at 1.
					index--;
				}
				listView.stopRefresh(getDate());
				listView.stopLoadMore();
				CollectArticleActivity.this.findViewById(R.id.collectarticle_progressbar).setVisibility(View.GONE);
				ToastUtil.showShortToast(context, "网络似乎不给力哦！");
				break;
			case 111:
				// msg.obj, when present, must be a StatusModel, and its message is shown;
				// otherwise a fixed failure text is used. Cases 121 and 131 follow the same
				// pattern.
				if (msg.obj != null) {
					ToastUtil
							.showShortToast(context,
									((StatusModel) msg.obj)
											.getStatusMessage());
				} else {
					ToastUtil.showShortToast(context, "收藏失败");
				}
				
				break;
			case 121:
				if (msg.obj != null) {
					ToastUtil
							.showShortToast(context,
									((StatusModel) msg.obj)
											.getStatusMessage());
				} else {
					ToastUtil.showShortToast(context, "点赞失败");
				}
				
				break;
			case 131:
				if (msg.obj != null) {
					ToastUtil
							.showShortToast(context,
									((StatusModel) msg.obj)
											.getStatusMessage());
				} else {
					ToastUtil.showShortToast(context, "评论失败");
				}
				
				break;
			case 11:
				ToastUtil.showShortToast(context, "收藏成功");
				// 更新数据UI
				if (msg.obj != null) {
					// msg.obj must be the TextView showing the count, and its text must be a plain
					// integer: "7" becomes "8".
					TextView textView = (TextView) msg.obj;
					String number = textView.getText().toString();
					int value = Integer.parseInt(number) + 1;
					textView.setText(value + "");
				}
				break;
			case 12:
				ToastUtil.showShortToast(context, "已顶");
				// 更新数据UI
				if (msg.obj != null) {
					TextView textView = (TextView) msg.obj;
					String number = textView.getText().toString();
					int value = Integer.parseInt(number) + 1;
					textView.setText(value + "");
				}
				break;
			case 13:
				ToastUtil.showShortToast(context, "评论成功");
				// 更新数据UI
				if (msg.obj != null) {
					TextView textView = (TextView) msg.obj;
					String number = textView.getText().toString();
					int value = Integer.parseInt(number) + 1;
					textView.setText(value + "");
				}
				break;
			
			case 1199://取消收藏
				ToastUtil.showShortToast(context, "取消收藏成功");
				// Reload from page 1 so the list reflects the cancellation.
				index = 1;
				isMore = false;
				getUserFollowerArticleData(userID, index, size);
				break;
			default:
				break;
			}
		};
	};

	/** 头部刷新 */
	private class MyIXListViewRefreshListener implements
			IXListViewRefreshListener {
		@Override
		public void onRefresh() {
			index = 1;
			isMore = false;
			getUserFollowerArticleData(userID, index, size);
		}
	}

	/** 底部加载更多 */
	private class MyIXListViewLoadMore implements IXListViewLoadMore {
		@Override
		public void onLoadMore() {
			// Advance the page only while more pages are expected; otherwise just close the footer
			// indicator.
			if (isMore) {
				index ++ ;
				getUserFollowerArticleData(userID, index, size);
			} else {
				listView.stopLoadMore();
			}
		}

	}
}
