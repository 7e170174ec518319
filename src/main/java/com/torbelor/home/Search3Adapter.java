/*
 * Binds designer search results to list rows, each showing an avatar, name, follower count,
 * remarks, a grid of group avatars and a follow toggle. The adapter keeps the very model object
 * the activity passed in, and add appends to its items list in place, so the activity sees the
 * grown list as well. Tapping the follow toggle does one of two things. With no stored access
 * token, it shows a notice for two seconds and then opens login. Otherwise it calls guanzhu, which
 * posts a follow or unfollow request on a worker thread and reports back through the activity's
 * handler with code 11, 1122, 111 or 110.
 */
package com.torbelor.home;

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
import com.torbelor.designer.DesignerInfoActivity;
import com.torbelor.designer.GroupAdapter;
import com.torbelor.fashion.TasksModel;
import com.torbelor.model.DesignerAllStatusModel;
import com.torbelor.model.DesignerVipModel;
import com.torbelor.model.GroupsModel;
import com.torbelor.model.StatusModel;
import com.torbelor.userserver.LoginActivity;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.JsonUtil;
import com.torbelor.util.SharedPreferenceUtil;
import com.torbelor.util.ToastUtil;
import com.torbelor.view.CircleImageView;
import com.torbelor.view.ScrollGridView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class Search3Adapter extends BaseAdapter  {

	private LayoutInflater inflater;
	private DesignerAllStatusModel objs;
	private Context context;
	private Handler handler;
	/**
	 * Read once when the adapter is built; an empty, null or literal null value is treated as not
	 * logged in.
	 */
	private String accessToken;
	

	public Search3Adapter(LayoutInflater inflater,DesignerAllStatusModel objs,Context context,Handler handler) {
		this.inflater = inflater;
		this.objs = objs;
		this.context = context;
		this.handler = handler;

		accessToken = SharedPreferenceUtil.getDate(context, "AccessToken");
	}

	/**
	 * Appends in place to the model's items list and refreshes the rows; any failure, such as a
	 * missing content object, is printed instead of thrown.
	 */
	public void add(List<DesignerVipModel> models) {
		try {
			objs.getContent().getItems().addAll(models);
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public int getCount() {
		// Zero when there is no model or any nested getter throws, so an empty or malformed
		// response shows an empty list.
		int num = 0;
		if(objs != null){
        	try {
        		num = objs.getContent().getItems().size();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
		return num;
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
		HoldView holdView;
		// New rows inflate the layout once and cache their child views in a HoldView tag; recycled
		// rows reuse that cache.
		if (convertView == null) {
			holdView = new HoldView();

			convertView = inflater.inflate(R.layout.alllistviewadapter_item,null);
			holdView.userImageView = (CircleImageView) convertView.findViewById(R.id.alllistviewadapter_person_img);
			holdView.userNameTextView = (TextView) convertView.findViewById(R.id.alllistviewadapter_person_name);
			holdView.gzView = (ImageView) convertView.findViewById(R.id.alllistviewadapter_person_guanzhu);
			holdView.userFSTextView = (TextView) convertView.findViewById(R.id.alllistviewadapter_person_fs);
			holdView.layout = (ScrollGridView) convertView.findViewById(R.id.alllistviewadapter_linearlayout);
			holdView.contentTextView = (TextView) convertView.findViewById(R.id.alllistviewadapter_person_content);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		
		/* 开始设置对象的数据源 */
		final DesignerVipModel designerModel = objs.getContent().getItems().get(position);
		// The avatar URL is the fixed server base plus the avatar path with every ~ removed; for
		// example, a path of ~/a.jpg becomes the base followed by /a.jpg.
		String path = ("http://www.designer-hub.example"+designerModel.getAvatar()).replace("~", "");
		// Tagging the view with its URL lets the load callback check that a recycled view still
		// belongs to this row.
		holdView.userImageView.setTag(path);
		
		List<String> postImgs = new ArrayList<String>();
		List<GroupsModel> groupsModels = designerModel.getGroups();
		for(GroupsModel groupsModel:groupsModels){
			postImgs.add(groupsModel.getAvatarUrl());
		}
		
		
    	
    	
    	App.imageLoader.displayImage(path, holdView.userImageView,App.options, new ImageLoadingListener() {
    		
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
    			// The bitmap is set only if the view's tag still matches this row's URL, so a late
    			// image for an earlier row never overwrites a recycled view.
    			if(view!=null&&loadedImage!=null&&view.getTag().equals(path)){
    				((CircleImageView)view).setImageBitmap(loadedImage);
    			}
    		}
    		
    		@Override
    		public void onLoadingCancelled(String imageUri, View view) {
    			
    		}
    	});
		

		holdView.userNameTextView.setText(designerModel.getRealName());
		String content = designerModel.getRemarks();
		// Null, empty or the literal text null shows a placeholder; otherwise escaped sequences
		// become real characters, e.g. a backslash followed by n becomes a line break.
		if(content==null||content.equals("")||content.equals("null")){
			holdView.contentTextView.setText("暂无内容");
		}else{
			content = content.replace("\\n","\n").replace("\\r","\r").replace("\\t","\t");
			holdView.contentTextView.setText(content);
		}
		
		GroupAdapter groupAdapter = new GroupAdapter(context,postImgs);
		holdView.layout.setAdapter(groupAdapter);

		// Follower text is set only for a positive count.
		if(designerModel.getFollowers()>0){
			holdView.userFSTextView.setText("粉丝("+designerModel.getFollowers()+")");
		}
		// Follow state is a string; only exactly true shows the cancel-follow button, and anything
		// else shows the follow button.
		if(designerModel.getFollowingStatus().equals("true")){
			holdView.gzView.setBackgroundResource(R.drawable.btn_care_cancel);
		}else{
			holdView.gzView.setBackgroundResource(R.drawable.designer_guanzhu);
		}
		
		holdView.gzView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a token, a non-cancelable notice is shown; after 2000 ms a Timer thread
				// dismisses it and opens LoginActivity.
				if(accessToken==null||accessToken.equals("")||accessToken.equals("null")){
					final Dialog dialog = new AlertDialog.Builder(context).setMessage("请您先登录").show();
					dialog.setCancelable(false);
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							dialog.dismiss();

							Intent intent = new Intent(context,LoginActivity.class); 
							context.startActivity(intent);
						}
					}, 2000);
				}else{
					// The current state picks the action: if already following, an unfollow is
					// sent (isgz true); otherwise a follow.
					if(designerModel.getFollowingStatus().equals("true")){
						guanzhu(designerModel.getID(),true);//取消关注
					}else{
						guanzhu(designerModel.getID(),false);//关注
					}
				}
			}

		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,DesignerInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("obj", designerModel);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}

	private class HoldView {
		CircleImageView userImageView;
		TextView userNameTextView;
		ImageView gzView;
		TextView userFSTextView;
		ScrollGridView layout;
		TextView contentTextView;
	}
	
	//关注或取消关注设计师 在子线程中执行
		public void guanzhu(final String designerID,final boolean isgz) {
			// Following oneself is blocked locally with a toast, and no request is sent.
			if(designerID.equals(SharedPreferenceUtil.getDate(context, "UserID"))){//自己关注自己的拦截
				ToastUtil.showShortToast(context, "不能关注自己");
			}else{
				new Thread() {  
			        public void run() {  
			        	Message message = Message.obtain();  
			        	try {
			        		JSONObject jsonObject = new JSONObject();  
			        		// The token is the only ActionParms entry; the action is Delete for
			        		// unfollow and Create for follow, and the target goes in Content as
			        		// CMSUser_ plus the designer ID.
			        		List<JSONObject> list = new ArrayList<JSONObject>();
			        		
			        		JSONObject json = new JSONObject();
			        		json.put("Key", "AccessToken");
			        		json.put("Value", accessToken);
			        		list.add(json);
			        		
			        		if(isgz){
			        			jsonObject.put("ActionCode", "Delete");
			        		}else{
			        			jsonObject.put("ActionCode", "Create");
			        		}
			        	
			        		jsonObject.put("ActionParms", list);
			        		jsonObject.put("Content", "CMSUser_"+designerID);
			        		
			        		
			        		// Removes every backslash and the quote marks next to the brackets, so
			        		// a list written out as escaped, quoted text reaches the server as a
			        		// bare JSON array.
			        		String jsonString = jsonObject.toString().replace("\\", "").replace("\"[", "[").replace("]\"", "]");
			        		
			        		String url = "https://www.designer-hub.example/Service/SyncFavorite.ashx";
							String result = HttpUtil.postPrivate(url, jsonString,true);
							System.out.println("===========搜索的设计师关注==================");
							StatusModel statusModel = JsonUtil.JsonToBean(StatusModel.class, result);
							// Success means a parsed status with code Ok, sending 1122 after an
							// unfollow or 11 after a follow, with the status attached. Any other
							// outcome sends 111 with the possibly null status, and an exception
							// sends 110. The activity reloads page 1 on 11, 1122 and 111, but on
							// 110 only hides the spinner.
							if(statusModel != null&&(statusModel.getStatusCode().equals("Ok"))){
				        		if(isgz){
				        			message.what = 1122;
				        		}else{
				        			message.what = 11;
				        		}
				        		message.obj  = statusModel;
				        	}else{
				        		message.what = 111;
				        		message.obj  = statusModel;
				        	}
						} catch (Exception e) {
							e.printStackTrace();
							message.what = 110;
						}
			        	
			        	handler.sendMessage(message);
			        };  
			          
			    }.start(); 
		}
	}
	

	 /** 根据ID得到bitmap */
	public Bitmap getBitmap(int id) {
		// Decodes a drawable resource by ID through the resources of the inflater's context.
		Resources res = inflater.getContext().getResources();
		return BitmapFactory.decodeResource(res, id);
	}

	/**
	 * Downloads one image from the URL in a TasksModel on a background thread, then puts the
	 * decoded bitmap into its ImageView on the main thread.
	 */
	private class MyTask extends AsyncTask<TasksModel, Void, Bitmap> {
		ImageView img;

		protected Bitmap doInBackground(TasksModel... params) {
			// img is stored here so onPostExecute can reach the target view.
			img = params[0].imageView;
			String website = params[0].urlString;

			URL myFileUrl = null;
			Bitmap bitmap = null;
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

				// decodeStream returns null for data it can't decode, and an IOException also
				// leaves bitmap null.
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			img.setImageBitmap(result);
			super.onPostExecute(result);
		}

	}

}
