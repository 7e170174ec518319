/*
 * Shows a two-tab feed: a public "piazza" feed (isGC true) and a feed from followed users. It also
 * hosts a comment popup with an emoji pager. getPiazzaData, getFlowData and comment each build a
 * JSON request on a background thread, post it, parse the reply and hand the result to the
 * main-thread handler as a Message whose what code picks the UI update. Paging uses pages of 20.
 * pagerIndex is the page to ask for next, and ismore says whether a reply is appended or replaces
 * the list. The popup's state (commID, commIsGC, contentStr) is shared between the handler and the
 * submit button.
 */
package com.torbelor.fashion;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbelor.App;
import com.torbelor.designer.DesignerInfoActivity;
import com.torbelor.home.R;
import com.torbelor.model.FashionGCStatusModel;
import com.torbelor.model.StatusModel;
import com.torbelor.model.UserStaModel;
import com.torbelor.userserver.LoginActivity;
import com.torbelor.userserver.MyZoomActivity;
import com.torbelor.util.ClickUtil;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.JsonUtil;
import com.torbelor.util.SharedPreferenceUtil;
import com.torbelor.util.ToastUtil;
import com.torbelor.util.ViewUtil;
import com.torbelor.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handler message codes used here: 1 and 2 are piazza and follow feed pages, 3 is user info, 14 to
 * 18 are follow and vote results, 19 and 191 are comment results, 21 and 31 are emoji edits, 300
 * opens the comment popup, 110 is a failed request and 1001 saves a flag.
 */
@SuppressLint({ "NewApi", "HandlerLeak", "SimpleDateFormat" })
public class FragmentFashion extends Fragment implements View.OnClickListener,
		XListView.IXListViewListener {
	private Context context;
	private XListView listView;
	// Rebuilt each time a first page arrives and extended by add() for later pages.
	private FashionAdapter adapter;
	// Created first in onCreateView, because init() passes it into every emoji grid adapter and
	// the loader threads post to it.
	private Handler handler;
	private ImageView faceImageView;
	private MyPagerAdapter myPagerAdapter;
	/** 当前的页数 **/
	private int currentIndex = 0;
	/**true为广场，false为关注 **/
	private boolean isGC = true;
	// Set by refresh and load-more, cleared when a feed page arrives; nothing shown here reads it.
	private boolean isRef = false;
	// The most recent feed reply, first page or later page.
	private FashionGCStatusModel fashionStatusModel;
	// First page of the follow feed, kept from message 2 when it replaced the list.
	private FashionGCStatusModel fashionGZStatusModel;
	// First page of the piazza feed, kept from message 1 when it replaced the list.
	private FashionGCStatusModel fashionGCStatusModel;
	private EditText editText;
	private Button submit;
	private View faceView;
	private ViewPager viewPager;
	private LinearLayout layoutCircle;
	private List<ImageView> circles = new ArrayList<ImageView>();
	// Number of emoji per pager page.
	private final int GROUP_SIZE = 31;
	// Columns in each emoji grid.
	private final int NUM_LINE = 8;
	private boolean isShow = true;
	// Emoji entries from the app-wide map; only their keys are used, in the set's iteration order.
	private Set<Map.Entry<Integer, String>> set = App.map.entrySet();
	private List<Integer> list = new ArrayList<Integer>();
	// One GridView per emoji page, paired by index with a dot in circles.
	private ArrayList<GridView> grids = new ArrayList<GridView>();
	private View view;
	private PopupWindow popupWindow;
	private boolean isShowFace = false;
	private TextView barView1, barView2;
	private View barView;
	private TextView empty;
	// Next page number to request, 1-based; reset to 1 whenever the list is reloaded from the top.
	private int pagerIndex = 1;
	// True when the last page was full (20 items), so more may exist. When a reply arrives, true
	// means append rather than replace, so every reload sets it false before fetching.
	private boolean ismore = false;
	// Target of the open comment popup, taken from message 300: commID from arg1 and commIsGC from
	// arg2, where 1 means the piazza.
	private int commID, commIsGC;
	private String contentStr;
	// Set when a feed request starts and cleared only when a page is handled (messages 1 and 2),
	// not on error 110.
	private boolean isLoading = false;
	private final static String TAG = "FragmentFashion";
	// Static flag checked in onStart: when another screen sets it true, the next onStart reloads
	// the first piazza page and then clears it.
	public static boolean isUpdate = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Order matters: initPop fills list, viewPager and layoutCircle before init builds the
		// emoji pages, and initView binds listView and empty before start's reply can reach the
		// handler.
		view = inflater.inflate(R.layout.page_content_fashion, container, false);
		context = getActivity();
		newHandler();
		initPop();
		initView();
		init();
		start();
		return view;
	}

	@Override
	public void onStart() {
		if (isUpdate) {
			start();
		}
		isUpdate = false;
		super.onStart();
	}

	public void start() {
		ismore = false;
		pagerIndex = 1;
		// isGC is set to true just before the test, so start always requests piazza page 1.
		isGC = true;
		if (isGC) {
			getPiazzaData(pagerIndex);
		} else {
			getFlowData(pagerIndex);
		}
	}

	public void newHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					fashionStatusModel = (FashionGCStatusModel) msg.obj;
					if (!ismore) {
						fashionGCStatusModel = fashionStatusModel;
						// An empty reply shows the empty label; the message's text is chosen by
						// which tab was last tapped.
						if (fashionStatusModel == null
								|| fashionStatusModel.getContent() == null
								|| fashionStatusModel.getContent().getItems() == null ||fashionStatusModel.getContent().getItems().size()==0) {
							empty.setVisibility(View.VISIBLE);
						} else {
							empty.setVisibility(View.GONE);
						}
						// A fresh adapter replaces the list, so a refresh drops all pages loaded
						// before it.
						adapter = new FashionAdapter(context,
								fashionGCStatusModel, true, handler, false);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						if (fashionGCStatusModel != null
								&& fashionGCStatusModel.getContent() != null
								&& fashionGCStatusModel.getContent().getItems() != null) {
							// A full page of 20 means another page may exist. For example, 20
							// items set ismore and enable pull-up loading, so the next onLoadMore
							// asks for page 2. With 7 items pull-up loading is turned off.
							if (fashionGCStatusModel.getContent().getItems()
									.size() >= 20) {
								ismore = true;
								listView.setPullLoadEnable(true);
							} else {
								listView.setPullLoadEnable(false);
								ismore = false;
							}
						}

					} else {
						// A null model or content here throws inside the try, so a failed later
						// page is only logged; the paging check below then leaves ismore as it
						// was.
						try {
							adapter.add(fashionStatusModel.getContent()
									.getItems());
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (fashionStatusModel != null
								&& fashionStatusModel.getContent() != null
								&& fashionStatusModel.getContent().getItems() != null) {
							if (fashionStatusModel.getContent().getItems()
									.size() >= 20) {
								ismore = true;
								listView.setPullLoadEnable(true);
							} else {
								listView.setPullLoadEnable(false);
								ismore = false;
							}
						}
					}
					view.findViewById(R.id.fashion_progressbar).setVisibility(
							View.GONE);
					// Stops the list's refresh and load-more indicators and stamps the refresh
					// time.
					onLoad();
					isRef = false;
					isLoading = false;
					break;
				case 2:
					fashionStatusModel = (FashionGCStatusModel) msg.obj;
					if (!ismore) {
						fashionGZStatusModel = fashionStatusModel;
						if (fashionStatusModel == null
								|| fashionStatusModel.getContent() == null
								|| fashionStatusModel.getContent().getItems() == null ||fashionStatusModel.getContent().getItems().size()==0) {
							empty.setVisibility(View.VISIBLE);
						} else {
							empty.setVisibility(View.GONE);
						}
						adapter = new FashionAdapter(context,
								fashionGZStatusModel, false, handler, false);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						if (fashionStatusModel != null
								&& fashionStatusModel.getContent() != null
								&& fashionStatusModel.getContent().getItems() != null) {
							if (fashionStatusModel.getContent().getItems()
									.size() >= 20) {
								ismore = true;
								listView.setPullLoadEnable(true);
							} else {
								listView.setPullLoadEnable(false);
								ismore = false;
							}
						}
					} else {
						// Unlike case 1, nulls are checked before appending, so no exception path
						// is needed.
						if (fashionStatusModel != null
								&& fashionStatusModel.getContent() != null
								&& fashionStatusModel.getContent().getItems() != null) {
							adapter.add(fashionStatusModel.getContent()
									.getItems());
						}
						if (fashionStatusModel != null
								&& fashionStatusModel.getContent() != null
								&& fashionStatusModel.getContent().getItems() != null) {
							if (fashionStatusModel.getContent().getItems()
									.size() >= 20) {
								ismore = true;
								listView.setPullLoadEnable(true);
							} else {
								listView.setPullLoadEnable(false);
								ismore = false;
							}
						}
					}
					view.findViewById(R.id.fashion_progressbar).setVisibility(
							View.GONE);
					onLoad();
					isRef = false;
					isLoading = false;
					break;
				case 3:
					if (msg.obj != null) {
						UserStaModel userStaModel = (UserStaModel) msg.obj;
						// Role ID "2" opens the designer page with the numeric passport uid, which
						// must parse as an int. Any other role opens the user zone with the whole
						// model passed as a Serializable.
						if (!userStaModel.getContent().getUserRoleID()
								.equals("2")) {
							Intent intent = new Intent(context,
									MyZoomActivity.class);
							Bundle bundle = new Bundle();
							intent.putExtra("name", userStaModel.getContent()
									.getRealName());
							bundle.putSerializable("userStaModel", userStaModel);
							intent.putExtras(bundle);
							startActivity(intent);
						} else {
							Intent intent = new Intent(context,
									DesignerInfoActivity.class);
							intent.putExtra("name", userStaModel.getContent()
									.getRealName());
							intent.putExtra("ID", Integer.parseInt(userStaModel.getContent().getPassportuid()));
							startActivity(intent);
						}
					}
					break;
				// After an unfollow the follow feed is reloaded from page 1, so the removed user's
				// posts drop out.
				case 14:
					ToastUtil.showShortToast(context, "已取消关注");
					ismore = false;
					pagerIndex = 1;
					getFlowData(pagerIndex);
					break;
				// msg.obj is the follow button; its drawable is switched to the cancel state.
				case 15:
					ToastUtil.showShortToast(context, "已关注");
					if (msg.obj != null) {
						((ImageView) msg.obj)
								.setBackgroundResource(R.drawable.btn_care_cancel);
					}
					break;
				case 16:
					ToastUtil.showShortToast(context, "已取消关注");
					if (msg.obj != null) {
						((ImageView) msg.obj)
								.setBackgroundResource(R.drawable.btn_care_add);
					}
					break;
				// msg.obj is the counter TextView, and its text must be a plain integer. For
				// example, "12" becomes "13"; non-numeric text throws NumberFormatException.
				case 17:
					ToastUtil.showShortToast(context, "已赞");
					if (msg.obj != null) {
						TextView textView = (TextView) msg.obj;
						textView.setText((Integer.parseInt(textView.getText()
								.toString()) + 1) + "");
					}
					break;
				case 18:
					ToastUtil.showShortToast(context, "已踩");
					if (msg.obj != null) {
						TextView textView = (TextView) msg.obj;
						textView.setText((Integer.parseInt(textView.getText()
								.toString()) + 1) + "");
					}
					break;
				// The tag "GC" or "GZ" set by comment() picks which feed reloads from page 1 to
				// show the new comment.
				case 19:
					editText.setText("");
					ToastUtil.showShortToast(context, "已评论");
					ismore = false;
					pagerIndex = 1;
					if (msg.obj != null) {
						if (msg.obj.toString().equals("GC")) {
							getPiazzaData(pagerIndex);
						} else {
							getFlowData(pagerIndex);
						}
					}
					break;
				// msg.obj is the emoji text from a grid cell; it is always added at the end of the
				// text, not at the cursor.
				case 21:
					contentStr = editText.getText().toString();
					editText.setText(contentStr + msg.obj.toString());
					// When the cursor sits at position 0 it is moved to the end of the new text.
					if (editText.getSelectionStart() == 0) {
						editText.setSelection(editText.getText().toString().length());
					}
					contentStr = editText.getText().toString();
					break;
				case 31:
					contentStr = editText.getText().toString();
					// Remove a whole "[...]" face token, or else the last character
					if (contentStr.endsWith("]") && contentStr.lastIndexOf("[") >= 0) {
						contentStr = contentStr.substring(0, contentStr.lastIndexOf("["));
					} else if (contentStr.length() > 0) {
						contentStr = contentStr.substring(0, contentStr.length() - 1);
					}
					if (editText.getSelectionStart() == 0) {
						editText.setSelection(editText.getText().toString().length());
					}
					editText.setText(contentStr);
					contentStr = editText.getText().toString();
					break;
				// Codes 151, 161, 171 and 191 are failure replies; each shows the server's status
				// message when a StatusModel is attached.
				case 151:
					if (msg.obj != null) {
						ToastUtil.showShortToast(context, ((StatusModel) msg.obj).getStatusMessage());
					}
					break;
				case 161:
					if (msg.obj != null) {
						ToastUtil.showShortToast(context, ((StatusModel) msg.obj).getStatusMessage());
					}
					break;
				case 171:
					if (msg.obj != null) {
						ToastUtil.showShortToast(context, ((StatusModel) msg.obj).getStatusMessage());
					}
					break;
				case 191:
					if (msg.obj != null) {
						ToastUtil.showShortToast(context, ((StatusModel) msg.obj).getStatusMessage());
					}
					break;
				// Sent from list rows to open the comment popup at the bottom of the fragment and
				// remember which item the comment is for.
				case 300:
					if (popupWindow != null) {
						popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
					}
					try {
						commID = msg.arg1;
						commIsGC = msg.arg2;
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Hides the spinner and stops the list animations so the user can retry; the
				// loaded list is kept.
				case 110:// 网络错误
					view.findViewById(R.id.fashion_progressbar).setVisibility(
							View.GONE);
					onLoad();
					ToastUtil.showShortToast(context, "网络似乎不给力哦！");
					break;
				case 1001:
					// Saves "0" under the key "ISFIRST" in shared preferences.
					SharedPreferenceUtil.saveDate(context, "0", "ISFIRST");
					break;
				default:
					break;
				}
			}
		};
	}

	public void initView() {
		empty = (TextView) view.findViewById(R.id.fashion_empty);
		barView1 = (TextView) view.findViewById(R.id.fashion_bar1);
		barView2 = (TextView) view.findViewById(R.id.fashion_bar2);
		barView1.setOnClickListener(this);
		barView2.setOnClickListener(this);
		barView = view.findViewById(R.id.fashion_bar_bg);
		listView = (XListView) view.findViewById(R.id.fashion_listview);
		// Shows the last saved refresh time, which is empty on the very first run (see getDate).
		listView.setRefreshTime(getDate());
		listView.setXListViewListener(this);
		// Pull-up loading stays off until a full first page arrives.
		listView.setPullLoadEnable(false);
	}

	public void initPop() {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.commpopwindow, null);
		// Focusable so the EditText can take input; the background drawable lets touches outside
		// the popup, or the back key, dismiss it.
		popupWindow = new PopupWindow(contentView, AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.shareAnimation);
		faceView = contentView.findViewById(R.id.commpopwindow_faces);
		editText = (EditText) contentView.findViewById(R.id.commpopwindow_edit);
		faceImageView = (ImageView) contentView
				.findViewById(R.id.commpopwindow_face);
		final InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		submit = (Button) contentView.findViewById(R.id.commpopwindow_submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isguangchang = true;
				// Any value other than 1 is treated as the follow feed.
				if (commIsGC == 1) {
					isguangchang = true;
				} else {
					isguangchang = false;
				}
				contentStr = editText.getText().toString();
				// An empty comment is not sent, but the popup is dismissed either way.
				if (contentStr == null || contentStr.equals("")) {
					ToastUtil.showShortToast(context, "请填写评论内容");
				} else {
					comment(contentStr, commID + "", isguangchang);
				}
				popupWindow.dismiss();
			}
		});
		editText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the text field switches back to the keyboard: the emoji panel is hidden
				// and the button shows the smile icon again.
				faceImageView.setBackgroundResource(R.drawable.chat_bottom_smile_nor);
				faceView.setVisibility(View.GONE);
				isShowFace = false;
			}
		});
		faceImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap toggles the soft keyboard and flips the emoji panel, so the two are
				// never shown together.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				if (!isShowFace) {
					ViewUtil.hideSoftinput(v,context);					
					faceImageView
							.setBackgroundResource(R.drawable.chat_bottom_keyboard_nor);
					faceView.setVisibility(View.VISIBLE);
				} else {
					faceImageView
							.setBackgroundResource(R.drawable.chat_bottom_smile_nor);
					faceView.setVisibility(View.GONE);
				}
				isShowFace = !isShowFace;				
			}
		});
		viewPager = (ViewPager) contentView
				.findViewById(R.id.commpopwindow_viewpagper);
		layoutCircle = (LinearLayout) contentView
				.findViewById(R.id.commpopwindow_pagerindex);

		// Copies the emoji keys into list so they can be split into pages by index.
		Iterator<Map.Entry<Integer, String>> iterator = set.iterator();
		list.clear();
		while (iterator.hasNext()) {
			list.add(iterator.next().getKey());
		}

	}

	public void init() {
		// Integer division plus one page. For example, 70 keys give 70/31+1 = 3 pages holding 31,
		// 31 and 8 emoji.
		int pagerSize = list.size() / GROUP_SIZE + 1;
		grids.clear();
		circles.clear();
		for (int i = 0; i < pagerSize; i++) {
			GridView gv = new GridView(context);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			gv.setLayoutParams(params);
			gv.setNumColumns(NUM_LINE);
			gv.setGravity(Gravity.CENTER);
			gv.setVerticalSpacing(5);
			List<Integer> pageItems = new ArrayList<Integer>();
			// Page i takes keys from i*31 up to (i+1)*31, stopping at the end of the list.
			for (int j = i * GROUP_SIZE; j < list.size()
					&& j < (i + 1) * GROUP_SIZE; j++) {
				pageItems.add(list.get(j));
			}
			// Each grid adapter gets the handler; emoji taps presumably arrive as message 21, but
			// the adapter's code is not in this file.
			gv.setAdapter(new ExpressionImageAdapter(context, pageItems, handler));
			grids.add(gv);
			// 加入圆点集合
			ImageView imageView = new ImageView(context);
			imageView.setPadding(3, 0, 3, 3);
			// The first dot starts selected, matching the pager's first page.
			if (i == 0) {
				imageView.setBackgroundResource(R.drawable.dot_selected);
			} else {
				imageView.setBackgroundResource(R.drawable.dot_none);
			}
			circles.add(imageView);
		}
		myPagerAdapter = new MyPagerAdapter(grids);
		viewPager.setAdapter(myPagerAdapter);
		viewPager.setOnPageChangeListener(new ChangePageListener());
		// Every dot is 10 by 10 pixels and shares one LayoutParams object.
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(10, 10);
		for (int i = 0; i < circles.size(); i++) {
			layoutCircle.addView(circles.get(i), layoutParams);
		}
	}

	// Keeps exactly one dot selected: the one whose index equals the shown emoji page.
	private class ChangePageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < circles.size(); i++) {
				if (i == position) {
					circles.get(i).setBackgroundResource(R.drawable.dot_selected);
				} else {
					circles.get(i).setBackgroundResource(R.drawable.dot_none);
				}
			}
		}
	}

	public void startAnim(int position) {
		// Each tab is one bar-width apart. For example, with a width of 180, moving from tab 0 to
		// tab 1 slides from x=0 to x=180, and fill-after keeps the bar there.
		int one = barView.getWidth();
		Animation animation = new TranslateAnimation(one * currentIndex,
				one * position, 0, 0);
		currentIndex = position;
		animation.setFillAfter(true);
		animation.setDuration(200);
		barView.startAnimation(animation);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.fashion_bar1:
			isGC = true;
			// Pull-up loading is turned off until the new first page shows whether more exist.
			listView.setPullLoadEnable(false);
			ismore = false;
			pagerIndex = 1;
			getPiazzaData(pagerIndex);
			empty.setText("广场上没有任何时尚圈动态");
			startAnim(0);
			break;
		case R.id.fashion_bar2:
			// 提示是否登陆
			listView.setPullLoadEnable(false);
			// A missing or empty access token counts as logged out.
			if (SharedPreferenceUtil.getDate(context, "AccessToken") == null
					|| SharedPreferenceUtil.getDate(context, "AccessToken")
							.equals("")) {
				final AlertDialog dialog = new AlertDialog.Builder(context)
						.setMessage("请您先登录").show();
				dialog.setCancelable(false);
				// The notice stays for 2000 ms, then the timer closes it and opens the login
				// screen; the tab is not switched.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						dialog.dismiss();
						Intent intent = new Intent(context, LoginActivity.class);
						startActivity(intent);
					}
				}, 2000);
			} else {
				isGC = false;
				empty.setText("关注的人没有发布时尚圈动态");
				ismore = false;
				pagerIndex = 1;
				getFlowData(pagerIndex);
				startAnim(1);
			}
			break;
		}
	}

	public void getPiazzaData(final int index) {
		isLoading = true;
		new Thread() {
			@Override
			public void run() {
				Message message = Message.obtain();
				try {
					JSONObject obj = new JSONObject();
					// Request parameters are Key/Value pairs, with every value sent as a string.
					List<JSONObject> list = new ArrayList<JSONObject>();
					JSONObject pageSize = new JSONObject();
					pageSize.put("Key", "PageSize");
					pageSize.put("Value", "20");
					list.add(pageSize);
					JSONObject pageIdx = new JSONObject();
					pageIdx.put("Key", "PageIndex");
					pageIdx.put("Value", index + "");
					list.add(pageIdx);			
					JSONObject currentUserID = new JSONObject();
					currentUserID.put("Key", "CurrentUserID");
					currentUserID.put("Value", SharedPreferenceUtil.getDate(context, "UserID"));
					list.add(currentUserID);			
					obj.put("ActionCode", "Read");					
					obj.put("ActionParms", list);
					// The replaces remove every backslash, strip the quotes around any bracketed
					// text so ActionParms becomes a bare array, and turn an empty list into null.
					// Backslashes inside values are removed as well.
					String jsonString = obj.toString().replace("\\", "")
							.replace("\"[", "[").replace("]\"", "]")
							.replace("[]", "null");
					// Drops the leading brace and puts Content first. For example,
					// {"ActionCode":"Read",...} becomes {"Content":null,"ActionCode":"Read",...}.
					jsonString = "{\"Content\":null,"
							+ jsonString.substring(1, jsonString.length());					
					String code = HttpUtil.post(
							"http://www.portal-service.example/Service/SyncActivity.ashx", jsonString);
					
					System.out.println("================时尚圈广场==================");					

					FashionGCStatusModel fashionStatusModel = JsonUtil.JsonToBean(
							FashionGCStatusModel.class, code);
					message.obj = fashionStatusModel;

					// Only the status code "Ok" counts as success. A null status code throws
					// inside the try and also ends as 110.
					if (fashionStatusModel != null
							&& fashionStatusModel.getStatusCode().equals("Ok")) {
						message.what = 1;
					} else {
						message.what = 110;
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 110;
				}
				// Exactly one message is sent per request, whether it succeeded or failed.
				handler.sendMessage(message);

			}
		}.start();
	}

	// Same request shape as getPiazzaData, but it identifies the user by access token instead of
	// user ID and reports success as message 2.
	public void getFlowData(final int index) {
		isLoading = true;
		new Thread() {
			@Override
			public void run() {
				Message message = Message.obtain();
				try {
					JSONObject obj = new JSONObject();
					List<JSONObject> list = new ArrayList<JSONObject>();
					JSONObject pageSize = new JSONObject();
					pageSize.put("Key", "PageSize");
					pageSize.put("Value", "20");
					list.add(pageSize);
					JSONObject pageIdx = new JSONObject();
					pageIdx.put("Key", "PageIndex");
					pageIdx.put("Value", index + "");
					list.add(pageIdx);
					JSONObject accessToken = new JSONObject();
					accessToken.put("Key", "AccessToken");
					accessToken.put("Value",
							SharedPreferenceUtil.getDate(context, "AccessToken"));
					list.add(accessToken);
					obj.put("ActionCode", "Read");
					obj.put("ActionParms", list);
					String jsonString = obj.toString().replace("\\", "")
							.replace("\"[", "[").replace("]\"", "]")
							.replace("[]", "null");
					jsonString = "{\"Content\":null,"
							+ jsonString.substring(1, jsonString.length());
					String code = HttpUtil.post(
							"https://www.portal-service.example/Service/SyncActivity.ashx", jsonString);
					FashionGCStatusModel fashionStatusModel = JsonUtil.JsonToBean(
							FashionGCStatusModel.class, code);
					message.obj = fashionStatusModel;

					if (fashionStatusModel != null
							&& fashionStatusModel.getStatusCode().equals("Ok")) {
						message.what = 2;
					} else {
						message.what = 110;
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 110;
				}
				handler.sendMessage(message);

			}
		}.start();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The visibility hint is ignored, super included, until onCreateView has set context.
		// Becoming visible records a channel click.
		if (context != null) {
			if (isVisibleToUser) {// 可见		
				ClickUtil.getClick(context, handler, "14",
						"http://www.portal-service.example/Activity", "Channel");
			}
			super.setUserVisibleHint(isVisibleToUser);
		}
	}

	public void comment(final String title, final String articleID,
			final boolean isgc) {
		new Thread() {
			@Override
			public void run() {
				Message message = Message.obtain();
				try {
					StatusModel statusModel;
					JSONObject obj = new JSONObject();
					List<JSONObject> list = new ArrayList<JSONObject>();
					// The comment text is sent as both Title and Content.
					JSONObject titleParm = new JSONObject();
					titleParm.put("Key", "Title");
					titleParm.put("Value", title);
					list.add(titleParm);
					JSONObject content = new JSONObject();
					content.put("Key", "Content");
					content.put("Value", title);
					list.add(content);
					JSONObject accessToken = new JSONObject();
					accessToken.put("Key", "AccessToken");
					accessToken.put("Value",
							SharedPreferenceUtil.getDate(context, "AccessToken"));
					list.add(accessToken);
					JSONObject typeID = new JSONObject();
					typeID.put("Key", "TypeID");
					typeID.put("Value", "1");
					list.add(typeID);
					obj.put("ActionCode", "Create");
					// Unlike the feed requests, ActionParms is built as a real JSONArray, so no
					// string patching is needed. Content names the target article with the
					// "CMSArticle_" prefix.
					obj.put("ActionParms", new JSONArray(list));
					obj.put("Content", "CMSArticle_" + articleID);

					String jsonString = obj.toString();

					String code = HttpUtil.postPrivate(
							"https://www.portal-service.example/Service/SyncTopics.ashx", jsonString, true);
					statusModel = JsonUtil.JsonToBean(StatusModel.class, code);
					if (statusModel != null
							&& statusModel.getStatusCode().equals("Ok")) {
						message.what = 19;
						// The tag tells message 19 which feed to reload.
						if (isgc) {
							message.obj = "GC";
						} else {
							message.obj = "GZ";
						}
					} else {
						message.what = 191;
						message.obj = statusModel;
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 110;
				}
				handler.sendMessage(message);
			}
		}.start();
	}

	@Override
	public void onRefresh() {		
		ClickUtil.getClick(context, handler, "14",
				"http://www.portal-service.example/Activity", "Channel");
		isRef = true;
		// Clearing ismore makes the reply replace the list instead of being appended.
		ismore = false;
		pagerIndex = 1;
		if (isGC) {
			getPiazzaData(pagerIndex);
		} else {
			getFlowData(pagerIndex);
		}
	}

	@Override
	public void onLoadMore() {
		isRef = true;
		// When the last page was short, pull-up does nothing and pagerIndex stays put.
		if (ismore) {
			pagerIndex++;
			if (isGC) {
				getPiazzaData(pagerIndex);
			} else {
				getFlowData(pagerIndex);
			}
		}
	}

	private void onLoad() {
		// The time is saved first, so setRefreshTime shows the moment this load finished.
		saveDate();
		if (listView != null) {
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime(getDate());
		}
	}

	public String getDate() {
		SharedPreferences date = context
				.getSharedPreferences("FS", Context.MODE_PRIVATE);
		String updateDate = date.getString(
				TAG + "_updatetime", "");
		// On the first call the current time is saved, but the empty value read earlier is still
		// returned.
		if (updateDate == null || updateDate.equals("")) {
			saveDate();
		}
		return updateDate;
	}

	public void saveDate() {
		SharedPreferences date = context
				.getSharedPreferences("FS", Context.MODE_PRIVATE);
		// "hh" is the 12-hour clock, so 15:05 is stored as 03:05 with no AM/PM marker.
		final SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd hh:mm:ss");
		String updateDate = sDateFormat.format(new Date());
		date.edit().putString(TAG + "_updatetime", updateDate).commit();
	}

	@Override
	public void onDestroy() {		
		// Only requests a garbage collection; the runtime may ignore it.
		System.gc();
		super.onDestroy();
	}

}
