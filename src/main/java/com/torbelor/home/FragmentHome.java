/*
 * Home page fragment with a top image carousel above a two-column article list. Worker threads
 * post JSON to the portal services, store the parsed model in articleRec or articleAll, and send a
 * message code to homeHandler, which does all view work on the main thread. The carousel runs
 * through codes 100, 101 and 1010, then initViews and startViewPager; after that StartViewThread
 * sends 3000 every 3.5 s. The list switches between two orderings through isHot and pages through
 * indexpage at twenty items per request, and isPullLoadMore decides whether a reply is appended or
 * replaces the list.
 */
package com.torbelor.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbelor.lib.IXListViewLoadMore;
import com.torbelor.lib.IXListViewRefreshListener;
import com.torbelor.lib.New_MListViewAdapter;
import com.torbelor.lib.XMultiColumnListView;
import com.torbelor.model.ArticleModel;
import com.torbelor.model.ArticlesModel;
import com.torbelor.model.ArticlesModel3;
import com.torbelor.model.StatusModel;
import com.torbelor.touchview.SlideHomeImageLayout;
import com.torbelor.touchview.SlideImageAdapter;
import com.torbelor.util.ClickUtil;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.JsonUtil;
import com.torbelor.util.SharedPreferenceUtil;
import com.torbelor.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
@SuppressWarnings("deprecation")
public class FragmentHome extends Fragment implements View.OnClickListener {
	/**
	 * Set in onCreateView to the screen width divided by column_count. It is static, so every
	 * reader sees the value from the most recently created instance. For example, a 1080-pixel
	 * display with 2 columns gives 540.
	 */
	public static int itemWidth = 100;
	private Display display;
	private XMultiColumnListView listView;
	private Handler homeHandler;
	private ArticlesModel articleAll;//最新或最热
	private ArticlesModel3 articleRec;//推荐区
	private View view;//当前页面视图
	private New_MListViewAdapter adapter;//适配器
	/**
	 * Selects the request factory: true sends "100" and false sends "99". Only onClick flips it.
	 */
	private boolean isHot = false;//true热门  false最新
	/**
	 * One-based page number sent as PageIndex. It is reset to 1 on refresh, start and toggle,
	 * raised by loadMoreUpdate, and lowered again if that page fails.
	 */
	private int indexpage = 1;
	/**
	 * True while a 102 reply should be appended to the adapter instead of replacing it. After each
	 * reply it records whether the last page was full, and onLoadMore checks it.
	 */
	private boolean isPullLoadMore = false;//加载更多
	private Context context;
	private ImageView newButton;//新
	private ImageView hotButton;//热

	// 滚动的图片资源加载
	private ArrayList<View> imagePageViews = null;
	/**
	 * Carousel position shared by two parties: StartViewThread advances it, and onPageSelected
	 * resets it to the page the user swiped to.
	 */
	private int homepageIndex = 0;//下标
	private ImageView[] imageCircleViews;
	private ViewGroup imageCircleView = null;
	private SlideHomeImageLayout slideLayout = null;
	private View headView;
	private SlideImageAdapter slideImageAdapter;
	private ViewPager homeviewPager;// 滚动
	private StartViewThread startViewThread;//轮播线程
	/**
	 * Counts initViews retries. It is reset by start and by a successful initViews.
	 */
	private int retryCount=0;
	/**
	 * Loop flag for StartViewThread. onStop and onDestroy clear it so the thread ends at its next
	 * check.
	 */
	private boolean ishome=true;

    private static final String TAG = "FragmentHome";

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			                 Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
		view = inflater.inflate(R.layout.page_content_home, container, false);//主页
		context = getActivity();
		listView = (XMultiColumnListView) view.findViewById(R.id.home_listview);
		listView.setRefreshTime(getDate());
		listView.setPullRefreshEnable(new MyIXListViewRefreshListener());
		listView.setPullLoadEnable(new MyIXListViewLoadMore());
		headView = inflater.inflate(R.layout.home_head, null);//顶部轮播视图
		homeviewPager = (ViewPager) headView.findViewById(R.id.home_image_slide_page);
		/** 注册头部布局至listview的headview **/
		listView.addHeaderView(headView);
		display = getActivity().getWindowManager().getDefaultDisplay();
		itemWidth = display.getWidth() / column_count;// 视图宽度
		newHandler();//handler
		start();//请求数据
		return view;
	}

	/**
	 * Creates the main-thread handler that every worker thread reports to. It must exist before
	 * start() runs, because the threads start launches send to homeHandler.
	 */
	private void newHandler() {
		homeHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Codes 11, 12 and 13 carry the counter TextView in obj and raise its number by
				// one. The text must parse as an integer for parseInt to succeed.
				case 11://收藏
					if (msg.obj != null) {
						ToastUtil.showShortToast(getActivity(), "收藏成功");
						TextView tv = (TextView) msg.obj;
						tv.setText((Integer.parseInt(tv.getText().toString()) + 1) + "");
					}
					break;
				case 12://点赞
					if (msg.obj != null) {
						ToastUtil.showShortToast(getActivity(), "已顶");
						TextView tv = (TextView) msg.obj;
						tv.setText((Integer.parseInt(tv.getText().toString()) + 1) + "");
					}
					break;
				case 13://评论
					if (msg.obj != null) {
						ToastUtil.showShortToast(getActivity(), "评论成功");
						TextView tv = (TextView) msg.obj;
						System.out.println("界面原有数量："+tv.getText().toString());
						System.out.println("界面现有数量："+Integer.parseInt(tv.getText().toString())+"1");
						tv.setText((Integer.parseInt(tv.getText().toString()) + 1) + "");
					}
					break;
				// Rebuilds top_img_paths from articleRec. Each cover URL is split at "?" and
				// ".bak" is inserted before the query, so "/a.jpg?w=1" becomes the host prefix
				// plus "/a.jpg.bak?w=1". A URL without "?" makes ar[1] throw; the exception is
				// caught, 101 is not sent, and the carousel is not built.
				case 100://获取轮播数据
					try {
						if (top_img_paths == null) {
							top_img_paths = new ArrayList<String>();
						}
						top_img_paths.clear();
						if (articleRec != null) {
							for (ArticleModel a : articleRec.getContent()) {
								String[] ar = a.getCoverUrl().split("\\?");
								top_img_paths.add("http://www.portal.example"
										+ ar[0] + ".bak?" + ar[1]);
								System.out.println("top_img_paths="+"http://www.portal.example"
										+ ar[0] + ".bak?" + ar[1]);
							}
							homeHandler.sendEmptyMessage(101);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// A worker thread waits until the pager has a measured width and height, then
				// sends 1010, so carousel setup only runs after the pager has been laid out.
				case 101://初始化轮播数据
					new Thread() {
						@Override
						public void run() {
							/**
							 * 判断轮播区视图是否初始化完成
							 */
							while (homeviewPager.getWidth() <= 0 || homeviewPager.getHeight() <= 0) {
							}
							{
								homeHandler.sendEmptyMessage(1010);
							}
						}
					}.start();
					break;
				// Handles the result of getArticleData. In load-more mode the page is appended to
				// the adapter; otherwise the refresh time is saved and a new adapter replaces the
				// list. In both cases a page of at least 20 items keeps load-more on, because the
				// request asks for 20 per page; a shorter page disables it.
				case 102://获取文章列表
					try {
						if(isPullLoadMore){//加载更多状态
							if(adapter!=null)
							{
								adapter.add(articleAll);
								listView.stopLoadMore();//停止加载
								if (articleAll.getContent().getItems().size() >= 20) {
									isPullLoadMore = true;
									listView.setPullLoadEnable(new MyIXListViewLoadMore());
								} else {
									isPullLoadMore = false;
									listView.disablePullLoad();
								}

							}

						}else{//刷新状态

							saveDate();//更新时间
							listView.stopRefresh(getDate());//停止刷新
							adapter = new New_MListViewAdapter(articleAll, context, homeHandler);
							listView.setAdapter(adapter);
							if (articleAll.getContent().getItems().size() >= 20) {
								isPullLoadMore = true;
								listView.setPullLoadEnable(new MyIXListViewLoadMore());
							} else {
								isPullLoadMore = false;
								listView.disablePullLoad();
							}
						}
					}catch (Exception e){
						e.printStackTrace();
					}
					view.findViewById(R.id.home_progressbar).setVisibility(View.GONE);
					break;
				// Handles failure of either request. A failed load-more lowers indexpage so the
				// next attempt asks for the same page: failing on page 3 leaves indexpage at 2,
				// and the next loadMoreUpdate requests 3 again.
				case 110://网络错误
					view.findViewById(R.id.home_progressbar).setVisibility(View.GONE);
					saveDate();
					listView.stopRefresh(getDate());
					if (isPullLoadMore && indexpage > 1) {
						indexpage--;
					}
					listView.stopLoadMore();
					ToastUtil.showShortToast(getActivity(), "网络似乎不给力哦！");
					break;
				// Codes 111, 121 and 131 report failed favourite, like and comment actions. When a
				// StatusModel is attached, the server's status message is shown.
				case 111:
					if (msg.obj != null) {
						ToastUtil.showShortToast(getActivity(),
								((StatusModel) msg.obj).getStatusMessage());
					} else {
						ToastUtil.showShortToast(getActivity(), "收藏失败");
					}
					break;
				case 121:
					if (msg.obj != null) {
						ToastUtil.showShortToast(getActivity(),
								((StatusModel) msg.obj).getStatusMessage());
					} else {
						ToastUtil.showShortToast(getActivity(), "点赞失败");
					}
					break;
				case 131:
					if (msg.obj != null) {
						ToastUtil.showShortToast(getActivity(),
								((StatusModel) msg.obj).getStatusMessage());
					} else {
						ToastUtil.showShortToast(getActivity(), "评论失败");
					}
					break;
				case 1001:
					/**
					 * 标记已不是第一次登陆
					 */
					SharedPreferenceUtil.saveDate(context, "0","ISFIRST");
					break;
				// Waits 4 s, then builds the carousel pages and starts the rotation thread. Both
				// steps run on the main thread through postDelayed.
				case 1010://4s后自动轮播
					try {
						homeHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									initViews();//初始化轮播控件
									startViewPager();//开启自动轮播
								}catch (Exception e){
									e.printStackTrace();
								}
							}
						}, 4000);
					}catch (Exception e){
						e.printStackTrace();
					}
					break;
				// Moves the pager to homepageIndex, which StartViewThread has already advanced and
				// wrapped.
				case 3000://轮播图自动向下一个滑动
					try{
						if(homeviewPager!=null)
						{
							homeviewPager.setCurrentItem(homepageIndex);
						}
					}catch (Exception e){
						e.printStackTrace();
					}

					break;
				}
			};
		};
	}

	/**
	 * 下拉刷新接口实现类
	 */
	private class MyIXListViewRefreshListener implements IXListViewRefreshListener {

		/**
		 * Pull-down refresh passes true, so the full-screen progress bar stays hidden and only the
		 * list's own header shows progress.
		 */
		@Override
		public void onRefresh() {
			update(true);//刷新
		}
	}

	// 最新，最热请求数据
	public void update(boolean isdown) {
		// Stops the carousel thread before the carousel data is reloaded; code 1010 starts a new
		// one later. Resetting indexpage and isPullLoadMore makes the next 102 reply replace the
		// list from page 1.
		if(startViewThread!=null)
		{
			startViewThread.interrupt();
		}
		indexpage = 1;
		isPullLoadMore = false;
		getRecAreaData();//顶部轮播
		if (!isdown) {
			view.findViewById(R.id.home_progressbar).setVisibility(View.VISIBLE);//弹出框
		}
		if (isHot) {//热门
			getArticleData("100", indexpage);
		} else {
			getArticleData("99", indexpage);
		}
	}

	/**
	 * 加载更多接口实现类
	 */
	private class MyIXListViewLoadMore implements IXListViewLoadMore {

		/**
		 * While the last page was short, a load-more gesture only closes the footer, so no request
		 * is sent past the end.
		 */
		@Override
		public void onLoadMore() {
			if (isPullLoadMore) {//获取数据状态
				loadMoreUpdate();
			} else {
				listView.stopLoadMore();
			}
		}
	}

	/**
	 * 下拉加载更多数据
	 */
	public void loadMoreUpdate() {
		// Incremented before the request is sent; case 110 undoes it if the request fails.
		indexpage++;
		if (isHot) {
			getArticleData("100", indexpage);//热门
		} else {
			getArticleData("99", indexpage);//最新
		}

	}

	/**
	 * 定时轮播线程
	 */
	private class StartViewThread extends Thread {
		@Override
		public void run() {
			// Advances homepageIndex and wraps it to 0 at the number of images, so with 3 images
			// it cycles 1, 2, 0, 1. An interrupt during sleep ends the loop, and update, onStop
			// and onDestroy rely on this.
			while (ishome) {
				homepageIndex++;
				if (homepageIndex == top_img_paths.size()) {
					homepageIndex = 0;
				}
				homeHandler.sendEmptyMessage(3000);
				try {
					Thread.sleep(3500);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
		}
	}

	/**
	 * 初始化布局控件
	 */
	@SuppressWarnings("deprecation")
	private void initViews() {
		// Fills the pager with one slide and one indicator dot per image path. It then hooks up
		// the page listener and the two ordering buttons, which live in headView.
		try{
			if (imagePageViews == null) {
				imagePageViews = new ArrayList<View>();
			}
			imagePageViews.clear();
			homeviewPager.setOffscreenPageLimit(1);
			homeviewPager.removeAllViews();
			// 初始化后台滚动图片布局
			slideLayout = new SlideHomeImageLayout(getActivity(), homeviewPager, articleRec);
			slideLayout.setCircleImageLayout(top_img_paths.size());
			imageCircleViews = new ImageView[top_img_paths.size()];
			imageCircleView = (ViewGroup) headView.findViewById(R.id.layout_circle_images);// 轮播圆点视图
			imageCircleView.removeAllViews();
			/**
			 * 圆点个数初始化
			 */
			for (int i = 0; i < top_img_paths.size(); i++) {
				/**
				 * 视图内容初始化
				 */
				imagePageViews.add(slideLayout.getSlideImageLayout(top_img_paths.get(i)));
				imageCircleViews[i] = slideLayout.getCircleImageLayout(i);
				imageCircleView.addView(slideLayout.getLinearLayout(imageCircleViews[i], 10, 10));
			}
			slideImageAdapter = new SlideImageAdapter(imagePageViews);
			slideImageAdapter.notifyDataSetChanged();
			homeviewPager.setAdapter(slideImageAdapter);
			/**
			 * 轮播监听
			 */
			homeviewPager.setOnPageChangeListener(new ImagePageChangeListener());
			newButton = (ImageView) headView.findViewById(R.id.new_select);
			hotButton = (ImageView) headView.findViewById(R.id.hot_select);
			newButton.setOnClickListener(this);
			hotButton.setOnClickListener(this);
			retryCount=0;
		}catch (Exception e){
			e.printStackTrace();
			// 初始化失败时每秒重试
			if(retryCount!=8)
			{
				// On any exception it retries after 1 s and posts another retry while retryCount
				// is not 8. Each retry adds one after it runs, so repeated failures stop
				// rescheduling after eight retries.
				homeHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						initViews();
						retryCount++;
					}
				},1000);
			}

		}

	}

	/**
	 * 轮播切换监听
	 */
	private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Set when the pager settles toward a page and cleared when a drag starts. This lets the
		 * idle state recognise a drag that moved to no page.
		 */
		boolean isScrolled = false;

		@Override
		public void onPageScrollStateChanged(int status) {
			// States 0, 1 and 2 are ViewPager's idle, dragging and settling states. Reaching idle
			// after a drag that never settled means the user pulled past an end: from the last
			// page the pager jumps to the first, and from the first to the last.
			switch (status) {
			case 0:// 静止
				if ((homeviewPager.getCurrentItem() == homeviewPager.getAdapter().getCount() - 1) && !isScrolled) {
					homeviewPager.setCurrentItem(0);
				} else if ((homeviewPager.getCurrentItem() == 0) && !isScrolled) {
					homeviewPager.setCurrentItem(homeviewPager.getAdapter().getCount() - 1);
				} else {
				}
				break;
			case 1:// 手势滑动
				isScrolled = false;
				break;
			case 2:// 自动滑动到目标页
				isScrolled = true;
				break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int index) {
			/**
			 * 更新圆点选中状态
			 */
			try {
				// Lets the auto rotation continue from the page the user chose, and highlights
				// that page's dot while clearing the others.
				homepageIndex = index;
				slideLayout.setPageIndex(index);
				for (int i = 0; i < imageCircleViews.length; i++) {
					imageCircleViews[index].setBackgroundResource(R.drawable.dot_selected);
					if (index != i) {
						imageCircleViews[i].setBackgroundResource(R.drawable.dot_none);
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}

		}
	}

	/**
	 * 启动轮播线程
	 */
	@SuppressWarnings("deprecation")
	public void startViewPager() {
		// Creates a new thread object when none exists or the previous one has ended.
		ishome=true;
		if (startViewThread == null || !startViewThread.isAlive()) {
			startViewThread = new StartViewThread();
		}
		startViewThread.start();
	}

	/**
	 * 点击事件
	 */	@Override
		public void onClick(View v) {
			// Both buttons share this handler, and only one is visible at a time. Any click
			// therefore flips the ordering, shows the matching button, and reloads page 1 in
			// replace mode.
			isHot = !isHot;
			isPullLoadMore = false;
			view.findViewById(R.id.home_progressbar).setVisibility(View.VISIBLE);
			indexpage = 1;
			if (isHot) {//热门
				newButton.setVisibility(View.GONE);
				hotButton.setVisibility(View.VISIBLE);
				getArticleData("100", indexpage);
			} else {
				newButton.setVisibility(View.VISIBLE);
				hotButton.setVisibility(View.GONE);
				getArticleData("99", indexpage);
			}
		}

	/**
	 * 获得上次更新时间
	 * 
	 * @return
	 */
	public String getDate() {
		// Reads the last refresh time that saveDate stored in the "FS" preferences. If no time is
		// stored yet, it saves the current time for later calls.
		SharedPreferences share = context.getSharedPreferences("FS",
				Context.MODE_PRIVATE);
		String strTime = share.getString("FragmentHome_updatetime", "");
		if(strTime==null||strTime.equals(""))
		{
			saveDate();
		}
		return strTime;
	}

	/**
	 * 保存当前时间
	 */
	@SuppressLint("SimpleDateFormat")
	public void saveDate() {
		// Stores the current time in the "FS" preferences, formatted with the pattern below.
		// getDate and the list's refresh label show this value.
		SharedPreferences share = context.getSharedPreferences("FS",
				Context.MODE_PRIVATE);
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd hh:mm:ss");
		String date = sDateFormat.format(new java.util.Date());
		share.edit().putString("FragmentHome_updatetime", date).commit();
	}

	/**
	 * 首页推荐区数据
	 */
	public void getRecAreaData() {
		new Thread() {
			@Override
			public void run() {
				// msg.what stays 0 when the reply parses but its status is not "Ok". No handler
				// case matches 0, so nothing is shown; only an exception produces 110.
				Message msg = Message.obtain();
				try {
					articleRec = null;
					JSONObject json = new JSONObject();
					json.put("ActionCode", "Read");//读取
					json.put("ActionParms", null);
					json.put("Content", "98");
					String response = HttpUtil.post(
							"http://www.portal.example/Service/SyncRecArea.ashx",
							json.toString(), json, true);
					System.out.println("===============推荐文章数据===============");
					articleRec = JsonUtil.JsonToBean(
							ArticlesModel3.class, response);
					if (articleRec != null) {
						if (articleRec.getStatusCode().equals("Ok")) {
							msg.what = 100;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 110;
				}
				homeHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 首页最新,最热 文章列表 factory Return:Object(ArticlesModel)
	 * 
	 * @param index
	 */
	public void getArticleData(final String factory, final int index) {
		new Thread() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				try {
					JSONObject json = new JSONObject();
					List<JSONObject> jsonList = new ArrayList<JSONObject>();
					// Both factories send PageSize 20 and the one-based PageIndex; "100" also adds
					// an Order of "Views Desc". Any other factory value leaves the request object
					// empty.
					if (factory.equals("99")) {
						JSONObject pageSize = new JSONObject();
						pageSize.put("Key", "PageSize");
						pageSize.put("Value", "20");
						jsonList.add(pageSize);
						JSONObject pageIndex = new JSONObject();
						pageIndex.put("Key", "PageIndex");
						pageIndex.put("Value", index + "");
						jsonList.add(pageIndex);
						json.put("ActionCode", "Read");//读取
						json.put("ActionParms", jsonList);
						json.put("Content", "-94");
					} else if (factory.equals("100")) {
						JSONObject pageSize = new JSONObject();
						pageSize.put("Key", "PageSize");
						pageSize.put("Value", "20");
						jsonList.add(pageSize);
						JSONObject pageIndex = new JSONObject();
						pageIndex.put("Key", "PageIndex");
						pageIndex.put("Value", index + "");
						jsonList.add(pageIndex);
						JSONObject order = new JSONObject();
						order.put("Key", "Order");
						order.put("Value", "Views Desc");
						jsonList.add(order);
						json.put("ActionCode", "Read");//读取
						json.put("ActionParms", jsonList);
						json.put("Content", "-94");
					}
					// The parameter list appears in the JSON text as a quoted string with escaped
					// quotes. Removing every backslash and the quotes around the brackets turns it
					// into a plain array: "ActionParms":"[{\"Key\":...}]" becomes
					// "ActionParms":[{"Key":...}]. This also removes backslashes from every other
					// value.
					String jsonString = json.toString().replace("\\", "");
					jsonString = jsonString.replace("\"[", "[");
					jsonString = jsonString.replace("]\"", "]");
					String response = HttpUtil.postPrivate(
							"http://www.portal.example/Service/SyncArticle.ashx",
							jsonString, true);
					// Cleared before parsing, so a failed request leaves no earlier page behind in
					// articleAll.
					articleAll = null;
					articleAll = JsonUtil.JsonToBean(
							ArticlesModel.class, response);
					if (articleAll != null && articleAll.getStatusCode().equals("Ok")) {
						msg.what = 102;//文章列表获取成功
					} else {
						msg.what = 110;//获取失败
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 110;//获取失败
				}
				homeHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Performs the initial load: it resets paging and retry state, then requests the carousel and
	 * page 1 of the current ordering. The buttons stay null until initViews has run, hence the
	 * null checks.
	 */
	public void start() {
		ishome=true;
		isPullLoadMore = false;
		indexpage = 1;
		retryCount =0;
		ClickUtil.getClick(context, homeHandler, "11",
				"http://www.portal.example", "Channel");
		getRecAreaData();
		if (isHot) {
			if(newButton!=null)
			{
				newButton.setVisibility(View.GONE);
			}
			if(hotButton!=null)
			{
				hotButton.setVisibility(View.VISIBLE);
			}
			getArticleData("100", indexpage);
		} else {
			if(newButton!=null)
			{
				newButton.setVisibility(View.VISIBLE);
			}
			if(hotButton!=null)
			{
				hotButton.setVisibility(View.GONE);
			}
			getArticleData("99", indexpage);
		}
	}


	/**
	 * Clearing ishome and interrupting the thread stops the carousel. startViewPager sets ishome
	 * again when the carousel is rebuilt.
	 */
	@Override
	public void onStop() {

        Log.i(TAG, "onStop");
		ishome=false;
		if(startViewThread!=null)
		{
			startViewThread.interrupt();
		}
		super.onStop();
	}



	@Override
	public void onDestroy() {

        Log.i(TAG, "onDestroy");
		ishome=false;
		if(startViewThread!=null)
		{
			startViewThread.interrupt();
		}
		super.onDestroy();
	}


	/**
	 * Carousel image URLs built in case 100. Its size bounds homepageIndex and sets the number of
	 * dots.
	 */
	private List<String> top_img_paths; // 图片地址
	/**
	 * Field initialisers run at construction, so this is set before onCreateView divides by it.
	 */
	private int column_count = 2; // 设置的瀑布流列数
}
