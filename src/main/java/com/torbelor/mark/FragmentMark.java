/*
 * Shows a paged article list for a fixed set of categories, one tab per category the user
 * subscribes to, with each category's flag kept in shared preferences under its title.
 * initOrUpdate builds the tabs and showIndexs. Tab taps, swipes on the list, grid choices,
 * pull-to-refresh and load-more all end in getArticleData. That method posts a JSON request on a
 * new thread and sends a Message to the Handler from newHandler, which binds or appends the page
 * and turns load-more on or off. Fresh loads need pullIndex reset to 1 and isPullLoadMore to false
 * first.
 */
package com.torbelor.mark;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbelor.home.R;
import com.torbelor.lib.IXListViewLoadMore;
import com.torbelor.lib.IXListViewRefreshListener;
import com.torbelor.lib.New_S2ListViewAdapter;
import com.torbelor.lib.New_SListViewAdapter;
import com.torbelor.lib.XMultiColumnListView;
import com.torbelor.model.Mark2ArticleStatusModel;
import com.torbelor.model.Mark3ArticleStatusModel;
import com.torbelor.model.MarkArticleStatusModel;
import com.torbelor.model.StatusModel;
import com.torbelor.util.ClickUtil;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.JsonUtil;
import com.torbelor.util.SharedPreferenceUtil;
import com.torbelor.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint({ "ResourceAsColor", "HandlerLeak", "SimpleDateFormat" })
public class FragmentMark extends Fragment implements View.OnClickListener{
	private Context context;
	private View layoutView;
	private GridView gridView,gridView2;
	private XMultiColumnListView listView;
	private New_SListViewAdapter adapter;
	private New_S2ListViewAdapter adapter2;
	private GridItemAdapter gridItemAdapter,gridItemAdapter2;
	private ImageView moreImageView,lessImageView;
	// The three arrays are parallel: position i gives a category's title, its request key and its
	// first-run subscription flag, so they must keep the same length and order.
	private String [] markNames={"最新","海派时尚","流行趋势","时尚活动","服装配饰","美容化妆","生活方式","时尚潮人","上海印象","时尚地标","品牌动态","新品速递","设计前沿","风尚视频"};
	// Key "0" and key "765" each select their own endpoint, result model and handler code in
	// getArticleData; every other key uses the article service. click parses these keys as
	// integers.
	private String [] keys={"0","656","657","658","659","660","661","662","663","664","666","765","-78","-86"};
	// Written to preferences only on first use: "1" starts a category as a tab and "0" leaves it
	// in the unsubscribed grid, so the first seven categories begin subscribed.
	private String [] sharekeys={"1","1","1","1","1","1","1","0","0","0","0","0","0","0"};
	private Map<String,String> keyToName=new HashMap<String, String>();//键值对，key对应现实的标题
	private Map<String,String> nameToKey=new HashMap<String, String>();//键值对，标题对应的key
	// Maps tab position to a markNames position; for example, with only categories 0 and 3
	// subscribed it holds [0, 3], so tab 1 loads key "658".
	private ArrayList<Integer> showIndexs=new ArrayList<Integer>();
	private LinearLayout h_scroll;
	private HorizontalScrollView horizontalScrollView;
	private Handler handler;
	private MarkArticleStatusModel articleAll;
	private Mark2ArticleStatusModel articleAll2;
	private Mark3ArticleStatusModel articleAll3;
	// Back the two grids; updateMarkTitle fills them, and grid taps move titles from one list to
	// the other.
	final List<String> subscribedNames=new ArrayList<String>();
	final List<String> unsubscribedNames=new ArrayList<String>();
	// X where the current drag began; it is taken from the first move event after a finger lift.
	private int positionX=0;
	private boolean isFirstDown=true;//是否是第一次按下
	// Cleared after one tab step so that a single drag moves at most one tab; reset on finger
	// lift.
	private boolean isChange=true;
	// Set on the worker thread when a request starts and cleared by the handler; while true,
	// swipes on the list are ignored.
	private boolean isUpdate=false;
	// index is the tab currently selected. loadedIndex is the tab whose data last loaded with an "Ok"
	// status; it is set on the worker thread.
	private int index=0,loadedIndex=0;
	private int pullIndex=1;//list滚动ID，默认为第一页数据，随着继续加载依次加1
	// When true, the next successful page is appended to the adapter instead of replacing it, and
	// onLoadMore is allowed to fetch.
	private boolean isPullLoadMore=false;
	private String clickName="";//点击的标题
	// Tab last scrolled to, so fling can scroll by the distance from it.
	private int oldPosition=0;
	private static final String TAG = "FragmentMark";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		layoutView=inflater.inflate(R.layout.page_content_mark, container, false);
		context=getActivity();
		// The maps must be filled before initOrUpdate, which looks keys up by title.
		for(int i=0;i<keys.length;i++){
			keyToName.put(keys[i], markNames[i]);
			nameToKey.put(markNames[i], keys[i]);
		}
		listView=(XMultiColumnListView)layoutView.findViewById(R.id.mark_listview);
		// getDate reads preferences through context, so context must be set first.
		listView.setRefreshTime(getDate());
		listView.setOnTouchListener(new MarkOnTouchListener());
		listView.setPullRefreshEnable(new MyIXListViewRefreshListener());
		listView.setPullLoadEnable(new MyIXListViewLoadMore());
		// The handler has to exist before initOrUpdate starts the first request, because that
		// request's thread sends its result to it.
		newHandler();
		pullIndex=1;
		isPullLoadMore=false;
		initOrUpdate();
		// Runs after initOrUpdate, which seeds the preference flags on first use; updateMarkTitle
		// calls equals on those values.
		initView();
		return layoutView;
	}
	/**
	 * 加载更多的操作
	 */
	public void loadMoreUpdate(){
		// The page number is raised before the request; on failure the handler lowers it again.
		pullIndex++;
		getArticleData(nameToKey.get(markNames[showIndexs.get(index)]), pullIndex);
	}
	/**
	 * 初始化Handler
	 */
	public void newHandler(){
		// Message codes: 110 network, parse or status failure. 200/201/202 are a loaded page for article,
		// key "0" and key "765" results. 11/12/13 are collect, like and comment successes with the
		// count TextView in obj. 111/121/131 are their failures, with a StatusModel or null.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 110:
					isUpdate=false;
					// A failure also stops the refresh header and records the current time as the
					// update time.
					layoutView.findViewById(R.id.mark_progressbar).setVisibility(View.GONE);
					saveDate();
					listView.stopRefresh(getDate());
					// A failed load-more gives its page back, so the next try asks for it again.
					if(isPullLoadMore){
						pullIndex--;
						listView.stopLoadMore();
					}
					ToastUtil.showShortToast(getActivity(), "网络似乎不给力哦！");
					break;
				case 200:
					try {
						isUpdate=false;
						layoutView.findViewById(R.id.mark_progressbar).setVisibility(View.GONE);
						// A load-more result is appended to the current adapter; any other result
						// builds a new adapter, which replaces what the list shows.
						if(isPullLoadMore){
								if(adapter != null){
									adapter.add(articleAll);
									listView.stopLoadMore();
									
									// 20 matches the PageSize in the request: a full page means
									// more may follow, e.g. 20 items keep load-more on, while 13
									// items mark the last page and switch it off.
									if(articleAll.getContent().getItems().size()>=20){
										isPullLoadMore=true;
										listView.setPullLoadEnable(new MyIXListViewLoadMore());
									}else{
										isPullLoadMore=false;
										listView.disablePullLoad();
									}
								}
						}else{
							saveDate();
							listView.stopRefresh(getDate());
							adapter=new New_SListViewAdapter(articleAll, context,handler);
							listView.setAdapter(adapter);
							
							if(articleAll.getContent().getItems().size()>=20){
								isPullLoadMore=true;
								listView.setPullLoadEnable(new MyIXListViewLoadMore());
							}else{
								isPullLoadMore=false;
								listView.disablePullLoad();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
					
					// Result for key "0"; its items sit one level deeper, under the article
					// content, but it shares the adapter field used by case 200.
					case 201:
						try {
							isUpdate=false;
							layoutView.findViewById(R.id.mark_progressbar).setVisibility(View.GONE);
							if(isPullLoadMore){
								if(adapter != null){
									adapter.add(articleAll2);
									listView.stopLoadMore();
									
									if(articleAll2.getContent().getArticle().getItems().size()>=20){
										isPullLoadMore=true;
										listView.setPullLoadEnable(new MyIXListViewLoadMore());
									}else{
										isPullLoadMore=false;
										listView.disablePullLoad();
									}
								}
						}else{
							saveDate();
							listView.stopRefresh(getDate());
							adapter=new New_SListViewAdapter(articleAll2, context,handler);
							listView.setAdapter(adapter);
							
							if(articleAll2.getContent().getArticle().getItems().size()>=20){
								isPullLoadMore=true;
								listView.setPullLoadEnable(new MyIXListViewLoadMore());
							}else{
								isPullLoadMore=false;
								listView.disablePullLoad();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
						// Result for key "765", which uses its own adapter class in adapter2, so
						// its appended pages go only to adapter2.
						case 202:
							try {
								isUpdate=false;
								layoutView.findViewById(R.id.mark_progressbar).setVisibility(View.GONE);
								if(isPullLoadMore){
									if(adapter2 != null){
										adapter2.add(articleAll3);
										listView.stopLoadMore();
										
										if(articleAll3.getContent().getItems().size()>=20){
											isPullLoadMore=true;
											listView.setPullLoadEnable(new MyIXListViewLoadMore());
										}else{
											isPullLoadMore=false;
											listView.disablePullLoad();
										}
									}
								}else{
									saveDate();
									listView.stopRefresh(getDate());
									adapter2=new New_S2ListViewAdapter(articleAll3, context,handler);
									
									listView.setAdapter(adapter2);
									
									if(articleAll3.getContent().getItems().size()>=20){
										isPullLoadMore=true;
										listView.setPullLoadEnable(new MyIXListViewLoadMore());
									}else{
										isPullLoadMore=false;
										listView.disablePullLoad();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						break;
					case 11:
						
						if(msg.obj != null){
							ToastUtil.showShortToast(getActivity(), "收藏成功");
							TextView textView=(TextView)msg.obj;
							// The count text must be a plain integer; it is raised by one in
							// place, e.g. "7" becomes "8".
							textView.setText(Integer.parseInt(textView.getText().toString())+1+"");
						
						}
						break;
					case 111:
						// A server status message is shown when a StatusModel came with the
						// failure; otherwise a fixed text is shown.
						if(msg.obj != null){
							ToastUtil.showShortToast(getActivity(), ((StatusModel) msg.obj).getStatusMessage());
						}else{
							ToastUtil.showShortToast(getActivity(), "收藏失败");
						}
						break;
					case 12:
						
						if(msg.obj != null){
							ToastUtil.showShortToast(getActivity(), "已顶");
							TextView textView=(TextView)msg.obj;
							textView.setText(Integer.parseInt(textView.getText().toString())+1+"");
							
						}
						break;
					case 121:
						if(msg.obj != null){
							ToastUtil.showShortToast(getActivity(), ((StatusModel) msg.obj).getStatusMessage());
						}else{
							ToastUtil.showShortToast(getActivity(), "点赞失败");
						}
						break;
					case 13:
						if(msg.obj != null){
							ToastUtil.showShortToast(getActivity(), "评论成功");
							TextView textView=(TextView)msg.obj;
							textView.setText(Integer.parseInt(textView.getText().toString())+1+"");
							
						}
						break;
					case 131:
						if(msg.obj != null){
							ToastUtil.showShortToast(getActivity(), ((StatusModel) msg.obj).getStatusMessage());
						}else{
							ToastUtil.showShortToast(getActivity(), "评论失败");
						}
						break;
						
				}
			}
		};
	}
	/**
	 * 初始化用户数据或者重置数据
	 */
	public void initOrUpdate(){
		//判断是不是首次使用，如果是首次使用应该给用户初始值
		if(SharedPreferenceUtil.getDate(context, "MAEK_DINGYUE")==null || SharedPreferenceUtil.getDate(context, "MAEK_DINGYUE").equals("")){
			//首次使用记录下
			SharedPreferenceUtil.saveDate(context, "OK", "MAEK_DINGYUE");
			//根据默认的键值对关系进行初始化,1代表已经订阅，0代表可以订阅
			for(int k=0;k<keys.length;k++){
				// saveDate takes the value before the key, so each category title is stored with
				// its default flag.
				SharedPreferenceUtil.saveDate(context, sharekeys[k], markNames[k]);
			}
		}
		
		h_scroll=(LinearLayout)layoutView.findViewById(R.id.h_scrollview);
		horizontalScrollView=(HorizontalScrollView)layoutView.findViewById(R.id.h_horizontalscrollview);
		TextView tab;
		// Old tabs are removed so that a rebuild after a subscription change does not stack new
		// tabs behind them.
		h_scroll.removeAllViewsInLayout();
		// Counts the tabs made so far; it becomes the tab position given to each click listener.
		int a=0;
		boolean isNone=true;
		//根据用户订阅的情况显示出用户关注的列表,显示下标放到集合中
		showIndexs.clear();
		// A rebuild always selects the first tab, which is highlighted below and loaded at the
		// end.
		index=0;//重置
		for(int i=0;i<keys.length;i++){
			// Any stored value other than "0" makes a tab here, while updateMarkTitle counts only
			// "1" as subscribed.
			if(!SharedPreferenceUtil.getDate(context, markNames[i]).equals("0")){
				tab=new TextView(context);
				tab.setOnClickListener(new TabOnClickListener(a));
				if(a==0){
					tab.setBackgroundColor(getResources().getColor(R.color.textclick));
				}
				a++;
				tab.setPadding(5, 12, 5, 12);
				tab.setTextColor(Color.WHITE);
				tab.setText(keyToName.get(keys[i]));
				h_scroll.addView(tab);
				showIndexs.add(i);
				isNone=false;
			}
		}
		//那么显示出数据到listview中
		if(isNone){
			// With no subscribed category an empty notice shows and no request is sent.
			layoutView.findViewById(R.id.mark_no).setVisibility(View.VISIBLE);
			layoutView.findViewById(R.id.mark_progressbar).setVisibility(View.GONE);
		}else{
			layoutView.findViewById(R.id.mark_no).setVisibility(View.GONE);
			// Uses the current pullIndex, so callers set it to 1 before calling.
			getArticleData(nameToKey.get(markNames[showIndexs.get(0)]), pullIndex);
		}
	}
	/**
	 * 初始化页面组件
	 */

	public void initView(){
		moreImageView=(ImageView)layoutView.findViewById(R.id.mark_more);
		lessImageView=(ImageView)layoutView.findViewById(R.id.mark_littil);
		moreImageView.setOnClickListener(this);
		lessImageView.setOnClickListener(this);
		// Fills the two lists before the grid adapters are built on them.
		updateMarkTitle();
		gridItemAdapter=new GridItemAdapter(context, subscribedNames);
		gridView=(GridView)layoutView.findViewById(R.id.mark_gridview);
		gridView.setAdapter(gridItemAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Tapping a subscribed title loads it at once; changeColor(String) also sets index
				// to that tab, so later refreshes and swipes follow it.
				clickName=subscribedNames.get(position);
				layoutView.findViewById(R.id.mark_progressbar).setVisibility(View.VISIBLE);
				pullIndex=1;
				isPullLoadMore=false;
				//改变颜色
				changeColor(clickName);
				getArticleData(nameToKey.get(clickName), pullIndex);
				layoutView.findViewById(R.id.mark_morelayout).setVisibility(View.GONE);
				layoutView.findViewById(R.id.mark_topbar).setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
			}
		});

		gridItemAdapter2=new GridItemAdapter(context, unsubscribedNames);
		gridView2=(GridView)layoutView.findViewById(R.id.mark_gridview2);
		gridView2.setAdapter(gridItemAdapter2);
		gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				//更新数据
				SharedPreferenceUtil.saveDate(context, "1", unsubscribedNames.get(position));
				subscribedNames.add(unsubscribedNames.get(position));
				unsubscribedNames.remove(position);
				//更新界面
				initOrUpdate();
				gridItemAdapter.notifyDataSetChanged();
				gridItemAdapter2.notifyDataSetChanged();
			}
		});
		
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				//更新数据
				SharedPreferenceUtil.saveDate(context, "0", subscribedNames.get(position));
				unsubscribedNames.add(subscribedNames.get(position));
				subscribedNames.remove(position);
				//更新界面
				initOrUpdate();
				gridItemAdapter.notifyDataSetChanged();
				gridItemAdapter2.notifyDataSetChanged();
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
	}
	// Rebuilds both grid lists in markNames order; a title whose flag is neither "1" nor "0" lands
	// in neither list.
	public  void updateMarkTitle(){
		subscribedNames.clear();
		unsubscribedNames.clear();
		String shareKey;
		for(int a=0;a<markNames.length;a++){
			shareKey=SharedPreferenceUtil.getDate(context, markNames[a]);
			if(shareKey.equals("1")){
				subscribedNames.add(markNames[a]);
			}else if(shareKey.equals("0")){
				unsubscribedNames.add(markNames[a]);
			}
		}
	}
	/**
	 * 改变某项的颜色为点击效果
	 * @param position 改变的View的位置
	 */
	public void changeColor(int position){
		try {
			int j=0;
			// The count j rises only for categories that have a tab, so it walks the tab views 0
			// to count-1 to clear every highlight.
			for(int a=0;a<markNames.length;a++){
				if(!SharedPreferenceUtil.getDate(context, markNames[a]).equals("0")){
					h_scroll.getChildAt(j).setBackgroundColor(Color.TRANSPARENT);
					j++;
				}
			}
			//然后滑动到该位置
			fling(position);
			// An out-of-range position throws here and is caught below, leaving no tab
			// highlighted.
			h_scroll.getChildAt(position).setBackgroundColor(getResources().getColor(R.color.th_bg1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 改变某项的颜色为点击效果
	 * @param name 改变的View的标题
	 */
	public void changeColor(String name){
		try {
			int j=0;
			for(int a=0;a<markNames.length;a++){
				if(!SharedPreferenceUtil.getDate(context, markNames[a]).equals("0")){
					h_scroll.getChildAt(j).setBackgroundColor(Color.TRANSPARENT);
					j++;
				}
			}
			// Matches by tab text; the match also becomes index, the tab that refresh and
			// load-more read.
			for(int i=0;i<h_scroll.getChildCount();i++){
				if(((TextView)h_scroll.getChildAt(i)).getText().toString().equals(name)){
					index=i;
					fling(i);
					h_scroll.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.th_bg1));
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/***
	 * 水平滑动布局
	 * @param position
	 */
	public void fling(int position){
		// Fling speed is proportional to how many tabs apart the target is: from tab 1 to tab 4
		// gives 3*700 = 2100, and back from 4 to 0 gives -2800.
		horizontalScrollView.fling((position-oldPosition)*700);
		oldPosition=position;
	}

	@Override
	public void onClick(View v) {
		pullIndex=1;
		isPullLoadMore=false;
		switch (v.getId()) {
		case R.id.mark_littil:
			//变成收起状态，显示listview
			showMore(false);
			break;
		case R.id.mark_more:
			//变成更多状态，隐藏listview
			showMore(true);
			break;
		
		}
	}
	public void showMore(boolean isShow){
		// true shows the category grids and hides the list; false rebuilds the tabs from the saved
		// flags and reloads the first tab.
		if(isShow){
			layoutView.findViewById(R.id.mark_progressbar).setVisibility(View.GONE);
			layoutView.findViewById(R.id.mark_morelayout).setVisibility(View.VISIBLE);
			layoutView.findViewById(R.id.mark_topbar).setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		}else{
			layoutView.findViewById(R.id.mark_progressbar).setVisibility(View.VISIBLE);
			// 重新刷新数据
			pullIndex=1;
			isPullLoadMore=false;
			initOrUpdate();
			layoutView.findViewById(R.id.mark_morelayout).setVisibility(View.GONE);
			layoutView.findViewById(R.id.mark_topbar).setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 获取存放在本地的更新时间
	 * @return
	 */
	public String getDate(){
		SharedPreferences sharedPreferences=context.getSharedPreferences("FS", Context.MODE_PRIVATE);
		String updateDate=sharedPreferences.getString("FragmentMark_updatetime", "");
		// When nothing is stored yet the current time is saved, but this call still returns the
		// empty string; the next call returns the saved time.
		if(updateDate==null || updateDate.equals("")){
			saveDate();
		}
		return updateDate;
	}
	/**
	 * 保存更新时间
	 */
	public void saveDate(){
		SharedPreferences sharedPreferences=context.getSharedPreferences("FS", Context.MODE_PRIVATE);
		SimpleDateFormat sDateFormat=new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		String updateDate = sDateFormat.format(new Date());
		// commit writes the preference before returning.
		sharedPreferences.edit().putString("FragmentMark_updatetime", updateDate).commit();
	}
	/**
	 * 点击一项之后进行的点击统计
	 */
	public void click(int id){
		
		String url = "";
		// Maps a numeric category id to its category page for the click count; ids with no case,
		// such as 0 and the negative keys, pass an empty address.
		switch (id) {
		case 656:
			url = "http://www.trend-mag.example/Article/List_94_656.aspx";
			break;

		case 657:
			url = "http://www.trend-mag.example/Article/List_94_657.aspx";
			break;
		case 658:
			url = "http://www.trend-mag.example/Article/List_94_658.aspx";
			break;
		case 659:
			url = "http://www.trend-mag.example/Article/List_76_659.aspx";
			break;
		case 660:
			url = "http://www.trend-mag.example/Article/List_76_660.aspx";
			break;
		case 661:
			url = "http://www.trend-mag.example/Article/List_76_661.aspx";
			break;
		case 662:
			url = "http://www.trend-mag.example/Article/List_76_662.aspx";
			break;
		case 663:
			url = "http://www.trend-mag.example/Article/List_76_663.aspx";
			break;
		case 664:
			url = "http://www.trend-mag.example/Article/List_76_664.aspx";
			break;
		case 666:
			url = "http://www.trend-mag.example/Article/List_77_666.aspx";
			break;
		case 765:
			url = "http://www.trend-mag.example/Article/GeneralProductList_98_765.aspx";
			break;
		default:
			break;
		}
		ClickUtil.getClick(context, handler, id+"", url,"Category");
		
	}
	/**
	 * 获取数据的方法,需要参数，key值,从网上抓取数据
	 * @param key
	 */
	public void getArticleData(final String key,final int pageIndex) {
		// Each call starts its own thread; the result fields and loadedIndex are written there and
		// read by the handler on the thread that created it.
		new Thread(){
			@Override
			public void run() {
				// Cleared so a failed parse leaves no earlier page in this field.
				articleAll=null;
				Message msMessage=Message.obtain();
				// A status other than Ok, or a reply that does not parse, ends as a failure.
				msMessage.what=110;
				try {
					isUpdate=true;
					// Body: ActionCode "Read" and ActionParms as Key/Value pairs for PageSize 20
					// and the requested PageIndex.
					JSONObject jsonObject=new JSONObject();
					List<JSONObject> list=new ArrayList<JSONObject>();
					JSONObject jsonObject1=new JSONObject();
					jsonObject1.put("Key", "PageSize");
					jsonObject1.put("Value", "20");
					list.add(jsonObject1);
					JSONObject jsonObject2=new JSONObject();
					jsonObject2.put("Key", "PageIndex");
					jsonObject2.put("Value", pageIndex+"");
					list.add(jsonObject2);
					jsonObject.put("ActionCode", "Read");
					jsonObject.put("ActionParms", list);
					
					if(key.equals("0")){
						// With org.json, putting null removes the name, so key "0" sends no
						// Content at all.
						jsonObject.put("Content", null);
					}else{
						jsonObject.put("Content", key);	
					}
					// The list is written as a quoted, escaped string; removing backslashes and
					// the quotes beside the brackets makes it an inline array, e.g.
					// "ActionParms":"[{\"Key\":...}]" becomes "ActionParms":[{"Key":...}].
					String json=jsonObject.toString().replace("\\", "").replace("\"[", "[").replace("]\"","]");
					String urlString = "";
					if(key.equals("0")){
						urlString = "http://www.trend-mag.example/Service/SyncRSS.ashx";
					}else if(key.equals("765")){
						urlString = "http://www.trend-mag.example/Service/SyncProduct.ashx";
					}else{
						urlString = "http://www.trend-mag.example/Service/SyncArticle.ashx";
					}
					String code = HttpUtil.postPrivate(urlString, json, true);
					if(key.equals("0")){
						articleAll2=JsonUtil.JsonToBean(Mark2ArticleStatusModel.class, code);
									if (articleAll2!=null && articleAll2.getStatusCode().equals("Ok")) {
										// Reads index when the response arrives, not when the
										// request was sent.
										loadedIndex = index;
										msMessage.what=201;
									}
					}else if(key.equals("765")){
						articleAll3=JsonUtil.JsonToBean(Mark3ArticleStatusModel.class, code);
									if (articleAll3!=null && articleAll3.getStatusCode().equals("Ok")) {
										loadedIndex = index;
										msMessage.what=202;
									}
					}else{
						articleAll=JsonUtil.JsonToBean(MarkArticleStatusModel.class, code);
									if (articleAll!=null && articleAll.getStatusCode().equals("Ok")) {
										loadedIndex = index;
										msMessage.what=200;
									}
					}
				} catch (Exception e) {
					e.printStackTrace();
					msMessage.what=110;
				}
				// Sent on every path, including exceptions, so the progress bar and refresh state
				// are always reset.
				handler.sendMessage(msMessage);
			}
		}.start();
	}
	/**
	 * 当手指从左滑动到右或者基本移动多次时触发切换事件
	 */
	private class MarkOnTouchListener implements View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			//判断是否正在加载状态
			if(!isUpdate){
				switch(event.getAction()){
					case MotionEvent.ACTION_UP:
						isChange=true;
						isFirstDown=true;
						//手指抬起的时候判断down滑动到up之间的判断
						if(index<0){
							index=0;
						}else if(index>=showIndexs.size()){
							index=showIndexs.size()-1;
						}else if(loadedIndex!=index){
							// For example, with loadedIndex 2, a drag left by more than 200 pixels
							// sets index to 3, and this lift highlights and fetches tab 3.
							changeColor(index);
							layoutView.findViewById(R.id.mark_progressbar).setVisibility(View.VISIBLE);
							pullIndex=1;
							isPullLoadMore=false;
							click(Integer.parseInt(nameToKey.get(markNames[showIndexs.get(index)])));
							getArticleData(nameToKey.get(markNames[showIndexs.get(index)]), pullIndex);
							positionX=0;
						}	
						break;
					case MotionEvent.ACTION_MOVE:
						if(isFirstDown){
							positionX=(int)event.getX();
						}
						// Dragging right by more than 200 pixels goes to the previous tab, and
						// dragging left goes to the next; both are clamped to the tab range.
						if((event.getX()-positionX)>200&& isChange){
							index--;
							if(index<=0){
								index=0;
							}
							isChange=false;
						}
						if((event.getX()-positionX)<-200&& isChange){
							index++;
							if(index>=showIndexs.size()){
								index=showIndexs.size()-1;
							}
							isChange=false;
						}
						isFirstDown=false;
						break;
				}
			}
			return false;
		}
	}
	private class TabOnClickListener implements View.OnClickListener{
		private int i;
		public TabOnClickListener(int i) {
			this.i=i;
		}
		@Override
		public void onClick(View v) {
			// The tab is highlighted on every tap, but data is fetched only when it is not the tab
			// last loaded.
			changeColor(i);
			if(loadedIndex!=i){
				layoutView.findViewById(R.id.mark_progressbar).setVisibility(View.VISIBLE);
				index=i;
				pullIndex=1;
				isPullLoadMore=false;
				// A click is counted for the category before its first page is requested.
				click(Integer.parseInt(nameToKey.get(markNames[showIndexs.get(i)])));
				getArticleData(nameToKey.get(markNames[showIndexs.get(i)]), pullIndex);
			}
		}
	}
	/**
	 * 下拉刷新数据
	 *
	 */
	private class MyIXListViewRefreshListener implements IXListViewRefreshListener{
		@Override
		public void onRefresh() {
			// A refresh asks for page 1 with isPullLoadMore false, so the result replaces the
			// adapter.
			pullIndex=1;
			isPullLoadMore=false;
			layoutView.findViewById(R.id.mark_progressbar).setVisibility(View.GONE);
			// With every category unsubscribed there is no tab to reload.
			if(showIndexs.isEmpty()){
				listView.stopRefresh(getDate());
				return;
			}
			getArticleData(nameToKey.get(markNames[showIndexs.get(index)]), pullIndex);
		}
	}
	/**
	 * 上拉加载更多
	 *
	 */
	private class MyIXListViewLoadMore implements IXListViewLoadMore{
		@Override
		public void onLoadMore() {
			// isPullLoadMore is set by the handler from the size of the last page, so a short page
			// stops further loads here.
			if(isPullLoadMore){
				loadMoreUpdate();
			}else{
				listView.stopLoadMore();
			}
		}
	}
}
