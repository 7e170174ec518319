/*
 * Shows one post loaded by the ID in the launching intent: the author header, the summary with
 * emoticon tokens drawn as images, an image grid, and a paged list of comments. It also lets the
 * user like or dislike the post, follow the author, comment or reply through a popup with a paged
 * emoticon picker, and delete their own post. Every network call runs on a new background thread
 * and reports back by sending an integer code to `handler`, which updates the views on the main
 * thread. The setup order is `getFashionData`, then handler case 3, which calls `initView`,
 * `initData`, `initPop`, `init` and `getArticleCommInfo` in that order. The fields `fm`, `pindex`,
 * `loadmore`, `isComment`, `isHF`, `replyId` and `topicId` are shared between those threads and
 * the handler.
 */
package com.torbelor.fashion;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbelor.App;
import com.torbelor.home.ArticleCommInfoAdapter;
import com.torbelor.home.R;
import com.torbelor.model.ArticleCommListModel;
import com.torbelor.model.FashionUserModel;
import com.torbelor.model.FashionUserStatusModel;
import com.torbelor.model.GroupsModel;
import com.torbelor.model.StatusModel;
import com.torbelor.userserver.LoginActivity;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.ImageUtil;
import com.torbelor.util.JsonUtil;
import com.torbelor.util.SharedPreferenceUtil;
import com.torbelor.util.TimeUtil;
import com.torbelor.util.ToastUtil;
import com.torbelor.util.ViewUtil;
import com.torbelor.util.manager.AppManager;
import com.torbelor.view.CircleImageView;
import com.torbelor.view.MyGridView;
import com.torbelor.view.XListView;
import com.torbelor.view.XListView.IXListViewListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创造者动态
 * 
 */
public class FashionUserInfoActivity extends Activity {

	/**
	 * Main-thread handler that receives every result code from the worker threads. It is also
	 * passed to `ArticleCommInfoAdapter` and `ExpressionImageAdapter`, so messages from those
	 * adapters reach it too.
	 */
	public Handler handler;
	private Context context;
	// 头部
	private View headerView;

	private XListView listView;
	/**
	 * Comes from the intent extra "aticID" and must parse as a long for `articleRequest`. It is
	 * overwritten with `fm.getID()` once the post has loaded.
	 */
	private String articleID;
	private CircleImageView userImageView;
	private TextView userNameView;
	private TextView timeView;

	private TextView contentTextView;
	private TextView topsView;
	private TextView bottomsView;
	private TextView commentCountView;
	private LinearLayout topsLayout;
	private LinearLayout bottomsLayout;
	private LinearLayout commentLayout;
	private LinearLayout groupImageLayout;
	private MyGridView gridView;
	private ImageView gzView;

	// 图片集合
	private ArrayList<String> bitmaps;
	private ArrayList<ImageView> imageViews;

	private ArticleCommListModel articleCommListModel;

	/**
	 * One-based page number sent as PageIndex. It is reset to 1 after a comment is posted.
	 */
	private int pindex = 1;
	/**
	 * When true, the next comment response is appended to the adapter instead of replacing it.
	 * `loadMore` sets it, and case 2 also sets it whenever a full page of 10 arrives.
	 */
	private boolean loadmore = false;
	/**
	 * Becomes true after a comment is posted, so the next first-page response reuses the existing
	 * adapter instead of creating a new one.
	 */
	private boolean isComment = false;
	/**
	 * Read from the intent extra "isgc", which defaults to true. When it is false, `initData`
	 * shows the follow button as already followed and forces the following status to "true".
	 */
	private boolean isgc = true;
	private boolean isMyArticle = false;
	/**
	 * Assigned on the worker thread in `getFashionData` and read on the main thread once case 3
	 * arrives. Nearly every method here assumes it is non-null.
	 */
	private FashionUserModel fm;
	// 删除
	private TextView deleteView;

	// 评论部分
	private PopupWindow popupWindow;
	private View faceView;
	private EditText editText;
	private Button submit;
	private ViewPager viewPager;
	private LinearLayout layoutCircle;
	private ImageView faceImageView;

	/**
	 * Page indicator dots, one per emoticon page. Index i matches ViewPager page i.
	 */
	private List<ImageView> circles = new ArrayList<ImageView>();

	private ArticleCommInfoAdapter adapter;
	/**
	 * The emoticon page size used by `init` to slice `list`.
	 */
	private final int GROUP_SIZE = 31; // 每页表情数
	private final int NUM_LINE = 8; // 1行8个表情
	private boolean isShow = true;
	private MyPagerAdapter myPagerAdapter;
	/**
	 * Entry view of `App.map`. Each key is used as a drawable resource id, and each value is the
	 * text token that stands for that emoticon in comment and summary text.
	 */
	private Set<Map.Entry<Integer, String>> set = App.map.entrySet();
	/**
	 * Keys of `App.map` in iteration order. `initPop` fills it and `init` splits it into pages.
	 */
	private List<Integer> list = new ArrayList<Integer>();
	private ArrayList<GridView> grids = new ArrayList<GridView>();
	private boolean isShowFace = false;
	private String contentStr;
	/**
	 * True while the popup is in reply mode. `comment` then adds a PostID and posts to the topic
	 * content endpoint instead of the article topics endpoint.
	 */
	private boolean isHF = false;
	private String hfStr = "";
	/**
	 * `replyId` and `topicId` come from arg1 and arg2 of message 1112 and are only sent when
	 * `isHF` is true.
	 */
	private int replyId = 0;
	private int topicId = 0;
	private int commIsGC;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fashionuserinfo_main);
		AppManager.getAppManager().addActivity(this);
		context=this;
		headerView = LayoutInflater.from(context).inflate(
				R.layout.fashionuserinfo_head, null);
		// The handler must exist before getFashionData starts the thread that posts to it.
		newHandler();

		try {
			// On this path the post's owner comes from the intent's "UserID" extra. Case 3 later
			// recomputes it from the loaded author.
			articleID = getIntent().getStringExtra("aticID");
			if (getIntent().getStringExtra("UserID") != null
					&& getIntent().getStringExtra("UserID").equals(
							SharedPreferenceUtil.getDate(context, "UserID"))) {
				isMyArticle = true;
			} else {
				isMyArticle = false;
			}
			isgc = getIntent().getBooleanExtra("isgc", true);
			// Empty, "0" and the text "null" are treated as no ID, so no request is made and the
			// screen stays unpopulated.
			if (articleID != null && !articleID.equals("")
					&& !articleID.equals("0") && !articleID.equals("null")) {
				getFashionData();
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

		// `fm` is set only by the background thread that `getFashionData` just started, so here it
		// is normally still null. The same setup sequence then runs from handler case 3.
		if (fm != null) {
			articleID = fm.getID();
			initView();
			try {
				initData();
			} catch (Exception e) {
				e.printStackTrace();
			}
			initPop();
			init();
			getArticleCommInfo();
		}
	}

	// 初始化界面
	public void initView() {

		// The delete action is only shown and wired up for the viewer's own post.
		deleteView = (TextView) findViewById(R.id.fashionuserinfo_delete);
		if (isMyArticle) {
			deleteView.setVisibility(View.VISIBLE);
			deleteView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog();
				}
			});
		} else {
			deleteView.setVisibility(View.GONE);
		}
		listView = (XListView) findViewById(R.id.fashionuserinfo_listview);
		// Only pull-up paging is used. Pull-to-refresh is disabled and its callback is empty.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listView.addHeaderView(headerView);

		listView.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				loadMore();
			}
		});

		userImageView = (CircleImageView) headerView.findViewById(R.id.fashionuserinfo_userimg);
		userNameView = (TextView) headerView.findViewById(R.id.fashionuserinfo_username);
		groupImageLayout = (LinearLayout) headerView.findViewById(R.id.fashionuserinfo_groupimg);
		timeView = (TextView) headerView.findViewById(R.id.fashionuserinfo_time);
		contentTextView = (TextView) headerView.findViewById(R.id.fashionuserinfo_content);
		topsView = (TextView) headerView.findViewById(R.id.fashionuserinfo_a);
		bottomsView = (TextView) headerView.findViewById(R.id.fashionuserinfo_b);
		commentCountView = (TextView) headerView.findViewById(R.id.fashionuserinfo_d);
		topsLayout = (LinearLayout) headerView.findViewById(R.id.fashionuserinfo_aa);
		bottomsLayout = (LinearLayout) headerView.findViewById(R.id.fashionuserinfo_bb);
		commentLayout = (LinearLayout) headerView.findViewById(R.id.fashionuserinfo_dd);
		gzView = (ImageView) headerView.findViewById(R.id.fashionuserinfo_guanzhu);
		gridView = (MyGridView) headerView.findViewById(R.id.fashionuserinfo_img_gridview);

		// Clearing the layout first keeps repeated `initView` calls from stacking duplicate group
		// icons.
		groupImageLayout.removeAllViews();
		// A null group list throws here and is swallowed, which leaves the icon row empty.
		try {
			List<GroupsModel> list = fm.getGroups();
			for (GroupsModel groupsModel : list) {
				String nameUrl = groupsModel.getAvatarUrl();
				ImageUtil.postLayout(context, nameUrl, groupImageLayout);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Asks for confirmation. Only the positive button calls `delete`, which reports back with code
	 * 150.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("删除此条动态");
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

	/**
	 * Resolves the `src` values that `msgConvert` writes. Each one is parsed as a drawable
	 * resource id and drawn at 35 by 35 pixels. Any img source that is not an integer makes
	 * `parseInt` throw.
	 */
	final Html.ImageGetter imageGetter_resource = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			int rId = Integer.parseInt(source);
			Drawable drawable = context.getResources().getDrawable(rId);
			drawable.setBounds(0, 0, 35, 35);
			return drawable;
		}
	};

	// 初始化数据
	public void initData() throws Exception{
		ImageLoader loader=ImageLoader.getInstance();
		loader.displayImage("http://www.service-host.example/service/Avatar.ashx?UserID="+fm.getInputUserID(), userImageView);
		userNameView.setText(fm.getInputUser() + " (" + fm.getInputUserID()+ ")");
		timeView.setText(TimeUtil.getDetailDate(fm.getInputTime()));
		topsView.setText(fm.getTops());
		bottomsView.setText(fm.getBottoms());
		commentCountView.setText(fm.getComments());

		topsLayout.setOnClickListener(new FMOnClickListener(fm));
		bottomsLayout.setOnClickListener(new FMOnClickListener(fm));
		commentLayout.setOnClickListener(new FMOnClickListener(fm));
		gzView.setOnClickListener(new FMOnClickListener(fm));

		// Spaces are encoded before `msgConvert` runs. In the other order, the spaces inside the
		// inserted `<img src=... />` tags would also become `&nbsp;` and the tags would no longer
		// parse.
		String content = msgConvert(replaceSpaceToCode(fm.getSummary()));
		contentTextView.setText(Html.fromHtml(content, imageGetter_resource, null));

		// 判断显示广场或关注状态
		if (isgc) {
			String key = SharedPreferenceUtil
					.getDate(context, "AccessToken");
			// A missing, empty or "null" token counts as logged out, and then the follow button
			// always shows "add".
			if (key != null && !key.equals("") && !key.equals("null")) {
				if (fm.getFollowingStatus() != null
						&& fm.getFollowingStatus().equals("true")) {
					gzView.setBackgroundResource(R.drawable.btn_care_cancel);
				} else {
					gzView.setBackgroundResource(R.drawable.btn_care_add);
				}
			} else {
				gzView.setBackgroundResource(R.drawable.btn_care_add);
			}
		} else {
			gzView.setBackgroundResource(R.drawable.btn_care_cancel);
			fm.setFollowingStatus("true");
		}

		// The grid is shown only when there are attachments. Tapping any cell opens the preview
		// with the whole attachment list, not just the tapped image.
		if (fm.getAttachs() != null && fm.getAttachs().size() > 0) {
			gridView.setVisibility(View.VISIBLE);
			// 初始化图片适配器
			FashionGridViewAdapter adapter = new FashionGridViewAdapter(context,
					LayoutInflater.from(context), fm.getAttachs());
			System.out
					.println("---------adapter.count=" + adapter.getCount());
			gridView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			
			gridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(context,
							ImagePreviewActivity.class);
					Bundle bundle = new Bundle();
					// The attachment list is cast to Serializable, so the list object returned by
					// `fm.getAttachs()` must implement it.
					bundle.putSerializable("IMAGE", (Serializable) fm.getAttachs());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		} else {
			gridView.setVisibility(View.GONE);
		}
	}

	// 处理消息
	public void newHandler() {

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// The first page sets the total count and either creates the adapter or, after a
				// comment, replaces its contents. Later pages are appended.
				case 2:// 文章评论列表
					try{
						ArticleCommListModel al = (ArticleCommListModel) msg.obj;
						if (!loadmore) {
							commentCountView.setText(String.valueOf(al
									.getContent().getTotalItems()));
							if (!isComment) {
								adapter = new ArticleCommInfoAdapter(context,
										handler, al.getContent().getItems());
								listView.setAdapter(adapter);
							} else {// 发表评论后
								adapter.clearAll();
								adapter.add(al.getContent().getItems());
								adapter.notifyDataSetChanged();
							}

						} else {
							adapter.add(al.getContent().getItems());
							adapter.notifyDataSetChanged();
						}
						// 10 matches the PageSize sent by `getArticleCommInfo`. A full page
						// enables pull-up loading, while a short or null page turns it off. For
						// example, 10 items enable it and 7 disable it.
						if (al.getContent().getItems() != null
								&& al.getContent().getItems().size() >= 10) {
							listView.setPullLoadEnable(true);
							loadmore = true;
						} else {
							listView.setPullLoadEnable(false);
							loadmore = false;
						}
					}catch (Exception e) {
						commentCountView.setText("0");
						e.printStackTrace();
					}

					break;
				// Runs the deferred setup once the post has loaded. Ownership is now decided by
				// the loaded author's ID rather than the intent extra.
				case 3:
					if (fm != null) {
						if (fm.getInputUserID().equals(
								SharedPreferenceUtil.getDate(context,
										"UserID"))) {
							isMyArticle = true;
						} else {
							isMyArticle = false;
						}
						articleID = fm.getID();
						initView();
						try {
							initData();
						} catch (Exception e) {
							e.printStackTrace();
						}
						initPop();
						init();
						getArticleCommInfo();
					}
					break;
				// Sent when the post came back without an author, so the screen closes.
				case 4:
					ToastUtil.showShortToast(context, "动态已不存在");
					finish();
					break;
				case 15:// 关注
					ToastUtil.showShortToast(context, "已关注");
					gzView.setBackgroundResource(R.drawable.btn_care_cancel);
					break;
				case 16:// 取消关注
					ToastUtil.showShortToast(context, "已取消关注");
					gzView.setBackgroundResource(R.drawable.btn_care_add);
					break;
				case 17:
					ToastUtil.showShortToast(context, "已赞");
					addText(topsView);
					break;
				case 18:
					ToastUtil.showShortToast(context, "已踩");
					addText(bottomsView);
					break;
				// Reloads from page 1. With `isComment` set, the new first page replaces the
				// adapter's contents.
				case 19:
					ToastUtil.showShortToast(context, "已评论");
					pindex = 1;
					loadmore = false;
					isComment = true;
					getArticleCommInfo();
					break;
				// Backspace for the comment box. A trailing emoticon token is removed whole,
				// otherwise one character is removed. For example, "hi[smile]" becomes "hi", "hi"
				// becomes "h", and "a]" with no "[" becomes "a".
				case 31:// 删除
					contentStr = editText.getText().toString();
					// 没有可删除的内容
					if (contentStr.length() == 0) {
						break;
					}
					if (contentStr.endsWith("]") && contentStr.lastIndexOf("[") >= 0) {
						contentStr = contentStr.substring(0,
								contentStr.lastIndexOf("["));
					} else {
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
				// Appends `msg.obj` (an emoticon token) to the end of the text, wherever the
				// cursor is.
				case 21:// 显示表情
					contentStr = editText.getText().toString();
					editText.setText(contentStr + msg.obj.toString());
					if (editText.getSelectionStart() == 0) {
						editText.setSelection(editText.getText().toString()
								.length());
					}
					contentStr = editText.getText().toString();
					break;
				// Switches the popup into reply mode for the comment named in `msg.obj` and opens
				// it. A null `obj` is ignored.
				case 1112:
					if (msg.obj != null) {
						isHF = true;
						hfStr = "回复: " + msg.obj.toString() + "   ";
						editText.setHint("回复" + msg.obj.toString() + ":");
						editText.setText("");
						replyId = msg.arg1;// 回复 当前的表id
						topicId = msg.arg2;
						popupWindow.showAtLocation(
								(View) findViewById(R.id.fashionuserinfo_main_id),
								Gravity.BOTTOM, 0, 0);
					}
					break;
				// Delete succeeded. It sets `FragmentFashion.isUpdate` before closing this screen.
				case 150:
					FragmentFashion.isUpdate = true;
					finish();
					break;
				// 151 and 161 are both follow failures, and 171 and 191 are like and comment
				// failures. Each shows the server's status message when there is one. Codes not
				// listed here, such as 0 from a failed load or delete, or 110 from a comment
				// exception, make no visible change.
				case 151:// 关注失败
					if (msg.obj != null) {
						StatusModel sm = (StatusModel) msg.obj;
						ToastUtil.showShortToast(context, sm.getStatusMessage());
					}
					break;
				case 161:// 关注失败
					if (msg.obj != null) {
						StatusModel sm = (StatusModel) msg.obj;
						ToastUtil.showShortToast(context, sm.getStatusMessage());
					}
					break;
				case 171:
					if (msg.obj != null) {
						StatusModel sm = (StatusModel) msg.obj;
						ToastUtil.showShortToast(context, sm.getStatusMessage());
					}
					break;
				case 191:
					if (msg.obj != null) {
						StatusModel sm = (StatusModel) msg.obj;
						ToastUtil.showShortToast(context, sm.getStatusMessage());
					}
					break;
				default:
					break;
				}
			}
		};
	}

	// 替换空格及换行符
	public static String replaceSpaceToCode(String str) {
		return str.replace(" ", "&nbsp;").replace("\n", "<br/>");
	}

	// 替换掉表情
	private String msgConvert(String content) {
		Set<Map.Entry<Integer, String>> keys = App.map.entrySet();
		for (Iterator<Map.Entry<Integer, String>> it = keys.iterator(); it
				.hasNext();) {
			Map.Entry<Integer, String> entry = it.next();
			Integer key = entry.getKey();
			String value = entry.getValue();
			content = content.replace(value, "<img src=\"" + key + "\" />");
		}
		return content;
	}

	/**
	 * Adds one to a numeric counter label, so "12" becomes "13". Text that is not numeric is left
	 * unchanged.
	 */
	public void addText(TextView textView) {
		int count;
		try {
			count = Integer.parseInt(textView.getText().toString());
			count++;
			textView.setText("" + count);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Advances to the next page and sets the flag that makes case 2 append.
	 */
	private void loadMore() {
		loadmore = true;
		pindex += 1;
		getArticleCommInfo();
	}

	// 获取动态信息
	public void getFashionData() {

		new Thread() {
			@Override
			public void run() {
				Message message = Message.obtain();
				try {

					String jsonString = articleRequest("Read");
					String code = HttpUtil
							.postPrivate(
									"http://www.service-host.example/Service/SyncActivityContent.ashx",
									jsonString, true);
					System.out
							.println("===========获取动态信息==================");
					FashionUserStatusModel fashionUserStatusModel = JsonUtil
							.JsonToBean(FashionUserStatusModel.class, code);
					if (fashionUserStatusModel != null && fashionUserStatusModel.getStatusCode().equals("Ok")) {

						message.what = 3;
						fm = fashionUserStatusModel.getContent();
						// A null model or an author that is empty or "null" is treated as a post
						// that no longer exists.
						if (fm == null || fm.getInputUser() == null
								|| fm.getInputUser().equals("")
								|| fm.getInputUser().equals("null")) {
							message.what = 4;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}.start();
	}

	// 删除
	public void delete() {

		new Thread() {
			@Override
			public void run() {
				Message message = Message.obtain();
				try {
					String jsonString = articleRequest("Delete");
					String code = HttpUtil
							.postPrivate(
									"http://www.service-host.example/Service/SyncActivity.ashx",
									jsonString, true);
					System.out.println("===========删除动态返回信息==================");
					StatusModel statusModel = JsonUtil.JsonToBean(
							StatusModel.class, code);
					if (statusModel != null
							&& statusModel.getStatusCode().equals("Ok")) {
						message.what = 150;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * Builds the body `{"ActionCode":..., "ActionParms":null, "Content":<id as long>}`. An ID that
	 * is not numeric throws inside the calling thread's try block, and an empty message is still
	 * sent.
	 */
	private String articleRequest(String actionCode) throws JSONException {
		JSONObject request = new JSONObject();
		request.put("ActionCode", actionCode);
		request.put("ActionParms", JSONObject.NULL);
		request.put("Content", Long.parseLong(articleID.trim()));
		return request.toString();
	}

	// 评论文章列表
	public void getArticleCommInfo() {

		// Requests page `pindex` with 10 items per page and TypeID 1 for "CMSArticle_" plus
		// `articleID`. On success it sends code 2 with the parsed model.
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				try {
					JSONObject jsonObject = new JSONObject();
					List<JSONObject> list = new ArrayList<JSONObject>();
					JSONObject pageSize = new JSONObject();
					pageSize.put("Key", "PageSize");
					pageSize.put("Value", "10");
					list.add(pageSize);
					JSONObject pageIndex = new JSONObject();
					pageIndex.put("Key", "PageIndex");
					pageIndex.put("Value", pindex);
					list.add(pageIndex);

					JSONObject typeID = new JSONObject();
					typeID.put("Key", "TypeID");
					typeID.put("Value", "1");
					list.add(typeID);

					jsonObject.put("ActionCode", "Read");
					jsonObject.put("ActionParms", list);
					jsonObject.put("Content", "CMSArticle_" + articleID);
					// The replace chain removes backslashes and the quotes around bracketed text,
					// so a list serialized as a quoted string goes out as a raw JSON array. This
					// touches the whole body, not just ActionParms.
					String jsonString = jsonObject.toString().replace("\\", "")
							.replace("\"[", "[").replace("]\"", "]");

					System.out.println("jsonObject.toString():" + jsonString);

					String code = HttpUtil
							.postPrivate(
									"http://www.service-host.example/Service/SyncTopicsContent.ashx",
									jsonString, true);
					System.out
							.println("===========查看评论列表返回信息==================");
					ArticleCommListModel articleCommListModel = JsonUtil
							.JsonToBean(ArticleCommListModel.class, code);
					if (articleCommListModel != null
							&& articleCommListModel.getStatusCode().equals("Ok")) {
						message.what = 2;
						message.obj = articleCommListModel;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * Builds the comment popup and its listeners, then collects the emoticon keys. `init` relies
	 * on `viewPager`, `layoutCircle` and `list` being set here, so it must run afterwards.
	 */
	public void initPop() {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.commpopwindow, null);
		popupWindow = new PopupWindow(contentView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		// A focusable popup with a background drawable gets keyboard input and is dismissed by the
		// platform on an outside touch or back press.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.shareAnimation);
		faceView = contentView.findViewById(R.id.commpopwindow_faces);
		editText = (EditText) contentView.findViewById(R.id.commpopwindow_edit);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Lengths 130 to 138 show how many characters remain, such as "1" at 138. Past
				// 139, the last character of the text is removed. Because `setText` triggers this
				// watcher again at length 139, no second warning appears.
				if (s.length() > 129 && s.length() < 139) {
					ToastUtil.showShortToast(context, "还能输入" + (139 - s.length())
							+ "个字");
				}
				if (s.length() > 139) {
					ToastUtil.showShortToast(context, "评论内容不能超过139个字");
					editText.setText(editText.getText().toString()
							.substring(0, editText.getText().toString().length() - 1));
					editText.setSelection(editText.getText().toString()
							.length());
				} else {
					editText.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable e) {
			}
		});
		faceImageView = (ImageView) contentView
				.findViewById(R.id.commpopwindow_face);
		final InputMethodManager imm = (InputMethodManager) context
				.getSystemService(INPUT_METHOD_SERVICE);
		submit = (Button) contentView.findViewById(R.id.commpopwindow_submit);
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The length is checked again on submit. The popup is dismissed whatever the
				// outcome, including empty input.
				if (commIsGC == 1) {
				}
				contentStr = editText.getText().toString();
				if (contentStr != null && !contentStr.equals("")) {
					if (contentStr.length() > 139) {
						ToastUtil.showShortToast(context, "评论内容超过139个字，不能发表");
					} else {
						comment(contentStr, fm.getID(), isgc);
					}
				} else {
					ToastUtil.showShortToast(context, "请填写评论内容");
				}
				popupWindow.dismiss();
			}
		});
		editText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				faceImageView
						.setBackgroundResource(R.drawable.chat_bottom_smile_nor);
				faceView.setVisibility(View.GONE);
				isShowFace = false;
			}
		});
		faceImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 切换系统键盘
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				if (!isShowFace) {
					ViewUtil.hideSoftinput(v, context);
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
		viewPager.setOffscreenPageLimit(1);
		layoutCircle = (LinearLayout) contentView
				.findViewById(R.id.commpopwindow_pagerindex);
		
		
		
		// Snapshots the emoticon keys in map order, after clearing any earlier run.
		Iterator<Map.Entry<Integer, String>> iterator = set.iterator();
		list.clear();
		while (iterator.hasNext()) {
			Map.Entry<Integer, String> entry = iterator
					.next();
			list.add(entry.getKey());
		}
	}

	// 初始化
	public void init() {
		int pagerSize = list.size() / GROUP_SIZE + 1;
		grids.clear();
		circles.clear();
		for (int i = 0; i < pagerSize; i++) {
			GridView gv = new GridView(context);
			gv.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));

			gv.setNumColumns(NUM_LINE);// 每行8个
			gv.setGravity(Gravity.CENTER);
			gv.setVerticalSpacing(5);

			List<Integer> pageItems = new ArrayList<Integer>();
			for (int j = i * GROUP_SIZE; j < list.size()
					&& j < (i + 1) * GROUP_SIZE; j++) {
				pageItems.add(list.get(j));
			}
			gv.setAdapter(new ExpressionImageAdapter(context, pageItems, handler));
			grids.add(gv);

			ImageView imageView;

			imageView = new ImageView(context);
			imageView.setPadding(3, 0, 3, 3);// 图标间隔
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

		AbsListView.LayoutParams params = new AbsListView.LayoutParams(10, 10);
		for (int i = 0; i < circles.size(); i++) {
			layoutCircle.addView(circles.get(i), params);
		}
	}

	// 关注
	public void addOrDelFavorite(final String id) {
		if (id.equals(SharedPreferenceUtil.getDate(context,
				"UserID"))) {
			ToastUtil.showShortToast(context, "不能关注自己");
		} else {
			new Thread() {
				@Override
				public void run() {
					Message message = new Message();
					try {
						JSONObject jsonObject = new JSONObject();
						List<JSONObject> list = new ArrayList<JSONObject>();
						JSONObject accessToken = new JSONObject();
						accessToken.put("Key", "AccessToken");
						accessToken.put("Value", SharedPreferenceUtil.getDate(context,
								"AccessToken"));
						list.add(accessToken);

						if (fm.getFollowingStatus().equals("true")) {
							jsonObject.put("ActionCode", "Delete");
						} else {
							jsonObject.put("ActionCode", "Create");
						}

						jsonObject.put("ActionParms", list);
						jsonObject.put("Content", "CMSUser_" + id);
						// Besides un-quoting the array, an empty list "[]" is sent as null.
						String jsonString = jsonObject.toString()
								.replace("\\", "").replace("\"[", "[")
								.replace("]\"", "]").replace("[]", "null");

						String code = HttpUtil
								.post("https://www.service-host.example/Service/SyncFavorite.ashx",
										jsonString);
						System.out
								.println("=================关注和取消关注广场朋友=============");
						StatusModel statusModel = JsonUtil
								.JsonToBean(StatusModel.class, code);
						// On success the cached following status is flipped so the next tap sends
						// the opposite action. On failure the code is 151 or 161, chosen by
						// `isgc`. An exception, including a null following status, sends no
						// message at all.
						if (statusModel != null
								&& statusModel.getStatusCode().equals("Ok")) {
							if (fm.getFollowingStatus().equals("true")) {
								message.what = 16;
								fm.setFollowingStatus("false");
							} else {
								message.what = 15;
								fm.setFollowingStatus("true");
							}
						} else {
							if (isgc) {
								message.what = 151;
							} else {
								message.what = 161;
							}
							message.obj = statusModel;
						}
						handler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}

	}

	// 赞和踩
	public void zanCai(final String id, final boolean iszan,
			final boolean isgc) {
		new Thread() {
			@Override
			public void run() {
				Message message = Message.obtain();
				try {
					JSONObject jsonObject = new JSONObject();
					List<JSONObject> list = new ArrayList<JSONObject>();
					JSONObject accessToken = new JSONObject();
					accessToken.put("Key", "AccessToken");
					accessToken.put("Value", SharedPreferenceUtil.getDate(context,
							"AccessToken"));
					list.add(accessToken);
					jsonObject.put("ActionCode", "Create");
					jsonObject.put("ActionParms", list);
					jsonObject.put("Content", "CMSArticle_" + id);
					String jsonString = jsonObject.toString().replace("\\", "")
							.replace("\"[", "[").replace("]\"", "]").replace("[]", "null");

					String url;
					if (iszan) {
						url = "https://www.service-host.example/Service/SyncDigup.ashx";
					} else {
						url = "https://www.service-host.example/Service/SyncDigdown.ashx";
					}

					String code = HttpUtil.post(url, jsonString);
					System.out.println("====================赞和踩广场朋友==================");
					StatusModel statusModel = JsonUtil.JsonToBean(
							StatusModel.class, code);
					if (statusModel != null
							&& statusModel.getStatusCode().equals("Ok")) {
						if (iszan) {
							message.what = 17;
						} else {
							message.what = 18;
						}
						if (isgc) {
							message.obj = "GC";
						} else {
							message.obj = "GZ";
						}
					} else {
						message.what = 171;
						message.obj = statusModel;
					}
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 评论文章和回复状态
	public void comment(final String title, final String articleID,
			final boolean isgc) {
		new Thread() {
			@Override
			public void run() {
				Message message = Message.obtain();
				try {
					JSONObject jsonObject = new JSONObject();
					List<JSONObject> list = new ArrayList<JSONObject>();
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
					accessToken.put("Value", SharedPreferenceUtil.getDate(context,
							"AccessToken"));
					list.add(accessToken);

					JSONObject typeID = new JSONObject();
					typeID.put("Key", "TypeID");
					typeID.put("Value", "1");
					list.add(typeID);

					if (isHF) {
						JSONObject postID = new JSONObject();
						postID.put("Key", "PostID");
						postID.put("Value", String.valueOf(replyId));
						list.add(postID);
					}

					String url;
					jsonObject.put("ActionCode", "Create");
					jsonObject.put("ActionParms", new JSONArray(list));
					if (isHF) {
						jsonObject.put("Content", "" + (topicId));
						url = "https://www.service-host.example/Service/SyncTopicsContent.ashx";
					} else {
						jsonObject.put("Content", "CMSArticle_" + articleID);
						url = "https://www.service-host.example/Service/SyncTopics.ashx";
					}
					String jsonString = jsonObject.toString();

					String code = HttpUtil.postPrivate(url, jsonString, true);
					System.out.println("===========评论文章返回信息==================");
					StatusModel statusModel = JsonUtil.JsonToBean(
							StatusModel.class, code);
					if (statusModel != null
							&& statusModel.getStatusCode().equals("Ok")) {
						message.what = 19;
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
					// 110 has no case in the handler, so a failed request is silent.
					message.what = 110;
				}
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * A simple dialog-based way to comment that goes through `comment`. Empty input only shows a
	 * toast.
	 */
	public void showDialog(final String articleID, final boolean isgc) {
		final EditText et = new EditText(context);
		new AlertDialog.Builder(context).setTitle("评论")
				.setIcon(android.R.drawable.ic_dialog_info).setView(et)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String input = et.getText().toString();
						if (input.equals("")) {
							ToastUtil.showShortToast(context, "评论内容不能为空");
						}
						else {
							comment(input, articleID, isgc);
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	public void back(View v) {
		finish();
	}

	/**
	 * Routes header taps by view ID to follow, like, dislike or the comment popup. It keeps the
	 * `fm` it was created with. When logged out, it shows a non-cancelable notice and after 2000
	 * ms dismisses it and opens the login screen.
	 */
	private class FMOnClickListener implements OnClickListener {
		FashionUserModel fm;

		public FMOnClickListener(FashionUserModel fm) {
			this.fm = fm;
		}

		@Override
		public void onClick(View view) {
			String key = SharedPreferenceUtil.getDate(context,
					"AccessToken");
			if (key == null || key.equals("") || key.equals("null")) {
				final Dialog dialog = new AlertDialog.Builder(
						context).setMessage("请您先登录").show();
				dialog.setCancelable(false);
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						dialog.dismiss();
						Intent intent = new Intent(context,
								LoginActivity.class);
						startActivity(intent);
					}
				}, 2000);

			} else {
				switch (view.getId()) {
				case R.id.fashionuserinfo_guanzhu:
					addOrDelFavorite(fm.getInputUserID());
					break;
				case R.id.fashionuserinfo_aa:// 赞
					zanCai(fm.getID(), true, isgc);
					break;
				case R.id.fashionuserinfo_bb:// 踩
					zanCai(fm.getID(), false, isgc);
					break;
				// Opens the popup in plain comment mode, clearing any reply state left from case
				// 1112.
				case R.id.fashionuserinfo_dd:
					isHF = false;
					editText.setHint("写评论");
					editText.setText("");
					popupWindow.showAtLocation(
							(View) findViewById(R.id.fashionuserinfo_main_id),
							Gravity.BOTTOM, 0, 0);
					break;
				default:
					break;
				}
			}
		}
	}

	private class ChangePageListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Marks the dot at the selected page and clears all the others.
		 */
		@Override
		public void onPageSelected(int index) {
			for (int i = 0; i < circles.size(); i++) {
				if (i == index) {
					circles.get(i).setBackgroundResource(
							R.drawable.dot_selected);
				} else {
					circles.get(i).setBackgroundResource(
							R.drawable.dot_none);
				}
			}
		}
	}
}
