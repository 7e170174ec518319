/*
 * Shows a pull-to-refresh list whose header holds a rotating image pager and a three-column grid,
 * both filled from posts to one remote service. getTopLogoData and getListLogoData run on worker
 * threads and pass results to one Handler by message code. Code 100 starts one image fetch per top
 * article, and the fetch that brings the shared counter to the article count sends 99; that
 * message orders the collected URLs and leads through 101 and 1010 to building the pager. Code 102
 * copies cover URLs and 103 builds the grid. The flag islogo and the counter logoRun are shared
 * with the rotation thread from startViewPager, and onStop, onRefresh and onDestroy clear the
 * flag.
 */
package com.torbelor.logo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.torbelor.home.ListViewAdapter;
import com.torbelor.home.R;
import com.torbelor.model.ArticleModel;
import com.torbelor.model.ArticlesModel3;
import com.torbelor.model.FileModel;
import com.torbelor.model.FileStatusModel;
import com.torbelor.touchview.SlideImageAdapter;
import com.torbelor.touchview.SlideImageLayout;
import com.torbelor.util.ClickUtil;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.JsonUtil;
import com.torbelor.util.SharedPreferenceUtil;
import com.torbelor.view.MyGridView;
import com.torbelor.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * LOGO榜   推荐列表
 *
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class FragmentLogo extends Fragment implements XListView.IXListViewListener{
	
	private static final String TAG = "FragmentLogo";
	
	private View view;
	private Context context;
	private LayoutInflater inflater;
	//顶部滚动区域
	private ViewPager viewPagerlogo = null;
	// Also marks that the pager has been built at least once: onStart restarts rotation only when
	// this is non-null.
	private ArrayList<View> imagePageViews = null;
	// Page the rotation thread shows next; both that thread and onPageSelected write it, so a
	// manual swipe changes where rotation continues.
	private int logopageIndex = 0;
	private ViewGroup imageCircleView = null;
	private ImageView[] imageCircleViews = null;
	private SlideImageLayout slideLayout = null;
	private boolean islogo = false;//表示默认不循环
	// Raised by each startViewPager call; a rotation thread keeps looping only while its own copy
	// still equals this value.
	private volatile int logoRun = 0;//最新的轮播线程
	// GridView中使用的适配器
	private GridViewAdapter gridAdapter;
	//推荐品牌集合
	private List<String> list_img_paths;
	//推荐品牌图片网址
	private List<String> top_img_paths;
	private MyGridView tuijianGridView;// GridView，推荐品牌列表
	private ArticlesModel3 topArticlesModel,listArticlesModel;
	// Keyed by the 1-based position of each top article, so sorting the keys restores article
	// order however the fetches finish; it also serves as the lock for size.
	private Map<Integer, String> imageMap = Collections.synchronizedMap(new HashMap<Integer, String>());
	// Holds cover URL strings copied from list_img_paths, and the grid adapter is built over it.
	private List<String> list_bitmaps;
	// Number of image fetches finished in the current round; it only changes inside the imageMap
	// lock.
	private int size=0;
	private Handler handler;
	//上拉下拉刷新
	private XListView listView;
	//listView头部headView
	private View headView;
	
	@Override
	public View onCreateView(LayoutInflater inflate, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflate.inflate(R.layout.page_content_logo, container, false);
		context = getActivity();
		inflater = inflate;
		listView = (XListView) view.findViewById(R.id.logo_listview);
		//上拉加载下拉刷新设置
		listView.setXListViewListener(this);
		// 关闭上拉加载
		listView.setPullLoadEnable(false);
		// Shows the time stored by the previous load, read from the FS preferences.
		listView.setRefreshTime(getDate());
		headView=inflater.inflate(R.layout.logo_head, null);
		viewPagerlogo = (ViewPager) headView
				.findViewById(R.id.logo_image_slide_page);
		//添加头部headlayout
		listView.addHeaderView(headView);
		// The list gets an adapter so its header is shown; the list body holds only one
		// placeholder ImageView.
		List<ImageView> objs=new ArrayList<ImageView>();
		objs.add(new ImageView(context));
		ListViewAdapter adapter=new ListViewAdapter(context, objs);
		listView.setAdapter(adapter);
		// The handler must exist before start(), because its worker threads post to it.
		newHandler();
		start();
		return view;
	}
	
	public void start(){
		islogo = true;
		getTopLogoData();
		getListLogoData();
	}
	
	/**
	 * 初始化推荐品牌Adapter
	 */
	public void initGridView() {
		// Rebuilt on every 103 message, so each refresh swaps in a new adapter instead of updating
		// the old one.
		gridAdapter = new GridViewAdapter(inflater, list_bitmaps);
		tuijianGridView = (MyGridView) headView.findViewById(R.id.logo_gridview_1);
		// 事件
		tuijianGridView.setOnItemClickListener(new GridListener());
		tuijianGridView.setNumColumns(3);
		tuijianGridView.setAdapter(gridAdapter);
	}

	/**
	 * GridView 点击事件
	 */
	private class GridListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				Intent intent = new Intent();
				intent.setClass(context, LogoInfoActivity.class);
				Bundle bundle = new Bundle();
				// Grid positions map to listArticlesModel entries because list_bitmaps is copied from
				// its cover URLs in the same order. Any failure is only logged, and the tap does
				// nothing.
				bundle.putSerializable("ArticleModel", listArticlesModel
						.getContent().get(position));
				bundle.putInt("flag", 0);
				intent.putExtras(bundle);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void newHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 99:
					// Sorting the Integer keys puts the slides in article order; e.g. fetches for
					// articles 3, 1, 2 that finish in that order still give the paths of 1, 2, 3.
					Object[] objs = imageMap.keySet().toArray();
					Arrays.sort(objs);
					for (Object object : objs) {
						top_img_paths.add(imageMap.get(object));
						System.out.println("-----"+imageMap.get(object));
					}
					initBitmap();
					break;
				case 100:
					try {
						if (top_img_paths == null)
							top_img_paths = new ArrayList<String>();
						// Reset the counter, the path list and the map before launching the fetches,
						// since getPagerImage compares size against this round's article count and
						// case 99 adds every entry of the map.
						size=0;
						top_img_paths.clear();
						imageMap.clear();
						if (topArticlesModel != null) {
							int i=1;
							for (ArticleModel a : topArticlesModel.getContent()) {
								getPagerImage(a.getID(),i);
								i++;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 101:
					// A background thread waits until the pager has a nonzero width and height,
					// then posts 1010 so the slides are built only after layout.
					new Thread() {
						public void run() {
							// 判断控件的高宽
							while (true) {
								if (viewPagerlogo.getWidth() > 0
										&& viewPagerlogo.getHeight() > 0) {
									break;
								}
							}
							handler.sendEmptyMessage(1010);
						}
					}.start();
					break;
				case 102:
					try {
						if (list_img_paths == null)
							list_img_paths = new ArrayList<String>();
						list_img_paths.clear();
						if (listArticlesModel != null) {
							for (ArticleModel a : listArticlesModel.getContent()) {
								list_img_paths.add(a.getCoverUrl());
							}
							initListBitmap();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 103:
					initGridView();
					onLoad();
					break;
				case 1010:
					//定义首页小图标
					initViews();
					// handler定时器，广告滚动；其间离开了本页则由onStart再开始
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (isResumed())
								startViewPager();
						}
					}, 4000);
					// Ends the pull-to-refresh animation and stores the new time; 103 does the
					// same for the grid path, so whichever path finishes first stops the spinner.
					onLoad();
					break;
				case 1001:
					// No code in this class sends 1001, but the handler is also handed to
					// ClickUtil.getClick.
					SharedPreferenceUtil.saveDate(context, "0", "ISFIRST");
					break;
				default:
					// Any other code is taken as a page index sent by the rotation thread; e.g.
					// what 2 shows the third slide.
					viewPagerlogo.setCurrentItem(msg.what);
					break;
				}
			}
		};
	}
	
	public void initBitmap() {
		new Thread() {
			public void run() {
				try {
					Message message = Message.obtain();
					message.what = 101;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	public void initListBitmap() {
		new Thread() {
			public void run() {
				try {
					// Runs on a worker thread and only copies strings, then posts 103 so the grid
					// is built on the main thread.
					list_bitmaps = new ArrayList<String>();
					list_bitmaps.clear();
						for (String a : list_img_paths) {
							list_bitmaps.add(a);
						}
					Message message = Message.obtain();
					message.what = 103;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	/**
	 * 初始化滚动
	 */
	private void initViews() {
		try {
			if (imagePageViews == null) {
				imagePageViews = new ArrayList<View>();
			}
			imagePageViews.clear();
			viewPagerlogo.setOffscreenPageLimit(3);// 预加载左右各3页
			// Drops pages left from an earlier round before the new adapter is set.
			viewPagerlogo.removeAllViews();
			slideLayout = new SlideImageLayout(context, viewPagerlogo,
						topArticlesModel);
			// One dot per collected path, which can be fewer than the number of top articles.
			slideLayout.setCircleImageLayout(top_img_paths.size());
			imageCircleViews = new ImageView[top_img_paths.size()];
			imageCircleView = (ViewGroup) headView.findViewById(R.id.logo_layout_circle_images);
			imageCircleView.removeAllViews();
			for (int i = 0; i < top_img_paths.size(); i++) {
				System.out.println("---加载滚动图片---"+top_img_paths.get(i));
				imagePageViews.add(slideLayout.getSlideImageLayout(top_img_paths
							.get(i)));
				imageCircleViews[i] = slideLayout.getCircleImageLayout(i);
				imageCircleView.addView(slideLayout.getLinearLayout(
						imageCircleViews[i], 10, 10));
			}
			SlideImageAdapter slideImageAdapter = new SlideImageAdapter(
					imagePageViews);
			viewPagerlogo.setAdapter(slideImageAdapter);
			viewPagerlogo.setOnPageChangeListener(new ImagePageChangeListener());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 滚动
	 */
	public void startViewPager() {
		// Setting the flag here restarts rotation after onStop or onRefresh cleared it; each call
		// starts a new thread, and an older one ends after its current sleep.
		islogo = true;
		// e.g. if onStart calls this while an older thread sleeps, logoRun goes from 1 to 2, so
		// the older thread fails run == logoRun at its next check and ends.
		final int run = ++logoRun;
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (islogo && run == logoRun) {
					try {
						Message ms = Message.obtain();
						// The current index goes out before the sleep, so the first move happens
						// at once and each later one 4000 ms after the previous.
						ms.what = logopageIndex;
						handler.sendMessage(ms);
						Thread.sleep(4000);
						logopageIndex++;
						// e.g. with 3 paths the pages shown run 0, 1, 2, 0, 1 and so on.
						if (logopageIndex >= top_img_paths.size()) {// 循环轮播图
							logopageIndex = 0;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	//滚动事件监听
	private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Set when the pager enters settling and cleared at each new drag, so at idle it is false
		 * only when the last drag ended without a settle phase.
		 */
		boolean isScrolled = false;
		// 监听状态
		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			case ViewPager.SCROLL_STATE_IDLE:
				// At idle after an unsettled drag, the last page jumps to the first and the first
				// to the last, so dragging past either end keeps the loop going.
				if (viewPagerlogo.getCurrentItem() == viewPagerlogo.getAdapter().getCount()-1 && !isScrolled) {
					viewPagerlogo.setCurrentItem(0);
				}else if(viewPagerlogo.getCurrentItem() == 0 && !isScrolled){
					viewPagerlogo.setCurrentItem(viewPagerlogo.getAdapter().getCount()-1);
				}
				break;
			case ViewPager.SCROLL_STATE_DRAGGING:
				isScrolled = false;
				break;
			case ViewPager.SCROLL_STATE_SETTLING:
				isScrolled = true;
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}

		/**
		 * Records the index so rotation resumes from the page the user picked, and marks its dot
		 * selected while resetting every other dot.
		 */
		@Override
		public void onPageSelected(int index) {
			logopageIndex = index;
			slideLayout.setPageIndex(index);
			for (int i = 0; i < imageCircleViews.length; i++) {
				imageCircleViews[index]
						.setBackgroundResource(R.drawable.dot_selected);
				if (index != i) {
					imageCircleViews[i]
							.setBackgroundResource(R.drawable.dot_none);
				}
			}
		}

	}
	
	/**
	 * 获取滚动图片
	 */
	public void getTopLogoData() {
		new Thread() {
			public void run() {
				try {
					String url="http://www.style-portal.example/Service/SyncRecArea.ashx";
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("ActionCode", "Read");
					// JSONObject.put with a null value removes the key, so the request carries no
					// ActionParms field.
					jsonObject.put("ActionParms", null);
					jsonObject.put("Content", "101");
					
					// Any network or parsing failure ends in the catch and is only logged, so the
					// pager keeps its previous slides.
					String result = HttpUtil.post(url, jsonObject.toString(), jsonObject,true);
					System.out.println("-------------滚动图片数据------------");
					System.out.println(result);
					topArticlesModel = JsonUtil.JsonToBean(
							ArticlesModel3.class, result);
					if (topArticlesModel != null) {
						// Only a status of "Ok" moves on to message 100.
						if (topArticlesModel.getStatusCode().equals("Ok")) {
							Message msMessage = new Message();
							msMessage.what = 100;
							handler.sendMessage(msMessage);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	// id is the 1-based position of the article in topArticlesModel and becomes its key in
	// imageMap.
	public void getPagerImage(final String logoID,final int id) {
		new Thread() {
			public void run() {
				try {
					String url="http://www.style-portal.example/Service/SyncAttach.ashx";
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("ActionCode", "Read");
					jsonObject.put("ActionParms", null);
					jsonObject.put("Content", "BrandLarge_"+logoID);
					
					String result = HttpUtil.post(url, jsonObject.toString(), jsonObject,true);
					System.out.println("=================推荐品牌图片信息==================");
					System.out.println(result);
					FileStatusModel fileStatusModel = JsonUtil.JsonToBean(
							FileStatusModel.class, result);
					// Each article writes at most one entry. With several files the last one wins,
					// and an article with no files, or whose fetch fails, adds nothing, so
					// top_img_paths can end up shorter than the article list.
					for (FileModel a : fileStatusModel.getContent()) {
						imageMap.put(id,
								("http://www.style-portal.example" + a
										.getFilePath()));
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Each fetch thread, failed or not, bumps this shared counter one at a time,
					// and message 99 goes out once it reaches the article count.
					synchronized (imageMap) {
						size++;
						// e.g. with 4 top articles, the fourth fetch to finish, in any order,
						// sends 99.
						if(size>=topArticlesModel.getContent().size()){
							handler.sendEmptyMessage(99);
						}
					}
				}
			}
		}.start();
	}
	public void getListLogoData() {
		new Thread() {
			public void run() {
				try {
					String url="http://www.style-portal.example/Service/SyncRecArea.ashx";
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("ActionCode", "Read");
					jsonObject.put("ActionParms", null);
					jsonObject.put("Content", "102");
					
					String result = HttpUtil.post(url, jsonObject.toString(), jsonObject,true);
					listArticlesModel = JsonUtil.JsonToBean(
							ArticlesModel3.class, result);
					if (listArticlesModel != null) {
						// Only a status of "Ok" moves on to message 102.
						if (listArticlesModel.getStatusCode().equals("Ok")) {
							Message msMessage = new Message();
							msMessage.what = 102;
							handler.sendMessage(msMessage);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The fragment can be told it is visible before onCreateView sets context; the super call
		// is then skipped as well.
		if(context != null){
		if (isVisibleToUser) {
			// Reports a view of this channel through ClickUtil each time the page becomes visible;
			// onRefresh reports again.
			ClickUtil.getClick(context, handler, "12",
					"http://www.style-portal.example/Channel/sspp.shtml",
					"Channel");
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	}
	@Override
	public void onStart() {
		super.onStart();
		// Slides already built turn again on return; onStop stopped them.
		if (imagePageViews != null)
			startViewPager();
	}
	@Override
	public void onStop() {
		islogo = false;
		super.onStop();
	}
	@Override
	public void onDestroy() {
		islogo=false;
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		// Stops rotation while new data loads; the 1010 path starts it again through
		// startViewPager.
		islogo = false;
		ClickUtil.getClick(context, handler, "12",
				"http://www.style-portal.example/Channel/sspp.shtml",
				"Channel");
		getTopLogoData();
		getListLogoData();
	}

	@Override
	public void onLoadMore() {
	}
	private void onLoad() {
		saveDate();
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(getDate());
	}
	// Reads the stored time; if none is stored yet, it saves the current time but still returns
	// the empty string it just read.
	public String getDate() {
		SharedPreferences preferences = context.getSharedPreferences(
				"FS", Context.MODE_PRIVATE);

		String updateDate = preferences.getString(TAG+"_updatetime", "");
		if (updateDate == null || updateDate.equals("")) {
			saveDate();
		}
		return updateDate;
	}

	public void saveDate() {
		SharedPreferences preferences = context.getSharedPreferences(
				"FS", Context.MODE_PRIVATE);
		// commit writes on the calling thread, which is the main thread when reached from onLoad.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		String updateDate = sDateFormat.format(new Date());
		preferences.edit().putString(TAG+"_updatetime", updateDate).commit();
	}
}
