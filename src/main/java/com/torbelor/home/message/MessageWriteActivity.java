package com.torbelor.home.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.torbelor.home.R;
import com.torbelor.model.MailModel;
import com.torbelor.model.StatusModel;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.JsonUtil;
import com.torbelor.util.SharedPreferenceUtil;
import com.torbelor.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 发送新消息
public class MessageWriteActivity extends Activity {

	private EditText sendTo, title, content;
	private Handler handler;
	private Context context;
	private MailModel mailModel;
	private ProgressDialog dialog;
	private String userID, userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.writemessage_main);
		context = this;
		dialog = new ProgressDialog(context);
		dialog.setMessage("正在发送 ...");
		newHandler();
		initView();
		Bundle bundle = getIntent().getExtras();// 获得传过来的消息数据
		if (bundle != null) {
			mailModel = (MailModel) bundle.get("Obj");
			if (mailModel != null) {
				userID = mailModel.getMsgFromID();
				userName = mailModel.getMsgFrom();
				sendTo.setText(userName);
				title.setText("回复 " + mailModel.getSubject());
			}
		}
	}

	@SuppressLint("HandlerLeak")
	public void newHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 110:
					dialog.setMessage("网络似乎不给力哦！");
					handler.postDelayed(new Runnable() {
						public void run() {
							dialog.dismiss();
						}
					}, 500);
					break;
				case 0:
					dialog.setMessage("发送成功");
					handler.postDelayed(new Runnable() {
						public void run() {
							dialog.dismiss();
							finish();
						}
					}, 500);
					break;
				}
			}
		};
	}

	// -----------------------------------------初始化界面-----------------------------------------
	public void initView() {
		sendTo = (EditText) findViewById(R.id.writemessage_sendto);
		title = (EditText) findViewById(R.id.writemessage_title);
		content = (EditText) findViewById(R.id.writemessage_content);
	}

	// -----------------------------------------控件监听-----------------------------------------
	// 添加联系人
	public void adduser(View view) {
		Intent intent = new Intent();
		intent.setClass(context, AddUserActivity.class);
		startActivityForResult(intent, 1);
	}

	// 返回
	public void back(View view) {
		finish();
	}

	// 提交
	public void send(View view) {
		if (check()) {
			sendData();
		}
	}

	// ------------------------------------------------网络连接------------------------------------------------
	// 发送消息
	public void sendData() {
		dialog.show();
		new Thread() {
			public void run() {
				Message message = Message.obtain();
				// 默认按失败处理，只有服务器返回 Ok 才算发送成功
				message.what = 110;
				try {
					JSONObject contentJSON = new JSONObject();
					List<JSONObject> actionParms = new ArrayList<JSONObject>();

					JSONObject SendTO = new JSONObject();
					SendTO.put("Key", "SendTo");
					SendTO.put("Value", userID);
					actionParms.add(SendTO);
					String con = content.getText().toString().replace("\\n", "");

					JSONObject Content = new JSONObject();
					Content.put("Key", "Content");
					Content.put("Value", con);
					actionParms.add(Content);

					JSONObject AccessToken = new JSONObject();
					AccessToken.put("Key", "AccessToken");
					AccessToken.put("Value", SharedPreferenceUtil.getDate(context, "AccessToken"));
					actionParms.add(AccessToken);

					JSONObject Title = new JSONObject();
					Title.put("Key", "Title");
					Title.put("Value", title.getText().toString());
					actionParms.add(Title);

					contentJSON.put("ActionCode", "Create");
					contentJSON.put("Content", null);
					contentJSON.put("ActionParms", new JSONArray(actionParms));
					String data = contentJSON.toString();
					String result = HttpUtil.postPrivate("https://www.portal.example/Service/SyncMessageContent.ashx", data, true);
					System.out.println("==============" + "发送消息返回数据" + "===================");
					System.out.println(result);
					StatusModel obj = JsonUtil.JsonToBean(StatusModel.class, result);
					if (obj != null) {
						if (obj.getStatusCode().equals("Ok")) {
							message.what = 0;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 110;
				}
				handler.sendMessage(message);
			}
		}.start();
	}

	// 校验
	public boolean check() {
		boolean res = false;
		if (sendTo.getText().toString() == null || sendTo.getText().toString().equals("")) {
			ToastUtil.showShortToast(context, "请填写收件人");
		} else {
			if (title.getText().toString() == null || title.getText().toString().equals("")) {
				ToastUtil.showShortToast(context, "请填写主题");
			} else {
				if (content.getText().toString() == null || content.getText().toString().equals("")) {
					ToastUtil.showShortToast(context, "请填写信息内容");
				} else {
					res = true;
				}
			}
		}
		return res;
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && data != null) {
			System.out.println(">>>>>>>>>onActivityResult:WriteMessageActivity");
			userID = data.getStringExtra("userID");
			userName = data.getStringExtra("userName");
			if (userID != null && !userID.equals("") && userName != null && !userName.equals("")) {
				sendTo.setText(userName);
			}
		}
	}
}
