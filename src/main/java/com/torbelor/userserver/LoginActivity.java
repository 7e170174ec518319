/*
 * Runs a login screen that signs users in with a typed name and password, or through a QQ or Sina
 * Weibo account. Network work runs on short-lived threads that post Message codes to one
 * main-thread Handler, which closes the progress dialog, shows toasts or starts the next step. The
 * third-party path gets the platform id and profile, trims and lowercases the id into accessToken,
 * and registers a prefixed user name (regData). It then logs in (loginData), saves session fields
 * to the "FS" preferences and reads the member record (getUserStatus). If that record has no
 * avatar, it uploads the platform avatar (postImg) and writes the new path back
 * (updateUserContent). accessToken, login_key, name and avatarImg are shared fields that the
 * callbacks must set before regData or loginData read them.
 */
package com.torbelor.userserver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.torbelor.App;
import com.torbelor.home.R;
import com.torbelor.model.LoginModel;
import com.torbelor.model.QQInfoModel;
import com.torbelor.model.QQLoginModel;
import com.torbelor.model.RegModel;
import com.torbelor.model.StatusModel;
import com.torbelor.model.UserStaModel;
import com.torbelor.util.Config;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.JsonUtil;
import com.torbelor.util.ToastUtil;
import com.torbelor.util.manager.AppManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登陆
 */
@SuppressLint({ "HandlerLeak", "DefaultLocale" })
public class LoginActivity extends Activity implements View.OnClickListener,
		PlatformActionListener {

	// QQ
	private static final String APPID = "YOUR_QQ_APP_ID";
	// QQTAG
	private static final String QQTAG = "tencent_";
	// 微博标识符
	private static final String WEIBOTAG = "weibo_";
	// QQ 名字长度
	private static final int QQLENGTH = 16;
	// 微博名字长度
	private static final int WEIBOLENGTH = 10;
	private QQLoginModel qqLoginModel;
	private QQInfoModel qqInfoModel;
	// Static, and replaced with a new instance on every completed QQ login before the profile
	// request uses its token.
	private static QQAuth qqAuth;
	private Tencent tencent;

	// QQ 登陆
	private static final int QQ_LOGIN = 1;
	// 新浪登陆
	private static final int SINA_LOGIN = 2;
	private ProgressDialog dialog;
	private String userName;
	private EditText usernameEdit;
	private EditText passwdEdit;
	private TextView getPasswd;
	private Context context;
	private LoginModel loginModel;
	private UserStaModel userStaModel;
	// 用QQ 或者 微博注册或登陆
	private int login_key = 0;
	private Handler handler;
	// True after either third-party button and false after a typed login; message 222 only tries
	// the avatar upload when it is true.
	private boolean isThird = false;
	// 第三方token
	private String accessToken = "";
	// 第三方昵称
	private String name = "";
	// 第三方头像
	private String avatarImg = "";
	// Held here: the image loader keeps its target view only weakly.
	private ImageView avatarView;

	// 上传头像参数
	private String base64;
	// UUID
	private String uuid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_main);
		AppManager.getAppManager().addActivity(this);
		context = this;
		dialog = new ProgressDialog(context);
		dialog.setMessage("正在登录 ...");
		userName = getIntent().getStringExtra("userName");
		// The handler is built before any button can start a worker thread, because every thread
		// posts to it.
		newHandler();
		initView();
		tencent = Tencent.createInstance(APPID, this);
	}

	// Message codes: 31 means registration worked, 0 means login worked, 1 means the server
	// answered "Failed", 2 means the login request threw, 32 carries a registration error text,
	// 112 is a platform error, 200 is a finished upload and 222 is a fetched member record; 110
	// and 202 fall to default.
	public void newHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 31:
					loginData(true);
					break;
				case 0:
					try {
						// The screen is finished before the dialog is dismissed; if either throws,
						// the catch still dismisses the dialog and shows a toast.
						finish();
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
						dialog.setMessage("登录出现问题");
						dialog.dismiss();
						ToastUtil.showShortToast(context, "登录" + "Exception");
					}
					break;
				case 1:
					// obj is the LoginModel that loginData attaches, so its server status message
					// is shown.
					if (msg.obj != null) {
						System.out
								.println(((LoginModel) msg.obj).getStatusMessage());
						ToastUtil.showShortToast(context,
								((LoginModel) msg.obj).getStatusMessage());
					} else {
						dialog.setMessage("登录失败");
					}
					dialog.dismiss();
					break;
				case 2:
					dialog.setMessage("登录失败");
					dialog.dismiss();
					ToastUtil.showShortToast(context, "登录失败");
					break;
				case 32:
					if (msg.obj != null) {
						String msgStr = (String) msg.obj;
						ToastUtil.showShortToast(context, msgStr);
					}
					break;
				case 112:
					ToastUtil.showShortToast(context, "登录出现问题了，换个登陆方式");
					break;
				case 200:
					updateUserContent(uuid);
					break;
				case 222:
					if (userStaModel != null) {
						if (isThird) {
							// The avatar counts as missing when it is null, empty, the text
							// "null", or a path containing "nopic.jpg".
							if (userStaModel.getContent().getAvatar() == null
									|| userStaModel.getContent().getAvatar()
											.equals("")
									|| userStaModel.getContent().getAvatar()
											.equals("null")
									|| userStaModel.getContent().getAvatar()
											.lastIndexOf("nopic.jpg") != -1) {
								System.out.println("没有头像，用第三方头像");
								ImageLoader.getInstance();
								// The new ImageView is never added to the layout; it only serves
								// as the load target, and the bitmap passed to onLoadingComplete
								// is what gets used.
								App.imageLoader.displayImage(
										avatarImg, avatarView = new ImageView(context),
										new ImageLoadingListener() {

											@Override
											public void onLoadingStarted(
													String imageUri, View view) {
											}

											@Override
											public void onLoadingFailed(
													String imageUri, View view,
													FailReason failReason) {
											}

											@Override
											public void onLoadingCancelled(
													String imageUri, View view) {
											}

											@Override
											public void onLoadingComplete(
													String imageUri, View view,
													Bitmap bitmap) {
												// The bitmap becomes PNG Base64, and the upload path
												// is "~/Upload/" plus the formatted time, a slash, a
												// random UUID and ".png".
												base64 = bitmaptoString(bitmap);
												String time = Config.time
														.format(new Date());
												uuid = "~/Upload/" + time + "/"
														+ getMyUUID() + ".png";
												// postImg splices these strings into JSON by hand,
												// so slashes become "\/" and the line breaks of
												// Base64.DEFAULT become a literal "\n" to keep the
												// body valid.
												uuid = uuid.replace("/", "\\/");
												base64 = base64.replace("/",
														"\\/");
												base64 = base64.replace("\n",
														"\\n");
												// The uuid field keeps this path, and case 200 later
												// passes it to updateUserContent.
												postImg(base64, uuid);
											}
										});
							} else {
								System.out.println("有头像，用fashion头像");
							}
						}
						break;
					}

				default:
					break;
				}
			}
		};
	}

	public void initView() {
		getPasswd = (TextView) findViewById(R.id.getpasswd);
		getPasswd.setText(Html.fromHtml("<u>忘记密码？</u>"));
		getPasswd.setOnClickListener(this);

		usernameEdit = (EditText) findViewById(R.id.username_edit);
		// Prefills the user name only when the starting Intent carried a non-empty "userName"
		// extra.
		if (userName != null && !userName.equals("")) {
			usernameEdit.setText(userName);
		}
		passwdEdit = (EditText) findViewById(R.id.passwd_edit);
	}

	/**
	 * 新浪 授权
	 * 
	 * @param plat
	 *            platform
	 */
	private void authorize(Platform plat) {
		// Dropping the stored account first makes every tap authorize again; showUser(null) asks
		// for the user's own profile and reports to this activity's onComplete, onError or
		// onCancel.
		plat.removeAccount();
		// 设置分享事件回调
		plat.setPlatformActionListener(this);
		// 使用SSO授权，通过客户单授权
		plat.SSOSetting(true);
		// 执行授权
		plat.showUser(null);
	}

	// 新浪登陆
	public void weibologin(View view) {
		isThird = true;
		login_key = SINA_LOGIN;
		authorize(new SinaWeibo(context));
	}

	// QQ登陆
	public void qqlogin(View view) {
		// Sets the shared flags first, because regData and loginData pick the "tencent_" prefix
		// from login_key.
		isThird = true;
		login_key = QQ_LOGIN;

		// Logging out first forces a fresh QQ login instead of reusing a cached session.
		tencent.logout(context);
		tencent.login(this, "all", new IUiListener() {
			@Override
			public void onError(UiError error) {
				System.out.println("=========QQ---onError");
			}

			@Override
			public void onComplete(Object response) {
				qqLoginModel = JsonUtil.JsonToBean(QQLoginModel.class,
						response.toString());
				// The openid is cut to 16 characters and lowercased, so a 32-character openid
				// keeps only its first 16, lowercased.
				accessToken = qqLoginModel.getOpenid();
				// openId 只取前16位
				if (accessToken.length() > QQLENGTH) {
					accessToken = accessToken.substring(0, QQLENGTH);
				}
				// 结果是小写
				accessToken = accessToken.toLowerCase();
				// A second request with a QQAuth token reads the profile; the nickname and
				// figureurl_qq_2 are stored before regData sends them.
				qqAuth = QQAuth.createInstance(APPID, context);
				UserInfo userInfo = new UserInfo(context, qqAuth.getQQToken());
				userInfo.getUserInfo(new IUiListener() {
					@Override
					public void onError(UiError error) {
						System.out.println("getUserInfo onError");
					}

					@Override
					public void onComplete(Object response) {
						qqInfoModel = JsonUtil.JsonToBean(QQInfoModel.class,
								response.toString());
						name = qqInfoModel.getNickname();
						avatarImg = qqInfoModel.getFigureurl_qq_2();
						regData();
					}

					@Override
					public void onCancel() {
						System.out.println("getUserInfo onCancel");
					}
				});
			}

			@Override
			public void onCancel() {
				System.out.println("=========QQ---onCancel");
			}
		});

	}

	public void back(View view) {
		finish();
	}

	public void login(View view) {
		// Typed login always uses the edit-text values; the dialog shows only after both fields
		// pass checkEdit.
		isThird = false;
		if (checkEdit()) {
			dialog.show();
			loginData(isThird);
		}
	}

	public void reg(View view) {
		Intent intent = new Intent();
		intent.setClass(context, RegActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getpasswd:
			Intent intent = new Intent();
			intent.setClass(context, GetPasswdActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 存入键值对
	 * 
	 * @param string
	 *            值
	 * @param key
	 *            键值
	 */
	public void saveDate(String string, String key) {
		// commit() writes at once; loginData calls this from its worker thread before
		// getUserStatus reads "UserID".
		SharedPreferences date = getSharedPreferences("FS",
				Context.MODE_PRIVATE);
		date.edit().putString(key, string).commit();
	}

	/**
	 * 取键值对
	 * 
	 * @param key
	 * @return
	 */
	public String getDate(String key) {
		// Returns "" when the key is absent.
		return getSharedPreferences("FS", Context.MODE_PRIVATE)
				.getString(key, "");
	}

	public boolean checkEdit() {
		boolean flag = false;
		// The user name is checked first, so only the first empty field is reported.
		if (usernameEdit.getText() == null
				|| usernameEdit.getText().toString().equals("")) {
			ToastUtil.showShortToast(context, "请输入用户名");
		} else if (passwdEdit.getText() == null
				|| passwdEdit.getText().toString().equals("")) {
			ToastUtil.showShortToast(context, "请输入密码");
		} else {
			flag = true;
		}
		return flag;
	}

	public String bitmaptoString(Bitmap bitmap) {
		String string;
		// A null bitmap gives "", which postImg would still upload.
		if (bitmap == null) {
			string = "";
		} else {
			ByteArrayOutputStream bStream = new ByteArrayOutputStream();
			if (bStream == null) {
				string = "";
			} else {
				// PNG is lossless, so the quality value 100 has no effect; Base64.DEFAULT wraps
				// lines, hence the "\n" escaping in the load callback.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
				byte[] bytes = bStream.toByteArray();
				string = Base64.encodeToString(bytes, Base64.DEFAULT);
			}
		}
		return string;
	}

	private String getMyUUID() {
		return UUID.randomUUID().toString();
	}

	@Override
	public void onCancel(Platform plat, int action) {
		System.out.println("取消登录");
	}

	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> map) {
		// The platform user id is cut to its first 10 characters and lowercased before it becomes
		// part of the user name and email.
		accessToken = plat.getDb().getUserId();
		accessToken = accessToken.substring(0, WEIBOLENGTH);
		accessToken = accessToken.toLowerCase();
		// Profile keys depend on the platform: "nickname"/"figureurl_qq_1" for QQ and
		// "name"/"avatar_hd" for Weibo.
		switch (login_key) {
		case QQ_LOGIN:
			name = map.get("nickname").toString();
			avatarImg = map.get("figureurl_qq_1").toString();
			break;
		case SINA_LOGIN:
			name = map.get("name").toString();
			avatarImg = map.get("avatar_hd").toString();
			break;
		}
		regData();
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		// 发送请求
		Message message = Message.obtain();
		// Any platform error only shows the "try another way" toast; the login state is not reset.
		message.what = 112;
		handler.sendMessage(message);

	}

	/**
	 * 获取会员资料
	 */
	public void getUserStatus() {

		// Runs after a successful login and reads the "UserID" saved there; with no id it returns
		// without posting anything.
		new Thread() {
			// A fresh Message has what 0, so a reply that is not "Ok" posts 0, which the handler
			// treats like a finished login and closes the screen.
			Message message = Message.obtain();

			public void run() {

				try {
					if (getDate("UserID") == null || getDate("UserID").equals(""))
						return;
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("ActionCode", "Read");
					jsonObject.put("ActionParms", null);
					jsonObject.put("Content", getDate("UserID"));
					System.out.println("---login--json--"
							+ jsonObject.toString());
					String result = HttpUtil
							.postPrivate("https://www.service.example/Service/SyncUserContent.ashx",
									jsonObject.toString(), true);
					System.out.println("================获取会员资料=============");
					System.out.println(result);
					userStaModel = JsonUtil.JsonToBean(UserStaModel.class,
							result);
					if (userStaModel != null
							&& userStaModel.getStatusCode().equals("Ok")) {
						message.what = 222;
					}

				} catch (Exception e) {
					message.what = 110;
					e.printStackTrace();
				}

				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * 更新头像
	 * 
	 * @param uuid
	 */
	public void updateUserContent(final String uuid) {
		// Sends an "Update" that sets Avatar to the uploaded path, with the saved session
		// AccessToken as Content; the result is parsed but no message is posted.
		new Thread() {
			public void run() {

				Message message = Message.obtain();
				try {
					List<JSONObject> list = new ArrayList<JSONObject>();
					// {"Key": "Avatar", "Value": "uuid"}
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("Key", "Avatar");
					jsonObject.put("Value", uuid);
					list.add(jsonObject);
					JSONObject updateUserJson = new JSONObject();
					updateUserJson.put("ActionCode", "Update");
					updateUserJson.put("ActionParms", list);
					// 会员token
					updateUserJson.put("Content", getDate("AccessToken"));
					String postStr = updateUserJson.toString();

					// Removing every backslash undoes any escaping of the path, both the escaping
					// added in the load callback and any the serializer adds.
					postStr = postStr.replace("\\", "");
					// ActionParms holds a plain List, which serializes as a quoted "[...]" string;
					// these two replacements drop the quotes so the server gets a bare array.
					postStr = postStr.replace("\"[", "[");
					postStr = postStr.replace("]\"", "]");

					String result = HttpUtil.postPrivate(
							"https://www.service.example/Service/SyncUserContent.ashx", postStr, true);
					System.out.println("====================会员资料更新==================");
					StatusModel statusModel = JsonUtil.JsonToBean(
							StatusModel.class, result);

				} catch (Exception e) {
					e.printStackTrace();
					message.what = 110;

				}
			};
		}.start();
	}

	/**
	 * 登陆
	 * 
	 * @param isThird true为第三方登陆
	 */
	public void loginData(final boolean isThird) {

		// For third-party login the user name is the prefix plus accessToken, e.g. "tencent_" and
		// a 16-character id, with the fixed third-party password; otherwise both come from the
		// edit texts.
		new Thread() {
			public void run() {

				Message msg = Message.obtain();
				try {
					JSONObject jsonObject = new JSONObject();

					List<JSONObject> list = new ArrayList<JSONObject>();
					JSONObject userNameJson = new JSONObject();
					userNameJson.put("Key", "UserName");
					if (isThird) {
						if (login_key == QQ_LOGIN) {
							userNameJson.put("Value", QQTAG + accessToken);
						} else {
							userNameJson.put("Value", WEIBOTAG + accessToken);
						}
					} else {
						userNameJson.put("Value", usernameEdit.getText()
								.toString());
					}

					list.add(userNameJson);
					JSONObject passwdJson = new JSONObject();
					passwdJson.put("Key", "Password");
					if (isThird) {
						passwdJson.put("Value", "YOUR_THIRD_PARTY_PASSWORD");
					} else {
						passwdJson
								.put("Value", passwdEdit.getText().toString());
					}

					list.add(passwdJson);

					jsonObject.put("ActionCode", "Create");
					jsonObject.put("ActionParms", new JSONArray(list));
					jsonObject.put("Content", null);
					String postStr = jsonObject.toString();

					// Putting null removes a key in org.json, so "Content":null is added by hand:
					// substring(1) drops the opening brace and the prefix puts it back with the
					// null field first.
					postStr = "{\"Content\":null,"
							+ postStr.substring(1, postStr.length());

					System.out.println();

					String result = HttpUtil.postPrivate(
							"https://www.service.example/Service/SyncSession.ashx", postStr, true);
					System.out.println("==============登录数据============");
					loginModel = JsonUtil
							.JsonToBean(LoginModel.class, result);
					if (loginModel.getStatusCode().equals("Ok")) {
						msg.what = 0;
						if (loginModel != null
								&& loginModel.getContent() != null) {
							// Session fields are saved before getUserStatus starts, because that
							// thread reads "UserID" from the same preferences.
							saveDate(loginModel.getContent().getRealName(),
									"RealName");
							saveDate(loginModel.getContent().getUserName(),
									"UserName");
							if (isThird) {
								// 存第三方登陆密码
								saveDate("YOUR_THIRD_PARTY_PASSWORD", "Password");
							} else {
								saveDate(passwdEdit.getText().toString(),
										"Password");
							}
							saveDate(loginModel.getContent().getAccessToken(),
									"AccessToken");
							saveDate(loginModel.getContent().getUserID() + "",
									"UserID");
						}
						// getUserStatus runs alongside this thread, so its 222 message can reach
						// the handler before or after this 0.
						getUserStatus();
					} else if (loginModel.getStatusCode().equals("Failed")) {
						msg.what = 1;

					}
					msg.obj = loginModel;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 2;
				}
				System.out.println("msg.what==" + msg.what);
				handler.sendMessage(msg);
			};
		}.start();
	}

	// Registers the third-party account with six fields: the prefixed user name, an email built
	// from accessToken, the fixed password twice, the platform nickname as RealName, and role "6".
	public void regData() {

		new Thread() {
			public void run() {

				Message msg = Message.obtain();
				try {

					JSONObject postJson = new JSONObject();

					List<JSONObject> list = new ArrayList<JSONObject>();
					JSONObject userNameJson = new JSONObject();
					userNameJson.put("Key", "UserName");
					if (login_key == QQ_LOGIN) {
						userNameJson.put("Value", QQTAG + accessToken);
					} else {
						userNameJson.put("Value", WEIBOTAG + accessToken);
					}
					list.add(userNameJson);
					JSONObject emailJson = new JSONObject();
					emailJson.put("Key", "Email");
					emailJson.put("Value", accessToken + "@fashion.com");
					list.add(emailJson);
					JSONObject passwdJson = new JSONObject();
					passwdJson.put("Key", "Password");
					passwdJson.put("Value", "YOUR_THIRD_PARTY_PASSWORD");
					list.add(passwdJson);
					JSONObject repasswdJson = new JSONObject();
					repasswdJson.put("Key", "RePassword");
					repasswdJson.put("Value", "YOUR_THIRD_PARTY_PASSWORD");
					list.add(repasswdJson);
					JSONObject realNameJson = new JSONObject();
					realNameJson.put("Key", "RealName");
					realNameJson.put("Value", name);
					list.add(realNameJson);
					JSONObject userIdJson = new JSONObject();
					userIdJson.put("Key", "UserRoleID");
					userIdJson.put("Value", "6");
					list.add(userIdJson);

					postJson.put("ActionCode", "Create");
					postJson.put("ActionParms", new JSONArray(list));
					postJson.put("Content", null);
					String postStr = postJson.toString();

					// The same null-Content prefix as in loginData, since put with null leaves the
					// key out.
					postStr = "{\"Content\":null,"
							+ postStr.substring(1, postStr.length());

					String result = HttpUtil.postPrivate(
							"https://www.service.example/Service/SyncUserContent.ashx", postStr, true);
					System.out.println("=======第三方 注册=======");
					System.out.println(result);
					RegModel regModel = JsonUtil.JsonToBean(RegModel.class,
							result);
					// "Ok" posts 31 and the handler calls loginData(true); the "user name already
					// exists" failure logs in straight from this thread; any other failure posts
					// 32 with the server's text.
					if (regModel.getStatusCode().equals("Ok")) {
						msg.what = 31;
						handler.sendMessage(msg);
					} else if (regModel.getStatusCode().equals("Failed")) {
						if (regModel.getStatusMessage().equals("用户名已存在")) {
							loginData(true);
						} else {
							msg.what = 32;
							msg.obj = regModel.getStatusMessage();
							handler.sendMessage(msg);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 110;
					handler.sendMessage(msg);
				}

			}
		}.start();
	}

	/**
	 * 上传图片
	 * 
	 * @param base64
	 * @param uuid
	 */
	public void postImg(final String base64, final String uuid) {
		// Builds the body by hand around the already escaped Base64 and path; an "Ok" reply posts
		// 200, which starts updateUserContent with the path kept in the uuid field.
		new Thread() {
			public void run() {

				Message message = Message.obtain();
				try {

					String head = "{\"ActionCode\":\"Create\",\"ActionParms\":[{\"Key\":\"FileData\",\"Value\":\" ";
					String mid = "\"}],\"Content\":\"";
					String foot = "\"}";
					// The result has the form
					// {"ActionCode":"Create","ActionParms":[{"Key":"FileData","Value":"
					// <data>"}],"Content":"<path>"}.
					String json = head + base64 + mid + uuid + foot;

					String result = HttpUtil.postPrivate(
							"https://www.service.example/Service/SyncFile.ashx", json, true);
					System.out.println("================更新头像====");
					StatusModel statusModel = JsonUtil.JsonToBean(
							StatusModel.class, result);
					if (statusModel != null
							&& statusModel.getStatusCode().equals("Ok")) {
						System.out.println("头像更新成功");
						message.what = 200;
					} else {
						System.out.println("头像更新失败");

						message.what = 202;
						message.obj = statusModel;
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 110;
				}
				handler.sendMessage(message);
			};
		}.start();
	}
}
