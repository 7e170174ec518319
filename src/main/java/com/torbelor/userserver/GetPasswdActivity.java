/*
 * Lets a user request a password reset by entering a username and an email address. send validates
 * the fields, shows a progress dialog and starts a thread that posts a JSON request and parses the
 * reply into a StatusModel. The thread then signals the UI thread through a Handler using a
 * message code, and the Handler dismisses the dialog and, on success, closes the activity.
 */
package com.torbelor.userserver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.torbelor.home.R;
import com.torbelor.model.StatusModel;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.JsonUtil;
import com.torbelor.util.StringUtil;
import com.torbelor.util.ToastUtil;
import com.torbelor.util.manager.AppManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPasswdActivity extends Activity {
	private Context context;
	private ProgressDialog dialog;
	private Handler handler;
	private EditText usernameEdit;
	private EditText emailEdit;
	private StatusModel statusModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getpasswd_main);
		AppManager.getAppManager().addActivity(this);

		this.context = this;

		/* 提示对话框 */
		dialog = new ProgressDialog(context);
		dialog.setMessage("正在修改 ...");
		// The Handler has to exist before send can run, because getPwd's thread posts to it.
		// Because it is created here on the UI thread, handleMessage runs on that thread.
		newHandler();
		initView();
	}

	/*
	 * 中转
	 */
	public void newHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// A new Message also holds 0, so any status code other than "Failed" that is read
				// without error ends up here.
				case 0:
					dialog.setMessage(statusModel.getStatusMessage());
					dialog.dismiss();
					finish();
					break;
				case 1:
					if(statusModel != null) {
						dialog.setMessage(statusModel.getStatusMessage());
						dialog.dismiss();
					}
					break;
				case 2:
					dialog.setMessage("修改失败！");
					dialog.dismiss();
					break;
				}

			}

		};
	}

	public void initView() {
		usernameEdit = (EditText) findViewById(R.id.getpasswd_username_edit);
		emailEdit = (EditText) findViewById(R.id.getpasswd_email_edit);
	}

	public void back(View view) {
		finish();
	}

	public void send(View view) {
		if (checkEdit()) {
			dialog.show();
			getPwd();
		}
	}

	/**
	 * Checks run in order and stop at the first failure with a toast: empty username, then empty
	 * email, then a malformed email. The method returns true only when all three pass.
	 */
	public boolean checkEdit() {
		boolean flag = false;
		if (usernameEdit.getText() == null
				|| usernameEdit.getText().toString().equals("")) {
			ToastUtil.showShortToast(context, "请输入用户名");
		} else if (emailEdit.getText() == null
				|| emailEdit.getText().toString().equals("")) {
			ToastUtil.showShortToast(context, "请输入邮箱");
		} else if (!StringUtil.checkEmail(emailEdit.getText().toString())) {
			ToastUtil.showShortToast(context, "邮箱格式不正确");
		} else {
			flag = true;
		}

		return flag;
	}

	public void getPwd() {
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					JSONObject jsonObject;
					List<JSONObject> list = new ArrayList<JSONObject>();

					JSONObject userNameJson = new JSONObject();
					userNameJson.put("Key", "UserName");
					userNameJson.put("Value", usernameEdit.getText().toString());

					JSONObject emailJson = new JSONObject();
					emailJson.put("Key", "Email");
					emailJson.put("Value", emailEdit.getText().toString());

					list.add(userNameJson);
					list.add(emailJson);

					jsonObject = new JSONObject();
					jsonObject.put("ActionCode", "Create");
					// The body has the form
					// {"ActionCode":"Create","ActionParms":[{"Key":"UserName","Value":...},{"Key":"Email","Value":...}]}.
					jsonObject.put("ActionParms", new JSONArray(list));
					String str = jsonObject.toString();
					System.out.println("jsonObject.toString():" + str);
					str = HttpUtil.postPrivate("https://www.style-hub.example/Service/SyncPassword.ashx",
							str, true);
					System.out.println("==================找回密码返回数据================");
					System.out.println(str);
					System.out
							.println("=====================================================");

					// If statusModel comes back null, getStatusCode throws, and the catch turns
					// that into code 2.
					statusModel = JsonUtil.JsonToBean(
							StatusModel.class, str);
					if (statusModel.getStatusCode().equals("OK")) {
						message.what = 0;
					} else if (statusModel.getStatusCode().equals("Failed")) {
						message.what = 1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 2;
				}
				// A message is sent in every outcome, so the dialog shown by send is always
				// dismissed.
				handler.sendMessage(message);
			}
		}.start();
	}
}
