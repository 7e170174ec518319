/*
 * Edits the logged-in user's profile. onStart fills the fields from the UserStaModel passed in the
 * intent, and the save button posts name, email and remarks to the user-content service. A new
 * avatar is captured or picked through PhotoPopWindow. Every network call runs on its own thread
 * and reports back to userInfohandler with a message code, so dialog and view updates happen on
 * the main thread. An avatar change chains calls: onActivityResult encodes the image and calls
 * postImg, code 200 calls updateUserContent, code 3 calls getUserStatus, and code 5 redraws the
 * avatar.
 */
package com.torbelor.userserver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torbelor.home.HomeActivity;
import com.torbelor.home.PhotoPopWindow;
import com.torbelor.home.R;
import com.torbelor.model.StatusModel;
import com.torbelor.model.UpdateUserInfoModel;
import com.torbelor.model.UserStaModel;
import com.torbelor.util.Config;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.JsonUtil;
import com.torbelor.util.manager.AppManager;
import com.torbelor.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoActivity extends Activity implements View.OnClickListener {
	private CircleImageView avatarImg;
	private EditText realNameEdit, mailEdit, gexingEdit;
	private TextView countView, idView;
	/**
	 * Filled from the intent in onStart and replaced by getUserStatus after an avatar update. It
	 * is read by updateImg, updateViewData and myzoom.
	 */
	private UserStaModel userStaModel;
	private UpdateUserInfoModel updateUserInfoModel;
	/**
	 * uuid holds the server path of the pending avatar upload and base64 its encoded image. Both
	 * are already escaped for hand-built JSON, and uuid is read again when code 200 arrives.
	 */
	private String uuid, base64;
	private String avatarUrl;
	private Handler userInfohandler;
	private Button saveButton;
	private ProgressDialog dialog;
	private Context context;
	private PhotoPopWindow popWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo_main);
		AppManager.getAppManager().addActivity(this);
		context = this;
		dialog = new ProgressDialog(context);
		dialog.setMessage("正在保存 ...");
		// The handler must exist before any worker thread posts to it, so it is created before the
		// views and before any network call.
		newHandler();
		initView();
	}

	public void newHandler() {
		userInfohandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Message codes: 1 save refused with the server's message, 2 save threw, 3 avatar
				// reference updated, 4 avatar upload or update failed, 5 profile reloaded, 10 save
				// succeeded, 200 file uploaded. Other codes fall to default and do nothing.
				switch (msg.what) {
				case 1:
					stopDialog(updateUserInfoModel.getStatusMessage());
					break;
				case 2:
					stopDialog("修改失败");
					break;
				case 3:
					stopDialog("更新成功");
					getUserStatus();
					break;
				case 4:
					// This failure can come from postImg, which runs without showing the dialog,
					// so the dialog is shown here to display the message.
					dialog.show();
					stopDialog("头像上传失败");
					break;
				case 5:
					updateImg();
					stopDialog("头像更新成功");
					break;
				case 10:
					// On success the dialog stays for one second. It is then dismissed, the new
					// real name is stored in preferences, and the screen closes.
					dialog.setMessage("保存成功");
					userInfohandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							dialog.dismiss();
							saveDate(realNameEdit.getText().toString(), "RealName");
							finish();
						}
					}, 1000);
					break;
				case 200:
					// Second step of an avatar change: the file is now on the server, so the
					// dialog is shown and the profile's Avatar key is pointed at the uuid path
					// stored by onActivityResult.
					dialog.show();
					updateUserContent(uuid); // 更新用户头像
					break;
				default:
					break;
				}
			};
		};
	}

	/**
	 * Shows str in the progress dialog and dismisses the dialog 1000 ms later on the handler's
	 * thread.
	 */
	public void stopDialog(String str) {
		dialog.setMessage(str);
		userInfohandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		}, 1000);
	}

	public void initView() {
		avatarImg = (CircleImageView) findViewById(R.id.userinfo_default);
		realNameEdit = (EditText) findViewById(R.id.edit_user_realname);
		mailEdit = (EditText) findViewById(R.id.edit_user_mail);
		gexingEdit = (EditText) findViewById(R.id.edit_user_gexing);
		countView = (TextView) findViewById(R.id.edit_user_count);
		idView = (TextView) findViewById(R.id.edit_user_id);
		saveButton = (Button) findViewById(R.id.user_info_save);
		saveButton.setOnClickListener(this);
	}

	public void updateViewData() {
		if ((userStaModel != null) && (userStaModel.getContent() != null)) {
			updateImg();
			realNameEdit.setText(userStaModel.getContent().getRealName());
			mailEdit.setText(userStaModel.getContent().getEmail());
			countView.setText(userStaModel.getContent().getUserName());
			idView.setText(userStaModel.getContent().getID());
			// Remarks are shown only when present, non-empty and not the literal string "null";
			// otherwise the field is left as it is.
			if ((userStaModel.getContent().getRemarks() != null) && !userStaModel.getContent().getRemarks().equals("")
					&& !userStaModel.getContent().getRemarks().equals("null")) {
				gexingEdit.setText(userStaModel.getContent().getRemarks());
			}
		}
	}

	public void updateImg() {
		try {
			// The stored avatar path is site-relative and may start with "~", like the paths built
			// in onActivityResult. For example, "~/Upload/a/b.png" is appended to the site host,
			// and removing "~" leaves host + "/Upload/a/b.png".
			avatarUrl = "http://www.trend-portal.example" + userStaModel.getContent().getAvatar();
			avatarUrl = avatarUrl.replace("~", "");
			ImageLoader.getInstance().displayImage(avatarUrl, avatarImg, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					avatarImg.setImageBitmap(loadedImage);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getpasswd(View view) {
		Intent intent = new Intent();
		intent.setClass(context, GetPasswdActivity.class);
		startActivity(intent);
	}

	public void resetpasswd(View view) {
		Intent intent = new Intent();
		intent.setClass(context, PwdResetActivity.class);
		startActivity(intent);
	}

	public void exit(View view) {
		Intent intent = new Intent();
		saveDate("", "RealName");
		saveDate("", "AccessToken");
		saveDate("", "Password");
		intent.setClass(context, HomeActivity.class);
		startActivity(intent);
		finish();
	}

	public void photo(View view) {
		popWindow = new PhotoPopWindow(UserInfoActivity.this, new PopListener());
		// The popup is centred over the root layout, and its buttons are handled by PopListener.
		popWindow.showAtLocation((View) findViewById(R.id.userinfo_main_id), Gravity.CENTER, 0, 0);
	}

	public void myzoom(View view) {
		Intent intent = new Intent(context, MyZoomActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("userStaModel", userStaModel);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_info_save:
			saveUserInfo();
			break;

		default:
			break;
		}
	}

	/**
	 * 获取登陆信息
	 */
	public void getUserStatus() {
		new Thread() {
			Message message = Message.obtain();

			public void run() {
				try {
					// Returns without sending any message when no UserID is stored, so the avatar
					// chain ends here with no feedback.
					if ((getDate("UserID") == null) || getDate("UserID").equals("")) {
						return;
					}
					JSONObject readJson = new JSONObject();
					readJson.put("ActionCode", "Read");
					readJson.put("ActionParms", null);
					readJson.put("Content", getDate("UserID"));
					String result = HttpUtil.postPrivate("https://www.trend-portal.example/Service/SyncUserContent.ashx", readJson.toString(), true);
					System.out.println("==============获取用户登录状态==============");
					userStaModel = JsonUtil.JsonToBean(UserStaModel.class, result);
					// Only an "Ok" status sets code 5. Otherwise the message keeps code 0, which
					// the handler ignores.
					if ((userStaModel != null) && (userStaModel.getStatusCode() != null) && userStaModel.getStatusCode().equals("Ok")) {
						message.what = 5;
					}
				} catch (Exception e) {
					// No handler case matches 110, so a failed reload only prints the stack trace.
					message.what = 110;
					e.printStackTrace();
				}
				userInfohandler.sendMessage(message);
			};
		}.start();
	}

	/**
	 * 更新用户头像
	 */
	public void updateUserContent(final String uuid) {
		new Thread() {
			public void run() {
				Message message = Message.obtain();
				try {
					List<JSONObject> nameValuePairs = new ArrayList<JSONObject>();
					JSONObject avatarJson = new JSONObject();
					avatarJson.put("Key", "Avatar");
					avatarJson.put("Value", uuid);
					nameValuePairs.add(avatarJson);

					JSONObject statusJson = new JSONObject();
					statusJson.put("ActionCode", "Update");
					statusJson.put("ActionParms", nameValuePairs);
					statusJson.put("Content", getDate("AccessToken"));
					// The raw List is written as a quoted, escaped string. These replace calls
					// strip every backslash and the quotes around the brackets so that ActionParms
					// reaches the server as a bare array. Stripping backslashes also turns uuid's
					// "\/" escapes back into "/".
					String json = statusJson.toString().replace("\\", "").replace("\"[", "[").replace("]\"", "]");

					String result = HttpUtil.postPrivate("https://www.trend-portal.example/Service/SyncUserContent.ashx", json, true);
					System.out.println("====================会员资料更新==================");
					StatusModel statusModel = JsonUtil.JsonToBean(StatusModel.class, result);
					// A null or non-Ok status becomes code 4, and the model is attached as
					// message.obj; the handler reads only the code.
					if ((statusModel != null) && statusModel.getStatusCode().equals("Ok")) {
						message.what = 3;
					} else {
						message.what = 4;
						message.obj = statusModel;
					}

				} catch (Exception e) {
					e.printStackTrace();
					message.what = 4;
				}

				userInfohandler.sendMessage(message);
			};
		}.start();
	}

	/**
	 * 保存更新后的个人信息
	 */
	public void saveUserInfo() {
		// Shown on the main thread before the worker starts. Handler codes 1, 2 and 10 later
		// change its text and dismiss it.
		dialog.show();
		new Thread() {
			public void run() {
				Message msg = Message.obtain();
				try {

					List<JSONObject> nameValuePairs = new ArrayList<JSONObject>();

					JSONObject realNameJ = new JSONObject();
					realNameJ.put("Key", "RealName");
					realNameJ.put("Value", realNameEdit.getText().toString());

					JSONObject mailJ = new JSONObject();
					mailJ.put("Key", "Email");
					mailJ.put("Value", mailEdit.getText().toString());

					JSONObject remarksJ = new JSONObject();
					remarksJ.put("Key", "Remarks");
					remarksJ.put("Value", gexingEdit.getText().toString());

					nameValuePairs.add(realNameJ);// 昵称值
					nameValuePairs.add(mailJ);
					nameValuePairs.add(remarksJ);

					JSONObject statusJson = new JSONObject();
					statusJson.put("ActionCode", "Update");
					// Wrapping the list in a JSONArray makes ActionParms a real JSON array, so no
					// string patching is needed as in updateUserContent.
					statusJson.put("ActionParms", new JSONArray(nameValuePairs));
					// Updates identify the account by the stored access token, not the UserID used
					// for reads.
					statusJson.put("Content", getDate("AccessToken"));
					String json = statusJson.toString();

					String result = HttpUtil.postPrivate("https://www.trend-portal.example/Service/SyncUserContent.ashx", json, true);
					System.out.println("==================保存用户资料返回数据================");
					System.out.println(result);
					updateUserInfoModel = JsonUtil.JsonToBean(UpdateUserInfoModel.class, result);
					msg.obj = updateUserInfoModel;
					// A null model or null status makes this line throw, and the catch reports
					// that as code 2.
					if (updateUserInfoModel.getStatusCode().equals("Ok")) {
						System.out.println("msg.what = 10");
						msg.what = 10;

					} else if (updateUserInfoModel.getStatusCode().equals("Failed")) {
						System.out.println("msg.what = 1");
						msg.what = 1;
					}

				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 2;
				}

				userInfohandler.sendMessage(msg);
			};
		}.start();

	}

	@Override
	protected void onStart() {
		// Loads from the intent only while no model is held. A restart after getUserStatus has
		// reloaded the model therefore keeps the newer data.
		if (userStaModel == null) {
			userStaModel = (UserStaModel) getIntent().getExtras().getSerializable("userStaModel");
			updateViewData();
		}
		super.onStart();
	}

	public void saveDate(String value, String key) {
		SharedPreferences date = getSharedPreferences("FS", MODE_PRIVATE);
		date.edit().putString(key, value).commit();
	}

	public String getDate(String key) {
		SharedPreferences date = getSharedPreferences("FS", MODE_PRIVATE);
		return date.getString(key, "");
	}

	/**
	 * 上传头像
	 */
	public void postImg(final String base64, final String uuid) {
		new Thread() {
			public void run() {
				Message message = Message.obtain();
				try {
					// The request JSON is built by hand, which is why onActivityResult escapes "/"
					// and line breaks in base64 and uuid beforehand.
					String json = "{" + "\"ActionCode\":\"Create\","
							+ "\"ActionParms\":[{\"Key\":\"FileData\",\"Value\":\" " + base64 + "\"}]," + "\"Content\":\"" + uuid
							+ "\"" + "}";

					String result = HttpUtil.postPrivate("https://www.trend-portal.example/Service/SyncFile.ashx", json, true);
					System.out.println("===================上传头像=================");
					System.out.println(result);
					StatusModel statusModel = JsonUtil.JsonToBean(StatusModel.class, result);

					if ((statusModel != null) && statusModel.getStatusCode().equals("Ok")) {
						// Code 200 tells the handler to start the second step, updateUserContent,
						// using the uuid field.
						message.what = 200;
					} else {
						message.what = 4;
						message.obj = statusModel;
					}

				} catch (Exception e) {
					e.printStackTrace();
					message.what = 4;
				}

				userInfohandler.sendMessage(message);
			};
		}.start();
	}

	public Bitmap getBitmap(int drawable) {
		Resources res = context.getResources();
		return BitmapFactory.decodeResource(res, drawable);
	}

	private String getMyUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * PNG is lossless, so the quality argument 100 has no effect. Base64.DEFAULT inserts line
	 * breaks into the output, and onActivityResult escapes them.
	 */
	public String bitmaptoString(Bitmap bitmap) {
		// 将Bitmap转换成字符串
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
		byte[] bytes = bStream.toByteArray();
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes from the camera and 2 from the gallery picker in PopListener. Any
		// other code that carries data takes the gallery branch.
		if (data != null) {
			Bitmap bm = null;
			if (requestCode == 1) {
				Uri uri = data.getData();
				// A camera result may carry no URI, only a small bitmap under the "data" extra. If
				// it has neither, nothing is uploaded.
				if (uri == null) {
					Bundle b = data.getExtras();
					if (b == null)
						return;
					bm = (Bitmap) b.get("data");
				} else {
					ContentResolver cr = getContentResolver();
					try {
						bm = MediaStore.Images.Media.getBitmap(cr, uri);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				base64 = bitmaptoString(bm);
				String time = Config.time.format(new Date());
				// Builds the server path from the Config.time date string and a random UUID, e.g.
				// "~/Upload/<date>/<uuid>.png". Each "/" is then escaped as "\/" so the path can
				// be spliced into the hand-built JSON.
				uuid = "~/Upload/" + time + "/" + getMyUUID() + ".png";
				uuid = uuid.replace("/", "\\/");
				base64 = base64.replace("/", "\\/");
				// Real newlines from the Base64 output become the two-character escape \n, which
				// keeps the JSON string valid.
				base64 = base64.replace("\n", "\\n");
				// The preview is shown immediately, before the upload result is known.
				avatarImg.setImageBitmap(bm);
				postImg(base64, uuid);
			} else {
				// Gallery branch: the picked image is read from its content URI, and an
				// IOException skips the upload entirely.
				Uri uri = data.getData();
				ContentResolver cr = getContentResolver();
				try {
					bm = MediaStore.Images.Media.getBitmap(cr, uri);
					base64 = bitmaptoString(bm);
					String time = Config.time.format(new Date());
					uuid = "~/Upload/" + time + "/" + getMyUUID() + ".png";
					uuid = uuid.replace("/", "\\/");
					base64 = base64.replace("/", "\\/");
					base64 = base64.replace("\n", "\\n");
					avatarImg.setImageBitmap(bm);
					postImg(base64, uuid);

				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Dismisses the popup first, then starts the camera (request 1) or the gallery picker (request
	 * 2). Results arrive in onActivityResult.
	 */
	private final class PopListener implements View.OnClickListener {
		public void onClick(View v) {
			popWindow.dismiss();
			switch (v.getId()) {
			case R.id.home_btn_take_photo:
				Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(captureIntent, 1);
				break;

			case R.id.home_btn_pick_photo:
				Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(pickIntent, 2);
				break;
			default:
				break;
			}
		}
	}

}
