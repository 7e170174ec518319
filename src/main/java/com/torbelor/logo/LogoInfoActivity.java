/*
 * Shows a brand detail page: a header with logo, name, following state, an image carousel and HTML
 * text, above a multi-column list of the brand's products. onCreate reads a flag and an
 * ArticleModel or LogoModel from the intent, and start() fetches everything on background threads.
 * Each thread posts a numbered Message to one Handler, which updates the views on the main thread.
 * Most results are stored in fields, such as logoBitmap, bitmaps, logoNewModel and statusModel,
 * before the message is sent, and the handler reads them from there. Case 0 then starts the
 * carousel and text fetches, so those requests always follow initDate.
 */
package com.torbelor.logo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbelor.App;
import com.torbelor.home.R;
import com.torbelor.lib.IXListViewLoadMore;
import com.torbelor.lib.IXListViewRefreshListener;
import com.torbelor.lib.NewLogoListViewAdapter;
import com.torbelor.lib.XMultiColumnListView;
import com.torbelor.lib.internal.PLA_AbsListView;
import com.torbelor.model.ArticleModel;
import com.torbelor.model.LogoImgFileModel;
import com.torbelor.model.LogoInfo2StatusModel;
import com.torbelor.model.LogoInfoStatusModel;
import com.torbelor.model.LogoModel;
import com.torbelor.model.LogoNewModel;
import com.torbelor.model.StatusModel;
import com.torbelor.touchview.SlideImageAdapter;
import com.torbelor.touchview.SlideImageLayout;
import com.torbelor.userserver.LoginActivity;
import com.torbelor.util.ClickUtil;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.JsonUtil;
import com.torbelor.util.SharedPreferenceUtil;
import com.torbelor.util.ToastUtil;
import com.torbelor.util.manager.AppManager;
import com.torbelor.view.AutoViewPager;
import com.torbelor.view.popupview.ShareView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 品牌详细信息页show
 */

public class LogoInfoActivity extends Activity {

	private static final String TAG = "LogoInfoActivity";
	private Context context;
	private ArticleModel articleModel;
	private LogoModel logoModel;
	private StatusModel statusModel;
	private LogoNewModel logoNewModel;
	/**
	 * Display width in pixels, passed to SlideImageLayout to size carousel pages.
	 */
	private int screenWidth;
	/**
	 * Set on the main thread in initDate before any request thread is started; every request body
	 * is built from it.
	 */
	private String logoID;
	// XListView
	private XMultiColumnListView listView;
	private ImageView logoImageView;
	private TextView logoNameTextView;
	private TextView logoContentTextView;
	/**
	 * Cover URL, written by the thread in initDate and read by handler case 0, which may prefix
	 * the site host.
	 */
	private String logoBitmap;
	private String logoName;
	private View headView;
	private NewLogoListViewAdapter adapter;

	// pager
	private int viewPagerIndex = 0;
	private AutoViewPager viewPager = null;
	/**
	 * Full image URLs for the carousel, filled by getPagerImage before it posts message 1;
	 * initPagerDate reads its size.
	 */
	private List<String> bitmaps;
	/** 图片布局 */
	private ViewGroup imageCircleView = null;
	/** 存放图片圆标布局 */
	private ImageView[] imageCircleViews = null;
	/** 图片布局view */
	private ArrayList<View> imagePageViews = null;

	/**
	 * Shared by all worker threads here and also passed to ClickUtil and the list adapter, so it
	 * receives codes this class never sends itself.
	 */
	private Handler handler;
	private SlideImageLayout viewPagerLayout;
	/**
	 * Selects the intent source: 0 uses articleModel, 1 uses logoModel, and any other value loads
	 * nothing.
	 */
	private int flag;
	private ImageView guanzhuView;
	/**
	 * True while the brand is known to be followed; guanzhu then asks for confirmation instead of
	 * sending a follow request directly.
	 */
	private boolean cancelShow = false;
	/**
	 * Read once in onCreate; guanzhu treats null, the empty string and the text "null" as not
	 * logged in.
	 */
	private String accessToken;

	/**
	 * The order matters: the handler must exist before any thread posts to it, the views must
	 * exist before case 0 fills them, and flag and the models must be read before start() branches
	 * on them. A missing extras bundle makes getInt throw.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logoinfo_main);
		AppManager.getAppManager().addActivity(this);
		context = this;
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		accessToken = SharedPreferenceUtil.getDate(context, "AccessToken");
		newHandler();
		initView();
		Bundle bundle = getIntent().getExtras();
		flag = bundle.getInt("flag");
		articleModel = (ArticleModel) bundle.getSerializable("ArticleModel");
		logoModel = (LogoModel) bundle.getSerializable("logoModel");
		start();
	}

	/**
	 * Also run again on pull-to-refresh. initDate runs first so logoID and logoName are set before
	 * the product list is requested for the same ID.
	 */
	public void start() {
		// SCROLL_LENGTH is a static field shared by every PLA list, so it is set here and in
		// onStart and reset to 0 in onStop and onDestroy.
		PLA_AbsListView.SCROLL_LENGTH = 300;
		initDate();
		switch (flag) {
		case 0:
			ClickUtil.getClick(context, handler, articleModel.getID() + "",
			"http://www.brandportal.example/Article/BrandShow.aspx?ID="
					+ articleModel.getID(), "Brand");
			initNewLogDate(articleModel.getID() + "");
			break;
		case 1:
			ClickUtil.getClick(context, handler, logoModel.getID() + "",
			"http://www.brandportal.example/Article/BrandShow.aspx?ID="
					+ logoModel.getID(), "Brand");
			initNewLogDate(logoModel.getID() + "");
			break;
		default:
			break;
		}

	}

	/**
	 * Runs after onCreate, so logoID is already set when the follow-state probe starts; it is
	 * repeated every time the page becomes visible again.
	 */
	@Override
	protected void onStart() {
		PLA_AbsListView.SCROLL_LENGTH = 300;
		if (null != viewPager) {
			viewPager.startAutoScroll();
		}
		gzhLogo2(true);
		super.onStart();
	}

	public void newHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

				case 0:// 初始化界面内容
					if (!logoBitmap.startsWith("http")) {
						logoBitmap = "http://www.brandportal.example" + logoBitmap;
					}
					App.imageLoader.displayImage(logoBitmap, logoImageView);
					logoNameTextView.setText(logoName);
					getPagerImage();
					getContent();
					break;
				// initPagerDate throws if bitmaps is null or a view is missing; the error is
				// caught so auto-scroll can still start on an older pager.
				case 1:// 初始化滚动图片
					try {
						initPagerDate();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (viewPager != null) {
						viewPager.startAutoScroll();
					}
					break;
				case 2:// 新获取的品牌内容
					adapter = new NewLogoListViewAdapter(logoNewModel, context,
							handler);
					listView.setAdapter(adapter);
					break;
				// Codes 1001 and 11 to 131 come from the handler's other users, not from threads
				// in this class.
				case 1001:
					SharedPreferenceUtil.saveDate(context, "0", "ISFIRST");
					break;
				case 501:// 已关注过
					guanzhuView.setImageResource(R.drawable.btn_care_on);
					break;
				// Only when the server message is the already-followed text does it send a delete
				// through gzhLogo(false); other failures are ignored here.
				case 211:// 关注未成功
					if (statusModel != null)
						if (statusModel.getStatusMessage().equals("您之前已关注过此信息")) {
							gzhLogo(false);
						}
					break;
				case 21199:// 取消关注未成功
					if (statusModel != null) {
						ToastUtil.showShortToast(context,
								statusModel.getStatusMessage());
					}
					break;
				case 2199:// 取消关注
					ToastUtil.showShortToast(context, "品牌取消关注成功");
					guanzhuView.setImageResource(R.drawable.btn_care);
					cancelShow = false;
					break;
				case 21:// 关注
					ToastUtil.showShortToast(context, "品牌关注成功");
					guanzhuView.setImageResource(R.drawable.btn_care_on);
					cancelShow = true;
					break;
				// msg.obj is the counter TextView; its text must parse as an integer, e.g. "5"
				// becomes "6", or parseInt throws on the main thread.
				case 11:// 收藏
					if (msg.obj != null) {
						ToastUtil.showShortToast(context, "收藏成功");
						TextView views = (TextView) msg.obj;
						views.setText(Integer.parseInt(views.getText()
								.toString()) + 1 + "");
					}
					break;
				case 111:// 收藏失败
					if (msg.obj != null) {
						ToastUtil.showShortToast(context,
								((StatusModel) msg.obj).getStatusMessage());
					} else {
						ToastUtil.showShortToast(context, "收藏失败");
					}
					break;
				case 12:// 点赞
					if (msg.obj != null) {
						ToastUtil.showShortToast(context, "已顶");
						TextView views = (TextView) msg.obj;
						views.setText(Integer.parseInt(views.getText()
								.toString()) + 1 + "");
					}
					break;
				case 121:// 点赞失败
					if (msg.obj != null) {
						ToastUtil.showShortToast(context,
								((StatusModel) msg.obj).getStatusMessage());
					} else {
						ToastUtil.showShortToast(context, "点赞失败");
					}
					break;
				case 13:// 评论
					if (msg.obj != null) {
						ToastUtil.showShortToast(context, "评论成功");
						TextView views = (TextView) msg.obj;
						views.setText(Integer.parseInt(views.getText()
								.toString()) + 1 + "");
					}
					break;
				case 131:// 评论失败
					if (msg.obj != null) {
						ToastUtil.showShortToast(context,
								((StatusModel) msg.obj).getStatusMessage());
					} else {
						ToastUtil.showShortToast(context, "评论失败");
					}
					break;
				// Set by getContent with the brand's HTML body, rendered through Html.fromHtml
				// into the scrollable header text.
				case -1:
					if (msg.obj != null) {
						logoContentTextView.setText(Html.fromHtml(msg.obj.toString()));
					}
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * The header view is inflated without a parent and added as a list header, so carousel, logo
	 * and follow button scroll with the product list.
	 */
	public void initView() {
		listView = (XMultiColumnListView) findViewById(R.id.logoinfo_listview);
		listView.setRefreshTime(getDate());
		listView.setPullRefreshEnable(new MyIXListViewRefreshListener());
		listView.setPullLoadEnable(new MyIXListViewLoadMore());
		// Load-more is registered and then disabled, because initNewLogDate requests a single page
		// of up to 1000 items.
		listView.disablePullLoad();

		headView = LayoutInflater.from(context).inflate(
				R.layout.logoinfo_head, null);
		logoImageView = (ImageView) headView.findViewById(R.id.logoinfo_img);
		guanzhuView = (ImageView) headView.findViewById(R.id.logoinfo_guanzhu);
		logoNameTextView = (TextView) headView.findViewById(R.id.logoinfo_name);
		logoContentTextView = (TextView) headView
				.findViewById(R.id.logoinfo_content_text);
		logoContentTextView.setMovementMethod(ScrollingMovementMethod
				.getInstance());

		listView.addHeaderView(headView);
	}

	/**
	 * Reads the last refresh time stored under TAG + "_updatetime" in the private "FS"
	 * preferences. When nothing is stored yet, it stores the current time, but the value returned
	 * is the one read before that write.
	 */
	public String getDate() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"FS", Context.MODE_PRIVATE);
		String updatetime = sharedPreferences.getString(
				TAG + "_updatetime", "");
		if (updatetime == null || updatetime.equals("")) {
			saveDate();
		}
		return updatetime;
	}

	/**
	 * Writes the current time in "yyyy-MM-dd hh:mm:ss" form, and commit() writes it synchronously
	 * so the following getDate in onRefresh reads it.
	 */
	public void saveDate() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"FS", Context.MODE_PRIVATE);
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd hh:mm:ss");
		String updatetime = sDateFormat.format(new Date());
		sharedPreferences.edit()
				.putString(TAG + "_updatetime", updatetime).commit();
	}

	/**
	 * Name and ID are copied on the calling thread. Only the cover URL read and the post of
	 * message 0 happen on a new thread, so the views are only touched later in the handler.
	 */
	public void initDate() {
		switch (flag) {
		case 0:
			if (articleModel != null) {
				logoName = articleModel.getTitle();
				logoID = articleModel.getID();
				new Thread() {
					@Override
					public void run() {
						logoBitmap = articleModel.getCoverUrl();
						Message message = new Message();
						message.what = 0;
						handler.sendMessage(message);
					}
				}.start();
			}
			break;
		case 1:
			if (logoModel != null) {
				logoName = logoModel.getTitle();
				logoID = logoModel.getID();
				new Thread() {
					@Override
					public void run() {
						logoBitmap = logoModel.getCoverUrl();
						Message message = new Message();
						message.what = 0;
						handler.sendMessage(message);
					}
				}.start();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * onClick target for the follow button. Followed: a confirmation dialog. Not followed: a
	 * follow request. No token: a login prompt.
	 */
	public void guanzhu(View view) {
		if (accessToken != null && !accessToken.equals("")
				&& !accessToken.equals("null")) {
			if (cancelShow) {
				guanzhuDialog();
			} else {
				gzhLogo(true);
			}
		} else {
			// The non-cancelable prompt is closed after 2000 ms by a Timer task, which then opens
			// LoginActivity.
			final Dialog logindialog = new AlertDialog.Builder(context)
					.setMessage("请您先登录").show();
			logindialog.setCancelable(false);
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					logindialog.dismiss();
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				}
			}, 2000);
		}
	}

	public void share(View view) {
		ShareView shareView = new ShareView(context, articleModel, 2);
		shareView.create();
	}

	/**
	 * The OK button calls gzhLogo(true) and closes the dialog; the cancel button only closes it.
	 */
	public void guanzhuDialog() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_guanzhu, null);
		final Dialog dialog = new Dialog(context);
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dialog_netcheck_cancle:
					dialog.dismiss();
					break;
				case R.id.dialog_netcheck_ok:
					gzhLogo(true);
					dialog.dismiss();
					break;
				}
			}
		};
		view.findViewById(R.id.dialog_netcheck_cancle)
				.setOnClickListener(listener);
		view.findViewById(R.id.dialog_netcheck_ok).setOnClickListener(listener);
		dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
		// The title feature must be requested before setContentView, because Android rejects
		// feature requests after content is added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * 关注和取消关注收藏品牌(关注品牌)
	 */
	public void gzhLogo2(final boolean isFirst) {
		// Probes the follow state: a Create that returns "Ok" means the brand was not followed, so
		// the thread recurses with isFirst false to send a Delete that restores the previous
		// state. "Failed" means already followed: cancelShow becomes true and message 501 lights
		// the button. Code 500 and the message from the Delete call fall to the handler's default
		// branch and change nothing.
		new Thread() {
			@Override
			public void run() {
				Message message = Message.obtain();
				message.what = 500;// 未关注过或已删除试探的关注，界面不变
				try {
					JSONObject jsonObject = new JSONObject();
					List<JSONObject> params = new ArrayList<JSONObject>();
					JSONObject AccessToken = new JSONObject();
					AccessToken.put("Key", "AccessToken");
					AccessToken.put("Value", accessToken);
					params.add(AccessToken);

					if (isFirst) {
						jsonObject.put("ActionCode", "Create");
					} else {
						jsonObject.put("ActionCode", "Delete");
					}
					jsonObject.put("ActionParms", params);

					jsonObject.put("Content", "CMSBrand" + "_" + logoID);

					String jsonParams = jsonObject.toString();
					// The ActionParms list is not a JSONArray, so it is written as a quoted
					// string. Removing backslashes and the quotes next to the brackets turns it
					// back into a bare array in the sent text.
					jsonParams = jsonParams.replace("\\", "");
					jsonParams = jsonParams.replace("\"[", "[");
					jsonParams = jsonParams.replace("]\"", "]");
					String json = HttpUtil.postPrivate("https://www.brandportal.example/Service/SyncFavorite.ashx", jsonParams, true);
					System.out.println("===========尝试关注品牌==================");
					System.out.println(json);
					StatusModel statusModel = JsonUtil
							.JsonToBean(StatusModel.class, json);
					// The local statusModel shadows the field here, so handler cases 211 and 21199
					// never see this probe's result.
					if (isFirst) {
						if (statusModel != null
								&& statusModel.getStatusCode().equals("Ok")) {// 之前没有关注过
							gzhLogo2(false);
							cancelShow = false;
						} else if (statusModel != null
								&& statusModel.getStatusCode().equals("Failed")) {// 关注过
							cancelShow = true;
							message.what = 501;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 211;
				}
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * 关注和取消关注收藏品牌
	 */
	public void gzhLogo(final boolean isGz) {
		// Sends one Create (isGz true) or Delete request and maps the reply. "Ok" gives 21 or
		// 2199, which also flip cancelShow in the handler. Any other reply gives 211 or 21199 with
		// the StatusModel in msg.obj. An exception always gives 211, even for a delete.
		new Thread() {
			@Override
			public void run() {
				Message message = Message.obtain();
				try {
					JSONObject jsonObject = new JSONObject();
					List<JSONObject> params = new ArrayList<JSONObject>();
					JSONObject AccessToken = new JSONObject();
					AccessToken.put("Key", "AccessToken");
					AccessToken.put("Value", accessToken);
					params.add(AccessToken);

					if (isGz) {
						jsonObject.put("ActionCode", "Create");
					} else {
						jsonObject.put("ActionCode", "Delete");
					}
					jsonObject.put("ActionParms", params);

					jsonObject.put("Content", "CMSBrand" + "_" + logoID);

					String jsonParams = jsonObject.toString();
					jsonParams = jsonParams.replace("\\", "");
					jsonParams = jsonParams.replace("\"[", "[");
					jsonParams = jsonParams.replace("]\"", "]");
					String json = HttpUtil.postPrivate("https://www.brandportal.example/Service/SyncFavorite.ashx",
							jsonParams, true);
					System.out.println("===========关注和取消关注收藏品牌返回信息==================");
					statusModel = JsonUtil.JsonToBean(
							StatusModel.class, json);
					// statusModel is the activity field, written on this thread and read by the
					// handler after the message arrives.
					if (statusModel != null
							&& statusModel.getStatusCode().equals("Ok")) {
						if (isGz) {
							message.what = 21;
						}else {
							message.what = 2199;
						}
					} else {
						if (isGz) {
							message.what = 211;
							message.obj = statusModel;
						} else {
							message.what = 21199;
							message.obj = statusModel;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 211;
				}
				handler.sendMessage(message);
			}
		}.start();
	}
	
	/**
	 * Loads the brand's product list with a Read action, keyed by the given brand ID, and posts 2
	 * with the parsed LogoNewModel or 3 on any failure. Code 3 has no handler branch, so a failed
	 * load leaves the list as it was.
	 */
	public void initNewLogDate(final String value) {
		new Thread() {
			@Override
			public void run() {
				Message message = Message.obtain();
				try {
					JSONObject jsonObject = new JSONObject();
					List<JSONObject> params = new ArrayList<JSONObject>();
					JSONObject PageSize = new JSONObject();
					PageSize.put("Key", "PageSize");
					// Page size and index are sent as strings: one request for page 1 of up to
					// 1000 items.
					PageSize.put("Value", "1000");
					params.add(PageSize);
					JSONObject PageIndex = new JSONObject();
					PageIndex.put("Key", "PageIndex");
					PageIndex.put("Value", "1");
					params.add(PageIndex);
					JSONObject BrandID = new JSONObject();
					BrandID.put("Key", "BrandID");
					BrandID.put("Value", value);
					params.add(BrandID);
					jsonObject.put("ActionCode", "Read");
					jsonObject.put("ActionParms", params);
					String jsonparms = jsonObject.toString();
					jsonparms = jsonparms.replace("\\", "");
					jsonparms = jsonparms.replace("\"[", "[");
					jsonparms = jsonparms.replace("]\"", "]");
					// Drops the opening brace and adds a null Content field at the front. For
					// example, {"ActionCode":"Read",...} becomes
					// {"Content":null,"ActionCode":"Read",...}.
					jsonparms = "{\"Content\":null,"
							+ jsonparms.substring(1, jsonparms.length());
					String json = HttpUtil.post("http://www.brandportal.example/Service/SyncProduct.ashx", jsonparms);
					logoNewModel = JsonUtil.JsonToBean(
							LogoNewModel.class, json);
					// getStatusCode() is called only after the null check; a null code from a
					// parsed reply would throw and end up as code 3.
					if (logoNewModel != null
							&& logoNewModel.getStatusCode().equals("Ok")) {
						message.what = 2;
						message.obj = logoNewModel;
					} else {
						message.what = 3;
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 3;
				}
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * 初始化轮播
	 */
	public void initPagerDate() throws Exception {

		// 滑动图片
		viewPager = (AutoViewPager) headView
				.findViewById(R.id.logoinfo_viewpager);
		// Keeps one page on each side in memory; each page holds an image view from
		// SlideImageLayout.
		viewPager.setOffscreenPageLimit(1);
		viewPagerLayout = new SlideImageLayout(context, viewPager, screenWidth);
		// 动态设置图片的圆标大小
		viewPagerLayout.setCircleImageLayout(bitmaps.size());
		imageCircleViews = new ImageView[bitmaps.size()];

		// 圆点布局
		imageCircleView = (ViewGroup) headView
				.findViewById(R.id.logoinfo_circle_images);
		imageCircleView.removeAllViews();
		// With zero or one image both the pager and the dot row are hidden, so the carousel only
		// shows when there are at least two images to rotate.
		if (bitmaps.size() > 1) {
			viewPager.setVisibility(View.VISIBLE);
			imageCircleView.setVisibility(View.VISIBLE);
		} else {
			viewPager.setVisibility(View.GONE);
			imageCircleView.setVisibility(View.GONE);
		}

		// 图片集合
		imagePageViews = new ArrayList<View>();
		// 动态添加图片和下面指示的圆圈
		for (int i = 0; i < bitmaps.size(); i++) {
			// 动态添加图片
			imagePageViews.add(viewPagerLayout.getSlideImageLayout(bitmaps
					.get(i)));
			// 动态添加圆圈指示标签
			imageCircleViews[i] = viewPagerLayout.getCircleImageLayout(i);
			imageCircleView.addView(viewPagerLayout.getLinearLayout(
					imageCircleViews[i], 10, 10));
		}
		// Pages and dots share index i, so the listener can use the selected page position to pick
		// the dot to highlight.
		viewPager.setAdapter(new SlideImageAdapter(imagePageViews));
		viewPager.setOnPageChangeListener(new ImagePageChangeListener());
	}

	/***
	 * 滚动图片页面切换监听器
	 */
	private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Marks the dot at the selected position and resets every other non-null dot; the catch
		 * keeps a bad position from ending the swipe with an exception.
		 */
		@Override
		public void onPageSelected(int position) {
			try {
				viewPagerIndex = position;
				viewPagerLayout.setPageIndex(position);
				for (int i = 0; i < imageCircleViews.length; i++) {
					if (imageCircleViews[position] != null) {
						imageCircleViews[position]
								.setBackgroundResource(R.drawable.dot_selected);
						if (position != i && imageCircleViews[i] != null) {
							imageCircleViews[i]
									.setBackgroundResource(R.drawable.dot_none);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取滚动图片
	 */
	public void getPagerImage() {

		// Requests the attachments for "SFBrand_" + logoID and turns each relative FilePath into a
		// full URL. If the reply or its content is null, the loop throws, no message 1 is posted,
		// and the carousel is never built.
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("ActionCode", "Read");
					jsonObject.put("ActionParms", null);
					jsonObject.put("Content", "SFBrand" + "_" + logoID);
					String json = HttpUtil.post("http://www.brandportal.example/Service/SyncAttach.ashx",
							jsonObject.toString(), jsonObject, true);
					System.out.println("=================品牌详细滚动图片信息==================");
					LogoInfoStatusModel logoInfoStatusModel = JsonUtil
							.JsonToBean(LogoInfoStatusModel.class, json);
					// A new list is assigned rather than cleared, so a refresh replaces the
					// carousel images instead of adding to them.
					bitmaps = new ArrayList<String>();
					for (LogoImgFileModel logoImgModel : logoInfoStatusModel
							.getContent()) {
						String bitString = logoImgModel.getFilePath();
						bitmaps.add("http://www.brandportal.example" + bitString);
					}
					Message message = Message.obtain();
					message.what = 1;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.start();
	}
	
	/**
	 * Requests the brand body with logoID as Content and posts -1 only when both the reply and its
	 * content are present, so a missing body leaves the header text unchanged.
	 */
	public void getContent() {

		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("ActionCode", "Read");
					jsonObject.put("ActionParms", null);
					jsonObject.put("Content", logoID);
					String json = HttpUtil.post("http://www.brandportal.example/Service/SyncBrandContent.ashx",
							jsonObject.toString(), jsonObject, true);
					System.out.println("=================品牌详细信息==================");
					LogoInfo2StatusModel logoInfo2StatusModel = JsonUtil
							.JsonToBean(LogoInfo2StatusModel.class, json);
					if (logoInfo2StatusModel != null && logoInfo2StatusModel.getContent() != null) {
						Message message = Message.obtain();
						message.what = -1;
						message.obj = logoInfo2StatusModel.getContent().getContentHTML();
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.start();
	}

	public void back(View view) {
		finish();
	}

	/**
	 * 初始化XListView刷新事件
	 */
	private class MyIXListViewRefreshListener implements IXListViewRefreshListener {
		/**
		 * Re-runs every request through start(), then stores and shows the refresh time at once;
		 * it does not wait for the threads to finish.
		 */
		@Override
		public void onRefresh() {
			start();
			saveDate();
			listView.stopRefresh(getDate());
		}
	}

	/**
	 * 初始化XListView加载跟多事件
	 */
	private class MyIXListViewLoadMore implements IXListViewLoadMore {
		/**
		 * Only ends the load-more spinner, since all items come in one page.
		 */
		@Override
		public void onLoadMore() {
			listView.stopLoadMore();
		}
	}

	/**
	 * Stops auto-scroll while the page is hidden; onStart restarts it and also restores
	 * SCROLL_LENGTH.
	 */
	@Override
	protected void onStop() {
		PLA_AbsListView.SCROLL_LENGTH = 0;
		if (null != viewPager) {
			viewPager.stopAutoScroll();
		}
		super.onStop();
	}

	/**
	 * Repeats the onStop reset so the shared static and the pager timer are cleared even when
	 * onDestroy follows directly.
	 */
	@Override
	protected void onDestroy() {
		PLA_AbsListView.SCROLL_LENGTH = 0;
		if (null != viewPager) {
			viewPager.stopAutoScroll();
		}
		super.onDestroy();
	}
}
