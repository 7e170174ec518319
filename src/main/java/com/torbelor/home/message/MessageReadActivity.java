package com.torbelor.home.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torbelor.home.R;
import com.torbelor.model.MailModel;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.SharedPreferenceUtil;

// 通知消息
public class MessageReadActivity extends Activity {

	private Context context;
	private TextView title;
	private TextView sendfrom;
	private TextView sendto;
	private TextView time;
	private TextView content;
	private String messageId;
	private MailModel mailModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messageread_main);
		context = this;
		mailModel = (MailModel) getIntent().getExtras().get("Obj");
		initView();
		if (mailModel != null) {
			title.setText(mailModel.getSubject());
			sendfrom.setText(mailModel.getMsgFrom());
			sendto.setText(mailModel.getMsgTo());
			time.setText(mailModel.getPostDateTime());
			content.setText(mailModel.getMessage());
			messageId = mailModel.getID();
			if (!mailModel.getMsgFromID().equals("0")) {
				findViewById(R.id.messageread_write).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.messageread_write).setVisibility(View.GONE);
			}
			if (messageId != null) {
				readMessage();
			}
		}
	}

	public void initView() {
		title = (TextView) findViewById(R.id.messageread_title);
		sendfrom = (TextView) findViewById(R.id.messageread_sendfrom);
		sendto = (TextView) findViewById(R.id.messageread_sendto);
		time = (TextView) findViewById(R.id.messageread_time);
		content = (TextView) findViewById(R.id.messageread_content);
	}

	// 阅读消息
	public void readMessage() {
		new Thread() {
			public void run() {
				try {
					String data = "{\"ActionCode\":\"Read\",\"ActionParms\":[{\"Key\":\"AccessToken\",\"Value\":\""
							+ SharedPreferenceUtil.getDate(context, "AccessToken")
							+ "\"}],\"Content\":\""
							+ messageId + "\"}";
					HttpUtil.postPrivate("https://www.portal.example/Service/SyncMessageContent.ashx", data, true);
					System.out.println("==============" + "阅读消息返回数据" + "===================");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 发送新消息
	public void write(View view) {
		Intent intent = new Intent(context, MessageWriteActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("Obj", mailModel);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	// 返回
	public void back(View view) {
		finish();
	}
}
