/*
 * Binds the item list of a DesignerAllStatusModel to list rows, each showing avatar, name,
 * remarks, fan count, a grid of group images and a follow toggle. getView reuses row views through
 * a HoldView kept in the view tag, and reads the stored AccessToken to choose the follow icon.
 * Tapping the toggle either shows a login prompt and opens LoginActivity two seconds later, or
 * calls guanzhu, which posts a create or delete favorite request on a background thread. On
 * success guanzhu flips the item's following status in the shared model, and it always reports the
 * outcome through the Handler passed in. Tapping a row opens either the designer detail screen or
 * a personal space screen, depending on the user's role.
 */
package com.torbelor.designer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbelor.App;
import com.torbelor.fashion.TasksModel;
import com.torbelor.home.R;
import com.torbelor.model.DesignerAllStatusModel;
import com.torbelor.model.DesignerVipModel;
import com.torbelor.model.GroupsModel;
import com.torbelor.model.StatusModel;
import com.torbelor.userserver.LoginActivity;
import com.torbelor.userserver.MyZoomActivity;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.JsonUtil;
import com.torbelor.util.SharedPreferenceUtil;
import com.torbelor.view.CircleImageView;
import com.torbelor.view.ScrollGridView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 所有设计师
 * 
 */
public class AllListViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;// 初始化类
	/**
	 * Backing data. Every count, item lookup and follow-status update goes through
	 * objs.getContent().getItems(), so add and guanzhu both change this same list.
	 */
	private DesignerAllStatusModel objs;
	private Context context;// 初始化上下文
	private boolean islogin;
	/**
	 * Receives guanzhu's result messages. They are sent from a worker thread, so they are
	 * processed on whatever looper this Handler was created for.
	 */
	private Handler handler;
	/**
	 * Re-read from SharedPreferences on every getView and every follow tap. guanzhu reads this
	 * field when it builds its request, so it uses the token from the most recent of those reads.
	 */
	private String accessToken;
	/**
	 * Scratch value set for each row in getView and copied into that row's OnGuanzhuClickListener.
	 * The listener's own copy, not this field, decides which request is sent.
	 */
	private boolean isgz = false;// 当前行是否已关注

	/**
	 * Holder of the row currently being bound; it is reassigned at the start of each getView call.
	 */
	HoldView holdView;

	/**
	 * This constructor leaves islogin false; getView reads login state from the stored token
	 * instead.
	 */
	public AllListViewAdapter(LayoutInflater inflater,
			DesignerAllStatusModel objs, Context context,Handler handler) {
		this.inflater = inflater;
		this.objs = objs;
		this.context = context;
		this.handler=handler;
	}
	/**
	 * Same as the other constructor, but also records islogin, which is unboxed from the Boolean
	 * argument.
	 */
	public AllListViewAdapter(Boolean islogin,LayoutInflater inflater,
			DesignerAllStatusModel objs, Context context,Handler handler) {
		this.inflater = inflater;
		this.objs = objs;
		this.context = context;
		this.handler=handler;
		this.islogin=islogin;
	}
	/**
	 * Appends a page of designers to the existing item list and refreshes the list. If content or
	 * items is null, the exception is caught and printed, and nothing is added.
	 */
	public void add(List<DesignerVipModel> allDesignerModels) {
		try {
			objs.getContent().getItems().addAll(allDesignerModels);
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public int getCount() {// 得到item的总数
		// Returns 0 when objs, its content or its item list is null, so a model that is empty or
		// not yet loaded shows no rows.
		int size=0;
		try {
			if (objs != null && objs.getContent()!=null && objs.getContent().getItems() != null) {
				size = objs.getContent().getItems().size();
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}
	
	@Override
	public Object getItem(int position) {// 得到一个item
		// Returns the DesignerVipModel at this position, read straight from the shared list with
		// no null checks.
		return this.objs.getContent().getItems().get(position);
	}

	@Override
	public long getItemId(int position) {// 得到item的id
		// Every row reports id 0, so rows cannot be told apart by id.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 利用适配器显示内容
		if (convertView == null) {
			// On a row's first use, the layout is inflated and its child views are cached in a
			// HoldView stored as the view's tag, so recycled rows can skip findViewById.
			holdView = new HoldView();
			convertView = inflater.inflate(R.layout.alllistviewadapter_item,
					null);

			holdView.userImageView = (CircleImageView) convertView
					.findViewById(R.id.alllistviewadapter_person_img);// 头像
			holdView.userNameTextView = (TextView) convertView
					.findViewById(R.id.alllistviewadapter_person_name);// 姓名
			holdView.gzView = (ImageView) convertView
					.findViewById(R.id.alllistviewadapter_person_guanzhu);// 关注和取消
			holdView.userFSTextView = (TextView) convertView
					.findViewById(R.id.alllistviewadapter_person_fs);
			holdView.layout = (ScrollGridView) convertView
					.findViewById(R.id.alllistviewadapter_linearlayout);
			holdView.contentTextView = (TextView) convertView
					.findViewById(R.id.alllistviewadapter_person_content);
			convertView.setTag(holdView);
		} else {
			// For a recycled row, the cached children are reused, and every field below is
			// overwritten for the new item.
			holdView = (HoldView) convertView.getTag();
		}
		final DesignerVipModel designerModel = this.objs.getContent().getItems()
				.get(position);
		 // The avatar path is appended to the site's base address and every '~' is removed; for
		 // example, '~/a/b.jpg' ends up as the base address followed by '/a/b.jpg'.
		 String avatarPath=("http://www.designhub.example" + designerModel.getAvatar())
		 .replace("~", "");
		// Collects each group's avatar URL, in group order, as the image list for the grid.
		List<String> postImgs = new ArrayList<String>();
		List<GroupsModel> groupsModels=designerModel.getGroups();
		for (GroupsModel groupsModel : groupsModels) {
			String postpath = groupsModel.getAvatarUrl();
			postImgs.add(postpath);
		}

		// 头像
		holdView.userImageView.setTag(avatarPath);
				// Loads through the shared App.imageLoader with App.options. The tag set just
				// above is what onLoadingComplete compares against.
				App.imageLoader.displayImage(avatarPath,
						holdView.userImageView, App.options,new ImageLoadingListener() {
							
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								
							}
							
							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								
							}
							
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// 只在视图仍对应该头像地址时设置，避免复用错位
								if(view!=null&&loadedImage!=null&&view.getTag().equals(avatarPath)){
									((ImageView)view).setImageBitmap(loadedImage);
								}
								
							}
							
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								
							}
						});

		// 姓名
		holdView.userNameTextView.setText(designerModel.getRealName());

		// 内容
		String content = designerModel.getRemarks();
		// Remarks that are null, empty or the literal text 'null' fall back to the placeholder.
		// Otherwise escaped sequences are expanded; for example, the two characters backslash and
		// n become a real line break.
		if (content != null && !content.equals("")&&!content.equals("null")) {
			content = content.replace("\\n", "\n").replace("\\r", "\r")
					.replace("\\t", "\t");
			holdView.contentTextView.setText(content);
			}else{
				holdView.contentTextView.setText("暂无内容");
			}

		// A new GroupAdapter is built on every bind, so the grid shows this row's images and never
		// the previous item's.
		GroupAdapter groupAdapter = new GroupAdapter(context,postImgs);
		holdView.layout.setAdapter(groupAdapter);
		// A count of zero or less shows no label; 12 followers shows 粉丝(12).
		if (designerModel.getFollowers()>0) {
			holdView.userFSTextView.setText("粉丝("
					+ designerModel.getFollowers()+ ")");
		} else {
			holdView.userFSTextView.setText("");
		}
		// A token that is null, empty or the text 'null' means logged out, and then every row
		// shows the follow icon whatever the item's status is.
		accessToken = SharedPreferenceUtil.getDate(context, "AccessToken");
		if (accessToken == null || accessToken.equals("") || accessToken.equals("null")) {//未登录
			holdView.gzView
					.setBackgroundResource(R.drawable.designer_guanzhu);
		} else {//登录后
			// Follow status is a string. Only the exact text 'true' shows the cancel icon; any
			// other value shows the follow icon.
			if (designerModel.getFollowingStatus().equals("true")) {
				holdView.gzView
						.setBackgroundResource(R.drawable.btn_care_cancel);
				isgz = true;
			} else {
				holdView.gzView
						.setBackgroundResource(R.drawable.designer_guanzhu);
				isgz = false;
			}
		}
		
		// The listener captures the state shown now, plus the id and the position. A tap therefore
		// sends Delete for a row shown as followed and Create for any other row.
		holdView.gzView.setOnClickListener(new OnGuanzhuClickListener(isgz,designerModel.getID(),position));
		
		
		// Row tap: role id '2' opens DesignerInfoActivity with the whole model serialized under
		// 'obj'. Any other role opens MyZoomActivity with the name and id as extras.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//role 2 设计师
				if (designerModel.getUserRoleID().equals("2")) {
					Intent intent=new Intent(context,DesignerInfoActivity.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("obj", designerModel);
					intent.putExtras(bundle);
					context.startActivity(intent);
					
				}else{
					//跳转到个人空间
					Intent intent1=new Intent(context,MyZoomActivity.class);
					Bundle bundle1=new Bundle();
					intent1.putExtra("name", designerModel.getRealName());
					intent1.putExtra("userId", designerModel.getID());
					// bundle1 is empty, so putExtras adds nothing beyond the two extras set above.
					intent1.putExtras(bundle1);
					context.startActivity(intent1);
					
				}
				
			}
		});

		return convertView;
		
	}

	/**
	 * Downloads one image from a TasksModel's URL on a background thread and returns the decoded
	 * Bitmap. It returns null when the URL is malformed or when the download or decode throws,
	 * because both failures are caught and printed.
	 */
	class MyTask extends AsyncTask<TasksModel, Void, Bitmap> {
		ImageView img;

		@Override
		protected Bitmap doInBackground(TasksModel... params) {
			Bitmap bitmap = null;
			img = params[0].imageView;
			String website = params[0].urlString;
			URL myFileUrl = null;
			try {
				myFileUrl = new URL(website);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			try {
				HttpURLConnection conn = (HttpURLConnection) myFileUrl
						.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}
	}

	/**
	 * Decodes a drawable resource by id, using the resources of the inflater's context.
	 */
	public Bitmap getBitmap(int id) {
		Resources res = inflater.getContext().getResources();
		return BitmapFactory.decodeResource(res, id);
	}

	/**
	 * Child views of one row, stored in the row view's tag.
	 */
	private class HoldView {
		CircleImageView userImageView;// 头像
		TextView userNameTextView;// 名字
		ImageView gzView;// 关注
		TextView userFSTextView;// 粉丝数
		ScrollGridView layout;
		TextView contentTextView;// 所讲话

	}
	
	/**
	 * Per-row follow toggle handler; isgz is the follow state at the time the row was bound.
	 */
	private class OnGuanzhuClickListener implements View.OnClickListener{

		
		private boolean isgz;
		private String id;
		private int position;
		
		public OnGuanzhuClickListener(boolean isgz,String id,int position) {
			this.isgz=isgz;
			this.id=id;
			this.position=position;
		}
		@Override
		public void onClick(View v) {
			// The token is read again at tap time, because the user may have logged in or out
			// since the row was bound.
			accessToken = SharedPreferenceUtil.getDate(context, "AccessToken");
			if (accessToken == null || accessToken.equals("") || accessToken.equals("null")) {
				// 未登录：提示后跳转到登录
				final Dialog dialog = new AlertDialog.Builder(context)
						.setMessage("请您先登录").show();
				dialog.setCancelable(false);
				// After 2000 ms the timer dismisses the prompt and starts LoginActivity. The
				// dialog is not cancelable, so it stays up until then.
				Timer timer = new Timer();// 设置定时器
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						dialog.dismiss();
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					}
				}, 2000);
			} else {
				System.out.println("---isgz=="+isgz);
				guanzhu(id, isgz,position);

			}
		}
		
	}
	
	/**
	 * Sends the follow or unfollow request off the UI thread and ends by sending one Message to
	 * handler. On success it sends what 11, arg1 2, arg2 position and obj set to a map with the
	 * result text, flag ('1' after unfollow, '0' after follow) and the new isgz. On a failed
	 * status it sends what 111 with userID, the old isgz and the status message. On an exception
	 * it sends what 111, and the other fields hold whatever was set before the throw.
	 */
	public void guanzhu(final String designerID,final boolean isgz,final int position) {
		Thread thread = new Thread() {
			public void run() {
				Message message = Message.obtain();
				try {
					// Request shape: ActionCode, then ActionParms holding one Key/Value pair with
					// the token, then Content set to 'CMSUser_' plus the designer id.
					JSONObject jsonObject = new JSONObject();

					List<JSONObject> list = new ArrayList<JSONObject>();
					JSONObject obj1 = new JSONObject();
					obj1.put("Key", "AccessToken");
					obj1.put("Value", accessToken);
					list.add(obj1);

					if (isgz) {
						jsonObject.put("ActionCode", "Delete");// Create:添加关注Delete:取消关注
					} else {
						jsonObject.put("ActionCode", "Create");
					}

					jsonObject.put("ActionParms", list);
					jsonObject.put("Content", "CMSUser_" + designerID);
					// Removes every backslash and the quotes around any '[' or ']', so array text
					// serialized as a quoted string, such as "[{...}]", becomes a bare JSON array.
					String json = jsonObject.toString().replace("\\", "")
							.replace("\"[", "[").replace("]\"", "]");
					System.out.println("  guanzhu =="+ jsonObject.optString("Content"));
					String ret = HttpUtil.postPrivate(
							"https://www.designhub.example/Service/SyncFavorite.ashx", json, true);
					System.out.println("===========设计师关注和取消关注==================");

					StatusModel statusModel = JsonUtil.JsonToBean(
							StatusModel.class, ret);
					// Only the status code 'Ok' counts as success; on success the item's status is
					// flipped so the next bind shows the new icon.
					if (statusModel != null
							&& statusModel.getStatusCode().equals("Ok")) {
						message.what = 11;
						message.arg1 = 2;
						message.arg2 = position;
						Map<String, String> map = new HashMap<String, String>();
						if (isgz) {
							map.put("result", "取消关注成功");
							map.put("flag", "1");
							map.put("isgz", "false");
							message.obj = map;
							//更新数据
							objs.getContent().getItems().get(position).setFollowingStatus("false");
							
						} else {
							map.put("result", "关注成功");
							map.put("flag", "0");
							map.put("isgz", "true");
							message.obj = map;
							objs.getContent().getItems().get(position).setFollowingStatus("true");
						}
					} else {
						Map<String, String> map = new HashMap<String, String>();
						map.put("userID", designerID);
						if (isgz) {
							map.put("isgz", "true");
						} else {
							map.put("isgz", "false");
						}
						map.put("status", statusModel.getStatusMessage());
						message.arg1 = 2;
						message.arg2 = position;
						message.what = 111;
						message.obj = map;
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 111;
				}

				// Sent in every case, including after an exception, so the owner hears back
				// exactly once per request.
				handler.sendMessage(message);

			}
		};
		thread.start();
	}

}
