package com.torbelor.home.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbelor.fashion.FashionUserInfoActivity;
import com.torbelor.home.ArticleInfoActivity;
import com.torbelor.home.R;
import com.torbelor.logo.NewLogoInfoActivity;
import com.torbelor.model.MailModel;
import com.torbelor.model.MailStatusModel;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.SharedPreferenceUtil;
import com.torbelor.util.TimeUtil;

public class MailBoxAdapter extends BaseAdapter {
	private LayoutInflater _inflater;
	private Context _context;
	private MailStatusModel mailStatusModel;
	private boolean thisIsErrorProgrect;

	public MailBoxAdapter(Context context, MailStatusModel mailStatusModel,
			boolean thisIsErrorProgrect) {
		this._context = context;
		this._inflater = LayoutInflater.from(this._context);
		this.mailStatusModel = mailStatusModel;
		this.thisIsErrorProgrect = thisIsErrorProgrect;
		try {
			// 按主题是否以"@"开头过滤列表
			for (int i = 0; i < mailStatusModel.getContent().getItems().size(); i++) {
				MailModel mailModel = mailStatusModel.getContent().getItems()
						.get(i);
				String ns = mailModel.getSubject().trim();
				if (ns.startsWith("@")) {
					if (thisIsErrorProgrect) {
						this.mailStatusModel.getContent().getItems().remove(i);
						i--;
					}
				} else {
					if (!thisIsErrorProgrect) {
						this.mailStatusModel.getContent().getItems().remove(i);
						i--;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		notifyDataSetChanged();
	}

	protected class HoldView {
		TextView sender, sendDate, subject;
		ImageView mail_new, mail_read;
	}

	@Override
	public int getCount() {
		if (mailStatusModel == null) {
			return 0;
		}
		if (mailStatusModel.getContent() == null) {
			return 0;
		}
		if (mailStatusModel.getContent().getItems() == null) {
			return 0;
		} else {
			return mailStatusModel.getContent().getItems().size();
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HoldView arg = null;
		if (convertView == null) {
			arg = new HoldView();
			convertView = _inflater.inflate(R.layout.mailbox_listview_item,
					null);
			arg.sender = (TextView) convertView
					.findViewById(R.id.email_box_sender);
			arg.sendDate = (TextView) convertView
					.findViewById(R.id.email_box_sendDate);
			arg.subject = (TextView) convertView
					.findViewById(R.id.email_box_subject);

			arg.mail_new = (ImageView) convertView.findViewById(R.id.mail_new);
			arg.mail_read = (ImageView) convertView
					.findViewById(R.id.mail_read);

			convertView.setTag(arg);
		} else {
			arg = (HoldView) convertView.getTag();
		}
		try {
			final MailModel mailModel = this.mailStatusModel.getContent()
					.getItems().get(position);
			arg.sendDate.setText(TimeUtil
					.getDetailDate(mailModel.getPostDateTime()));
			if (thisIsErrorProgrect) {
				String sender = mailModel.getMsgFrom();
				arg.sender.setText(sender);
				arg.subject.setText(mailModel.getSubject());
			} else {
				String sender = mailModel.getMsgTo();
				arg.sender.setText("@" + sender);
				String[] temp = mailModel.getSubject().split(" ");
				arg.subject.setText(temp[1]);
			}
			if (mailModel.getIsNew().equals("0")) {
				arg.mail_new.setVisibility(View.GONE);
				arg.mail_read.setVisibility(View.VISIBLE);
			} else if (mailModel.getIsNew().equals("1")) {
				arg.mail_new.setVisibility(View.VISIBLE);
				arg.mail_read.setVisibility(View.GONE);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mailModel.getMessage().indexOf(
							"http://www.service.example/Resource") == -1) {
						// 不是站内资源
						Intent intent = new Intent(_context,
								MessageReadActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("Obj", mailModel);
						intent.putExtras(bundle);
						_context.startActivity(intent);
					} else {
						String Message = mailModel.getMessage();
						Message = Message.substring(Message.indexOf("Resource") + 9);
						String[] temp = Message.split("/");
						if (temp[0].equals("CMSActivity")) {
							Intent intent = new Intent(_context,
									FashionUserInfoActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("aticID", temp[1]);
							intent.putExtras(bundle);
							_context.startActivity(intent);
							readMessage(mailModel.getID());
						} else if (temp[0].equals("CMSArticle")) {
							Intent intent = new Intent(_context,
									ArticleInfoActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("aticID", temp[1]);
							intent.putExtras(bundle);
							_context.startActivity(intent);
							readMessage(mailModel.getID());
						} else if (temp[0].equals("CMSProduct")) {
							Intent intent = new Intent(_context,
									NewLogoInfoActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("logoID", temp[1]);
							intent.putExtras(bundle);
							_context.startActivity(intent);
							readMessage(mailModel.getID());
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public void readMessage(final String rowID) {
		new Thread() {
			public void run() {
				String content = "";
				try {
					content = "{\"ActionCode\":\"Read\",\"ActionParms\":[{\"Key\":\"AccessToken\",\"Value\":\""
							+ SharedPreferenceUtil.getDate(_context,
									"AccessToken")
							+ "\"}],\"Content\":\""
							+ rowID
							+ "\"}";
					content = HttpUtil
							.postPrivate(
									"https://www.service.example/Service/SyncMessageContent.ashx",
									content, true);
					System.out.println("==============阅读消息返回数据===================");
					System.out.println(content);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
