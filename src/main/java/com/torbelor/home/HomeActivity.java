/*
 * Runs the app's main screen: a left sliding menu with the signed-in user's profile counts, and a
 * bottom tab bar that swaps five fragments into one container. Login state lives in the "FS"
 * shared preferences, and start() reads it on create and on restart. When a RealName is stored,
 * start() fires background threads that log in again, fetch the user's status and count followed
 * designers. Each worker posts a Message whose what code picks a branch in the single Handler,
 * which updates views on the main thread and sometimes starts the next request. Avatar changes run
 * camera or gallery, then Base64 upload, avatar update and status refresh, each step chained
 * through that Handler.
 */
package com.torbelor.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.torbelor.designer.FragmentDesigner;
import com.torbelor.fashion.ArticleWriteActivity;
import com.torbelor.fashion.FragmentFashion;
import com.torbelor.fashion.TasksModel;
import com.torbelor.home.message.AboutFSActivity;
import com.torbelor.home.message.CollectArticleActivity;
import com.torbelor.home.message.CollectLogoActivity;
import com.torbelor.home.message.CommArticleActivity;
import com.torbelor.home.message.FollowerLogoActivity;
import com.torbelor.home.message.JFActivity;
import com.torbelor.home.message.MessageActivity;
import com.torbelor.home.message.UserArticleInfoActivity;
import com.torbelor.home.message.UserFSInfoActivity;
import com.torbelor.home.message.UserGZInfoActivity;
import com.torbelor.home.message.ZanArticleActivity;
import com.torbelor.home.message.ZantLogoActivity;
import com.torbelor.logo.FragmentLogo;
import com.torbelor.mark.FragmentMark;
import com.torbelor.model.DesignerAllStatusModel;
import com.torbelor.model.GroupsModel;
import com.torbelor.model.LoginModel;
import com.torbelor.model.MailStatusModel;
import com.torbelor.model.MyArticleModels;
import com.torbelor.model.StatusModel;
import com.torbelor.model.UserStaModel;
import com.torbelor.userserver.LoginActivity;
import com.torbelor.userserver.UserInfoActivity;
import com.torbelor.util.Config;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.JsonUtil;
import com.torbelor.util.SharedPreferenceUtil;
import com.torbelor.util.StringUtil;
import com.torbelor.util.ToastUtil;
import com.torbelor.util.manager.AppManager;
import com.torbelor.view.CircleImageView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends FragmentActivity {
	/**
	 * Escaped Base64 text of the last picked avatar image, set in onActivityResult and handed to
	 * postImg.
	 */
	String base64;
	/**
	 * Escaped server path of the last uploaded avatar. It is kept as a field because the Handler's
	 * code 200 branch reads it after the upload thread finishes.
	 */
	String uuid;
	private SlidingMenu menu;
	private TextView realNameView, followers, following, articles, minorPoints,
			messageNumView;
	private Context context;
	private LinearLayout groupsView;
	private PhotoPopWindow popWindow;
	private FragmentHome homeFragment;
	private FragmentLogo logoFragment;
	private FragmentDesigner designerFragment;
	private FragmentFashion fashionFragment;
	private FragmentMark markFragment;
	private View  bottom_bar_bg;
	private CircleImageView avatarImg;
	/**
	 * avatarUrl is rebuilt from the status reply in Handler case 0; shownAvatarUrl is the copy
	 * that case 1 passes to the image loader.
	 */
	private String avatarUrl, shownAvatarUrl;
	private String realName;
	/**
	 * Last parsed status reply, written by the getUserStatus thread and read on the main thread.
	 * Null means no signed-in data, which also makes menuitem send the user to login.
	 */
	private UserStaModel userStaModel;
	/**
	 * True while no user is signed in. start and Handler cases 0 and 198 keep it in step with the
	 * stored RealName, and case 0 rebuilds avatarUrl only when it is false.
	 */
	private boolean isExit = true;
	ImageLoader imageLoader = ImageLoader.getInstance();
	private TextView versionView, topTitleView;
	private ImageView topTitleViewImg, searchImgView;
	/**
	 * Index 0–4 of the selected bottom tab, set by onPageSelected. more() uses it to choose the
	 * search or write screen, and onPageSelected uses it as the indicator's start offset.
	 */
	private int currentIndex = 0;
	/**
	 * Unread-count text filled by the getMailData thread and shown by Handler cases 6 and 61.
	 */
	private String messageNum;
	private MyArticleModels myArticleModels;
	/**
	 * Created on the main thread in newHandler, so every handleMessage runs there even when a
	 * worker thread sends the message.
	 */
	private Handler handler;
	/**
	 * Screen size in pixels, written once in onCreate and readable by other classes through these
	 * static fields.
	 */
	public static int windowWidth;
	public static int windowHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_main);
		context = this;

		// Registers this activity with AppManager, the same manager whose AppExit the Back-key
		// handling and dialog() call.
		AppManager.getAppManager().addActivity(this);
		menu = new SlidingMenu(this);
		// Initialised here and stopped again in onDestroy.
		ShareSDK.initSDK(context);
		// 消息处理
		newHandler();
		// 初始化侧滑菜单
		initMenu();
		// 初始化控件
		initView();
		// 初始化fragment
		initFragmentOrMenu();
		windowWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		windowHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		
		// start runs last because it writes to the views that initView found and its threads post
		// to the handler that newHandler built; calling it earlier would hit null fields.
		start();
	}
	/**
	 * Re-runs start whenever the activity comes back, so the menu picks up any change to the
	 * stored login made while it was stopped.
	 */
	public void onRestart() {
		super.onRestart();
		start();
	}
	
	/**
	 * The branch depends on the stored RealName. getDate returns an empty string for a missing
	 * key, so the null test never decides it.
	 */
	public void start() {
		if (getDate("RealName") != null && !getDate("RealName").equals("")) {
			// The three requests below each start a thread and run with no ordering between them,
			// so getUserStatus and getFlowData read whatever UserID is stored at that moment, not
			// the one loginData is about to save.
			String userName = getDate("UserName");
			String passWord = getDate("Password");
			// 获取登录数据
			loginData(userName, passWord);
			// 获取当前用户数据
			getUserStatus();
			//关注设计师数
			getFlowData();

			isExit = false;
			realName = getDate("RealName");
			realNameView.setText(realName);

		} else {
			// Signed-out branch: drops the cached status so menuitem and login treat the user as
			// signed out, and resets every count and badge to zero.
			userStaModel = null;
			followers.setText("0");
			following.setText("0");
			articles.setText("0");
			groupsView.setVisibility(View.GONE);
			messageNumView.setVisibility(View.GONE);
			minorPoints.setText("我的积分（0）");

			isExit = true;
			realName = "";
			avatarImg.setImageBitmap(getBitmap(R.drawable.user_default));
			realNameView.setText("未登录");

		}
	}

	// 消息处理
	public void newHandler() {
		// Dispatch table for worker results, keyed by msg.what: 0 status, 1 avatar, 2 articles, 6
		// and 61 mail, -1 following, 110 network error, 198 local logout, 199 refresh, 200–202
		// avatar upload steps.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					try {
						// getUserStatus sends code 0 even for a non-Ok reply, because Message.what
						// defaults to 0. Only a non-null userStaModel and a stored AccessToken let
						// this branch update anything.
						if (userStaModel != null) {
							String accessToken = SharedPreferenceUtil.getDate(
									context, "AccessToken");
							if (accessToken != null && !accessToken.equals("")) {
								// Cleared first so that repeated status refreshes, such as each
								// menu opening, replace the group icons instead of appending
								// duplicates.
								groupsView.removeAllViews();
								if (userStaModel.getContent().getGroups() != null) {
									for (GroupsModel groupsModel : userStaModel
											.getContent().getGroups()) {
										try {
											// Builds the icon URL by GBK-encoding the server path
											// and then undoing two escapes: "%7E" is dropped and
											// "%2F" goes back to "/". For "~/Upload/a b.png" the
											// encoded "%7E%2FUpload%2Fa+b.png" becomes
											// "/Upload/a+b.png" after the host.
											String strGBK = URLEncoder.encode(
													groupsModel.getAvatarUrl(),
													"GBK");
											String groupAvatarUrl = "http://www.service-host.example"
													+ strGBK;
											groupAvatarUrl = groupAvatarUrl.replace("%7E", "")
													.replace("%2F", "/");
											ImageView groupView = new ImageView(
													context);

											// Each icon downloads on its own AsyncTask. The raw
											// avatar path goes along as oldurl and later supplies
											// the tap popup's text.
											new MyTask()
													.execute(new TasksModel(
															groupView, groupAvatarUrl,
															groupsModel
																	.getAvatarUrl()));
											groupsView.addView(groupView);
										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								}
								followers.setText(userStaModel.getContent()
										.getFollowers() + "");
								minorPoints.setText("我的积分（"
										+ userStaModel.getContent()
												.getMinorPoints() + "）");
								// Article and mail counts are fetched only from here, so they
								// refresh only after a status read with a stored token.
								getUserArticleData(userStaModel.getContent()
										.getID() + "");
								getMailData();
								if (!isExit) {
									if (userStaModel.getContent().getAvatar() != null
											&& !userStaModel.getContent()
													.getAvatar().equals("")) {
										// The server path starts with "~", which is removed before
										// the path is joined to the host. An empty Avatar leaves
										// avatarUrl at its earlier value, which is null on the
										// first run.
										avatarUrl = "http://www.service-host.example"
												+ userStaModel.getContent()
														.getAvatar();
										avatarUrl = avatarUrl.replace("~", "");
									}
								}
								if (getDate("RealName") != null
										&& !getDate("RealName").equals("")) {
									isExit = false;
									realName = getDate("RealName");
									realNameView.setText(realName);
									// The worker only copies avatarUrl and posts code 1, so the
									// image load itself starts on the main thread in case 1.
									new Thread() {
										@Override
										public void run() {
											try {
												shownAvatarUrl = avatarUrl;
												Message msg = Message.obtain();
												msg.what = 1;
												handler.sendMessage(msg);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}.start();
								} else {
									isExit = true;
									realName = "";
									avatarImg
											.setImageBitmap(getBitmap(R.drawable.user_default));
									realNameView.setText("未登录");
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					System.out.println("-----end附加会员资料----");
					break;
				// Posted by every worker whose request threw. It only shows a toast; the views
				// keep their previous values.
				case 110:
					ToastUtil.showShortToast(context, "网络似乎不给力哦！");
					break;
				case -1:
					// 关注设计师个数
					try {
						// Code -1 is only sent with an Ok model, but any missing part of it still
						// falls back to "0" through the catch.
						if (msg.obj != null) {
							DesignerAllStatusModel dsm = (DesignerAllStatusModel) msg.obj;
							following.setText(dsm.getContent().getTotalItems());
						} else {
							following.setText("0");
						}
					} catch (Exception e) {
						e.printStackTrace();
						following.setText("0");
					}

					break;
				case 1:
					try {
						// Loads shownAvatarUrl asynchronously. On failure the nopic_user
						// placeholder replaces the image instead of leaving the last one.
						imageLoader.displayImage(shownAvatarUrl, avatarImg,
								new ImageLoadingListener() {
									@Override
									public void onLoadingStarted(String imageUri,
											View view) {
									}

									@Override
									public void onLoadingFailed(String imageUri,
											View view,
											FailReason failReason) {
										avatarImg.setImageBitmap(BitmapFactory
												.decodeResource(getResources(),
														R.drawable.nopic_user));
									}

									@Override
									public void onLoadingComplete(String imageUri,
											View view, Bitmap loadedImage) {
										avatarImg.setImageBitmap(loadedImage);
									}

									@Override
									public void onLoadingCancelled(String imageUri,
											View view) {

									}
								});
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				case 2:
					try {
						// The article total is shown only when the item list exists. A failed
						// parse leaves myArticleModels null, and the label shows "0".
						if (myArticleModels != null
								&& myArticleModels.getContent() != null
								&& myArticleModels.getContent().getItems() != null) {
							articles.setText(myArticleModels.getContent()
									.getTotalItems());
						} else {
							articles.setText("0");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				case 6:
					// The badge hides for null, empty, the text "null" and "0", so only a real
					// positive count makes it visible.
					if (messageNum != null && !messageNum.equals("")
							&& !messageNum.equals("null")
							&& !messageNum.equals("0")) {
						messageNumView.setText(messageNum);
						messageNumView.setVisibility(View.VISIBLE);
					} else {
						messageNumView.setVisibility(View.GONE);
					}

					break;
				case 61:
					// Non-Ok mail reply: messageNum keeps its previous value, and the server's
					// status message is shown as a toast when a model was parsed.
					if (messageNum != null) {
						messageNumView.setText(messageNum);
					} else {
						messageNumView.setText("0");
					}
					if (msg.obj != null) {
						ToastUtil.showShortToast(context,
								((MailStatusModel) msg.obj).getStatusMessage());
					}

					break;
				// Local logout: RealName is blanked with the other identity keys, so the next
				// start takes the signed-out branch; the header switches to its signed-out look
				// right away.
				case 198:
					saveDate("", "UserName");
					saveDate("", "UserID");
					saveDate("", "RealName");
					saveDate("", "AccessToken");
					isExit = true;
					realName = "";
					avatarImg.setImageBitmap(getBitmap(R.drawable.user_default));
					realNameView.setText("未登录");
					break;
				// Refresh request: reads status and following count again without a new login.
				case 199:
					getUserStatus();
					getFlowData();
					break;
				// Step two of the avatar change. The file is now on the server, so the user record
				// is pointed at the path in uuid, and the result comes back as 201 or 202.
				case 200:
					// 图片上传成功，更新用户头像
					updateUserContent(uuid);
					break;
				case 201:
					// 修改个人资料、图片成功
					getUserStatus();
					ToastUtil.showShortToast(context, "头像上传成功");
					break;
				case 202:
					// 修改图片失败
					ToastUtil.showShortToast(context, "头像上传失败");
					break;
				}
			}
		};

	}

	/**
	 * replace swaps whatever fragment is in home_fragment for this one. Nothing is added to the
	 * back stack, and onKeyDown consumes Back anyway.
	 */
	private void addFragmentToStack(Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.home_fragment, fragment);
		ft.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
		ft.commit();
	}

	// 初始化homefragment
	public void initFragmentOrMenu() {
		versionView = (TextView) this.findViewById(R.id.version);
		versionView.setText(getVersionName());
		bottom_bar_bg=this.findViewById(R.id.bottom_bar_bg);
		// The home fragment is created once and reused by the bottom_home case in ontagclick.
		if (homeFragment == null) {
			homeFragment = new FragmentHome();
		}
		addFragmentToStack(homeFragment);
		topTitleView = (TextView) this.findViewById(R.id.top_title_text);

		topTitleViewImg = (ImageView) this.findViewById(R.id.top_title_img);
		searchImgView = (ImageView) this
				.findViewById(R.id.user_top_right_button);
	}

	// 初始化侧滑菜单
	public void initMenu() {
		// The menu slides in from the left and can be dragged open only from the screen margin.
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindWidthRes(R.dimen.slidingmenu_width);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.home_menu);
		// Every opening fetches status and following count again for a signed-in user, so the
		// counts stay current without a restart.
		menu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				// 获取当前用户数据
				if (getDate("RealName") != null
						&& !getDate("RealName").equals("")) {
					getUserStatus();
					getFlowData();
				}

			}
		});
	}

	// 初始化控件
	public void initView() {
		realNameView = (TextView) this.findViewById(R.id.user_realname);
		followers = (TextView) this.findViewById(R.id.user_followers);
		following = (TextView) this.findViewById(R.id.user_following);
		minorPoints = (TextView) this.findViewById(R.id.user_jifen);
		articles = (TextView) this.findViewById(R.id.user_articles);
		avatarImg = (CircleImageView) this.findViewById(R.id.user_default);
		messageNumView = (TextView) this.findViewById(R.id.menu_text_4);
		groupsView = (LinearLayout) this.findViewById(R.id.user_groupimg);
	}

	// 使用保存的用户名和密码自动登录
	public void loginData(final String userName, final String passWord) {
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject();
					List<JSONObject> list = new ArrayList<JSONObject>();
					JSONObject name = new JSONObject();
					name.put("Key", "UserName");
					name.put("Value", userName);
					list.add(name);

					JSONObject passwd = new JSONObject();
					passwd.put("Key", "Password");
					passwd.put("Value", passWord);
					list.add(passwd);

					jsonObject.put("ActionCode", "Create");
					jsonObject.put("ActionParms", new JSONArray(list));
					// Putting null removes the key in org.json, so Content is missing from the
					// output and is prepended by hand below. For example,
					// {"ActionCode":"Create",...} becomes
					// {"Content":null,"ActionCode":"Create",...}.
					jsonObject.put("Content", null);
					String content = jsonObject.toString();
					content = "{\"Content\":null,"
							+ content.substring(1, content.length());
					String url = "https://www.service-host.example/Service/SyncSession.ashx";
					System.out.println();
					content = HttpUtil.postPrivate(url, content, true);
					System.out.println("==============登录数据============");
					LoginModel loginModel = JsonUtil.JsonToBean(
							LoginModel.class, content);
					// getStatusCode is called before the null test, so a reply that does not parse
					// throws here, and the catch ends the thread with nothing stored.
					if (loginModel.getStatusCode().equals("Ok")) {
						if (loginModel != null && loginModel.getContent() != null) {
							// Overwrites four identity keys with the server's values. Password is
							// not touched, so the next start logs in with the same credentials.
							saveDate(loginModel.getContent().getRealName(),
									"RealName");
							saveDate(loginModel.getContent().getUserName(),
									"UserName");
							saveDate(loginModel.getContent().getAccessToken(),
									"AccessToken");
							saveDate(loginModel.getContent().getUserID() + "",
									"UserID");
						}
					} else if (loginModel.getStatusCode().equals("Failed")) {
						ToastUtil.showShortToast(getApplicationContext(),
								"自动登陆失败，请重新登录");
						// 销毁SharedPreferences中存储的会员信息
						SharedPreferences date = getSharedPreferences("FS", 0);
						System.out.println("homeActivity login fail");
						SharedPreferences.Editor edit = date.edit();
						edit.remove("RealName");
						edit.remove("UserName");
						edit.remove("Password");
						edit.remove("AccessToken");
						edit.remove("UserID");
						edit.commit();
						Intent intent = new Intent(HomeActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.start();
	}

	// 修改用户的头像信息
	public void updateUserContent(final String uuid) {
		// Run from Handler code 200. It sets the user's Avatar field to the uploaded path,
		// authenticated by the stored AccessToken. It posts 201 on Ok, 202 with the model
		// otherwise, and 110 on an exception.
		new Thread() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				try {
					List<JSONObject> list = new ArrayList<JSONObject>();
					JSONObject avatar = new JSONObject();
					avatar.put("Key", "Avatar");
					avatar.put("Value", uuid);
					list.add(avatar);

					JSONObject jsonObject = new JSONObject();
					jsonObject.put("ActionCode", "Update");
					jsonObject.put("ActionParms", list);
					jsonObject
							.put("Content", getDate("AccessToken"));

					// The List was stored as a plain object, which org.json writes as a quoted
					// string with escaped quotes. The replace chain strips every backslash and the
					// quotes around the brackets so the server receives a real array. Removing all
					// backslashes also undoes the "\/" escapes that onActivityResult added to
					// uuid.
					String content = jsonObject.toString().replace("\\", "")
							.replace("\"[", "[").replace("]\"", "]");
					String url = "https://www.service-host.example/Service/SyncUserContent.ashx";
					content = HttpUtil.postPrivate(url, content, true);
					StatusModel statusModel = JsonUtil.JsonToBean(
							StatusModel.class, content);
					if (statusModel != null
							&& statusModel.getStatusCode().equals("Ok")) {
						msg.what = 201;
					} else {
						msg.what = 202;
						msg.obj = statusModel;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 110;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	// 获取关注设计师的数量
	public void getFlowData() {
		// Asks for one item of page one, since only the total count is used, with FollowingID set
		// to the stored UserID. Only an Ok reply posts -1, so after any failure the following
		// label keeps its text.
		new Thread() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				try {
					JSONObject jsonObject = new JSONObject();
					List<JSONObject> list = new ArrayList<JSONObject>();
					JSONObject pagesize = new JSONObject();
					pagesize.put("Key", "PageSize");
					pagesize.put("Value", "1");
					list.add(pagesize);
					JSONObject pageindex = new JSONObject();
					pageindex.put("Key", "PageIndex");
					pageindex.put("Value", "1");
					list.add(pageindex);
					JSONObject id = new JSONObject();
					id.put("Key", "FollowingID");
					id.put("Value", SharedPreferenceUtil.getDate(context,
							"UserID"));
					list.add(id);

					jsonObject.put("ActionCode", "Read");
					jsonObject.put("ActionParms", list);

					// Same unescaping as in updateUserContent. "[]" is turned into null so an
					// empty list goes out as null, and Content is prepended as in loginData.
					String content = jsonObject.toString().replace("\\", "")
							.replace("\"[", "[").replace("]\"", "]")
							.replace("[]", "null");
					content = "{\"Content\":null,"
							+ content.substring(1, content.length());
					String url = "http://www.service-host.example/Service/SyncUser.ashx";
					content = HttpUtil.post(url, content);
					DesignerAllStatusModel userStatusModel = JsonUtil
							.JsonToBean(DesignerAllStatusModel.class, content);
					if (userStatusModel != null
							&& userStatusModel.getStatusCode().equals("Ok")) {
						msg.what = -1;
						msg.obj = userStatusModel;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 获取当前用户数据
	public void getUserStatus() {
		// The Message is obtained when the thread object is built, not inside run. A missing
		// UserID returns before anything is posted, so no handler branch runs.
		new Thread() {
			Message msg = Message.obtain();

			@Override
			public void run() {
				try {
					if (getDate("UserID") == null
							|| getDate("UserID").equals(""))
						return;
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("ActionCode", "Read");
					// The null ActionParms drops that key from the JSON; the user ID travels in
					// Content instead.
					jsonObject.put("ActionParms", null);
					jsonObject.put("Content", getDate("UserID"));

					String url = "http://www.service-host.example/Service/SyncUserContent.ashx";
					String content = HttpUtil.postPrivate(url,
							jsonObject.toString(), true);
					System.out.println("==============获取会员资料==============");
					// Written from this worker thread and read later on the main thread by handler
					// code 0, login and menuitem.
					userStaModel = JsonUtil.JsonToBean(
							UserStaModel.class, content);
					System.out.println(UserStaModel.class);

					if (userStaModel != null
							&& userStaModel.getStatusCode() != null) {
						if (userStaModel.getStatusCode().equals("Ok")) {
							msg.what = 0;
						}
					}
				} catch (Exception e) {
					msg.what = 110;
					e.printStackTrace();
				}
				// Posts code 0 for both Ok and non-Ok replies, since what is never set otherwise;
				// 110 is posted only after an exception.
				handler.sendMessage(msg);
			}
		}.start();
	}

	// 获取当前用户文章数量
	public void getUserArticleData(final String id) {
		// Counts articles whose EditorID is the given id, using a one-item page. The model goes
		// into a field, and code 2 is always posted after parsing, so case 2 has to cope with a
		// null model.
		new Thread() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				try {
					JSONObject jsonObject = new JSONObject();
					List<JSONObject> list = new ArrayList<JSONObject>();
					JSONObject userID = new JSONObject();
					userID.put("Key", "EditorID");
					userID.put("Value", id);
					list.add(userID);

					JSONObject pageindex = new JSONObject();
					pageindex.put("Key", "PageIndex");
					pageindex.put("Value", "1");
					list.add(pageindex);

					JSONObject pagesize = new JSONObject();
					pagesize.put("Key", "PageSize");
					pagesize.put("Value", "1");
					list.add(pagesize);

					jsonObject.put("ActionCode", "Read");
					jsonObject.put("ActionParms", list);
					String json = jsonObject.toString().replace("\\", "")
							.replace("\"[", "[").replace("]\"", "]")
							.replace("[]", "null");
					String url = "http://www.service-host.example/Service/SyncArticle.ashx";

					json = HttpUtil.postPrivate(url, json, true);
					myArticleModels = JsonUtil.JsonToBean(
							MyArticleModels.class, json);

					msg.what = 2;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 110;
				}
				handler.sendMessage(msg);
			}

		}.start();
	}

	// 获取站内信数量
	public void getMailData() {
		// Reads the mail count with the stored AccessToken and a one-item page, filtered by TypeID
		// 0 and IsNew 1. An Ok reply stores TotalItems in messageNum, or "0" when there are no
		// items, and posts 6. Any other reply posts 61 with the model.
		new Thread() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				try {
					JSONObject jsonObject = new JSONObject();
					List<JSONObject> list = new ArrayList<JSONObject>();
					JSONObject pagesize = new JSONObject();
					pagesize.put("Key", "PageSize");
					pagesize.put("Value", "1");
					list.add(pagesize);

					JSONObject pageindex = new JSONObject();
					pageindex.put("Key", "PageIndex");
					pageindex.put("Value", "1");
					list.add(pageindex);

					JSONObject typeID = new JSONObject();
					typeID.put("Key", "TypeID");
					typeID.put("Value", "0");
					list.add(typeID);

					JSONObject isnew = new JSONObject();
					isnew.put("Key", "IsNew");
					isnew.put("Value", "1");
					list.add(isnew);

					jsonObject.put("ActionCode", "Read");
					jsonObject.put("Content", SharedPreferenceUtil.getDate(
							context, "AccessToken"));
					jsonObject.put("ActionParms", list);
					String json = jsonObject.toString().replace("\\", "")
							.replace("\"[", "[").replace("]\"", "]")
							.replace("[]", "null");
					String url = "https://www.service-host.example/Service/SyncMessage.ashx";
					json = HttpUtil.postPrivate(url, json, true);
					System.out.println("==================获取站内消息================");

					MailStatusModel mailStatusModel = JsonUtil
							.JsonToBean(MailStatusModel.class, json);
					if (mailStatusModel != null
							&& mailStatusModel.getStatusCode().equals("Ok")) {
						if (mailStatusModel.getContent() != null
								&& mailStatusModel.getContent().getItems() != null) {
							messageNum = mailStatusModel.getContent()
									.getTotalItems();
						} else {
							messageNum = "0";
						}
						msg.what = 6;
					} else {
						msg.what = 61;
						msg.obj = mailStatusModel;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 110;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	// 未登录时登录，登录后进入用户信息页面
	public void login(View view) {
		Intent intent = new Intent();
		// A non-empty realName means signed in. The profile screen then gets the cached status,
		// null if it has not arrived yet, together with the name; otherwise the login screen
		// opens.
		if (realName != null && !realName.equals("")) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("userStaModel", userStaModel);
			bundle.putString("realName", realName);
			intent.putExtras(bundle);
			intent.setClass(HomeActivity.this, UserInfoActivity.class);
			startActivity(intent);
		} else {
			intent.setClass(HomeActivity.this, LoginActivity.class);
			startActivity(intent);
		}
	}

	// 修改头像弹框
	public void photo(View v) {
		// Recreated on every tap; PopListener dismisses it before acting on the choice.
		popWindow = new PhotoPopWindow(HomeActivity.this, new PopListener());
		popWindow.showAtLocation((View) HomeActivity.this.findViewById(R.id.home_main),
				Gravity.CENTER, 0, 0); // 设置layout在PopupWindow中显示的位置
	}

	// 选择头像上传方式
	private final class PopListener implements View.OnClickListener {
		/**
		 * onActivityResult branches on these request codes: 1 for the camera and 2 for the
		 * gallery.
		 */
		@Override
		public void onClick(View v) {
			popWindow.dismiss();
			switch (v.getId()) {
			case R.id.home_btn_take_photo:
				// 拍照
				Intent takePhoto = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				HomeActivity.this.startActivityForResult(takePhoto, 1);
				break;
			case R.id.home_btn_pick_photo:
				// 从相册中选择
				Intent pickPhoto = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				HomeActivity.this.startActivityForResult(pickPhoto, 2);
				break;

			default:
				break;
			}
		}

	}

	// 用户标签点击
	public void usertag(View v) {
		// The token check rejects empty values and any value ending in "null", and treats both as
		// signed out.
		String accessToken = SharedPreferenceUtil.getDate(context,
				"AccessToken");
		if (accessToken != null && !accessToken.equals("")
				&& !accessToken.endsWith("null")) {
			Intent intent;
			switch (v.getId()) {
			case R.id.user_tag_1:
				// 关注设计师
				intent = new Intent(context, UserGZInfoActivity.class);
				startActivity(intent);
				break;
			case R.id.user_tag_2:
				// 设计师粉丝
				intent = new Intent(context, UserFSInfoActivity.class);
				startActivity(intent);
				break;
			case R.id.user_tag_3:
				// 我的文章
				intent = new Intent(context, UserArticleInfoActivity.class);
				startActivity(intent);

				break;

			default:
				break;
			}
		} else {
			Intent loginIntent = new Intent(this,
					LoginActivity.class);
			startActivity(loginIntent);
		}
	}

	// 显示侧滑菜单
	public void showmenu(View view) {
		if (menu != null) {
			menu.showMenu();
		}
	}

	// 搜索头像、logo、设计师
	public void more(View view) {
		Intent intent = new Intent();
		// Branches on the tab last chosen in onPageSelected. Tab 3 shows the write icon, so it
		// opens the editor instead of a search.
		switch (currentIndex) {
		case 0:
			intent.setClass(context, Search1Activity.class);
			startActivity(intent);
			break;
		case 1:
			intent.setClass(context, Search2Activity.class);
			startActivity(intent);
			break;
		case 2:
			intent.setClass(context, Search3Activity.class);
			startActivity(intent);
			break;
		case 3:
			String accessToken = SharedPreferenceUtil.getDate(context,
					"AccessToken");
			if (accessToken != null && !accessToken.equals("")
					&& !accessToken.endsWith("null")) {
				intent.setClass(context, ArticleWriteActivity.class);
				startActivity(intent);
			} else {
				// Signed-out users see a notice that cannot be cancelled for 2000 ms; the Timer's
				// own thread then dismisses it and opens LoginActivity.
				final Dialog dialog = new AlertDialog.Builder(context)
						.setMessage("请您先登录").show();
				dialog.setCancelable(false);
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						dialog.dismiss();
						Intent intent = new Intent(context,
								LoginActivity.class);
						context.startActivity(intent);
					}
				}, 2000);
			}
			break;
		case 4:
			intent.setClass(context, Search1Activity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	// 侧滑菜单点击
	public void menuitem(View view) {
		Intent intent = new Intent();
		try {
			// With status loaded, the user ID is attached to every intent. Without it, only menu
			// items 5, 6 and 10 stay reachable, and the others go to LoginActivity.
			if (userStaModel != null) {
				intent.putExtra("UserID", userStaModel.getContent().getID()
						+ "");
			} else {
				if (view.getId() != R.id.menu_item_5
						&& view.getId() != R.id.menu_item_6
						&& view.getId() != R.id.menu_item_10) {
					Intent loginIntent = new Intent(context,
							LoginActivity.class);
					context.startActivity(loginIntent);
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A status with no content throws in getID and gets the same handling as no status at
			// all.
			if (view.getId() != R.id.menu_item_5
					&& view.getId() != R.id.menu_item_6
					&& view.getId() != R.id.menu_item_10) {
				Intent loginIntent = new Intent(context,
						LoginActivity.class);
				context.startActivity(loginIntent);
				return;
			}
		}

		switch (view.getId()) {
		case R.id.menu_item_1:
			// 收藏的文章
			intent.setClass(context, CollectArticleActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_item_3:
			// 击掌的文章
			intent.setClass(context, ZanArticleActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_item_7:
			// 评论过的文章
			intent.setClass(context, CommArticleActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_item_2:
			// 关注的品牌
			intent.setClass(context, FollowerLogoActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_item_8:
			// 收藏的品牌
			intent.setClass(context, CollectLogoActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_item_9:
			// 击掌的品牌
			intent.setClass(context, ZantLogoActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_item_4:
			// 消息
			intent.setClass(context, MessageActivity.class);
			startActivity(intent);
			break;

		case R.id.menu_item_5:
			// 请您访问我们的中文网站
			Uri url = Uri.parse("http://www.homepage-host.example");
			Intent it = new Intent(Intent.ACTION_VIEW, url);
			startActivity(it);
			break;
		case R.id.menu_item_10:
			// 积分
			intent.setClass(context, JFActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_item_6:
			// 关于风尚上海
			intent.setClass(context, AboutFSActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	// 底部标签点击
	public void ontagclick(View v) {
		// Each tab creates its fragment once and reuses it. onPageSelected runs before the swap,
		// so the title and indicator update first.
		switch (v.getId()) {
		case R.id.bottom_home:
			if (homeFragment == null) {
				homeFragment = new FragmentHome();
			}
			onPageSelected(0);
			addFragmentToStack(homeFragment);
			break;
		case R.id.bottom_logo:
			if (logoFragment == null) {
				logoFragment = new FragmentLogo();
			}
			onPageSelected(1);
			addFragmentToStack(logoFragment);
			break;
		case R.id.bottom_designer:
			if (designerFragment == null) {
				designerFragment = new FragmentDesigner();
			}
			onPageSelected(2);
			addFragmentToStack(designerFragment);

			break;
		case R.id.bottom_fashion:
			if (fashionFragment == null) {
				fashionFragment = new FragmentFashion();
			}
			onPageSelected(3);
			addFragmentToStack(fashionFragment);

			break;
		case R.id.bottom_mark:
			if (markFragment == null) {
				markFragment = new FragmentMark();
			}
			onPageSelected(4);
			addFragmentToStack(markFragment);
			break;

		default:
			break;
		}

	}

	public void onPageSelected(int position) {
		// Measured width of the indicator view, used as the width of one tab when sliding it.
		int tabWidth = bottom_bar_bg.getWidth();
		// Reset on every switch because tab 3 replaces the search icon with the write icon.
		searchImgView.setImageResource(R.drawable.bar_search);
		switch (position) {
		case 0:
			topTitleView.setText("风尚上海");
			topTitleView.setVisibility(View.GONE);
			topTitleViewImg.setVisibility(View.VISIBLE);
			break;
		case 1:
			topTitleView.setText("品牌");
			topTitleView.setVisibility(View.VISIBLE);
			topTitleViewImg.setVisibility(View.GONE);
			break;
		case 2:
			topTitleView.setText("设计师");
			topTitleView.setVisibility(View.VISIBLE);
			topTitleViewImg.setVisibility(View.GONE);
			break;
		case 3:
			topTitleView.setText("时尚圈");
			searchImgView.setImageResource(R.drawable.bar_write);

			topTitleView.setVisibility(View.VISIBLE);
			topTitleViewImg.setVisibility(View.GONE);
			break;
		case 4:
			topTitleView.setText("订阅");
			topTitleView.setVisibility(View.VISIBLE);
			topTitleViewImg.setVisibility(View.GONE);
			break;
		default:
			break;
		}

		// Slides the indicator from the old tab's offset to the new one. With a 144 px width,
		// going from tab 1 to tab 3 animates x from 144 to 432. currentIndex must be updated only
		// after the animation is built, since it supplies the start.
		Animation animation = new TranslateAnimation(currentIndex * tabWidth, tabWidth
				* position, 0, 0);
		currentIndex = position;
		// fillAfter keeps the indicator at the end offset, which is why the next animation starts
		// from currentIndex times the width.
		animation.setFillAfter(true);
		animation.setDuration(200);
		bottom_bar_bg.startAnimation(animation);
	}

	// 保存数据
	public void saveDate(String string, String UserKey) {
		// Same "FS" file that loginData clears. Mode 0 keeps it private, and commit writes it
		// synchronously before returning.
		SharedPreferences date = getSharedPreferences("FS", 0);
		SharedPreferences.Editor edit = date.edit();
		edit.putString(UserKey, string).commit();
	}

	// 获取数据
	public String getDate(String UserKey) {
		SharedPreferences date = getSharedPreferences("FS", 0);
		// Returns "" for a missing key and never null.
		return date.getString(UserKey, "");
	}

	// 获取版本号
	private String getVersionName() {
		String versionName = "";
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Fallback label used when the package lookup fails.
			versionName = "1.0.0";
		}
		return versionName;
	}


	// 再次点击关闭程序
	private long exitTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// exitTime starts at 0, so the first Back press always shows the hint, and a second
			// press within 2000 ms calls AppExit. The key is consumed either way, so Back never
			// reaches the default handling.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(this, "再按一次退出风尚上海！", Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
			} else {
				AppManager.getAppManager().AppExit(context);
			}

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 退出弹窗
	protected void dialog() {
		// Confirmation route to exit: confirming calls AppExit, and cancelling only closes the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				AppManager.getAppManager().AppExit(context);
			}
		});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	// 图片设置相关方法
	// 相机,相册返回图片处理
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With no Intent there is nothing to read, so the method returns without uploading.
		if (data == null) {
			return;
		}
		// Request 1 is the camera, which may return a content Uri or only a Bitmap under the
		// "data" extra, so both cases are handled. Every other request code is treated as a
		// gallery pick.
		if (requestCode == 1) {
			Uri uri = data.getData();
			Bitmap bitmap = null;
			if (uri == null) {
				// use bundle to get data
				Bundle bundle = data.getExtras();
				if (bundle == null) {
					return;
				}
				bitmap = (Bitmap) bundle.get("data"); // get bitmap
			} else {
				ContentResolver cr = this.getContentResolver();
				try {
					bitmap = MediaStore.Images.Media.getBitmap(cr, uri); // get bitmap
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
			}
			// Both strings are later pasted into hand-built JSON, so "/" becomes "\/" and each
			// line break that Base64.DEFAULT inserts becomes the two characters \n. A path like
			// ~/Upload/T/abc.png is sent as ~\/Upload\/T\/abc.png.
			base64 = bitmaptoString(bitmap);
			String time = Config.time.format(new Date());
			// The server path combines Config.time's text for the current date with a random UUID,
			// so each upload gets a new name.
			uuid = "~/Upload/" + time + "/" + getMyUUID() + ".png";
			uuid = uuid.replace("/", "\\/");
			base64 = base64.replace("/", "\\/");
			base64 = base64.replace("\n", "\\n");
			// The picked image is shown right away, before the upload is confirmed.
			avatarImg.setImageBitmap(bitmap);

			postImg(base64, uuid);
		} else {
			// Gallery branch: an image that cannot be read ends in the IOException catch without
			// uploading.
			Uri uri = data.getData();
			Bitmap bitmap = null;
			ContentResolver cr = this.getContentResolver();
			try {
				bitmap = MediaStore.Images.Media.getBitmap(cr, uri); // get bitmap
				base64 = bitmaptoString(bitmap);
				String time = Config.time.format(new Date());
				uuid = "~/Upload/" + time + "/" + getMyUUID() + ".png";
				uuid = uuid.replace("/", "\\/");
				base64 = base64.replace("/", "\\/");
				base64 = base64.replace("\n", "\\n");
				avatarImg.setImageBitmap(bitmap);

				postImg(base64, uuid);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	// 图片上传服务
	public void postImg(final String base64, final String uuid) {
		// Step one of an avatar change: sends the Base64 file data with its target path in
		// Content. An Ok reply posts 200, which makes the handler call updateUserContent.
		// Otherwise it posts 202 with the model, or 110 on an exception.
		new Thread() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				try {
					// Built by string concatenation, so base64 and uuid must already be
					// JSON-escaped. The Value string begins with a space before the Base64 text.
					String jsonString = "{\"ActionCode\":\"Create\",\"ActionParms\":[{\"Key\":\"FileData\",\"Value\":\" "
							+ base64
							+ "\"}],\"Content\":\""
							+ uuid
							+ "\"}";
					String url = "http://www.service-host.example/Service/SyncFile.ashx";
					String content = HttpUtil.postPrivate(url, jsonString,
							true);
					StatusModel model = JsonUtil.JsonToBean(
							StatusModel.class, content);
					if (model != null && model.getStatusCode().equals("Ok")) {
						msg.what = 200;
					} else {
						msg.what = 202;
						msg.obj = model;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 110;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Decodes a drawable resource, used here for the signed-out default avatar.
	 */
	public Bitmap getBitmap(int id) {
		Resources res = context.getResources();
		return BitmapFactory.decodeResource(res, id);
	}

	private String getMyUUID() {
		return UUID.randomUUID().toString();
	}

	public String bitmaptoString(Bitmap bitmap) {
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect. Base64.DEFAULT adds line
		// breaks, which onActivityResult escapes.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
		byte[] bytes = bStream.toByteArray();
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the initSDK call in onCreate.
		ShareSDK.stopSDK(context);
		super.onDestroy();
	}

	/**
	 * Downloads one group icon on a background thread. On the main thread it then installs the
	 * icon and a tap handler that briefly shows text derived from the icon's path.
	 */
	class MyTask extends AsyncTask<TasksModel, Void, Bitmap> {
		ImageView img;
		String oldurl;

		@Override
		protected Bitmap doInBackground(TasksModel... arg0) {
			// The view and raw path are kept in fields because onPostExecute receives only the
			// Bitmap.
			img = arg0[0].imageView;
			oldurl = arg0[0].oldurl;

			Bitmap bitmap = null;
			String website = arg0[0].urlString;
			URL myFileUrl = null;
			try {
				myFileUrl = new URL(website);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			// An IOException leaves bitmap null, so the ImageView is cleared instead of showing an
			// image.
			try {
				HttpURLConnection conn = (HttpURLConnection) myFileUrl
						.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(final Bitmap result) {
			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TextView tv = new TextView(context);
					tv.setBackgroundResource(R.drawable.pop_msg_bg);
					tv.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT));
					tv.setTextColor(Color.GRAY);
					tv.setGravity(Gravity.CENTER_HORIZONTAL);
					tv.setPadding(0, 10, 0, 0);
					tv.setTextSize(10);
					tv.setText(StringUtil.getGroup(oldurl));
					// The popup is 80×80 and getHeight returns that 80, so it sits just above the
					// icon and 20 px to the left. For example, an icon at (300, 500) puts the
					// popup at (280, 420).
					final PopupWindow popupWindow = new PopupWindow(tv, 80, 80);
					popupWindow.setFocusable(true);
					popupWindow.setOutsideTouchable(true);
					popupWindow.setBackgroundDrawable(new BitmapDrawable());
					int[] location = new int[2];
					v.getLocationOnScreen(location);
					popupWindow
							.showAtLocation(v, 0, (location[0]) - 20,
									location[1]
											- popupWindow.getHeight());
					// 设置一个自动消失的popWindow
					Handler handler = new Handler();
					// A Handler created on the main thread in this click dismisses the popup after
					// 1000 ms.
					handler.postDelayed(new Runnable() {
						public void run() {
							popupWindow.dismiss();
						}
					}, 1000);
				}
			});
			img.setImageBitmap(result);

			super.onPostExecute(result);
		}

	}
}
