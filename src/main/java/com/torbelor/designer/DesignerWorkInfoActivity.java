/*
 * Shows one design article with its paged comment list and lets a logged-in user like, dislike,
 * favorite, comment on it or reply to a comment. Every network call runs on a new background
 * thread. Each thread posts a JSON request, parses the reply into a model and sends the result to
 * the activity's Handler as a numbered message, so all view updates happen on the main thread.
 * onStart reads the article id from the launching Intent and fires the article and first
 * comment-page requests. Paging state (pindex, loadmore, isComment) and the reply target (isHF,
 * topicId, replyId) live in fields shared between the handler and the request threads.
 */
package com.torbelor.designer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torbelor.home.R;
import com.torbelor.logo.NewLogoCommInfoAdapter;
import com.torbelor.model.ArticleCommListModel;
import com.torbelor.model.ArticleInfoModel;
import com.torbelor.model.StatusModel;
import com.torbelor.userserver.LoginActivity;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.JsonUtil;
import com.torbelor.util.ListUtil;
import com.torbelor.util.SharedPreferenceUtil;
import com.torbelor.util.ToastUtil;
import com.torbelor.util.manager.AppManager;
import com.torbelor.view.XListView;
import com.torbelor.view.popupview.ShareView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class DesignerWorkInfoActivity extends Activity implements View.OnClickListener {
	/**
	 * Receives every result message from the worker threads; it is also passed to
	 * NewLogoCommInfoAdapter, so the adapter can post message 1112 to ask for a reply dialog.
	 */
	private Handler handler;
	private Context context;
	/**
	 * Article id taken from the launching Intent in onStart; every request embeds it, usually as
	 * "CMSArticle_" + logoID.
	 */
	private String logoID;
	private ArticleInfoModel articleInfoModel;
	private XListView listView;
	private View headView;
	private WebView webView;
	private TextView authorAndTimeView;
	private ImageView shareImageView;
	private TextView zanView, caiView, favView, commentView;

	private List<String> bitmaps;

	// 记录当前页数
	private int pindex = 1;
	/**
	 * When true, the next comment page is appended to the adapter instead of replacing the list.
	 * It is set both by loadMore and by a full page arriving in the handler.
	 */
	private boolean loadmore = false;

	private NewLogoCommInfoAdapter adapter;


	private StatusModel statusModel;

	/**
	 * Filled from the Intent in onStart, then overwritten from SharedPreferenceUtil on each
	 * non-share click before any like, dislike, favorite or comment request.
	 */
	private String accessToken;
	/**
	 * Counter strings shown in the bottom bar; strAdd increments them after a successful action,
	 * and contentString carries the dialog text into the comment thread.
	 */
	private String caitex, zantex, favtex, commenttex,contentString;

	// 是否刷新评论列表
	private boolean isComment = false;

	/**
	 * True while the comment dialog is a reply to an existing comment; comment() then targets the
	 * reply endpoint and sends topicId and replyId.
	 */
	private boolean isHF = false;
	private String hfStr = "";

	// 回复评论所需参数
	private int topicId = 0, replyId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.articleinfo_main);
		AppManager.getAppManager().addActivity(this);
		context = this;
		headView = LayoutInflater.from(context).inflate(
				R.layout.articleinfo_header, null);
		newHandler();
		initView();
	}

	public void newHandler() {
		// Message codes: 1 article loaded, 3 comment page loaded, 11/12/13 favorite, like or
		// dislike succeeded, 14 comment posted, 111/121/131/141 the matching failures, 1112 reply
		// requested. A failed article or comment-list request leaves what at 0, which falls to
		// default and changes nothing.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					updateViewData();
					break;
				case 3:
					try {
						ArticleCommListModel listModel = (ArticleCommListModel) msg.obj;
						// A first page or a refreshed list replaces the content. A later page,
						// requested while loadmore is true, only appends.
						if (!loadmore) {
							// 设置品论条数
							commentView
									.setText(String.valueOf(listModel.getContent().getTotalItems()));

							// The adapter is created on the first load only. After a posted
							// comment, isComment stays true and the existing adapter is cleared
							// and refilled.
							if (!isComment) {
								adapter = new NewLogoCommInfoAdapter(
										context,
										handler,
										listModel
												.getContent().getItems());
							} else {
								adapter.clearAll();
								adapter.add(listModel.getContent().getItems());
								adapter.notifyDataSetChanged();
							}
							listView.setAdapter(adapter);
						} else {
							adapter.add(listModel.getContent().getItems());
							adapter.notifyDataSetChanged();
						}
						// Pages hold 10 items. A full page of 10 enables pull-to-load and assumes
						// more may follow; a shorter or null page disables it.
						if (listModel
								.getContent().getItems() != null
								&& listModel.getContent().getItems()
										.size() >= 10) {
							listView.setPullLoadEnable(true);
							loadmore = true;
						} else {
							listView.setPullLoadEnable(false);
							loadmore = false;
						}
						// Recomputes the list height from its children, presumably because the
						// list sits inside a layout that does not size it.
						ListUtil.setListViewHeightBasedOnChildren2(listView);
					} catch (Exception e) {
						// Any failure while applying the page, such as a null content object,
						// shows a comment count of zero.
						commentView
								.setText("0");
						e.printStackTrace();
					}
					break;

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
					Toast.makeText(context, "评论成功", Toast.LENGTH_SHORT)
							.show();

					// Resets to page 1 and sets isComment, so the reload replaces the list through
					// the clearAll branch and the new comment shows up.
					pindex = 1;
					loadmore = false;
					isComment = true;
					getLogoCommInfo();
					break;

				case 111:
				case 121:
				case 131:
				case 141:
					// obj is the parsed StatusModel when the server answered with a non-Ok status.
					// It is null when the request threw, and then no toast is shown.
					if (msg.obj != null) {
						ToastUtil.showShortToast(context,
								((StatusModel) msg.obj).getStatusMessage());
					}

					break;

				// arg1 carries the id of the comment being replied to, arg2 its topic id, and obj
				// the name shown in the dialog hint.
				case 1112:
					if (msg.obj != null) {
						isHF = true;
						hfStr = "回复: " + msg.obj.toString() + "   ";
						replyId = msg.arg1;
						topicId = msg.arg2;
						showDialog(msg.obj.toString());
					}
					break;

				default:
					break;
				}
			}
		};
	}

	/**
	 * Adds one to a numeric counter string, for example "5" becomes "6". A non-numeric string is
	 * logged and returned unchanged, so the view keeps its old text.
	 */
	public String strAdd(String str) {
		try {
			int favInt = Integer.parseInt(str);
			str = (favInt + 1) + "";
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * The header view holds the WebView, the byline and the share icon, and scrolls with the list;
	 * the bottom-bar counters come from the activity layout itself.
	 */
	public void initView() {
		webView = (WebView) headView
				.findViewById(R.id.articleinfo_webview);

		listView = (XListView) findViewById(R.id.articleinfo_listview);
		// Only pull-to-load-more is used, and it drives paging through loadMore.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		listView.addHeaderView(headView);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				loadMore();
			}

		});

		authorAndTimeView = (TextView) headView
				.findViewById(R.id.articleinfo_authorandtimeview);
		shareImageView = (ImageView) headView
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
	 * Advances to the next 10-item page and marks the result for appending.
	 */
	private void loadMore() {
		loadmore = true;
		pindex++;
		getLogoCommInfo();
	}

	/**
	 * HTML wrapper for the article body. It opens a centered element that updateViewData fills
	 * with the title and closes before the body.
	 */
	private String htmlHead = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">"
			+ "<html xmlns=\"http://www.w3.org/1999/xhtml\">"
			+ "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><meta content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0,user-scalable=no\" name=\"viewport\" id=\"viewport\" />"
			+ "<style>body { text-align: left; }a { color:#4D86C6; text-decoration: none; }#content { font-size:12.5pt; line-height:1.45em; font-family:'HiraginoSansGB W3'; color:#000000; }#content p { padding:0; margin:15pt 0px; display: block; }#content span, #content span[style], #content font, #content font[style] { color:#000000 !important; font-family:'HiraginoSansGB W3' !important; font-size:12.5pt !important;}#content img, #content table { width:100%% !important;}#content table, #content table td, #content table th { border:1px solid #cccccc; border-collapse:collapse; }   </style></head>"
			+ "<body><form><div id=\"content\"><center style=\" font-size:14pt; font-weight:700; \">";

	private String htmlFoot = "</div> </form></body></html>";

	/**
	 * 更新页面数据
	 */
	public void updateViewData() {
		webView.getSettings().setJavaScriptEnabled(false);
		// Non-breaking space entities are removed from the body before it is wrapped.
		String html = articleInfoModel.getContent().getContentHTML()
				.replace("&nbsp;", "");
		String title = articleInfoModel.getContent().getTitle();
		String userName = articleInfoModel.getContent().getInputUser();
		String time = articleInfoModel.getContent().getInputTime();
		// Missing fields may arrive as the literal text "null", which is shown as blank.
		if (title.equals("") || title.equals("null"))
			title = "";
		if (userName.equals("") || userName.equals("null"))
			userName = "";
		if (time.equals("") || time.equals("null"))
			time = "";
		html = htmlHead + title + "</center>" + html + htmlFoot;
		// Keeps only the first 10 characters of the time, so a 19-character timestamp shows as its
		// date part.
		if (time != null && time.length() > 10) {
			time = time.substring(0, 10);
		}
		// Root-relative image sources are rewritten to absolute URLs on the site host, because the
		// page loads with a null base URL.
		html = html.replace("src=\"/", "src=\"http://www.designportal.example/");
		webView.loadDataWithBaseURL(null, html, "text/html; charset=UTF-8", null, null);
		authorAndTimeView.setText("作者：" + userName + "   日期：" + time);

		// Each counter falls back to "0" when it is empty or the literal "null", so strAdd later
		// has a number to increment.
		zantex = articleInfoModel.getContent().getTops();
		if (TextUtils.isEmpty(zantex) || "null".equals(zantex)) {
			zantex = "0";
		}
		zanView.setText(zantex);
		caitex = articleInfoModel.getContent().getBottoms();
		if (TextUtils.isEmpty(caitex) || "null".equals(caitex)) {
			caitex = "0";
		}
		caiView.setText(caitex);
		favtex = articleInfoModel.getContent().getFollowers();
		if (TextUtils.isEmpty(favtex) || "null".equals(favtex)) {
			favtex = "0";
		}
		favView.setText(favtex);
		commenttex = articleInfoModel.getContent().getComments();
		if (TextUtils.isEmpty(commenttex) || "null".equals(commenttex)) {
			commenttex = "0";
		}
		commentView.setText(commenttex);
	}

	/**
	 * 分享
	 * 
	 * @param view
	 */
	private void share(View view) {
		try {
			// The third argument 1 is passed to ShareView as is. Any exception, for example a null
			// articleInfoModel before the article loads, is only logged.
			ShareView shareView = new ShareView(context, articleInfoModel.getContent(), 1);
			shareView.create();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求新品详细信息
	 */
	public void getLogoInfo() {
		new Thread() {
			@Override
			public void run() {
				Message message = Message.obtain();

				try {
					JSONObject postObj = new JSONObject();

					postObj.put("ActionCode", "Read");
					// Putting a null value removes the key in org.json, so this request carries no
					// ActionParms at all.
					postObj.put("ActionParms", null);
					postObj.put("Content", logoID);

					System.out.println("logoID:" + logoID);

					// Removes every backslash and unquotes a bracketed array that was serialized
					// as a string. The same rewrite recurs in the other list-based requests.
					String paramsStr = postObj.toString().replace("\\", "")
							.replace("\"[", "[").replace("]\"", "]");

					System.out.println("jsonObject.toString():" + paramsStr);

					String result = HttpUtil
							.post("http://www.designportal.example/Service/SyncArticleContent.ashx",
									paramsStr, postObj, true);
					System.out
							.println("===========查看设计师作品返回信息==================");
					// 解析json字符串
					articleInfoModel = JsonUtil.JsonToBean(
							ArticleInfoModel.class, result);

					// Only an Ok status sets what to 1. Otherwise the message goes out with what 0
					// and the handler ignores it.
					if (articleInfoModel != null
							&& articleInfoModel.getStatusCode().equals("Ok")) {
						message.what = 1;
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				handler.sendMessage(message);
			};

		}.start();
	}

	/**
	 * 请求品论列表
	 */
	public void getLogoCommInfo() {
		new Thread() {
			@Override
			public void run() {
				Message message = Message.obtain();

				try {
					JSONObject postObj = new JSONObject();

					List<JSONObject> li = new ArrayList<JSONObject>();
					JSONObject obj1 = new JSONObject();
					obj1.put("Key", "PageSize");
					obj1.put("Value", "10");
					li.add(obj1);
					JSONObject obj2 = new JSONObject();
					obj2.put("Key", "PageIndex");
					obj2.put("Value", String.valueOf(pindex));
					li.add(obj2);
					JSONObject obj3 = new JSONObject();
					obj3.put("Key", "TypeID");
					obj3.put("Value", "1");
					li.add(obj3);

					postObj.put("ActionCode", "Read");
					postObj.put("ActionParms", li);
					postObj.put("Content", "CMSArticle_" + logoID);

					String paramsStr = postObj.toString().replace("\\", "")
							.replace("\"[", "[").replace("]\"", "]");

					String result = HttpUtil
							.postPrivate(
									"http://www.designportal.example/Service/SyncTopicsContent.ashx",
									paramsStr, true);
					System.out
							.println("===========查看新品评论列表返回信息==================");
					// 解析json字符串
					ArticleCommListModel listModel = JsonUtil.JsonToBean(
									ArticleCommListModel.class, result);

					// A null model or a non-Ok status leaves what at 0, so a failed page leaves
					// the list untouched.
					if (listModel != null
							&& listModel
									.getStatusCode().equals("Ok")) {
						message.what = 3;
						message.obj = listModel;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				handler.sendMessage(message);
			};
		}.start();
	}

	@Override
	public void onClick(View v) {
		// Sharing needs no login. Every other bottom-bar button first checks for a stored
		// AccessToken.
		if (v.getId() == R.id.articleinfo_share) {
			share(v);
		} else {
			accessToken = SharedPreferenceUtil.getDate(context,
					"AccessToken");

			if (accessToken == null || accessToken.equals("")) {
				// Without a token, a non-cancelable notice is shown and a Timer dismisses it after
				// 2000 ms and opens LoginActivity. Both steps run on the Timer's thread, not the
				// main thread.
				final Dialog dialog = new AlertDialog.Builder(context)
						.setMessage("请您先登录").show(); // 创建一个dialog
				dialog.setCancelable(false);
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						dialog.dismiss();
						Intent intent = new Intent(context, LoginActivity.class);

						context.startActivity(intent);
					}
				}, 2000); // 延迟2秒

			} else {

				switch (v.getId()) {
				case R.id.bottom_zan:// 赞
					tops();
					break;
				case R.id.bottom_cai:// 踩
					bottom();
					break;
				case R.id.bottom_fav:// 收藏
					collect();
					break;
				case R.id.bottom_com:// 评论
					// A plain comment clears reply mode, so comment() posts to the article and not
					// to a comment.
					isHF = false;
					showDialog("");
					break;
				default:
					break;
				}
			}
		}

	}

	/**
	 * 弹出评论框
	 */
	public void showDialog(String hfName) {
		// The hint names the person being replied to when isHF is set; otherwise it is a generic
		// prompt.
		final EditText et = new EditText(context);
		if (isHF) {
			et.setHint("回复" + hfName + ":");
		} else {
			et.setHint("写评论");
		}

		new AlertDialog.Builder(context).setTitle("评论")
				.setIcon(android.R.drawable.ic_dialog_info).setView(et)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String input = et.getText().toString();
						// Only a fully empty string is rejected; text made only of spaces is still
						// posted.
						if (input.equals("")) {
							ToastUtil.showShortToast(context, "评论内容不能为空");
						} else {
							// Stored in a field because comment() reads it from its worker thread.
							contentString = et.getText().toString();
							comment();
						}
					}
				}).setPositiveButton("取消", null).show();
	}

	/**
	 * 收藏作品
	 */
	public void collect() {
		new Thread() {
			@Override
			public void run() {
				Message message = Message.obtain();
				try {

					JSONObject postObj = new JSONObject();
					List<JSONObject> li = new ArrayList<JSONObject>();
					JSONObject obj1 = new JSONObject();
					obj1.put("Key", "AccessToken");
					obj1.put("Value", accessToken);
					li.add(obj1);

					postObj.put("ActionCode", "Create");
					postObj.put("ActionParms", li);
					postObj.put("Content", "CMSArticle_" + logoID);

					String paramsStr = postObj.toString().replace("\\", "")
							.replace("\"[", "[").replace("]\"", "]");

					String result = HttpUtil
							.postPrivate(
									"https://www.designportal.example/Service/SyncFavorite.ashx",
									paramsStr, true);
					System.out
							.println("===========收藏作品返回信息==================");
					// 解析json字符串
					statusModel = JsonUtil.JsonToBean(StatusModel.class,
							result);

					// On a non-Ok reply the StatusModel goes with the message so the handler can
					// toast the server's text. If an exception is thrown, obj stays null.
					if (statusModel != null
							&& statusModel.getStatusCode().equals("Ok")) {
						message.what = 11;
					} else {
						message.what = 111;
						message.obj = statusModel;
					}

				} catch (Exception e) {
					e.printStackTrace();
					message.what = 111;
				}
				handler.sendMessage(message);
			};
		}.start();
	}

	/**
	 * 赞作品
	 */
	public void tops() {

		new Thread() {
			@Override
			public void run() {
				Message message = Message.obtain();
				try {

					JSONObject postObj = new JSONObject();
					List<JSONObject> li = new ArrayList<JSONObject>();
					JSONObject obj1 = new JSONObject();
					obj1.put("Key", "AccessToken");
					obj1.put("Value", accessToken);
					li.add(obj1);

					postObj.put("ActionCode", "Create");
					postObj.put("ActionParms", li);
					postObj.put("Content", "CMSArticle_" + logoID);

					String paramsStr = postObj.toString().replace("\\", "")
							.replace("\"[", "[").replace("]\"", "]");

					String result = HttpUtil
							.postPrivate(
									"https://www.designportal.example/Service/SyncDigup.ashx",
									paramsStr, true);
					System.out
							.println("===========赞作品返回信息==================");
					// 解析json字符串
					statusModel = JsonUtil.JsonToBean(StatusModel.class,
							result);

					if (statusModel != null
							&& statusModel.getStatusCode().equals("Ok")) {
						message.what = 12;
						message.obj = statusModel;
					} else {
						message.what = 121;
						message.obj = statusModel;
					}

				} catch (Exception e) {
					e.printStackTrace();
					message.what = 121;
				}
				handler.sendMessage(message);
			};
		}.start();
	}

	/**
	 * 踩作品
	 */
	public void bottom() {

		new Thread() {
			@Override
			public void run() {
				Message message = Message.obtain();
				try {

					JSONObject postObj = new JSONObject();
					List<JSONObject> li = new ArrayList<JSONObject>();
					JSONObject obj1 = new JSONObject();
					obj1.put("Key", "AccessToken");
					obj1.put("Value", accessToken);
					li.add(obj1);

					postObj.put("ActionCode", "Create");
					postObj.put("ActionParms", li);
					postObj.put("Content", "CMSArticle_" + logoID);

					String paramsStr = postObj.toString().replace("\\", "")
							.replace("\"[", "[").replace("]\"", "]");

					String result = HttpUtil
							.postPrivate(
									"https://www.designportal.example/Service/SyncDigdown.ashx",
									paramsStr, true);
					System.out
							.println("===========踩作品返回信息==================");
					// 解析json字符串
					statusModel = JsonUtil.JsonToBean(StatusModel.class,
							result);

					if (statusModel != null
							&& statusModel.getStatusCode().equals("Ok")) {
						message.what = 13;
					} else {
						message.what = 131;
						message.obj = statusModel;
					}

				} catch (Exception e) {
					e.printStackTrace();
					message.what = 131;
				}
				handler.sendMessage(message);
			};
		}.start();
	}

	/**
	 * 评论新品
	 */
	public void comment() {
		new Thread() {
			@Override
			public void run() {
				Message message = Message.obtain();
				try {
					String url = "";

					JSONObject postObj = new JSONObject();
					List<JSONObject> li = new ArrayList<JSONObject>();
					JSONObject obj1 = new JSONObject();
					// The same text is sent as both Title and Content.
					obj1.put("Key", "Title");
					obj1.put("Value", contentString);
					li.add(obj1);
					JSONObject obj2 = new JSONObject();
					obj2.put("Key", "Content");
					obj2.put("Value", contentString);
					li.add(obj2);
					JSONObject obj3 = new JSONObject();
					obj3.put("Key", "AccessToken");
					obj3.put("Value", accessToken);
					li.add(obj3);
					JSONObject obj4 = new JSONObject();
					obj4.put("Key", "TypeID");
					obj4.put("Value", "1");
					li.add(obj4);
					
					// A reply adds PostID set to the comment being answered, and below it uses the
					// comment's topic id as Content with a different endpoint.
					if (isHF) {
						JSONObject obj5 = new JSONObject();
						obj5.put("Key", "PostID");
						obj5.put("Value", replyId + "");
						li.add(obj5);
					}

					postObj.put("ActionCode", "Create");
					// Wrapped in a JSONArray so it serializes as a real array, which is why this
					// request skips the string rewriting the others use.
					postObj.put("ActionParms", new JSONArray(li));
					if (isHF) {
						postObj.put("Content", topicId + "");
						url = "https://www.designportal.example/Service/SyncTopicsContent.ashx";
					} else {
						postObj.put("Content", "CMSArticle_" + logoID);
						url = "https://www.designportal.example/Service/SyncTopics.ashx";
					}
					String paramsStr = postObj.toString();

					String result = HttpUtil
							.postPrivate(url, paramsStr, true);
					System.out.println("===========评论作品返回信息==================");
					// 解析json字符串
					statusModel = JsonUtil.JsonToBean(StatusModel.class,
							result);

					if (statusModel != null
							&& statusModel.getStatusCode().equals("Ok")) {
						message.what = 14;
					} else {
						message.what = 141;
						message.obj = statusModel;
					}

				} catch (Exception e) {
					e.printStackTrace();
					message.what = 141;
				}
				handler.sendMessage(message);
			};
		}.start();
	}

	public void back(View v) {
		finish();
	}

	@Override
	protected void onStart() {
		Intent intent = getIntent();
		logoID = intent.getStringExtra("logoID");
		accessToken = intent.getStringExtra("accessToken");
		pindex = 1;
		loadmore = false;
		// The two requests run on separate threads, and their messages may arrive in either order.
		getLogoInfo();
		getLogoCommInfo();
		super.onStart();
	}

	/**
	 * Writes a string into the private "FS" preferences file. commit() writes synchronously on the
	 * calling thread.
	 */
	public void saveDate(String data, String name) {
		SharedPreferences sharedPreferences = getSharedPreferences(
				"FS", Context.MODE_PRIVATE);
		sharedPreferences.edit().putString(name, data).commit();
	}

	public String getDate(String name) {
		SharedPreferences sharedPreferences = getSharedPreferences(
				"FS", Context.MODE_PRIVATE);
		// Returns an empty string when the key was never saved.
		String token = sharedPreferences.getString(name, "");
		return token;

	}
}
