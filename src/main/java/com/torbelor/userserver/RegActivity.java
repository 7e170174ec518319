/*
 * Registers a new account: the user fills in username, email, password twice and nickname, and
 * picks a role from a dialog. send runs checkEdit and, on success, regData posts a Create request
 * on a background thread with a device UUID, the form values and the chosen role ID. The outcome
 * goes to a Handler created on the main thread: code 0 opens LoginActivity with the username, code
 * 1 shows the server message carried in msg.obj, and code 2 reports a generic failure.
 */
package com.torbelor.userserver;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torbelor.home.R;
import com.torbelor.model.RegModel;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.JsonUtil;
import com.torbelor.util.StringUtil;
import com.torbelor.util.ToastUtil;
import com.torbelor.util.manager.AppManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 注册
 * */
public class RegActivity extends Activity {

	/** 用户名,Email,密码,确认密码,昵称 */
	private EditText usernameEdit, emailEdit, pwdEdit, pwd2Edit, nameEdit;

	private Handler handler;

	private Context context;

	private ProgressDialog dialog;

	/**
	 * Written by the worker thread, which also attaches it to the message as msg.obj.
	 */
	private RegModel regModel;

	/** 用户 身份 */
	private TextView userClass;
	/**
	 * classIDs and classNames are parallel arrays indexed by classPosition; the default 0 shows
	 * the first name and sends ID "6", so reordering one array without the other sends the wrong
	 * role.
	 */
	private String classIDs[] = { "6", "1", "4", "2" };
	private String classNames[] = { "时尚人士", "产业会员", "品牌商家", "设计师" };
	private int classPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_main);
		AppManager.getAppManager().addActivity(this);
		context = this;
		dialog = new ProgressDialog(context);
		dialog.setMessage("正在注册 ...");
		newHandler();
		initView();
	}

	/** 重写handler */
	public void newHandler() {
		// Built in onCreate before any request can start, so it is bound to the main looper and
		// its cases run on the UI thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					dialog.setMessage("注册成功");
					dialog.dismiss();

					Intent intent = new Intent();
					// The username is read again from the form and passed to LoginActivity under
					// the extra key "userName".
					intent.putExtra("userName", usernameEdit.getText().toString());
					intent.setClass(context, LoginActivity.class);
					startActivity(intent);
					finish();
					break;
				case 1:
					// msg.obj is set only after parsing succeeds, and code 1 can only be sent from
					// that same path.
					dialog.setMessage(((RegModel) msg.obj).getStatusMessage());
					dialog.dismiss();
					ToastUtil.showShortToast(context, ((RegModel) msg.obj).getStatusMessage());
					break;
				case 2:
					dialog.setMessage("注册失败！");
					dialog.dismiss();
					ToastUtil.showShortToast(context, "注册失败");
					break;
				default:
					break;
				}
			}
		};
	}

	public void initView() {
		userClass = (TextView) findViewById(R.id.reg_username_class);
		userClass.setText(classNames[classPosition]);
		usernameEdit = (EditText) findViewById(R.id.reg_username_edit);
		emailEdit = (EditText) findViewById(R.id.reg_email_edit);
		pwdEdit = (EditText) findViewById(R.id.reg_pwd_edit);
		pwd2Edit = (EditText) findViewById(R.id.reg_pwd2_edit);
		nameEdit = (EditText) findViewById(R.id.reg_name_edit);
	}

	/** 设置用户身份 */
	public void setClass(View view) {
		// Shows the role names in a list inside an untitled Dialog; picking one updates
		// classPosition and the label, then closes the dialog.
		View v = LayoutInflater.from(context).inflate(R.layout.reg_class_list, null);
		ListView listView = (ListView) v.findViewById(R.id.reg_class_listview);
		ArrayAdapter adapter = new ArrayAdapter<String>(context, R.layout.reg_class_listview_item, R.id.reg_class_listview_item_text, classNames);
		listView.setAdapter(adapter);
		// This local Dialog shadows the ProgressDialog field, so the click listener below
		// dismisses the chooser, not the progress dialog.
		final Dialog dialog = new Dialog(context);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				classPosition = position;
				userClass.setText(classNames[classPosition]);
				dialog.dismiss();
			}
		});
		// requestWindowFeature has to be called before setContentView; Android throws if content
		// has already been added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(v);
		dialog.show();
	}

	/** 回退 */
	public void back(View view) {
		finish();
	}

	/** 校验输入后提交注册 */
	public void send(View view) {
		if (checkEdit()) {
			dialog.show();
			regData();
		}
	}

	/** 提交注册请求 */
	public void regData() {
		new Thread() {
			public void run() {
				Message msg = Message.obtain();
				try {
					JSONObject jsonObject = new JSONObject();
					List<JSONObject> list = new ArrayList<JSONObject>();

					// Parameters are sent as Key/Value pairs in this order: DeviceID, UserName,
					// Email, Password, RePassword, RealName, UserRoleID.
					JSONObject deviceIDJson = new JSONObject();
					deviceIDJson.put("Key", "DeviceID");
					deviceIDJson.put("Value", getDeviceID());
					list.add(deviceIDJson);

					JSONObject userNameJson = new JSONObject();
					userNameJson.put("Key", "UserName");
					userNameJson.put("Value", usernameEdit.getText().toString());
					list.add(userNameJson);

					JSONObject emailJson = new JSONObject();
					emailJson.put("Key", "Email");
					emailJson.put("Value", emailEdit.getText().toString());
					list.add(emailJson);

					JSONObject passwdJson = new JSONObject();
					passwdJson.put("Key", "Password");
					passwdJson.put("Value", pwdEdit.getText().toString());
					list.add(passwdJson);

					JSONObject repasswdJson = new JSONObject();
					repasswdJson.put("Key", "RePassword");
					repasswdJson.put("Value", pwd2Edit.getText().toString());
					list.add(repasswdJson);

					JSONObject realNameJson = new JSONObject();
					realNameJson.put("Key", "RealName");
					realNameJson.put("Value", nameEdit.getText().toString());
					list.add(realNameJson);

					JSONObject userIdJson = new JSONObject();
					userIdJson.put("Key", "UserRoleID");
					userIdJson.put("Value", classIDs[classPosition]);
					list.add(userIdJson);
					jsonObject.put("ActionCode", "Create");
					jsonObject.put("ActionParms", new JSONArray(list));
					jsonObject.put("Content", null);

					String jsonParams;
					String s = jsonObject.toString();
					// JSONObject drops null values, so "Content":null is prepended by hand
					jsonParams = "{\"Content\":null," + s.substring(1, s.length());
					String result = HttpUtil.postPrivate("https://www.portal.example/Service/SyncUserContent.ashx", jsonParams, true);
					regModel = JsonUtil.JsonToBean(RegModel.class, result);

					if (regModel.getStatusCode().equals("OK")) {
						msg.what = 0;
					} else if (regModel.getStatusCode().equals("Failed")) {
						msg.what = 1;
					}
					msg.obj = regModel;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 2;
				}

				handler.sendMessage(msg);
			};
		}.start();
	}

	/** 得到设备ID */
	public String getDeviceID() {
		// getDeviceId and getSimSerialNumber on Android need the phone-state permission.
		final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice, tmSerial, androidId;
		// Concatenating with "" turns a null result into the string "null", so the hashCode calls
		// below never throw.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// The UUID depends only on these three values: the androidId hash forms the high 64 bits,
		// and the device ID hash shifted left 32 bits, OR-ed with the SIM serial hash, forms the
		// low 64 bits, so the same inputs always give the same string.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		return deviceUuid.toString();
	}

	/** 检测输入框是否都填写了 */
	public boolean checkEdit() {
		// Fields are checked in this order, and the first failure shows its toast and returns
		// false: username 4 to 50 characters (3 fails), password 6 to 16, confirmation non-empty
		// and equal to the password, nickname non-empty, then email non-empty and accepted by
		// StringUtil.checkEmail; email is checked last even though it is sent second.
		boolean bool = false;
		if (usernameEdit.getText() == null || usernameEdit.getText().toString().equals("")) {
			ToastUtil.showShortToast(context, "请填写用户名");
			bool = false;
		} else if (usernameEdit.getText() != null && (usernameEdit.getText().toString().length() < 4 || usernameEdit.getText().toString().length() > 50)) {
			ToastUtil.showShortToast(context, "用户名必须在4~50个字符之间");
			bool = false;
		} else if (pwdEdit.getText() == null || pwdEdit.getText().toString().equals("")) {
			ToastUtil.showShortToast(context, "请填写密码");
			bool = false;
		} else if (pwdEdit.getText() != null && (pwdEdit.getText().toString().length() < 6 || pwdEdit.getText().toString().length() > 16)) {
			ToastUtil.showShortToast(context, "密码必须在6~16个字符之间");
			bool = false;
		} else if (pwd2Edit.getText() == null || pwd2Edit.getText().toString().equals("")) {
			ToastUtil.showShortToast(context, "请填写确认密码");
			bool = false;
		} else if (pwdEdit.getText() != null && pwd2Edit.getText() != null && !pwdEdit.getText().toString().equals(pwd2Edit.getText().toString())) {
			ToastUtil.showShortToast(context, "两次输入的密码不一致");
			bool = false;
		} else if (nameEdit.getText() == null || nameEdit.getText().toString().equals("")) {
			ToastUtil.showShortToast(context, "请填写昵称");
			bool = false;
		} else if (emailEdit.getText() == null || emailEdit.getText().toString().equals("")) {
			ToastUtil.showShortToast(context, "请填写邮箱");
			bool = false;
		} else if (!StringUtil.checkEmail(emailEdit.getText().toString())) {
			ToastUtil.showShortToast(context, "邮箱格式不正确");
			bool = false;
		} else {
			bool = true;
		}
		return bool;
	}
}
