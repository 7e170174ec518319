/*
 * Builds a tab that shows two horizontally paged strips of featured members above a
 * pull-to-refresh list of all members, and lets the user follow or unfollow them. Every network
 * load runs on its own background thread and ends by posting a Message with a numeric code to the
 * shared handler, which builds or updates views on the main thread. Each strip comes from a chain
 * of requests: a list request, then getVipData per entry, then getVipContentData, which appends
 * one HotDesignerModel per member to hotDesignerModels or redDesignerModels. Follow toggles go
 * through guanzhu and return as codes 11/111 or 15/151. The isUpdating flags, ismore and
 * pagerIndex are shared between those threads and the handler.
 */
package com.torbelor.designer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbelor.home.ArticleInfoActivity;
import com.torbelor.home.R;
import com.torbelor.model.DesignerAllStatusModel;
import com.torbelor.model.DesignerModel;
import com.torbelor.model.DesignerVipArticleItemModel;
import com.torbelor.model.DesignerVipArticleStatusModel;
import com.torbelor.model.DesignerVipModel;
import com.torbelor.model.DesignerVipStatusModel;
import com.torbelor.model.DesignersModel;
import com.torbelor.model.DesignersStatus2Model;
import com.torbelor.model.GroupsModel;
import com.torbelor.model.StatusModel;
import com.torbelor.userserver.LoginActivity;
import com.torbelor.util.ClickUtil;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.ImageUtil;
import com.torbelor.util.JsonUtil;
import com.torbelor.util.ListUtil;
import com.torbelor.util.SharedPreferenceUtil;
import com.torbelor.util.ToastUtil;
import com.torbelor.view.CircleImageView;
import com.torbelor.view.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

@SuppressLint({ "NewApi", "SimpleDateFormat", "ResourceAsColor" })
public class FragmentDesigner extends Fragment implements XListView.IXListViewListener {
	private static final String TAG = "FragmentDesigner";
	// Root layout from onCreateView; the handler hides its main progress bar after every message,
	// so it must exist before any request finishes.
	private View view;
	private LayoutInflater inflater;
	private XListView listView;
	// Header holding both pagers, their dot indicators and three spinners; inflated once and
	// re-attached to the list on every first-page load.
	View headView;
	private Context context;
	/** 热门 **/
	private DesignersModel hotDesignersModel;
	// Parsed result of the second strip's list request; the number of its items sets the second
	// strip's dot count.
	private DesignersStatus2Model redDesignersModel;
	private HotViewPagerAdapter adapter_hot_tuijian;
	private Hot2ViewPagerAdapter adapter_hot_red;
	private ViewPager viewpager_hot_tuijian, viewpager_hot_red;
	// Page size for the all-member list; a response with at least this many items enables loading
	// the next page, e.g. 20 items sets ismore true while 7 sets it false.
	private int pageSize = 20;
	// 指示图标的数组集合
	private ArrayList<ImageView> circleViews1;
	// Dots for the second pager; index i belongs to page i, and PageChangeListener2 relies on that
	// order.
	private ArrayList<ImageView> circleViews2;

	// Filled from background threads by getVipContentData and cleared at the start of each
	// getHotDesigner run; entries appear in request order, and members whose requests fail are
	// simply missing.
	private List<HotDesignerModel> hotDesignerModels = new ArrayList<HotDesignerModel>();
	private List<HotDesignerModel> redDesignerModels = new ArrayList<HotDesignerModel>();

	// 指示图标的容器
	private ViewGroup indexView1, indexView2;
	// One-based page number of the all-member list; reset to 1 on start and refresh, raised by
	// onLoadMore.
	private int pagerIndex = 1;
	// True when the last page was full; case 3 of the handler also reads it to choose between
	// replacing the list and appending to it.
	private boolean ismore = false;

	// One flag per load (first strip, second strip, all-member list); while any is true, onRefresh
	// ignores a new pull. Only onRefresh sets them, and the handler clears them.
	private boolean isUpdating1 = false;
	private boolean isUpdating2 = false;
	private boolean isUpdating3 = false;

	// Last follow-toggle response, written by the guanzhu thread.
	private StatusModel statusModel;
	// Reread from preferences before each use, so a login or logout since the view was built is
	// seen.
	private String accessToken;

	/** 全站会员资料 **/
	private DesignerAllStatusModel designerAllStatusModel;
	// Adapter for the all-member list; null until the first page arrives, so every use checks it
	// first.
	private AllListViewAdapter allAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without attaching it, since the fragment manager adds the
		// returned view to the container.
		view = inflater.inflate(R.layout.page_content_designer, container,
				false);
		this.inflater = inflater;
		headView = inflater.inflate(R.layout.designer_head, null);
		// Context must be set before start(), because the requests read UserID from preferences
		// through it.
		context = getActivity();
		accessToken = SharedPreferenceUtil.getDate(context, "AccessToken");
		start();
		return view;
	}

	// Shows the four spinners, resets paging and fires the three loads in parallel; their results
	// may reach the handler in any order.
	public void start() {
		headView.findViewById(R.id.designer_progressbar_1).setVisibility(
				View.VISIBLE);
		headView.findViewById(R.id.designer_progressbar_2).setVisibility(
				View.VISIBLE);
		headView.findViewById(R.id.designer_progressbar_3).setVisibility(
				View.VISIBLE);
		view.findViewById(R.id.designer_progressbar).setVisibility(
				View.VISIBLE);
		ismore = false;
		pagerIndex = 1;
		getHotDesigner();
		getRedDesigner();
		getAllData(pagerIndex);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (allAdapter != null) {
			allAdapter.notifyDataSetChanged();
		}
	}

	// Called only when a first page arrives (ismore false), so the adapter is rebuilt from scratch
	// rather than appended to.
	public void initAllDesignerView() {
		listView = (XListView) view.findViewById(R.id.designer_listview_all);
		listView.setRefreshTime(getDate());
		listView.setXListViewListener(this);
		if (designerAllStatusModel != null) {
			allAdapter = new AllListViewAdapter(inflater, designerAllStatusModel,
					context, handler);
			try {
				// Removing first keeps headView from being added twice when the list is rebuilt
				// after a refresh.
				listView.removeHeaderView(headView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			listView.addHeaderView(headView);
			listView.setAdapter(allAdapter);
			allAdapter.notifyDataSetChanged();
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						Intent intent = new Intent(context,
								DesignerInfoActivity.class);
						// Row positions count header rows first, including headView, so
						// subtracting 2 maps position 2 to item 0; clicks on header rows throw
						// here and are caught and ignored.
						DesignerVipModel obj = designerAllStatusModel
								.getContent().getItems().get(position - 2);
						Bundle bundle = new Bundle();
						bundle.putSerializable("obj", obj);
						intent.putExtras(bundle);
						context.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			try {
				// Sizes the list to its rows after the adapter is set; a failure only logs and
				// leaves the default height.
				ListUtil.setListViewHeightBasedOnChildren2(listView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Turns the built HotDesignerModel list for tag 0 (first strip) or tag 1 (second strip) into
	// one page view per member and binds it to that strip's pager. Any other tag leaves objs null,
	// so the loop throws and the handler's catch swallows it.
	public void initHotOrRedData(int tag) throws Exception {

		ArrayList<View> views = new ArrayList<View>();

		List<HotDesignerModel> objs = null;

		switch (tag) {
		case 0:
			objs = hotDesignerModels;
			break;
		case 1:
			objs = redDesignerModels;
			break;
		}

		// Page index handed to each follow button; it comes back as msg.arg2, which the handler
		// uses to find both the page view and the model.
		int position = 0;
		for (HotDesignerModel obj : objs) {
			View convertView = inflater.inflate(
					R.layout.hotlistviewadapter_item, null);
			TextView nameView = (TextView) convertView
					.findViewById(R.id.hotlistviewadapter_person_name);
			TextView fsView = (TextView) convertView
					.findViewById(R.id.hotlistviewadapter_person_fs);
			LinearLayout postView = (LinearLayout) convertView
					.findViewById(R.id.hotlistviewadapter_person_post);
			TextView contentView = (TextView) convertView
					.findViewById(R.id.hotlistviewadapter_person_content);

			ImageView img1 = (ImageView) convertView
					.findViewById(R.id.hotlistviewadapter_img_1);
			ImageView img2 = (ImageView) convertView
					.findViewById(R.id.hotlistviewadapter_img_2);
			ImageView img3 = (ImageView) convertView
					.findViewById(R.id.hotlistviewadapter_img_3);
			ImageView img4 = (ImageView) convertView
					.findViewById(R.id.hotlistviewadapter_img_4);

			ImageView guanzhuView = (ImageView) convertView
					.findViewById(R.id.hotlistviewadapter_person_guanzhu);
			guanzhuView.setOnClickListener(new ClickListener(tag, position,
					obj.userID, obj.followingStatus));
			position++;
			// Logged out always shows the follow drawable; logged in shows the cancel drawable
			// only when followingStatus is the string "true".
			accessToken = SharedPreferenceUtil.getDate(context, "AccessToken");
			if (accessToken == null || accessToken.equals("")
					|| accessToken.equals("null")) {
				guanzhuView.setBackgroundResource(R.drawable.designer_guanzhu);

			} else {
				if (obj.followingStatus.equals("true")) {
					guanzhuView.setBackgroundResource(R.drawable.btn_care_cancel);
				} else {
					guanzhuView.setBackgroundResource(R.drawable.designer_guanzhu);
				}
			}
			List<ImageView> list = new ArrayList<ImageView>();
			list.add(img1);
			list.add(img2);
			list.add(img3);
			list.add(img4);

			List<View> list2 = new ArrayList<View>();
			list2.add(convertView.findViewById(R.id.hotlistviewadapter_1));
			list2.add(convertView.findViewById(R.id.hotlistviewadapter_2));
			list2.add(convertView.findViewById(R.id.hotlistviewadapter_3));
			list2.add(convertView.findViewById(R.id.hotlistviewadapter_4));

			// Fills at most four image slots: with 2 images, slots 0 and 1 get a preview listener,
			// the title colour background and the loaded image, while slots 2 and 3 turn
			// transparent; images past the fourth are not shown.
			for (int i = 0; i < list.size(); i++) {
				if (i < obj.imgs.size()) {
					list.get(i).setOnClickListener(
							new ImagePreviewOnClickListener(obj.imgs, obj, i));
					list2.get(i).setBackgroundColor(context.getResources().getColor(R.color.titlecolor));
					ImageLoader.getInstance()
							.displayImage(obj.imgs.get(i), list.get(i));
				} else
					list2.get(i).setBackgroundColor(Color.TRANSPARENT);

			}

			CircleImageView personImgView = (CircleImageView) convertView
					.findViewById(R.id.hotlistviewadapter_person_img);
			nameView.setText(obj.name);
			fsView.setText("粉丝(" + obj.fs + ")");
			for (String nameString : obj.postImgs) {
				ImageUtil.postLayout(context, nameString, postView);
			}
			// Turns literal backslash sequences from the response into real newline, return and
			// tab characters; the model is changed in place, so a second pass finds nothing left
			// to replace.
			obj.content = obj.content.replace("\\n", "\n");
			obj.content = obj.content.replace("\\r", "\r");
			obj.content = obj.content.replace("\\t", "\t");
			contentView.setText(obj.content);
			ImageLoader.getInstance().displayImage(obj.userImg, personImgView);
			views.add(convertView);
		}
		switch (tag) {
		case 0:
			viewpager_hot_tuijian = (ViewPager) headView
					.findViewById(R.id.designer_viewpager_hot_tuijian);
			indexView1 = (ViewGroup) headView
					.findViewById(R.id.designer_index_tuijian);
			circleViews1 = new ArrayList<ImageView>();
			// Old dots from a previous load are dropped from the container before new ones are
			// added.
			circleViews1.clear();
			indexView1.removeAllViews();
			// The dot count follows the list response, not the number of page views built, since
			// members whose profile or article request failed have no page.
			for (int i = 0; i < hotDesignersModel.getContent().size(); i++) {
				// 创建一个ImageView, 将该对象放入到数组中
				ImageView imageView = new ImageView(context);

				// 将图片放入到ImageView中

				if (i == 0) {
					imageView.setBackgroundResource(R.drawable.dot_selected);
				} else {
					imageView.setBackgroundResource(R.drawable.dot_none);
				}
				circleViews1.add(imageView);
				// 将imageView添加到ViewGroup中
				indexView1.addView(imageView);
			}
			adapter_hot_tuijian = new HotViewPagerAdapter(views, context,hotDesignersModel);
			adapter_hot_tuijian.notifyDataSetChanged();
			// Keeps one page on each side of the current page in memory.
			viewpager_hot_tuijian.setOffscreenPageLimit(1);
			viewpager_hot_tuijian.setAdapter(adapter_hot_tuijian);
			viewpager_hot_tuijian
					.setOnPageChangeListener(new PageChangeListener1());
			break;
		case 1:
			viewpager_hot_red = (ViewPager) headView
					.findViewById(R.id.designer_viewpager_hot_red);
			indexView2 = (ViewGroup) headView
					.findViewById(R.id.designer_index_red);
			circleViews2 = new ArrayList<ImageView>();
			circleViews2.clear();
			indexView2.removeAllViews();
			for (int i = 0; i < redDesignersModel.getContent().getItems().size(); i++) {
				// 创建一个ImageView, 将该对象放入到数组中
				ImageView imageView = new ImageView(context);

				// 将图片放入到ImageView中

				if (i == 0) {
					imageView.setBackgroundResource(R.drawable.dot_selected);
				} else {
					imageView.setBackgroundResource(R.drawable.dot_none);
				}
				circleViews2.add(imageView);
				// 将imageView添加到ViewGroup中
				indexView2.addView(imageView);
			}
			adapter_hot_red = new Hot2ViewPagerAdapter(views,
					context,redDesignersModel.getContent());
			adapter_hot_red.notifyDataSetChanged();
			viewpager_hot_red.setOffscreenPageLimit(1);
			viewpager_hot_red.setAdapter(adapter_hot_red);
			viewpager_hot_red.setOnPageChangeListener(new PageChangeListener2());
			break;
		}
		// Refreshes the member list too, since the header that scrolls with it has changed.
		if (allAdapter != null) {
			allAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Before onCreateView has run, context is null and the call is dropped entirely, including
		// the super call; when the tab becomes visible a channel click is recorded.
		if (context != null) {
			if (isVisibleToUser) {
				ClickUtil.getClick(context, handler, "13",
						"http://www.fashion-portal.example/Article/Userlist.aspx", "Channel");
			}
			super.setUserVisibleHint(isVisibleToUser);
		}
	}

	// Moves the selected dot of the first strip as its pager changes page.
	private class PageChangeListener1 implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {
			// Marks only the dot at the selected index: selecting page 2 of four sets dot 2 to
			// selected and dots 0, 1 and 3 to none.
			for (int i = 0; i < hotDesignersModel.getContent().size(); i++) {
				if (index != i)
					circleViews1.get(i).setBackgroundResource(
							R.drawable.dot_none);
				else
					circleViews1.get(i).setBackgroundResource(
							R.drawable.dot_selected);

			}
		}

	}

	// Same as PageChangeListener1, but for the second strip and circleViews2.
	private class PageChangeListener2 implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {
			for (int i = 0; i < redDesignersModel.getContent().getItems().size(); i++) {
				if (index != i)
					circleViews2.get(i).setBackgroundResource(
							R.drawable.dot_none);
				else
					circleViews2.get(i).setBackgroundResource(
							R.drawable.dot_selected);

			}
		}

	}

	@Override
	public void onRefresh() {
		// A pull during any running load only ends the refresh gesture; otherwise all three loads
		// restart from page 1 with ismore false, so the result replaces the list.
		if (isUpdating1 || isUpdating2 || isUpdating3) {
			listView.stopRefresh();
		} else {
			ClickUtil.getClick(context, handler, "13",
					"http://www.fashion-portal.example/Article/Userlist.aspx", "Channel");
			isUpdating1 = isUpdating2 = isUpdating3 = true;
			ismore = false;
			getHotDesigner();
			getRedDesigner();
			pagerIndex = 1;
			getAllData(pagerIndex);
		}
	}

	@Override
	public void onLoadMore() {
		// Fetches the next page only when the last page was full; e.g. after a full page 1,
		// pagerIndex becomes 2 and the result is appended in handler case 3.
		if (ismore) {
			pagerIndex++;
			getAllData(pagerIndex);
		}
	}

	// Saves the current time first, so the header shows the time of this refresh.
	private void onLoad() {
		saveDate();
		if (listView != null) {
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime(getDate());
		}
	}

	// On first use nothing is stored yet, so the empty string is returned while the current time
	// is saved for the next call.
	public String getDate() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
			"FS", Context.MODE_PRIVATE);
		String date = sharedPreferences.getString("FragmentDesigner_updatetime", "");
		if (date == null || date.equals("")) {
			saveDate();
		}
		return date;
	}

	// The time is stored under FragmentDesigner_updatetime in the FS preferences file, using a
	// 12-hour hour field.
	public void saveDate() {
		SharedPreferences dateSharedPreferences = context
				.getSharedPreferences("FS", Context.MODE_PRIVATE);
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd hh:mm:ss");
		String date = sDateFormat.format(new Date());
		dateSharedPreferences.edit()
				.putString("FragmentDesigner_updatetime", date).commit();
	}

	// Remembers which strip (tag), page (position), member and follow state a button was bound
	// with; the handler binds a new instance after each toggle so the next click sends the
	// opposite action.
	private class ClickListener implements View.OnClickListener {
		private int tag;
		private int position;
		private String userID;
		private String followingStatus;

		public ClickListener(int tag, int position, String userID,
				String followingStatus) {
			this.tag = tag;
			this.position = position;
			this.userID = userID;
			this.followingStatus = followingStatus;
		}

		@Override
		public void onClick(View v) {
			accessToken = SharedPreferenceUtil.getDate(context, "AccessToken");
			if (accessToken == null || accessToken.equals("")
					|| accessToken.equals("null")) {
				// A logged-out user sees a short notice; after 2000 ms the timer thread dismisses
				// it and opens the login screen.
				final Dialog dialog = new AlertDialog.Builder(context)
						.setMessage("请您先登录").show();
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						dialog.dismiss();
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					}
				}, 2000);
			} else {
				guanzhu(userID, followingStatus, tag, position);
			}
		}
	}

	// Runs on the main thread: 0 and 1 build the strips, 2 reports a network error and clears all
	// busy flags, 3 loads or appends members, 11/111 and 15/151 apply follow results to the list
	// and strips.
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A fresh Message has what 0, so a non-Ok answer from getHotDesigner also lands here;
			// the null checks then skip building, and the strip spinner stays visible.
			case 0:
				if (hotDesignersModel != null
						&& hotDesignersModel.getContent() != null) {
					try {
						initHotOrRedData(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					headView.findViewById(R.id.designer_progressbar_1)
							.setVisibility(View.GONE);
				}
				isUpdating1 = false;
				break;
			// Builds the second strip only when its list was parsed with content; the flag is
			// cleared either way so a later refresh is allowed.
			case 1:
				if (redDesignersModel != null
						&& redDesignersModel.getContent() != null) {
					try {
						initHotOrRedData(1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					headView.findViewById(R.id.designer_progressbar_2)
							.setVisibility(View.GONE);
				}
				isUpdating2 = false;
				break;
			case 2:
				ToastUtil.showShortToast(context, "网络似乎不给力哦！");
				isUpdating1 = false;
				isUpdating2 = false;
				isUpdating3 = false;
				break;
			// ismore as it stands when the message arrives decides the path: false rebuilds the
			// whole list from msg.obj, true appends its items to the existing adapter.
			case 3:
				try {
					if (!ismore) {
						if (msg.obj != null) {
							designerAllStatusModel = (DesignerAllStatusModel) msg.obj;
							initAllDesignerView();
						}
					} else {
						if (allAdapter != null) {
							allAdapter.add(((DesignerAllStatusModel) msg.obj)
									.getContent().getItems());
						}
					}
					// Example: pageSize 20 and a page of 20 items enables loading more; a page of
					// 19 disables it, so onLoadMore does nothing until the next refresh.
					if (((DesignerAllStatusModel) msg.obj).getContent()
							.getItems().size() >= pageSize) {
						ismore = true;
					} else {
						ismore = false;
					}
					listView.setPullLoadEnable(ismore);
					headView.findViewById(R.id.designer_progressbar_3)
							.setVisibility(View.GONE);
					isUpdating3 = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Successful follow toggle on a strip: arg1 picks the strip and arg2 the page,
			// locating both the page view and its model.
			case 15:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					HashMap<String, String> map = (HashMap<String, String>) msg.obj;
					ToastUtil.showShortToast(context, map.get("result"));
					View pagerview = null;
					HotDesignerModel designerModel = null;
					if (msg.arg1 == 0) {
						pagerview = adapter_hot_tuijian.getViews().get(msg.arg2);
						designerModel = hotDesignerModels.get(msg.arg2);
					} else if (msg.arg1 == 1) {
						pagerview = adapter_hot_red.getViews().get(msg.arg2);
						designerModel = redDesignerModels.get(msg.arg2);
					}
					ImageView imageView = (ImageView) pagerview
							.findViewById(R.id.hotlistviewadapter_person_guanzhu);
					// Flag 0 means the user now follows the member: show the cancel drawable and
					// store "true"; flag 1 means unfollowed.
					if (Integer.parseInt(map.get("flag")) == 0) {
						imageView
								.setBackgroundResource(R.drawable.btn_care_cancel);
						designerModel.followingStatus = "true";
					} else {
						designerModel.followingStatus = "false";
						imageView
								.setBackgroundResource(R.drawable.designer_guanzhu);
					}

					// The new listener carries the updated state from the map's isgz, so the next
					// click sends the opposite action.
					imageView
							.setOnClickListener(new ClickListener(msg.arg1,
									msg.arg2, map.get("userID"), map.get("isgz")));
					pagerview.invalidate();
				}
				break;
			// Here arg2 is used directly as the adapter item index.
			case 11:// 全站会员的关注操作
				if (msg.obj != null) {
					int position = msg.arg2;
					@SuppressWarnings("unchecked")
					Map<String, String> map = (Map<String, String>) msg.obj;
					ToastUtil.showShortToast(context, map.get("result"));
					if (Integer.parseInt(map.get("flag")) == 0) {
						((DesignerVipModel) allAdapter.getItem(position))
								.setFollowingStatus("true");
						Log.i("flag", "已关注");
					} else {
						((DesignerVipModel) allAdapter.getItem(position))
								.setFollowingStatus("false");
						Log.i("flag", "未关注");
					}
					allAdapter.notifyDataSetChanged();
				}
				break;
			// Failed toggle on the list: isgz holds the state from before the request, so the item
			// is set back to it and the server's status message is shown.
			case 111:
				if (msg.obj != null) {
					int position = msg.arg2;
					@SuppressWarnings("unchecked")
					Map<String, String> map = (Map<String, String>) msg.obj;
					ToastUtil.showShortToast(context, map.get("status"));
					((DesignerVipModel) allAdapter.getItem(position))
							.setFollowingStatus(map.get("isgz"));
					allAdapter.notifyDataSetChanged();
				}
				break;
			// Failed strip toggle: restores the drawable and model from isgz, the state before the
			// request, and rebinds the listener with it.
			case 151:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					HashMap<String, String> map = (HashMap<String, String>) msg.obj;
					ToastUtil.showShortToast(context, map.get("status"));
					View pagerview = null;
					HotDesignerModel designerModel = null;
					if (msg.arg1 == 0) {
						pagerview = adapter_hot_tuijian.getViews().get(msg.arg2);
						designerModel = hotDesignerModels.get(msg.arg2);
					} else if (msg.arg1 == 1) {
						pagerview = adapter_hot_red.getViews().get(msg.arg2);
						designerModel = redDesignerModels.get(msg.arg2);
					}
					ImageView imageView = (ImageView) pagerview
							.findViewById(R.id.hotlistviewadapter_person_guanzhu);
					if (map.get("isgz").equals("true")) {
						imageView
								.setBackgroundResource(R.drawable.btn_care_cancel);
						designerModel.followingStatus = "true";
					} else {
						designerModel.followingStatus = "false";
						imageView
								.setBackgroundResource(R.drawable.designer_guanzhu);
					}
					imageView
							.setOnClickListener(new ClickListener(msg.arg1,
									msg.arg2, map.get("userID"), map.get("isgz")));
					pagerview.invalidate();
				}
				break;
			// Stores ISFIRST as "0", then falls through to default.
			case 1001:
				SharedPreferenceUtil.saveDate(context, "0", "ISFIRST");

			default:
				break;
			}
			// Every message, errors included, ends the refresh or load-more gesture and hides the
			// main spinner.
			onLoad();
			view.findViewById(R.id.designer_progressbar).setVisibility(
					View.GONE);
		}
	};

	@Override
	public void onDestroy() {
		System.gc();
		super.onDestroy();
	}

	// 关注操作
	public void guanzhu(final String designerID, final String isgz,
			final int tag, final int position) {

		// Sends a follow or unfollow on its own thread. isgz is the current state: "true" sends
		// Delete, anything else sends Create. Tag 2 routes the result to codes 11/111, which
		// update allAdapter items; any other tag routes it to 15/151, which update strip pages.
		new Thread() {
			@Override
			public void run() {
				Message message = Message.obtain();
				try {
					JSONObject jsonObject = new JSONObject();
					List<JSONObject> list = new ArrayList<JSONObject>();
					JSONObject jsonObject1 = new JSONObject();
					jsonObject1.put("Key", "AccessToken");
					jsonObject1.put("Value", accessToken);
					list.add(jsonObject1);
					if (isgz.equals("true")) {
						jsonObject.put("ActionCode", "Delete");
					} else {
						jsonObject.put("ActionCode", "Create");
					}
					jsonObject.put("ActionParms", list);
					jsonObject.put("Content", "CMSUser_" + designerID);
					// The parameter list is written as an escaped, quoted string; removing
					// backslashes and the quotes around [ and ] turns it into an inline JSON
					// array. Any backslash inside a value is removed as well.
					String content = jsonObject.toString().replace("\\", "");
					content = content.replace("\"[", "[");
					content = content.replace("]\"", "]");
					String response = HttpUtil
							.postPrivate("https://www.fashion-portal.example/Service/SyncFavorite.ashx", content,
									true);
					statusModel = JsonUtil.JsonToBean(
							StatusModel.class, response);
					// A missing or non-Ok status returns the unchanged state in isgz, with the
					// server message under "status" for the failure codes.
					if (statusModel == null
							|| !statusModel.getStatusCode().equals(
									"Ok")) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("userID", designerID);
						if (isgz.equals("true")) {
							map.put("isgz", "true");
						} else {
							map.put("isgz", "false");
						}
						map.put("status", statusModel.getStatusMessage());
						message.arg1 = tag;
						message.arg2 = position;
						if (tag == 2) {
							message.what = 111;
						} else {
							message.what = 151;
						}
						message.obj = map;
					} else {
						if (tag == 2) {
							message.what = 11;
						} else {
							message.what = 15;
						}
						message.arg1 = tag;
						message.arg2 = position;
						Map<String, String> map = new HashMap<String, String>();
						map.put("userID", designerID);
						// On success isgz holds the new state, and flag is "1" for unfollowed or
						// "0" for followed, the values handler cases 11 and 15 test.
						if (isgz.equals("true")) {
							map.put("result", "取消关注成功");
							map.put("flag", "1");
							map.put("isgz", "false");
							message.obj = map;
						} else {
							map.put("result", "关注成功");
							map.put("flag", "0");
							map.put("isgz", "true");
							message.obj = map;
						}
					}

				} catch (Exception e) {
					// Only the code is set here and obj stays null, so the handler's null check
					// skips any view change.
					e.printStackTrace();
					if (tag == 2) {
						message.what = 111;
					} else {
						message.what = 151;
					}
				}
				handler.sendMessage(message);
			}
		}.start();
	}

	/** 业内大咖 **/
	public void getHotDesigner() {
		// Loads the first strip's member list, then for each entry runs the profile and article
		// requests one after another on this same thread before posting code 0.
		new Thread() {
			@Override
			public void run() {
				Message message = Message.obtain();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("ActionCode", "Read");
					// With org.json, putting a null value removes the key, so ActionParms is left
					// out of the request body.
					jsonObject.put("ActionParms", null);
					jsonObject.put("Content", "86");
					String response = HttpUtil.post(
							"http://www.fashion-portal.example/Service/SyncRecArea.ashx", jsonObject.toString());
					hotDesignersModel = JsonUtil.JsonToBean(
							DesignersModel.class, response);
					// Clearing before the loop means a refresh replaces the strip instead of
					// adding duplicates.
					hotDesignerModels.clear();
					for (DesignerModel designerModel : hotDesignersModel
							.getContent()) {
						getVipData(designerModel.getID(),
								designerModel.getTitle(), 0);
					}
					// Only an Ok status sets code 0 and the model; otherwise what stays at its
					// default of 0 as well, and the handler's null checks decide what happens.
					if (hotDesignersModel != null
							&& hotDesignersModel.getStatusCode().equals("Ok")) {
						message.what = 0;
						message.obj = hotDesignersModel;
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 2;
				}
				handler.sendMessage(message);
			}
		}.start();
	}

	/** 设计风采 **/
	public void getRedDesigner() {
		// Loads the second strip: the top 5 members by Views Desc, passing the current UserID so
		// follow states come back for this user.
		new Thread() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				Message message = Message.obtain();
				try {
					JSONObject jsonObject = new JSONObject();
					List<JSONObject> list = new ArrayList<JSONObject>();
					JSONObject jsonObject1 = new JSONObject();
					jsonObject1.put("Key", "PageSize");
					jsonObject1.put("Value", "5");
					list.add(jsonObject1);

					JSONObject jsonObject2 = new JSONObject();
					jsonObject2.put("Key", "PageIndex");
					jsonObject2.put("Value", "1");
					list.add(jsonObject2);

					JSONObject jsonObject3 = new JSONObject();
					jsonObject3.put("Key", "Order");
					jsonObject3.put("Value", "Views Desc");
					list.add(jsonObject3);

					JSONObject jsonObject4 = new JSONObject();
					jsonObject4.put("Key", "CurrentUserID");
					jsonObject4.put("Value", SharedPreferenceUtil.getDate(
							context, "UserID"));
					list.add(jsonObject4);

					jsonObject.put("ActionCode", "Read");
					jsonObject.put("ActionParms", list);
					jsonObject.put("Content", "2");
					// Same array unquoting as in guanzhu, and an empty list serialized as []
					// becomes null.
					String content = jsonObject.toString().replace("\\", "");
					content = content.replace("\"[", "[").replace("]\"", "]")
							.replace("[]", "null");
					String response = HttpUtil.post(
							"http://www.fashion-portal.example/Service/SyncUser.ashx", content);
					redDesignersModel = JsonUtil
							.JsonToBean(DesignersStatus2Model.class, response);
					// Entries are keyed by Passportuid and UserName here, while the first strip
					// uses ID and Title.
					redDesignerModels.clear();
					if (redDesignersModel != null
							&& redDesignersModel.getContent() != null) {
						for (DesignerModel designerModel : redDesignersModel
								.getContent().getItems()) {
							getVipData(designerModel.getPassportuid(),
									designerModel.getUserName(), 1);
						}
					}
					if (redDesignersModel != null
							&& redDesignersModel.getStatusCode().equals(
									"Ok")) {
						message.what = 1;
						message.obj = redDesignersModel;
					} else {
						message.what = 2;
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 2;
				}
				handler.sendMessage(message);
			}
		}.start();
	}

	/** 全站会员资料 **/
	public void getAllData(final int index) {
		// Loads page index of the all-member list with pageSize items and posts code 3 on an Ok
		// status, code 2 on any failure.
		new Thread() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				Message message = Message.obtain();
				try {
					JSONObject jsonObject = new JSONObject();
					List<JSONObject> list = new ArrayList<JSONObject>();
					JSONObject jsonObject1 = new JSONObject();
					jsonObject1.put("Key", "PageSize");
					jsonObject1.put("Value", pageSize + "");
					list.add(jsonObject1);

					JSONObject jObject2 = new JSONObject();
					jObject2.put("Key", "PageIndex");
					jObject2.put("Value", index + "");
					list.add(jObject2);

					JSONObject jsonObject3 = new JSONObject();
					jsonObject3.put("Key", "CurrentUserID");
					jsonObject3.put("Value", SharedPreferenceUtil.getDate(
							context, "UserID"));
					list.add(jsonObject3);

					jsonObject.put("ActionCode", "Read");
					jsonObject.put("ActionParms", list);
					jsonObject.put("Content", "2");
					String content = jsonObject.toString().replace("\\", "");
					content = content.replace("\"[", "[").replace("]\"", "]")
							.replace("[]", "null");
					String value = HttpUtil.post("http://www.fashion-portal.example/Service/SyncUser.ashx",
							content);
					System.out
							.println("===================所有会员资料====================");
					DesignerAllStatusModel dasm = JsonUtil
							.JsonToBean(DesignerAllStatusModel.class, value);
					// The parsed model travels to the handler in msg.obj, and the handler reads
					// ismore there to decide between replace and append.
					if (dasm != null && dasm.getStatusCode().equals("Ok")) {
						message.obj = dasm;
						message.what = 3;
					} else {
						message.what = 2;
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 2;
				}
				handler.sendMessage(message);
			}
		}.start();
	}

	// Runs synchronously on the calling background thread: fetches one member's profile, builds
	// the avatar and group image lists, then calls getVipContentData with the same tag. Any
	// exception is logged and that member is skipped.
	public void getVipData(int id, String name, int tag) {
		try {
			JSONObject jsonObject = new JSONObject();
			List<JSONObject> list = new ArrayList<JSONObject>();
			JSONObject jsonObject1 = new JSONObject();
			jsonObject1.put("Key", "CRMExpertID");
			jsonObject1.put("Value", id);
			list.add(jsonObject1);

			JSONObject jsonObject2 = new JSONObject();
			jsonObject2.put("Key", "CurrentUserID");
			jsonObject2.put("Value", SharedPreferenceUtil.getDate(context,
					"UserID"));
			list.add(jsonObject2);

			jsonObject.put("ActionCode", "Read");
			jsonObject.put("ActionParms", list);

			// Example of the prefix step below: {"ActionCode":"Read",...} loses its opening brace
			// through substring(1) and becomes {"Content":null,"ActionCode":"Read",...}.
			String content = jsonObject.toString().replace("\\", "");
			content = content.replace("\"[", "[");
			content = content.replace("]\"", "]");
			content = content.replace("[]", "null");
			// 在请求体开头插入 "Content":null
			content = "{\"Content\":null,"
					+ content.substring(1, content.length());

			String response = HttpUtil.post("http://www.fashion-portal.example/Service/SyncUserContent.ashx",
					content);
			System.out.println("---------获取会员的详细资料-------");
			DesignerVipStatusModel designerVipStatusModel = JsonUtil
					.JsonToBean(DesignerVipStatusModel.class, response);
			if (designerVipStatusModel != null
					&& designerVipStatusModel.getStatusCode().equals("Ok")) {
				String name1 = designerVipStatusModel.getContent()
						.getRealName();
				String filepath = designerVipStatusModel.getContent()
						.getAvatar();
				// Avatar paths come back site-relative with a tilde; the tilde is removed and the
				// site root prefixed, e.g. ~/a/b.jpg becomes root plus /a/b.jpg.
				filepath = "http://www.fashion-portal.example" + filepath.replace("~", "");
				List<String> postImgs = new ArrayList<String>();
				for (GroupsModel groupsModel : designerVipStatusModel
						.getContent().getGroups()) {
					String postFilePath = groupsModel.getAvatarUrl();
					postImgs.add(postFilePath);
				}
				// Follower count, shown as the fans label on the strip page.
				int fs = designerVipStatusModel.getContent().getFollowers();
				getVipContentData(designerVipStatusModel.getContent().getID(),
						name1, filepath, postImgs, fs, designerVipStatusModel
								.getContent().getRemarks(), tag,
						designerVipStatusModel.getContent().getFollowingStatus());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Fetches up to 20 articles by the given editor and, on an Ok status with content, builds a
	// HotDesignerModel, adding it to hotDesignerModels for tag 0 or redDesignerModels for tag 1.
	public void getVipContentData(String id, String name, String userImg,
			List<String> postImgs, int fs, String content, int tag,
			String followingStatus) {
		try {
			JSONObject jsonObject = new JSONObject();
			List<JSONObject> list = new ArrayList<JSONObject>();
			JSONObject jsonObject1 = new JSONObject();
			jsonObject1.put("Key", "PageSize");
			jsonObject1.put("Value", "20");
			list.add(jsonObject1);

			JSONObject jsonObject3 = new JSONObject();
			jsonObject3.put("Key", "EditorID");
			jsonObject3.put("Value", id);
			list.add(jsonObject3);

			JSONObject jsonObject2 = new JSONObject();
			jsonObject2.put("Key", "PageIndex");
			jsonObject2.put("Value", "1");
			list.add(jsonObject2);
			jsonObject.put("ActionCode", "Read");
			jsonObject.put("Content", "-78");
			jsonObject.put("ActionParms", list);

			String result = jsonObject.toString().replace("\\", "");
			result = result.replace("\"[", "[").replace("]\"", "]")
					.replace("[]", "null");
			String response = HttpUtil.post("http://www.fashion-portal.example/Service/SyncArticle.ashx", result);
			System.out.println("---------获取热门会员资料-----");
			DesignerVipArticleStatusModel designerVipArticleStatusModel = JsonUtil
					.JsonToBean(DesignerVipArticleStatusModel.class, response);
			if (designerVipArticleStatusModel != null
					&& designerVipArticleStatusModel.getStatusCode().equals(
							"Ok")) {
				// One cover URL per article, in item order, so imgs index i and Items index i
				// describe the same article.
				List<String> imgs = new ArrayList<String>();
				if (designerVipArticleStatusModel.getContent() != null) {
					if (designerVipArticleStatusModel.getContent().getItems() != null) {
						for (DesignerVipArticleItemModel obj : designerVipArticleStatusModel
								.getContent().getItems()) {
							String filePath = obj.getCoverUrl();
							filePath = filePath.replace("~", "");
							imgs.add("http://www.fashion-portal.example" + filePath);
						}
					}
					// Built whenever content exists, even with no items; such a member gets a page
					// with empty image slots.
					HotDesignerModel hotDesignerModel = new HotDesignerModel();
					hotDesignerModel.userImg = userImg;
					hotDesignerModel.name = name;
					hotDesignerModel.postImgs = postImgs;
					hotDesignerModel.content = content;
					hotDesignerModel.imgs = imgs;
					hotDesignerModel.fs = fs;
					hotDesignerModel.userID = id;
					hotDesignerModel.followingStatus = followingStatus;
					hotDesignerModel.Items = designerVipArticleStatusModel
							.getContent().getItems();
					// Any tag other than 0 or 1 drops the model.
					switch (tag) {
					case 0:
						hotDesignerModels.add(hotDesignerModel);
						break;
					case 1:
						redDesignerModels.add(hotDesignerModel);
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Opens the article behind a tapped strip image, passing its counters as text extras.
	private class ImagePreviewOnClickListener implements View.OnClickListener {
		private List<String> imgs;
		private HotDesignerModel model;
		private int position = 0;

		public ImagePreviewOnClickListener(List<String> imgs, HotDesignerModel model,int position) {
			this.imgs = imgs;
			this.model = model;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, ArticleInfoActivity.class);
			intent.putExtra("accessToken", accessToken);
			// position is the image slot index, which matches Items because imgs was built from
			// Items in the same order.
			intent.putExtra("aticID", model.Items.get(position).getID());
			intent.putExtra("refferID", model.Items.get(position).getRefferID());
			intent.putExtra("followingTxt", model.Items.get(position).getFollowers()+"");
			intent.putExtra("topsTxt", model.Items.get(position).getTops()+"");
			intent.putExtra("commentTxt", model.Items.get(position).getComments()+"");
			intent.putExtra("bottomTxt", model.Items.get(position).getBottoms()+"");
			startActivity(intent);
		}
	}

}
