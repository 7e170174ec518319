/*
 * Shows one article in a web view above a paged comment list, and handles like, dislike, favorite,
 * comment, reply, share and delete. Every network call runs on its own background thread and
 * reports back by sending a numbered message to the single Handler built in newHandler, which
 * updates the views on the main thread. The article id comes either from the intent directly or
 * from an item in a passed-in list; horizontal flings move through that list. A popup and a dialog
 * both collect comment text capped at 139 characters. Posting a comment reloads the comments from
 * page 1.
 */
package com.torbelor.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.torbelor.App;
import com.torbelor.fashion.ExpressionImageAdapter;
import com.torbelor.fashion.MyPagerAdapter;
import com.torbelor.model.ArticleCommListModel;
import com.torbelor.model.ArticleInfoModel;
import com.torbelor.model.ArticlesModel;
import com.torbelor.model.StatusModel;
import com.torbelor.userserver.LoginActivity;
import com.torbelor.util.ClickUtil;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.JsonUtil;
import com.torbelor.util.SharedPreferenceUtil;
import com.torbelor.util.ToastUtil;
import com.torbelor.util.ViewUtil;
import com.torbelor.util.manager.AppManager;
import com.torbelor.view.XListView;
import com.torbelor.view.XListView.IXListViewListener;
import com.torbelor.view.popupview.ShareView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: ArticleInfoActivity
 * @Description: 资讯详情
 */
@SuppressLint({ "HandlerLeak", "NewApi", "SetJavaScriptEnabled" })
public class ArticleInfoActivity extends Activity implements OnClickListener,
		OnTouchListener {

	// Header row inflated once in onCreate and added to the list, so the web view, author line and
	// share icon scroll above the comments.
	private View headerView;
	private Context context;
	private XListView listView;
	private TextView authorAndTimeView;
	private TextView zanView;
	private TextView caiView;
	private TextView favView;
	private TextView commentView;
	// Id of the article being shown, set by start or initDate before any request thread reads it;
	// read, delete, comment-list, favorite and comment requests all build their payload from it.
	private String articleID;
	// Filled from the intent in start, then overwritten from stored preferences on every non-share
	// click before like, dislike, favorite or comment runs.
	private String accessToken;
	private ProgressDialog dialog;
	private StatusModel statusModel;
	private ArticleInfoModel articleInfoModel;
	private ArticleCommInfoAdapter adapter;
	private Handler handler;
	// Comment page model read only by updateCommViewData; the case 3 branch of the handler uses
	// its own local instead.
	private ArticleCommListModel listModel;
	private TextView deleteView;
	private TextView titleTextView;
	// Optional article list passed in the intent; when it is present, flings step position through
	// its items and initDate loads the chosen one.
	private ArticlesModel articlesModel;
	// Index into articlesModel's items, kept inside 0 to size-1 by the fling handler, which steps
	// it back on overflow.
	private int position;
	// Avatar addresses appended by updateCommViewData, one per comment item, and never cleared.
	private List<String> bitmaps = new ArrayList<String>();
	// True when the article's publisher id equals the stored UserID; decides in updateViewData
	// whether the delete control is shown.
	private boolean isMyArticle = false;
	// Doubles as "this response is a later page" (append instead of replace) and "more pages may
	// exist"; reset to false whenever paging restarts at page 1.
	private boolean loadmore = false;
	private WebView webView;
	// Counter texts as last shown; strAdd adds one to these baselines after a successful like,
	// dislike or favorite, so repeated successes keep showing baseline+1.
	private String commenttex;
	private String caitex;
	private String zantex;
	private String favtex;
	// Comment text that comment() sends, set by the popup submit or the dialog confirm button just
	// before comment() is called.
	private String contentString;
	private ImageView shareImageView;
	// Set after a successful comment so the next first-page result refills the existing adapter
	// instead of creating a new one.
	private boolean isComment = false;
	private PopupWindow popupWindow;
	private View faceView;
	private EditText editText;
	private Button submit;
	private ImageView faceImageView;
	private ViewPager viewPager;
	private LinearLayout layoutCircle;
	private MyPagerAdapter myPagerAdapter;
	// One page-indicator dot per expression page, in the same order as grids; ChangePageListener
	// highlights the one whose index matches the selected page.
	private List<ImageView> circles = new ArrayList<ImageView>();
	// Number of expression keys shown on each pager page.
	private final int GROUP_SIZE = 31;
	// Column count of each expression grid, so a full page of 31 keys fills 3 rows of 8 plus 7.
	private final int NUM_LINE = 8;
	private boolean isShow = true;
	// Live entry view of App.map; initPop copies its keys into list in the set's iteration order.
	private Set<Entry<Integer, String>> set = App.map.entrySet();
	// Expression keys in display order, filled by initPop and sliced into pages by init.
	private List<Integer> list = new ArrayList<Integer>();
	private ArrayList<GridView> grids = new ArrayList<GridView>();
	// Tracks whether the expression panel is open; the face icon toggles it and tapping the text
	// field closes it.
	private boolean isShowFace = false;
	private GestureDetector gestureDetector;
	// 1-based comment page requested by getArticleCommInfo; loadMore increments it and a failed
	// later page (message 110) steps it back.
	private int pindex = 1;
	// Alternate id from the intent or list item; when it is non-empty and not the text "null",
	// like and dislike target it instead of articleID.
	private String refferID = "";
	// 评论内容
	private String contentStr;
	// Page prefix for the web view; it ends inside an open center element, so every caller appends
	// the title, then "</center>", the body and htmlFooter.
	private String htmlHeader = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" "
			+ "\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">"
			+ "<html xmlns=\"http://www.w3.org/1999/xhtml\">"
			+ "<head><meta http-equiv=\"Content-Type\" content=\"text/html; "
			+ "charset=utf-8\" />"
			+ "<meta content=\"width=device-width, initial-scale=1.0,"
			+ " minimum-scale=1.0, maximum-scale=1.0,user-scalable=no\" "
			+ "name=\"viewport\" id=\"viewport\" />"
			+ "<style>" + "body { text-align: left; }"
			+ "a { color:#4D86C6;" + " text-decoration: none; }"
			+ "#content {" + " font-size:12.0pt; line-height:1.45em; "
			+ "font-family:'HiraginoSansGB W3'; color:#666666; }"
			+ "#content p {" + " padding:0; margin:15pt 0px; "
			+ "display: block; }"
			+ "#content span, #content span[style], #content font, "
			+ "#content font[style] { color:#666666 !important; "
			+ "font-family:'HiraginoSansGB W3' !important; "
			+ "font-size:12.0pt !important;}"
			+ "#content img, #content table { width:100"
			+ "%% !important;}"
			+ "#content table, #content table td, #content table th { border:1px solid #cccccc;"
			+ " border-collapse:collapse; }   </style></head><body>"
			+ "<form><div id=\"content\" "
			+ "font-size:12.0pt; font-family:'宋体'; "
			+ "color:#000000;><center style=\" font-size:14pt; font-weight:700; \">";
	private String htmlFooter = "</div> </form></body></html>";

	/**
	 * 回复
	 */
	private boolean isHF = false;
	private String hfStr = "";
	// Reply target ids from a 1112 message: replyId becomes the PostID parameter and topicId the
	// Content of a reply in comment().
	private int replyId = 0;
	private int topicId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The header must be inflated and the handler built before initView and initPop, because
		// both look up views inside headerView and pass handler to adapters.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.articleinfo_main);
		AppManager.getAppManager().addActivity(this);
		context = this;
		headerView = LayoutInflater.from(context).inflate(
				R.layout.articleinfo_header, null);
		// Touches on the root, list and web view all go to onTouch, so a horizontal fling anywhere
		// can switch articles.
		findViewById(R.id.articleinfo_main_id).setOnTouchListener(this);
		dialog = new ProgressDialog(context);
		dialog.setCanceledOnTouchOutside(false);
		titleTextView = (TextView) findViewById(R.id.articleinfo_top_title);
		gestureDetector = new GestureDetector(this, onGestureListener);
		// Order matters: initPop fills list and finds viewPager, which init then pages; start
		// fires the network threads last, once handler and all views exist.
		newHandler();
		initView();
		initPop();
		init();
		start();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Hands every touch to the gesture detector; only onFling acts, and it returns false, so
		// the touched view still handles its own scroll and clicks.
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	// Builds the main-thread handler that every worker thread reports to. Codes: 0 load failure, 1
	// article loaded, 3 comment page, 11-14 action success, 21/31 expression edits, 110
	// comment-load failure, 111/121/131/141 action failures with the server status in obj, 150
	// deleted, 1112 reply request.
	public void newHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Sent when the article read fails or the loaded article has no title, and also by
				// delete() when the server does not answer Ok, since its message keeps the default
				// what of 0; the activity closes.
				case 0:
					ToastUtil.showShortToast(context, "动态可能已被删除了");
					dialog.dismiss();
					finish();
					break;
				case 1:
					dialog.dismiss();
					// Ownership test: the article's publisher id must equal the UserID stored in
					// shared preferences; a null publisher id here throws.
					if (articleInfoModel
							.getContent()
							.getPublishUserID()
							.equals(SharedPreferenceUtil.getDate(context,
									"UserID"))) {
						isMyArticle = true;
					} else {
						isMyArticle = false;
					}
					// Reports the view of this article through ClickUtil, passing its id, the
					// detail page address built from that id, and the type "Article".
					ClickUtil
							.getClick(
									context,
									handler,
									articleInfoModel.getContent().getID(),
									"http://www.news-portal.example/Article/GeneralDetail.aspx?ID="
											+ articleInfoModel.getContent()
													.getID(), "Article");
					updateViewData();
					break;
				case 2:
					listModel = (ArticleCommListModel) msg.obj;
					updateCommViewData();
					break;
				case 3:
					// This local shadows the listModel field, which stays unchanged here.
					ArticleCommListModel listModel = (ArticleCommListModel) msg.obj;

					try {
						// First page: show the total count and either install a fresh adapter or,
						// after a comment, clear and refill the existing one. Later pages append.
						if (!loadmore) {
							commentView.setText(String.valueOf(listModel
									.getContent().getTotalItems()));

							if (!isComment) {
								adapter = new ArticleCommInfoAdapter(context,
										handler, listModel.getContent()
												.getItems());
								listView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
								System.out.println("----isCommment---");
							} else {
								adapter.clearAll();
								adapter.add(listModel.getContent().getItems());
								adapter.notifyDataSetChanged();
								System.out.println("-----dapter---"
										+ adapter.getCount() + "-----");
							}

						} else {
							adapter.add(listModel.getContent().getItems());
							adapter.notifyDataSetChanged();
						}

						// Exactly 10 items means the page was full, so another page may exist;
						// fewer turns pull-to-load off. E.g. 23 comments: pages of 10, 10, 3, and
						// load-more ends after page 3.
						if (listModel.getContent().getItems() != null
								&& listModel.getContent().getItems().size() >= 10) {
							listView.setPullLoadEnable(true);
							loadmore = true;
						} else {
							listView.setPullLoadEnable(false);
							loadmore = false;
						}
					} catch (Exception e) {
						commentView.setText("0");
						e.printStackTrace();
					}
					break;
				// Success codes only bump the displayed count by one from the baseline text;
				// nothing is re-fetched from the server.
				case 11:
					favView.setText(strAdd(favtex));
					ToastUtil.showShortToast(context, "已收藏");
					break;
				case 12:
					zanView.setText(strAdd(zantex));
					ToastUtil.showShortToast(context, "已赞");
					break;
				case 13:
					caiView.setText(strAdd(caitex));
					ToastUtil.showShortToast(context, "已踩");
					break;
				case 14:
					Toast.makeText(context, "评论成功", Toast.LENGTH_SHORT).show();
					// A new comment restarts paging so the list is reloaded from page 1 and
					// replaced rather than appended.
					pindex = 1;
					loadmore = false;
					isComment = true;
					getArticleCommInfo();
					break;
				case 21:
					// Appends the expression text from msg.obj to the end of the field and, if the
					// cursor sits at 0, moves it to the end.
					contentStr = editText.getText().toString();
					editText.setText(contentStr + msg.obj.toString());
					if (editText.getSelectionStart() == 0) {
						editText.setSelection(editText.getText().toString()
								.length());
					}
					contentStr = editText.getText().toString();
					break;
				case 31:
					contentStr = editText.getText().toString();

					// Backspace for expressions: a trailing bracketed code is removed whole, e.g.
					// "hi[abc]" becomes "hi"; otherwise one character goes, "abc" becomes "ab".
					// Empty text stays empty.
					if (contentStr.endsWith("]") && contentStr.contains("[")) {
						contentStr = contentStr.substring(0,
								contentStr.lastIndexOf("["));
					} else if (contentStr.length() > 0) {
						contentStr = contentStr.substring(0,
								contentStr.length() - 1);
					}
					if (editText.getSelectionStart() == 0) {
						editText.setSelection(editText.getText().toString()
								.length());
					}
					editText.setText(contentStr);
					contentStr = editText.getText().toString();
					break;
				case 110:
					// Only a failed later page rolls pindex back, so the next pull asks for the
					// same page again; e.g. page 3 fails, pindex returns to 2.
					if (loadmore) {
						pindex--;
					}
					listView.stopLoadMore();
					ToastUtil.showShortToast(context, "网络似乎不给力哦！");
					break;
				case 111:
					// Failure codes show the server's status message when one was parsed; when the
					// request itself threw, obj is null and nothing is shown.
					if (msg.obj != null) {
						ToastUtil.showShortToast(context,
								((StatusModel) msg.obj).getStatusMessage());

					}
					break;
				case 121:
					if (msg.obj != null) {
						ToastUtil.showShortToast(context,
								((StatusModel) msg.obj).getStatusMessage());

					}

					break;
				case 131:
					if (msg.obj != null) {
						ToastUtil.showShortToast(context,
								((StatusModel) msg.obj).getStatusMessage());

					}
					break;
				case 141:
					if (msg.obj != null) {
						ToastUtil.showShortToast(context,
								((StatusModel) msg.obj).getStatusMessage());
					}
					break;
				case 150:
					finish();
					break;
				// Stores "0" under the ISFIRST preference key.
				case 1001:
					SharedPreferenceUtil.saveDate(context, "0",
							"ISFIRST");
					break;
				case 1112:
					// A reply request carries the author name in obj, the post id in arg1 and the
					// topic id in arg2; it switches comment() into reply mode and opens the
					// dialog.
					if (msg.obj != null) {
						isHF = true;
						replyId = msg.arg1;
						topicId = msg.arg2;
						hfStr = "回复" + msg.obj.toString() + ":";
						showDialog(msg.obj.toString());
					}
					break;
				default:
					break;
				}
			}
		};

	}

	// Builds the comment popup: a text field with the 139-character cap, a submit button, and a
	// pager of expression grids toggled by the face icon. It also gathers the expression keys that
	// init pages.
	public void initPop() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.commpopwindow, null);
		popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);// 获得焦点
		// On the platform's PopupWindow a background drawable is needed for outside touches and
		// Back to dismiss the focusable popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置popwindows出现和消失动画
		popupWindow.setAnimationStyle(R.style.shareAnimation);
		faceView = view.findViewById(R.id.commpopwindow_faces);
		editText = (EditText) view.findViewById(R.id.commpopwindow_edit);
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence charSequence, int arg1,
					int arg2, int arg3) {
				// Between 130 and 138 characters a toast shows what is left, e.g. 135 typed gives
				// "4 left"; over 139 the last character is cut off again.
				if (charSequence.length() > 129 && charSequence.length() < 139) {
					ToastUtil.showShortToast(context, "还能输入"
							+ (139 - charSequence.length()) + "个字");
				}
				if (charSequence.length() > 139) {
					ToastUtil.showShortToast(context, "评论内容不能超过139个字");
					editText.setText(editText.getText().toString()
							.substring(0, editText.getText().toString().length()-1));
					editText.setSelection(editText.getText().toString()
							.length());
				} else {
					editText.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}

		});
		faceImageView = (ImageView) view.findViewById(R.id.commpopwindow_face);
		final InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		submit = (Button) view.findViewById(R.id.commpopwindow_submit);
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Empty text and text over 139 characters only toast; in every case the popup is
				// dismissed after the click.
				contentStr = editText.getText().toString();
				if (contentStr == null || contentStr.equals("")) {
					ToastUtil.showShortToast(context, "请填写评论内容");
				} else if (contentStr.length() > 139) {
					ToastUtil.showShortToast(context, "评论内容超过139个字，不能发表");
				} else {
					contentString = contentStr;
					comment();
				}
				popupWindow.dismiss();
			}
		});
		editText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				faceImageView.setBackgroundResource(R.drawable.chat_bottom_smile_nor);
				faceView.setVisibility(View.GONE);
				isShowFace = false;
			}
		});
		faceImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Toggles the soft keyboard, then swaps between the keyboard icon with the
				// expression panel and the smile icon without it.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				if (!isShowFace) {
					ViewUtil.hideSoftinput(view, context);
					faceImageView.setBackgroundResource(R.drawable.chat_bottom_keyboard_nor);
					faceView.setVisibility(View.VISIBLE);
				} else {
					faceImageView.setBackgroundResource(R.drawable.chat_bottom_smile_nor);
					faceView.setVisibility(View.GONE);
				}

				isShowFace = !isShowFace;
			}
		});
		viewPager = (ViewPager) view.findViewById(R.id.commpopwindow_viewpagper);
		// 限制加载的页面，在显示的View之外的所有View都要重新创建。
		viewPager.setOffscreenPageLimit(1);

		layoutCircle = (LinearLayout) view
				.findViewById(R.id.commpopwindow_pagerindex);
		// Key order in list follows the map's entry set iteration, which decides where each
		// expression lands on the pages.
		Iterator<Entry<Integer, String>> iterator = set.iterator();
		list.clear();
		while (iterator.hasNext()) {
			list.add(iterator.next().getKey());
		}
	}

	// Builds one avatar address per comment from its InputUserID on a worker thread, then sends
	// message 3; that message carries no obj, so the case 3 branch reads a null model.
	public void updateCommViewData() {
		new Thread() {
			public void run() {
				try {
					if (listModel.getContent().getItems() != null) {
						for (int i = 0; i < listModel.getContent().getItems()
								.size(); i++) {
							int userid = listModel.getContent()
									.getItems().get(i).getInputUserID();
							bitmaps.add("http://www.news-portal.example/service/Avatar.ashx?UserID="
									+ userid);
						}
						Message msg = new Message();
						msg.what = 3;
						handler.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}.start();
	}

	public void init() {
		// Page count is size/31+1, e.g. 70 keys give 3 pages holding keys 0-30, 31-61 and 62-69;
		// with no keys there is still one empty page.
		int pagerSize = list.size() / GROUP_SIZE + 1;
		grids.clear();
		circles.clear();
		for (int i = 0; i < pagerSize; i++) {
			GridView gv = new GridView(context); // 动态添加GridView
			AbsListView.LayoutParams layoutParams1 = new AbsListView.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			gv.setLayoutParams(layoutParams1);
			gv.setNumColumns(NUM_LINE);
			gv.setGravity(Gravity.CENTER); // 居中
			gv.setVerticalSpacing(5);
			List<Integer> obj = new ArrayList<Integer>();
			// Inner bounds stop at both the end of this page's slice and the end of the list, so
			// the last page may be partial.
			for (int j = i * GROUP_SIZE; j < list.size() && j < (i + 1)
					* GROUP_SIZE; j++) {
				obj.add(list.get(j));
			}
			// Each grid's adapter gets the handler, which is where the 21 and 31 expression
			// messages are handled.
			gv.setAdapter(new ExpressionImageAdapter(context, obj, handler));
			grids.add(gv);
			// 添加dot
			ImageView dot = new ImageView(context);
			dot.setPadding(3, 0, 3, 3);
			// The first dot starts selected to match page 0, which the pager shows first.
			if (i == 0) {
				dot.setBackgroundResource(R.drawable.dot_selected);
			} else {
				dot.setBackgroundResource(R.drawable.dot_none);
			}
			circles.add(dot);
		}

		myPagerAdapter = new MyPagerAdapter(grids);
		viewPager.setAdapter(myPagerAdapter);
		viewPager.setOnPageChangeListener(new ChangePageListener());
		// Each indicator dot is added at 10x10 pixels.
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(10,
				10);
		for (int i = 0; i < circles.size(); i++)
			layoutCircle.addView(circles.get(i), layoutParams);
	}

	/**
	 * 分享
	 */
	private void share(View view) {
		// Hands the loaded article content to ShareView; an exception, for example before the
		// article has loaded, is only logged.
		try {
			ShareView shareView = new ShareView(context,
					articleInfoModel.getContent(), 1);
			shareView.create();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除文章
	 */
	public void delete() {
		// Posts a Delete action carrying articleID as a bare JSON value; code 150 closes the
		// screen on an Ok status.
		new Thread() {
			public void run() {
				// An obtained message starts with what 0, so any non-Ok reply or exception reaches
				// the code-0 branch instead of 150.
				Message msg = Message.obtain();
				try {
					String reportStr = "{\"ActionCode\":\"Delete\","
							+ "\"ActionParms\":null,\"Content\":" + articleID
							+ "}";
					String string = HttpUtil.postPrivate(
							"http://www.news-portal.example/Service/SyncArticleContent.ashx",
							reportStr, true);
					System.out.println("===========删除文章返回信息==================");
					StatusModel statusModel = JsonUtil.JsonToBean(
							StatusModel.class, string);
					if (statusModel != null
							&& statusModel.getStatusCode().equals("Ok")) {
						msg.what = 150;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			};
		}.start();
	}

	// Adds one to a numeric string, e.g. "12" gives "13"; text that is not an integer, such as "",
	// is returned unchanged after logging.
	public String strAdd(String str) {
		try {
			int i = Integer.parseInt(str);
			i += 1;
			str = i + "";
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return str;
	}

	// Wires the list, header views and bottom action bar; pull-to-refresh is off, and only
	// load-more is handled, via loadMore.
	public void initView() {
		deleteView = (TextView) findViewById(R.id.article_delete);
		webView = (WebView) headerView.findViewById(R.id.articleinfo_webview);
		listView = (XListView) findViewById(R.id.articleinfo_listview);

		listView.addHeaderView(headerView);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				loadMore();
			}
		});

		listView.setOnTouchListener(this);
		webView.setOnTouchListener(this);
		authorAndTimeView = (TextView) headerView
				.findViewById(R.id.articleinfo_authorandtimeview);
		shareImageView = (ImageView) headerView
				.findViewById(R.id.articleinfo_share);
		shareImageView.setOnClickListener(this);
		zanView = (TextView) findViewById(R.id.articleinfo_zanview);
		caiView = (TextView) findViewById(R.id.articleinfo_caiview);
		favView = (TextView) findViewById(R.id.articleinfo_favview);
		commentView = (TextView) findViewById(R.id.articleinfo_commentview);
		findViewById(R.id.bottom_zan).setOnClickListener(this);
		findViewById(R.id.bottom_cai).setOnClickListener(this);
		findViewById(R.id.bottom_fav).setOnClickListener(this);
		findViewById(R.id.bottom_com).setOnClickListener(this);
	}

	/**
	 * 加载更多
	 */
	private void loadMore() {
		// Marks the request as a later page before raising pindex, so the result is appended and a
		// failure rolls pindex back.
		loadmore = true;
		pindex++;
		getArticleCommInfo();
	}

	// Confirmation for deletion; only the confirm button calls delete(), and cancel just closes
	// the dialog.
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				ArticleInfoActivity.this);
		builder.setMessage("删除此条资讯");

		builder.setTitle(null);

		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						delete();
					}
				});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	// Shows the loaded article: delete control by ownership, the body in the web view, then
	// author, date and counters in the views. A missing title is treated as a failed load.
	public void updateViewData() {
		if (isMyArticle) {
			deleteView.setVisibility(View.VISIBLE);
			deleteView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog();
				}
			});
		} else {
			deleteView.setVisibility(View.GONE);
		}
		// Settings are reapplied every time an article is shown; script, DOM storage and zoom are
		// enabled for the embedded content.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginsEnabled(true);
		webView.getSettings().setPluginState(PluginState.ON);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);

		String htmlContent = "";

		String content = articleInfoModel.getContent().getContentHTML();
		System.out.println("content==" + content);
		try {
			// Bodies that contain the video player path get their last embed element swapped for
			// an iframe by replaceHtml; if its markers are missing, the substring throws and the
			// catch below loads the plain body instead.
			if (content.indexOf("http://player.youku.com/player.php/sid/") != -1) {
				// 视频音乐信息
				htmlContent = replaceHtml(content).replace("&nbsp;", "");
				String title = articleInfoModel.getContent().getTitle();
				htmlContent = htmlHeader + title + "</center>" + htmlContent
						+ htmlFooter;
				webView.loadDataWithBaseURL(null, htmlContent, "text/html; charset=UTF-8", null, null);
			} else {

				// 普通文章
				htmlContent = articleInfoModel.getContent().getContentHTML()
						.replace("&nbsp;", "");
				String title = articleInfoModel.getContent().getTitle();

				// The server may send the literal text "null", which is shown as empty here.
				if (title != null && title.equals("null")) {
					title = "";
				}

				if (htmlContent != null && htmlContent.equals("null")) {
					htmlContent = "";
				}

				htmlContent = htmlHeader + title + "</center>" + htmlContent
						+ htmlFooter;
				// Root-relative image sources are rewritten to absolute addresses on the site,
				// because the page loads with a null base URL and could not resolve them
				// otherwise.
				htmlContent = htmlContent.replace("src=\"/",
						"src=\"http://www.news-portal.example/");
				System.out.println("string=" + htmlContent);
				webView.loadDataWithBaseURL(null, htmlContent, "text/html; charset=UTF-8", null, null);
			}
		} catch (StringIndexOutOfBoundsException e) {
			// Fallback for a malformed video body: the raw body without non-breaking spaces,
			// wrapped in the same header and footer.
			e.printStackTrace();
			htmlContent = articleInfoModel.getContent().getContentHTML()
					.replace("&nbsp;", "");
			String title = articleInfoModel.getContent().getTitle();

			if (title != null && title.equals("null")) {
				title = "";
			}

			htmlContent = htmlHeader + title + "</center>" + htmlContent
					+ htmlFooter;
			webView.loadDataWithBaseURL(null, htmlContent, "text/html; charset=UTF-8", null, null);
		}

		webView.reload();
		try {
			String titleString = articleInfoModel.getContent().getTitle();
			String pdate = articleInfoModel.getContent().getPublishTime();
			// Keeps only the first 10 characters of the publish time, e.g. a date-time string
			// reduced to its date part.
			if (pdate.length() > 10) {
				pdate = pdate.substring(0, 10);
			}
			String pa = articleInfoModel.getContent().getPublishUser();
			if (titleString.equals("") || titleString.equals("null")) {
				titleString = "";
			}
			if (pa.equals("") || pa.equals("null")) {
				pa = "";
			}
			if (pdate.equals("") || pdate.equals("null")) {
				pdate = "";
			}

			// An empty or "null" title counts as a failed load and sends message 0, which toasts
			// and closes the screen.
			if (titleString != null && !titleString.equals("")) {
				authorAndTimeView.setText("作者：" + pa + "   日期：" + pdate);
				// 赞
				zantex = articleInfoModel.getContent().getTops();
				// Each counter falls back to "0" when missing or "null", so strAdd always has a
				// number to increment.
				if (TextUtils.isEmpty(zantex) || "null".equals(zantex)) {
					zantex = "0";
				}
				zanView.setText(zantex);

				// 踩
				caitex = articleInfoModel.getContent().getBottoms();
				if (TextUtils.isEmpty(caitex) || "null".equals(caitex)) {
					caitex = "0";
				}
				caiView.setText(caitex);

				// 关注
				favtex = articleInfoModel.getContent().getFollowers();
				if (TextUtils.isEmpty(favtex) || "null".equals(favtex)) {
					favtex = "0";
				}
				favView.setText(favtex);

				// 评论
				if (commentView.equals("")) {
					commenttex = "0";
				}

				commenttex = articleInfoModel.getContent().getComments();
				if (TextUtils.isEmpty(commenttex) || "null".equals(commenttex)) {
					commenttex = "0";
				}
				commentView.setText(commenttex);
			} else {
				handler.sendEmptyMessage(0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Extracts the id between "player.php/sid/" (15 characters) and "/v.swf", e.g.
	// ".../player.php/sid/ABC/v.swf" gives "ABC", then replaces the last embed element with a
	// 300x200 iframe for that id. A missing marker makes the substring throw.
	public String replaceHtml(String html)
			throws StringIndexOutOfBoundsException {
		String videoId = html.substring(
				html.lastIndexOf("player.php/sid/") + 15,
				html.lastIndexOf("/v.swf"));
		String iframe = "<iframe height=200 width=300 src="
				+ "\"http://player.youku.com/embed/"
				+ videoId
				+ "\" frameborder=0 "
				+ "allowfullscreen>" + "</iframe>";
		// The span runs from the last "<embed" to the end of the last "</embed>" (8 characters),
		// and every occurrence of that exact text is replaced.
		String oldEmbed = html.substring(html.lastIndexOf("<embed"),
				html.lastIndexOf("</embed>") + 8);
		// 执行替换
		html = html.replace(oldEmbed, iframe);
		return html;
	}

	/**
	 * 文章详细
	 */
	public void getArticleInfo() {
		// Reads the article by id on a worker thread; an Ok status sends 1 after the model is
		// stored in the field, and anything else, including exceptions, sends 0.
		new Thread() {
			public void run() {
				Message msg = Message.obtain();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("ActionCode", "Read");
					jsonObject.put("ActionParms", null);
					jsonObject.put("Content", articleID);
					// Stripping backslashes and the quotes around brackets turns a parameter list
					// that was serialized as a quoted string back into a raw JSON array; the same
					// transform is used by every request built from a List.
					String jsonString = jsonObject.toString()
							.replace("\\", "")
							.replace("\"[", "[")
							.replace("]\"", "]");
					String string = HttpUtil.postPrivate(
							"http://www.news-portal.example/Service/SyncArticleContent.ashx",
							jsonString, true);
					System.out.println("===========查看文章返回信息==================");
					articleInfoModel = JsonUtil.JsonToBean(
							ArticleInfoModel.class, string);
					if (articleInfoModel != null
							&& articleInfoModel.getStatusCode().equals("Ok")) {
						msg.what = 1;
					} else {
						msg.what = 0;
					}

				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 0;
				}
				handler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * 评论列表
	 */
	public void getArticleCommInfo() {
		// Requests one page of 10 comments for "CMSArticle_" plus the id, with the page number
		// from pindex; an Ok status sends 3 with the model, anything else 110.
		new Thread() {
			public void run() {
				Message msg = Message.obtain();
				try {
					JSONObject jsonObject = new JSONObject();
					List<JSONObject> jsonParam = new ArrayList<JSONObject>();
					JSONObject pageSize = new JSONObject();
					pageSize.put("Key", "PageSize");
					pageSize.put("Value", "10");
					jsonParam.add(pageSize);
					JSONObject pageIndex = new JSONObject();
					pageIndex.put("Key", "PageIndex");
					pageIndex.put("Value", pindex + "");
					jsonParam.add(pageIndex);
					JSONObject typeID = new JSONObject();
					typeID.put("Key", "TypeID");
					typeID.put("Value", "1");
					jsonParam.add(typeID);
					jsonObject.put("ActionCode", "Read");
					jsonObject.put("ActionParms", jsonParam);
					jsonObject.put("Content", "CMSArticle_"
							+ articleID);
					String jsonString = jsonObject.toString()
							.replace("\\", "")
							.replace("\"[", "[")
							.replace("]\"", "]");
					String string = HttpUtil.postPrivate(
							"http://www.news-portal.example/Service/SyncTopicsContent.ashx",
							jsonString, true);
					System.out.println("===========查看文章评论列表返回信息==================");
					System.out.println(string);
					ArticleCommListModel articleCommListModel = JsonUtil
							.JsonToBean(ArticleCommListModel.class, string);
					System.out.println("articleCommListModel="
							+ articleCommListModel);
					// A missing or non-Ok parse and any exception are both reported as 110, which
					// rolls pindex back only for later pages.
					if (articleCommListModel != null
							&& articleCommListModel.getStatusCode().equals("Ok")) {
						msg.what = 3;
						msg.obj = articleCommListModel;
					} else {
						msg.what = 110;
					}

				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 110;
				}
				handler.sendMessage(msg);
			};
		}.start();
	}

	// Returns a new random UUID in its standard text form.
	private String getMyUUID() {
		return UUID.randomUUID().toString();
	}

	@Override
	public void onClick(View view) {
		// Sharing needs no login; every other action first reloads the stored access token.
		if (view.getId() == R.id.articleinfo_share) {
			share(view);
			return;
		}
		accessToken = SharedPreferenceUtil.getDate(context,
				"AccessToken");
		// Without a token, a non-cancelable notice shows and a Timer thread dismisses it after
		// 2000 ms and opens LoginActivity.
		if (accessToken != null && !accessToken.equals("")) {
			switch (view.getId()) {
			case R.id.bottom_zan:
				// 赞
				tops();
				break;
			case R.id.bottom_cai:
				// 踩
				bottom();
				break;
			case R.id.bottom_fav:
				// 收藏
				collect();
				break;
			case R.id.bottom_com:
				// 评论
				isHF = false;
				showDialog("");
				break;
			default:
				break;
			}
		} else {
			final Dialog dialog = new AlertDialog.Builder(context)
					.setMessage("请您先登录").show();
			dialog.setCancelable(false);
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					dialog.dismiss();
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				}
			}, 2000);
		}
	}

	// Comment dialog; in reply mode the hint names the person being answered. The confirm action
	// is on the negative button; empty text only toasts, and over 139 characters trims one
	// character instead of posting.
	public void showDialog(String hfName) {
		final EditText et = new EditText(context);
		if (isHF) {
			et.setHint("回复" + hfName + ":");
		} else {
			et.setHint("写评论");
		}
		// Applies the same 139-character watcher as the popup field.
		et.addTextChangedListener(new Watcher(et));
		new AlertDialog.Builder(context)
				.setTitle("评论")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(et)
				.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								String input = et.getText().toString();
								if (input.equals("")) {
									ToastUtil.showShortToast(context, "评论内容不能为空");
								} else {
									contentString = input;
									if (contentString.length() > 139) {
										ToastUtil.showShortToast(context,
												"评论内容不能超过139个字符");
										et.setText(et.getText()
												.toString()
												.substring(
														0,
														et.getText().toString()
																.length() - 1));
										et.setSelection(et.getText().toString()
												.length());
									} else {
										comment();
									}
								}
							}
						}).setPositiveButton("取消", null).show();
	}

	/**
	 * 添加收藏
	 */
	public void collect() {

		// Posts a favorite for "CMSArticle_" plus articleID with the access token; Ok sends 11,
		// otherwise 111 with the status when one was parsed.
		new Thread() {

			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = new JSONObject();
					List<JSONObject> jsonParam = new ArrayList<JSONObject>();
					JSONObject token = new JSONObject();
					token.put("Key", "AccessToken");
					token.put("Value", accessToken);
					jsonParam.add(token);
					jsonObject.put("ActionCode", "Create");
					jsonObject.put("ActionParms", jsonParam);
					jsonObject.put("Content", "CMSArticle_"
							+ articleID);
					String jsonString = jsonObject.toString()
							.replace("\\", "")
							.replace("\"[", "[")
							.replace("]\"", "]");
					String string = HttpUtil.postPrivate(
							"https://www.news-portal.example/Service/SyncFavorite.ashx",
							jsonString, true);
					System.out.println("===========收藏文章返回信息==================");
					statusModel = JsonUtil.JsonToBean(
							StatusModel.class, string);
					if (statusModel != null
							&& statusModel.getStatusCode().equals("Ok")) {
						msg.what = 11;
					} else {
						msg.what = 111;
						msg.obj = statusModel;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 111;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	// Keeps the page-indicator dots in step with the expression pager: only the dot whose index
	// equals the selected page is highlighted.
	private class ChangePageListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			for (int i = 0; i < circles.size(); i++) {
				if (i == arg0)
					circles.get(i).setBackgroundResource(R.drawable.dot_selected);
				else
					circles.get(i).setBackgroundResource(R.drawable.dot_none);
			}
		}
	}

	/**
	 * 加赞
	 */
	public void tops() {

		// Posts a like with the access token; Ok sends 12, otherwise 121 with the status in obj.
		new Thread() {

			public void run() {
				Message msg = new Message();
				try {

					JSONObject jsonObject = new JSONObject();
					List<JSONObject> jsonParam = new ArrayList<JSONObject>();
					JSONObject token = new JSONObject();
					token.put("Key", "AccessToken");
					token.put("Value", accessToken);
					jsonParam.add(token);
					jsonObject.put("ActionCode", "Create");
					jsonObject.put("ActionParms", jsonParam);
					// Like and dislike target refferID when it is set and not the text "null", and
					// fall back to articleID otherwise.
					if (!TextUtils.isEmpty(refferID)
							&& !"null".equals(refferID)) {
						jsonObject.put("Content", "CMSArticle_"
								+ refferID);
					} else {
						jsonObject.put("Content", "CMSArticle_"
								+ articleID);
					}
					String jsonString = jsonObject.toString()
							.replace("\\", "")
							.replace("\"[", "[")
							.replace("]\"", "]");
					String string = HttpUtil.postPrivate(
							"https://www.news-portal.example/Service/SyncDigup.ashx",
							jsonString, true);
					System.out.println("===========赞文章返回信息==================");
					statusModel = JsonUtil.JsonToBean(
							StatusModel.class, string);
					if (statusModel != null
							&& statusModel.getStatusCode().equals("Ok")) {
						msg.what = 12;
						msg.obj = statusModel;
					} else {
						msg.what = 121;
						msg.obj = statusModel;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 121;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	// Horizontal flings switch articles within articlesModel: a leftward move over 200 px goes to
	// the next item, a rightward one to the previous, provided vertical drift stays under 150 px.
	// E.g. start x 500, end x 250, drift 40 moves forward.
	private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
				float x = e2.getX() - e1.getX();
				float y = e2.getY() - e1.getY();
				float x_limit = 200;
				float y_limit = 150;
				float x_abs = Math.abs(x);
				float y_abs = Math.abs(y);
				// Leaving the list's range steps position back and shows a toast; in range, a
				// loading dialog shows and initDate reloads. Without articlesModel the size lookup
				// throws and is caught.
				if (y_abs < y_limit) {
					if (x < 0) {
						if (x_abs > x_limit) {
							position++;
							if (position >= articlesModel.getContent()
									.getItems().size()) {
								ToastUtil.showShortToast(context, "无更多资讯");
								position--;
							} else {
								dialog.setMessage("正在加载");
								dialog.show();
								initDate();
							}
						}
					} else {
						if (x_abs > x_limit) {
							position--;
							if (position < 0) {
								ToastUtil.showShortToast(context, "无更多资讯");
								position = 0;
							} else {
								dialog.setMessage("正在加载");
								dialog.show();
								initDate();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Always false, so flings never consume the event.
			return false;
		}
	};

	/**
	 * 踩文章
	 */
	public void bottom() {

		// Posts a dislike with the access token; Ok sends 13, otherwise 131 with the status in
		// obj.
		new Thread() {

			public void run() {
				Message msg = new Message();
				try {

					JSONObject jsonObject = new JSONObject();
					List<JSONObject> jsonParam = new ArrayList<JSONObject>();
					JSONObject token = new JSONObject();
					token.put("Key", "AccessToken");
					token.put("Value", accessToken);
					jsonParam.add(token);
					jsonObject.put("ActionCode", "Create");
					jsonObject.put("ActionParms", jsonParam);
					System.out.println("踩 article=" + articleID);
					System.out.println("踩 refferID=" + refferID);
					if (!TextUtils.isEmpty(refferID)
							&& !"null".equals(refferID)) {
						jsonObject.put("Content", "CMSArticle_"
								+ refferID);
					} else {
						jsonObject.put("Content", "CMSArticle_"
								+ articleID);
					}
					String jsonString = jsonObject.toString()
							.replace("\\", "")
							.replace("\"[", "[")
							.replace("]\"", "]");
					String string = HttpUtil.postPrivate(
							"https://www.news-portal.example/Service/SyncDigdown.ashx",
							jsonString, true);
					System.out.println("===========踩文章返回信息==================");
					statusModel = JsonUtil.JsonToBean(
							StatusModel.class, string);
					if (statusModel != null
							&& statusModel.getStatusCode().equals("Ok")) {
						msg.what = 13;
					} else {
						msg.what = 131;
						msg.obj = statusModel;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 131;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 评论
	 */
	public void comment() {

		// Posts the comment text as both Title and Content, with the token and TypeID 1. In reply
		// mode it adds PostID, targets the topic id and uses the topic-content endpoint; otherwise
		// it targets the article on the topics endpoint. Ok sends 14, anything else 141.
		new Thread() {

			public void run() {
				Message msg = Message.obtain();
				try {

					JSONObject jsonObject = new JSONObject();
					List<JSONObject> jsonParam = new ArrayList<JSONObject>();
					JSONObject title = new JSONObject();
					title.put("Key", "Title");
					title.put("Value", contentString);
					jsonParam.add(title);
					JSONObject content = new JSONObject();
					content.put("Key", "Content");
					content.put("Value", contentString);
					jsonParam.add(content);
					JSONObject accessToken = new JSONObject();
					accessToken.put("Key", "AccessToken");
					accessToken
							.put("Value", ArticleInfoActivity.this.accessToken);
					jsonParam.add(accessToken);
					JSONObject typeID = new JSONObject();
					typeID.put("Key", "TypeID");
					typeID.put("Value", "1");
					jsonParam.add(typeID);
					// isHF stays true after a reply until the bottom comment button clears it, so
					// popup submits in between are also sent as replies.
					if (isHF) {
						JSONObject postID = new JSONObject();
						postID.put("Key", "PostID");
						postID.put("Value", replyId + "");
						jsonParam.add(postID);
					}

					jsonObject.put("ActionCode", "Create");
					// An explicit JSONArray serializes as a real array, so this request needs none
					// of the string replacements used elsewhere.
					jsonObject.put("ActionParms", new JSONArray(jsonParam));
					String url = "";
					if (isHF) {
						jsonObject.put("Content", topicId + "");
						url = "https://www.news-portal.example/Service/SyncTopicsContent.ashx";

					} else {
						jsonObject.put("Content", "CMSArticle_"
								+ articleID);
						url = "https://www.news-portal.example/Service/SyncTopics.ashx";
					}

					String jsonString = jsonObject.toString();
					String string = HttpUtil.postPrivate(url, jsonString, true);
					System.out.println("===========评论文章返回信息==================");
					statusModel = JsonUtil.JsonToBean(
							StatusModel.class, string);
					if (statusModel != null
							&& statusModel.getStatusCode().equals("Ok")) {
						msg.what = 14;
					} else {
						msg.what = 141;
						msg.obj = statusModel;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 141;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	protected void onPause() {
		// Pauses the web view along with the activity so its content stops running in the
		// background.
		if (webView != null) {
			webView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.loadUrl("");
		}
		super.onDestroy();
	}

	public void back(View view) {
		finish();
	}

	// Reads the intent: with an article list it loads the item at "position"; otherwise it loads
	// the single article given by "aticID" together with "refferID". getExtras() must be non-null
	// here.
	private void start() {
		Intent intent = getIntent();
		articlesModel = (ArticlesModel) intent.getExtras().getSerializable(
				"articlesModel");
		position = intent.getIntExtra("position", 0);
		accessToken = intent.getStringExtra("accessToken");
		if (articlesModel != null) {
			initDate();
		} else {
			articleID = intent.getStringExtra("aticID");
			refferID = intent.getStringExtra("refferID");
			getArticleInfo();
			getArticleCommInfo();
		}
	}

	public void initDate() {
		if (articlesModel != null) {
			// Takes both ids from the current list item and restarts comment paging at page 1
			// before firing the article and comment requests.
			articleID = articlesModel.getContent().getItems()
					.get(position).getID();
			refferID = articlesModel.getContent().getItems()
					.get(position).getRefferID();
			pindex = 1;
			loadmore = false;
			getArticleInfo();
			getArticleCommInfo();
		}
	}

	/**
	 * 保存数据
	 * 
	 * @param key
	 */
	public void saveDate(String data, String key) {// key值
		// Writes one string to the private "FS" preferences file and commits it synchronously.
		SharedPreferences sharedPreferences = getSharedPreferences("FS",
				Context.MODE_PRIVATE);
		sharedPreferences.edit().putString(key, data).commit();
	}

	/**
	 * 获取数据
	 * 
	 * @param key
	 * @return
	 */
	public String getDate(String key) {
		SharedPreferences sharedPreferences = getSharedPreferences("FS",
				Context.MODE_PRIVATE);
		// Returns "" when the key is absent from the "FS" preferences.
		String result = sharedPreferences.getString(key, "");
		return result;
	}

	// Dialog-field version of the popup's length check: toasts the remaining count between 130 and
	// 138 characters and cuts the last character once the text is longer than 139.
	private class Watcher implements TextWatcher {

		private EditText textView;
		final int size = 139;

		public Watcher(EditText textView) {
			this.textView = textView;
		}

		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int arg1,
				int arg2, int arg3) {
			// Counts are in chars, e.g. 132 typed shows 7 left; pasting several characters past
			// 139 removes only one per callback, and each setText call triggers this callback
			// again.
			if (charSequence.length() > 129 && charSequence.length() < 139) {
				ToastUtil.showShortToast(context, "还能输入"
						+ (139 - charSequence.length()) + "个字");
			}
			if (charSequence.length() > 139) {
				ToastUtil.showShortToast(context, "评论内容不能超过139个字");
				textView.setText(textView.getText().toString()
						.substring(0, textView.getText().toString().length()-1));
				textView.setSelection(textView.getText().toString().length());
			} else {
				textView.setEnabled(true);
			}
		}
	}
}
