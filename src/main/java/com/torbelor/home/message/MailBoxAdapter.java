/*
 * Turns a MailStatusModel into list rows for both mailbox screens. The constructor filters the
 * model's item list in place by subject: with isNotice true it drops subjects starting with "@",
 * and with false it keeps only those. getView fills a recycled row through a holder. A tap either
 * opens the message reader or, when the message points at a site resource, opens the matching
 * activity, article or product screen and marks the message read on the server through
 * readMessage.
 */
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
	private boolean isNotice;

	public MailBoxAdapter(Context context, MailStatusModel mailStatusModel,
			boolean isNotice) {
		this._context = context;
		this._inflater = LayoutInflater.from(this._context);
		// The same model instance the activity holds, so the removals below change its list as
		// well.
		this.mailStatusModel = mailStatusModel;
		this.isNotice = isNotice;
		// A failure in the loop, such as a null content, item list or subject, is caught and
		// leaves the list partly filtered; getCount guards the null cases.
		try {
			// 按主题是否以"@"开头过滤列表
			for (int i = 0; i < mailStatusModel.getContent().getItems().size(); i++) {
				MailModel mailModel = mailStatusModel.getContent().getItems()
						.get(i);
				String subject = mailModel.getSubject().trim();
				if (subject.startsWith("@")) {
					if (isNotice) {
						// Removing shifts the next item into index i, so i steps back: for [A, @B,
						// C] with isNotice true, @B goes at i=1, i returns to 0, and C is then
						// checked at index 1.
						this.mailStatusModel.getContent().getItems().remove(i);
						i--;
					}
				} else {
					if (!isNotice) {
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

	/**
	 * Stored in the row's tag so a recycled row reuses its views without findViewById.
	 */
	protected class HoldView {
		TextView sender, sendDate, subject;
		ImageView mail_new, mail_read;
	}

	@Override
	public int getCount() {
		// Returns 0 for a missing model, content or item list, so an adapter built from a failed
		// read shows an empty list.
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
		// getView reads items straight from the model, so these lookups are not used by the row
		// code.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HoldView holder = null;
		if (convertView == null) {
			holder = new HoldView();
			convertView = _inflater.inflate(R.layout.mailbox_listview_item,
					null);
			holder.sender = (TextView) convertView
					.findViewById(R.id.email_box_sender);
			holder.sendDate = (TextView) convertView
					.findViewById(R.id.email_box_sendDate);
			holder.subject = (TextView) convertView
					.findViewById(R.id.email_box_subject);

			holder.mail_new = (ImageView) convertView.findViewById(R.id.mail_new);
			holder.mail_read = (ImageView) convertView
					.findViewById(R.id.mail_read);

			convertView.setTag(holder);
		} else {
			holder = (HoldView) convertView.getTag();
		}
		try {
			final MailModel mailModel = this.mailStatusModel.getContent()
					.getItems().get(position);
			holder.sendDate.setText(TimeUtil
					.getDetailDate(mailModel.getPostDateTime()));
			if (isNotice) {
				String sender = mailModel.getMsgFrom();
				holder.sender.setText(sender);
				holder.subject.setText(mailModel.getSubject());
			} else {
				String sender = mailModel.getMsgTo();
				holder.sender.setText("@" + sender);
				// For comment items the subject is split on spaces and the second word shown:
				// "@bob nice" shows "nice". A subject without a space throws, and the catch below
				// leaves the rest of the row, including its click listener, unset.
				String[] temp = mailModel.getSubject().split(" ");
				holder.subject.setText(temp[1]);
			}
			// Values other than "0" or "1" leave both icons as the recycled row had them.
			if (mailModel.getIsNew().equals("0")) {
				holder.mail_new.setVisibility(View.GONE);
				holder.mail_read.setVisibility(View.VISIBLE);
			} else if (mailModel.getIsNew().equals("1")) {
				holder.mail_new.setVisibility(View.VISIBLE);
				holder.mail_read.setVisibility(View.GONE);
			}
			// Set on every bind so a recycled row opens the item now at this position.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Messages that do not point at a site resource open the reader with the whole
					// model as a Serializable extra and are not marked read here.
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
						String message = mailModel.getMessage();
						// Adding 9 skips the 8 letters of Resource plus the slash, so
						// "Resource/CMSArticle/42" becomes "CMSArticle/42", which splits into type
						// CMSArticle and ID 42.
						message = message.substring(message.indexOf("Resource") + 9);
						String[] temp = message.split("/");
						// Only these three types navigate and call readMessage; any other type
						// does nothing on tap, and the product screen takes its ID under logoID
						// instead of aticID.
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

	/**
	 * Posts a Read request with the token as a parameter and the row ID as Content; the reply is
	 * only printed and the list is not refreshed here, so the new-mail icon stays until the next
	 * read.
	 */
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
