/*
 * Lets a signed-in user change the password: checkEdit validates three fields, then savePwd posts
 * an Update request on a background thread and reports the outcome to a Handler through msg.what.
 * The Handler, created in onCreate before initView, turns code 0 into storing the new password
 * locally and closing the screen, code 1 into the server's status message and code 2 into a
 * generic failure. The access token sent with the request and the saved password both live in the
 * private preferences file "FS".
 */
package com.torbelor.userserver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torbelor.home.R;
import com.torbelor.model.StatusModel;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.JsonUtil;
import com.torbelor.util.ToastUtil;
import com.torbelor.util.manager.AppManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PwdResetActivity extends Activity implements View.OnClickListener {

	/** 修改密码 */
	private Button saveButton;

	/** 旧密码、新密码1、新密码2 */
	private EditText oldPwd, newPwd1, newPwd2;

	private Context context;

	private Handler handler;

	private ProgressDialog dialog;

	/**
	 * Written by the worker thread in savePwd and read by the handler for code 1.
	 */
	private StatusModel statusModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pwdreset_main);
		AppManager.getAppManager().addActivity(this);
		context = this;
		dialog = new ProgressDialog(context);
		dialog.setMessage("正在修改...");
		newHandler();
		initView();
	}

	/** 重写handler */
	public void newHandler() {
		// Because it is constructed in onCreate, the Handler belongs to the main looper, so the
		// dialog and finish() calls below run on the UI thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:// 在此保存新密码
					// The stored value is the text of the first new-password field, not anything
					// taken from the server reply.
					saveDate(newPwd1.getText().toString(), "Password");
					dialog.dismiss();
					finish();
					break;
				case 1:
					if (statusModel != null) {
						dialog.setMessage(statusModel.getStatusMessage());
						dialog.dismiss();
					}
					break;
				case 2:
					dialog.setMessage("修改失败！");
					dialog.dismiss();
					break;

				default:
					break;
				}
			}
		};
	}

	public void initView() {
		saveButton = (Button) findViewById(R.id.pwdreset_info_save);
		oldPwd = (EditText) findViewById(R.id.edit_pwdreset_oldpwd);
		newPwd1 = (EditText) findViewById(R.id.edit_pwdreset_pwd1);
		newPwd2 = (EditText) findViewById(R.id.edit_pwdreset_pwd2);
		saveButton.setOnClickListener(this);
	}

	/** 回退 */
	public void back(View view) {
		finish();
	}

	/** 校验输入后提交修改 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pwdreset_info_save:
			if (checkEdit()) {
				// The progress dialog is shown before the thread starts and is dismissed by each
				// of the three handled result codes.
				dialog.show();
				savePwd();
			}
			break;
		default:
			break;
		}
	}

	/** 提交修改密码 */
	public void savePwd() {
		new Thread() {
			public void run() {
				Message msg = Message.obtain();
				try {
					// Builds a body of the form
					// {"ActionCode":"Update","ActionParms":[{"Key":"OldPassword","Value":...},{"Key":"NewPassword",...},{"Key":"ReNewPassword",...}],"Content":token},
					// with the parameters in this order.
					List<JSONObject> list = new ArrayList<JSONObject>();
					JSONObject oldPwdJson = new JSONObject();
					oldPwdJson.put("Key", "OldPassword");
					oldPwdJson.put("Value", oldPwd.getText().toString());

					JSONObject newPwdJson = new JSONObject();
					newPwdJson.put("Key", "NewPassword");
					newPwdJson.put("Value", newPwd1.getText().toString());

					JSONObject reNewPwdJson = new JSONObject();
					reNewPwdJson.put("Key", "ReNewPassword");
					reNewPwdJson.put("Value", newPwd2.getText().toString());
					list.add(oldPwdJson);
					list.add(newPwdJson);
					list.add(reNewPwdJson);

					JSONObject jsonObject = new JSONObject();
					jsonObject.put("ActionCode", "Update");
					jsonObject.put("ActionParms", new JSONArray(list));
					// getDate returns an empty string when no AccessToken has been saved, so the
					// request is still sent, with empty Content.
					jsonObject.put("Content", getDate("AccessToken"));

					String	jsonParams = jsonObject.toString();

					String result = HttpUtil.postPrivate("https://www.portal.example/Service/SyncPassword.ashx", jsonParams, true);
					System.out.println("==================修改密码返回数据================");

					statusModel = JsonUtil.JsonToBean(StatusModel.class, result);
					if (statusModel.getStatusCode().equals("OK")) {
						msg.what = 0;
					} else if (statusModel.getStatusCode().equals("Failed")) {
						msg.what = 1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 2;
				}
				handler.sendMessage(msg);
			};
		}.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/** 保存数据 */
	public void saveDate(String value, String key) {
		// commit writes synchronously, so the value is stored before the handler calls finish().
		SharedPreferences prefs = getSharedPreferences("FS", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/** 读取数据 */
	public String getDate(String key) {
		SharedPreferences prefs = getSharedPreferences("FS", MODE_PRIVATE);
		return prefs.getString(key, "");
	}

	public boolean checkEdit() {
		// Checks run in this order, and the first failure shows its toast and returns false; only
		// the first new password is length-checked, 6 to 16 characters inclusive (5 fails, 16
		// passes), and the second must then equal it exactly.
		boolean bool = false;
		if (oldPwd.getText() == null || oldPwd.getText().toString().equals("")) {
			ToastUtil.showShortToast(context, "请填写当前密码");
			bool = false;
		} else if (newPwd1.getText() == null || newPwd1.getText().toString().equals("")) {
			ToastUtil.showShortToast(context, "请填写新密码");
			bool = false;
		} else if (newPwd2.getText() == null || newPwd2.getText().toString().equals("")) {
			ToastUtil.showShortToast(context, "请再次填写新密码");
			bool = false;
		} else if (newPwd1.getText() != null && (newPwd1.getText().toString().length() < 6 || newPwd1.getText().toString().length() > 16)) {
			ToastUtil.showShortToast(context, "密码必须在6~16个字符之间");
			bool = false;
		} else if (newPwd1.getText() != null && newPwd2.getText() != null && !newPwd1.getText().toString().equals(newPwd2.getText().toString())) {
			ToastUtil.showShortToast(context, "两次输入的密码不一致");
			bool = false;
		} else {
			bool = true;
		}
		return bool;
	}
}
