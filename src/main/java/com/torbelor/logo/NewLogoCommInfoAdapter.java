/*
 * Adapter that shows a flat list of reply entries, each with avatar, author line, time and text,
 * and turns a tap into a reply request or a login prompt. Rows are reused through a Hold tag. The
 * author line of a reply is found by scanning the whole list for the entry it answers. Taps go
 * back to the owning screen as message 1112 on the handler passed in, carrying the author name,
 * the entry ID and the topic ID.
 */
package com.torbelor.logo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbelor.App;
import com.torbelor.home.R;
import com.torbelor.model.ArticleCommentModel;
import com.torbelor.model.ReplyModel;
import com.torbelor.userserver.LoginActivity;
import com.torbelor.util.SharedPreferenceUtil;
import com.torbelor.util.TimeUtil;
import com.torbelor.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * LOGO榜二级页面评论adapter
 *
 */
public class NewLogoCommInfoAdapter extends BaseAdapter {

	private Context context;
	private List<ReplyModel> articleCommList;
	private LayoutInflater inflater;
	private Handler handler;

	public NewLogoCommInfoAdapter(Context context, Handler handler,List<ReplyModel> objs) {
		super();
		this.handler=handler;
		this.context = context;
		inflater = LayoutInflater.from(context);
		// Keeps the caller's list itself, so add and clearAll change that same list, and the
		// caller must call notifyDataSetChanged to redraw.
		articleCommList = objs;
	}

	/**
	 * Appends every post of each comment in order; e.g. comments with 2 and 3 posts add 5 entries,
	 * while null or empty input adds none.
	 */
	private void init(List<ArticleCommentModel> objs) {
		if (objs != null && objs.size() > 0) {
			for (ArticleCommentModel articleCommentModel : objs) {
				List<ReplyModel> list = articleCommentModel.getAllPosts();
				for (int i=0;i<list.size();i++) {
					articleCommList.add(list.get(i));
				}
			}
		}
	}

	/**
	 * Appends when both lists exist; otherwise the given list is taken as it is, so passing null
	 * leaves a null list that getCount reports as 0.
	 */
	public void add(List<ReplyModel> list) {
		if (articleCommList != null && list != null)
			articleCommList.addAll(list);
		else
			articleCommList = list;
	}

	@Override
	public int getCount() {
		return articleCommList != null ? articleCommList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// getView reads entries straight from the list, so this and getItemId return fixed values.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	public void clearAll() {
		if (articleCommList != null)
			articleCommList.clear();
	}
	
	private class Hold {
		CircleImageView imageView;
		RelativeLayout layout;
		ImageView lineImageView;
		TextView nameView, timeView, contentView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Hold hold;
		if (convertView == null) {
			hold = new Hold();
			convertView = inflater.inflate(R.layout.article_comm_item_adapter, null);
			hold.imageView = (CircleImageView) convertView.findViewById(R.id.article_comm_item_image);
			hold.layout=(RelativeLayout) convertView.findViewById(R.id.article_comm_layout);
			hold.lineImageView=(ImageView) convertView.findViewById(R.id.article_comm_line);
			hold.nameView = (TextView) convertView.findViewById(R.id.article_comm_item_name);
			hold.timeView = (TextView) convertView.findViewById(R.id.article_comm_item_time);
			hold.contentView = (TextView) convertView.findViewById(R.id.article_comm_item_content);
			convertView.setTag(hold);
		} else {
			hold = (Hold) convertView.getTag();
		}
		final ReplyModel replyModel=articleCommList.get(position);
		// A ReplyID that is null, empty or the text "null" marks a top-level entry, which gets the
		// plain author name and zero margins.
		if(replyModel.getReplyID()==null||"".equals(replyModel.getReplyID())||"null".equals(replyModel.getReplyID())){
			hold.nameView.setText(replyModel.getInputUser());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 0, 0, 0);
			hold.layout.setLayoutParams(lp);   
		}else{
			// A reply finds its target by comparing each entry's ID, turned into a string, with
			// ReplyID, and shows the author followed by "回复" and the target's author; with its
			// target not in the list it shows just the author.
			hold.nameView.setText(replyModel.getInputUser());
			for(int i=0;i<articleCommList.size();i++){
				ReplyModel r=articleCommList.get(i);
				String id=String.valueOf(r.getID());
				if(id.equals(replyModel.getReplyID())){
					hold.nameView.setText(replyModel.getInputUser()+" 回复  "+r.getInputUser());
				}
			}
		}
		// The divider line is hidden only on the first row.
		if(position==0)
			hold.lineImageView.setVisibility(View.GONE);
		else
			hold.lineImageView.setVisibility(View.VISIBLE);
		hold.timeView.setText(TimeUtil
				.getDetailDate(replyModel.getInputTime()));
		
		//表情文字
		hold.contentView.setText(replyModel.getContentHTML());
		// The avatar URL is built from the author's user ID, and the finished bitmap is set on the
		// row's CircleImageView.
		ImageLoader.getInstance().displayImage(
				"http://www.style-portal.example/service/Avatar.ashx?UserID="+replyModel.getInputUserID(),
				hold.imageView, App.options,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						((CircleImageView) view).setImageBitmap(loadedImage);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
		// A new listener on every bind captures this row's entry, so a reused view never answers
		// for its old position.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Any non-empty stored token counts as logged in.
				String accessToken = SharedPreferenceUtil.getDate(
						context, "AccessToken");
				if (accessToken != null && !accessToken.equals("")) {
					Message message=Message.obtain();
					message.what=1112;//设置回复
					message.obj=replyModel.getInputUser();
					// arg1 carries the tapped entry's ID and arg2 its topic ID, so the handler can
					// target the reply.
					message.arg1=replyModel.getID();
					message.arg2=replyModel.getTopicID();
					handler.sendMessage(message);
				} else {
					// Without a token, a dialog that cannot be cancelled shows for 2000 ms, then
					// the Timer's thread dismisses it and opens the login screen.
					final Dialog dialog = new AlertDialog.Builder(
							context).setMessage("请您先登录")
							.show();
					dialog.setCancelable(false);
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							dialog.dismiss();
							Intent intent = new Intent(
									context,
									LoginActivity.class);
							context.startActivity(intent);
						}
					}, 2000);
				}
			}
		});
		return convertView;
	}
	
	
}
