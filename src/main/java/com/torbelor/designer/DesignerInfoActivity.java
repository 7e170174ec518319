/*
 * Shows one designer's profile: a header with avatar, name, follower, following and article
 * counts, remarks and group images, above a two-column list of that designer's works. onCreate
 * reads the "ID" extra and an optional "obj" DesignerVipModel, then start() records a click and
 * getVipData fetches the profile on a worker thread. On success it posts message 0 to fill the
 * header and starts getUserFollowerArticleData (message 3, article count) and getWorkData (message
 * 1, list adapter). Worker threads only write shared fields such as designerVipStatusModel,
 * myArticleModels, dvasModel, statusModel, isgz and bitmappath, while the handler applies them to
 * views on the main thread. The follow button runs ding then guanzhu, which sends Create or Delete
 * depending on isgz and reports back through message 15, 151 or 110.
 */
package com.torbelor.designer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbelor.fashion.TasksModel;
import com.torbelor.home.R;
import com.torbelor.home.message.CollectArticleActivity;
import com.torbelor.home.message.UserFSInfoActivity;
import com.torbelor.home.message.UserGZInfoActivity;
import com.torbelor.lib.IXListViewRefreshListener;
import com.torbelor.lib.XMultiColumnListView;
import com.torbelor.lib.internal.PLA_AbsListView;
import com.torbelor.model.DesignerVipArticleStatusModel;
import com.torbelor.model.DesignerVipModel;
import com.torbelor.model.DesignerVipStatusModel;
import com.torbelor.model.GroupsModel;
import com.torbelor.model.MyArticleModels;
import com.torbelor.model.StatusModel;
import com.torbelor.util.ClickUtil;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.ImageUtil;
import com.torbelor.util.JsonUtil;
import com.torbelor.util.SharedPreferenceUtil;
import com.torbelor.util.StringUtil;
import com.torbelor.util.ToastUtil;
import com.torbelor.util.manager.AppManager;
import com.torbelor.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class DesignerInfoActivity extends Activity{
	
	private static final String TAG = "DesignerInfoActivity";
	private Context context;
	private XMultiColumnListView listView;
	private Display display;
	/**
	 * Each column gets an equal share of the display width; with column_count 2 a 1080 px wide
	 * display gives 540.
	 */
	private int itemWidth;
	private DesignerLogoAdapter adapter;
	private DesignerVipArticleStatusModel dvasModel;
	private int column_count = 2;
	private int page_count = 8;
	private int current_page = 0;
	private ArrayList<LinearLayout> items;
	private Handler handler;
	/**
	 * Shown in wzView when the header is filled; message 3 later overwrites that text with the
	 * fetched count.
	 */
	private int articleNum;
	
	//header
	private View headView;
	/**
	 * Avatar URL built in getVipData and shown by initViewAndData through ImageLoader.
	 */
	private String bitmappath;
	private CircleImageView userImg;
	private LinearLayout postView;
	private ImageView guanzhuImageView;
	private TextView nameView;
	private TextView contentView;
	private TextView fsView;
	private TextView gzView;
	private TextView wzView;
	
	/**
	 * Written by the getVipData thread and read on the main thread by the handler, info() and
	 * update().
	 */
	private DesignerVipStatusModel designerVipStatusModel;
	private MyArticleModels myArticleModels;
	
	/**
	 * Sent as CRMExpertID when reading the profile and used in the click record.
	 */
	private int id;
	
	/**
	 * True when no "obj" extra was passed; the follow target then comes from the fetched profile,
	 * and a failed follow refetches the profile.
	 */
	private boolean isVip;
	
	private String accessToken;
	
	/**
	 * Follow target: sent as "CMSUser_" + gzID and compared with the stored UserID to block
	 * following oneself.
	 */
	private int gzID;
	
	/**
	 * Current follow state; it picks Delete or Create in guanzhu and picks the button drawable.
	 */
	private boolean isgz = false;
	
	/**
	 * Last follow response, kept as a field because case 151 reads it from here rather than from
	 * msg.obj.
	 */
	private StatusModel statusModel;
	
	/**
	 * Set while the profile request is in flight; ding refuses to toggle during that time so isgz
	 * matches the server first.
	 */
	private boolean isLoading = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.designerinfo_main);
		
		AppManager.getAppManager().addActivity(this);
		context = this;
		// Read only here, so ding and guanzhu use this copy for the whole life of the activity.
		accessToken = SharedPreferenceUtil.getDate(context, "AccessToken");
		display = getWindowManager().getDefaultDisplay();
		itemWidth = display.getWidth()/column_count;
		
		// Inflated without a parent and added as the list header, so its child views are found
		// through headView, not the activity.
		headView = (LayoutInflater.from(context)).inflate(R.layout.designerinfo_head, null);
		listView = (XMultiColumnListView) findViewById(R.id.designerinfo_listview);
		listView.addHeaderView(headView);
		listView.setRefreshTime(getDate());
		// start() only launches threads, so stopRefresh runs at once instead of waiting for the
		// data.
		listView.setPullRefreshEnable(new IXListViewRefreshListener() {
			
			@Override
			public void onRefresh() {
				start();
				listView.stopRefresh(getDate());
				
			}
		});
		// Load-more is off; only the first page of works (PageSize 20) is ever requested.
		listView.disablePullLoad();
		newHandler();
		// Defaults to 0 when the extra is absent.
		id = getIntent().getIntExtra("ID", 0);
		Bundle bundle = getIntent().getExtras();
		// When a DesignerVipModel is passed, its ID becomes the follow target, and its Passportuid
		// replaces the ID extra unless it holds the text "null".
		DesignerVipModel designerVipModel = (DesignerVipModel) bundle.get("obj");
		if(designerVipModel!=null){
			isVip = false;
			gzID = Integer.parseInt(designerVipModel.getID());
			if(!designerVipModel.getPassportuid().equals("null")){
				id = Integer.parseInt(designerVipModel.getPassportuid());
			}
		}else{
			isVip = true;
		}
			
		start();
	}
	
	public void start(){
		// SCROLL_LENGTH is static, so it affects every PLA list; it is set to 300 here and reset
		// to 0 in onStop and onDestroy.
		PLA_AbsListView.SCROLL_LENGTH = 300;
		//记录点击
		ClickUtil.getClick(context, handler, id+"", "http://www.designer-portal.example/Article/UserShow.aspx?UID="+id, "User");
		getVipData(id);
	}
	
	public void newHandler(){
		// Built in onCreate on the main thread, so messages sent from worker threads are handled
		// on the UI thread.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					initViewAndData();
					break;
				case 1:
					// A new adapter is made on each message 1, so a refresh replaces the list
					// contents instead of appending.
					adapter = new DesignerLogoAdapter(dvasModel, context, handler);
					listView.setAdapter(adapter);
					break;
				case 3:
					// Shows the item count of the single fetched page; with a page size of 10000
					// it is the full count up to that limit.
					if(myArticleModels!=null&&myArticleModels.getContent()!=null&&myArticleModels.getContent().getItems()!=null){
						wzView.setText(myArticleModels.getContent().getItems().size()+"");
					}
					break;	
				// Cases 11 to 13 add one to the counter TextView passed in msg.obj, e.g. "7"
				// becomes "8"; its text must be an integer or parseInt throws.
				case 11:
					ToastUtil.showShortToast(context, "收藏成功");
					if(msg.obj!=null){
						TextView textView = (TextView) msg.obj;
						textView.setText((Integer.parseInt(textView.getText().toString())+1)+"");
					}
					break;
				case 12:
					ToastUtil.showShortToast(context, "已顶");
					if(msg.obj!=null){
						TextView textView = (TextView) msg.obj;
						textView.setText((Integer.parseInt(textView.getText().toString())+1)+"");
					}
					break;
				case 13:
					ToastUtil.showShortToast(context, "评论成功");
					if(msg.obj!=null){
						TextView textView = (TextView) msg.obj;
						textView.setText((Integer.parseInt(textView.getText().toString())+1)+"");
					}
					break;
				case 15:
					// The text in msg.obj decides the direction: the follow-success text sets
					// isgz, switches to the cancel drawable and adds one follower, while any other
					// text does the reverse; a non-numeric count is caught here.
					try {
						if(msg.obj!=null){
							if(!isVip){
								ToastUtil.showShortToast(context, msg.obj.toString());
								if(msg.obj.toString().equals("关注成功")){
									isgz = true;
									guanzhuImageView.setBackgroundResource(R.drawable.btn_care_cancel);
									fsView.setText((Integer.parseInt(fsView.getText().toString())+1)+"");
								}else{
									isgz = false;
									guanzhuImageView.setBackgroundResource(R.drawable.designer_guanzhu);
									fsView.setText((Integer.parseInt(fsView.getText().toString())-1)+"");
								}	
							}else{
								ToastUtil.showShortToast(context, msg.obj.toString());
								if(msg.obj.toString().equals("关注成功")){
									isgz = true;
									guanzhuImageView.setBackgroundResource(R.drawable.btn_care_cancel);
									fsView.setText((Integer.parseInt(fsView.getText().toString())+1)+"");
								}else{
									isgz = false;
									guanzhuImageView.setBackgroundResource(R.drawable.designer_guanzhu);
									fsView.setText((Integer.parseInt(fsView.getText().toString())-1)+"");
								}	
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1001:
					SharedPreferenceUtil.saveDate(context, "0", "ISFIRST");
					break;
				// Sent by any worker thread whose request or parsing threw, or whose profile
				// status was not "Ok".
				case 110:
					ToastUtil.showShortToast(context, "网络似乎不给力哦！");
					break;			
				case 111:
					// Failure cases 111, 121 and 131 show the server's status message when a
					// StatusModel is attached, else a default text.
					if(msg.obj!=null){
						ToastUtil.showShortToast(context, ((StatusModel)msg.obj).getStatusMessage());
					}else{
						ToastUtil.showShortToast(context, "收藏失败");
					}
					break;		
				case 121:
					if(msg.obj!=null){
						ToastUtil.showShortToast(context, ((StatusModel)msg.obj).getStatusMessage());
					}else{
						ToastUtil.showShortToast(context, "点赞失败");
					}
					break;
				case 131:
					if(msg.obj!=null){
						ToastUtil.showShortToast(context, ((StatusModel)msg.obj).getStatusMessage());
					}else{
						ToastUtil.showShortToast(context, "评论失败");
					}
					break;	
				case 151:
					// For a VIP profile the profile is refetched after a failed toggle so isgz and
					// the counts are reloaded from the server.
					if(statusModel!=null){
						ToastUtil.showShortToast(context, statusModel.getStatusMessage());
					}else{
						ToastUtil.showShortToast(context, "操作失败");
					}
					if(isVip){
						getVipData(id);
					}
					break;
				default:
					break;
				}
				
			}
			
		};
	}
	
	/**
	 * Refetches works for the loaded profile; if the profile is not loaded yet, getContent fails
	 * and the exception is only logged.
	 */
	public void update(){
		try {
			getWorkData(designerVipStatusModel.getContent().getID());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	protected void onDestroy() {
		// Resets the static scroll length so other PLA lists are not left with this screen's
		// value.
		PLA_AbsListView.SCROLL_LENGTH = 0;
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		PLA_AbsListView.SCROLL_LENGTH = 0;
		super.onStop();
	}

	/**
	 * Runs on message 0, including after each pull-to-refresh, so views are looked up and filled
	 * again every time.
	 */
	public void initViewAndData(){
		userImg = (CircleImageView) headView.findViewById(R.id.designerinfo_person_img);
		postView = (LinearLayout) headView.findViewById(R.id.designerinfo_person_post);
		nameView = (TextView) headView.findViewById(R.id.designerinfo_person_name);
		contentView = (TextView) headView.findViewById(R.id.designerinfo_content);
		contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
		guanzhuImageView = (ImageView) headView.findViewById(R.id.designerinfo_person_guanzhu);
		fsView = (TextView) headView.findViewById(R.id.designerinfo_fs);
		gzView = (TextView) headView.findViewById(R.id.designerinfo_gz);
		wzView = (TextView) headView.findViewById(R.id.designerinfo_wz);
		
		if(designerVipStatusModel!=null){
			
			if(isgz){
				guanzhuImageView.setBackgroundResource(R.drawable.btn_care_cancel);
			}else{
				guanzhuImageView.setBackgroundResource(R.drawable.designer_guanzhu);
			}
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(bitmappath, userImg);		
			// The name line reads "RealName (ID)", e.g. "Name (42)".
			nameView.setText(designerVipStatusModel.getContent().getRealName()+" ("+designerVipStatusModel.getContent().getID()+")");
			fsView.setText(designerVipStatusModel.getContent().getFollowers()+"");
			gzView.setText(designerVipStatusModel.getContent().getFollowing()+"");		
			String contentString = designerVipStatusModel.getContent().getRemarks();
			contentView.setText(StringUtil.getStr(StringUtil.rePlaceStr(contentString)));
			wzView.setText(articleNum+"");
			
			// Cleared first so a refresh does not add the group images a second time.
			postView.removeAllViews();
			// A missing group list or a bad entry stops adding images without affecting the rest
			// of the header.
			try {
				List<GroupsModel> gModels = designerVipStatusModel.getContent().getGroups();
				for (GroupsModel groupsModel : gModels) {
					String nameString = groupsModel.getAvatarUrl();
					ImageUtil.postLayout(context,nameString, postView);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
		
	}
	
	/**
	 * Returns the stored refresh time; when none is stored it saves the current time for later
	 * calls but still returns the empty string this time.
	 */
	public String getDate(){
		SharedPreferences sp = getSharedPreferences("FS", Context.MODE_PRIVATE);
		String str = sp.getString("DesignerInfoActivity_updatetime", "");
		if(str==null||str.equals("")){
			saveDate();
		}
		return str;
	}
	
	public void saveDate(){
		SharedPreferences sp = getSharedPreferences("FS", Context.MODE_PRIVATE);
		// "hh" is the 12-hour field, so 15:05:00 is written as 03:05:00.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		String date = sDateFormat.format(new Date());
		sp.edit().putString("DesignerInfoActivity_updatetime", date).commit();
	}
	
	/**
	 * Click handler for the three counters; each screen is keyed by the profile ID, and if the
	 * profile is not loaded yet the call throws and the "no content" toast is shown.
	 */
	public void info(View v){
		switch (v.getId()) {
		case R.id.info_1:
			try {
				Intent intent = new Intent(context, UserFSInfoActivity.class);
				intent.putExtra("userID", designerVipStatusModel.getContent().getID());
				intent.putExtra("isgz", false);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showShortToast(context, "没有内容");
			}	
			break;
		case R.id.info_2:
			try {
				Intent intent = new Intent(context, UserGZInfoActivity.class);
				intent.putExtra("userID", designerVipStatusModel.getContent().getID());
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showShortToast(context, "没有内容");
			}	
			break;
		case R.id.info_3:
			try {
				Intent intent = new Intent(context, CollectArticleActivity.class);
				intent.putExtra("UserID", designerVipStatusModel.getContent().getID());
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showShortToast(context, "没有内容");
			}	
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取设计师讯息
	 * @param ID
	 */
	public void getVipData(final int ID){
		// Set before the thread starts so a tap on ding right after this call already sees it.
		isLoading = true;
		new Thread(){
			@Override
			public void run() {
				Message message = Message.obtain();
				String vipID = null;
				try {
					JSONObject jsonObject = new JSONObject();
					List<JSONObject> list = new ArrayList<JSONObject>();
					
					JSONObject sobj = new JSONObject();
					// Parameters are Key/Value pairs: CRMExpertID is this screen's id and
					// CurrentUserID the stored user, whose follow state comes back as
					// FollowingStatus.
					sobj.put("Key", "CRMExpertID");
					sobj.put("Value", ID);
					list.add(sobj);
					
					JSONObject sobject01 = new JSONObject();
					sobject01.put("Key", "CurrentUserID");
					sobject01.put("Value", SharedPreferenceUtil.getDate(context, "UserID"));
					list.add(sobject01);

					
					jsonObject.put("ActionCode", "Read");
					jsonObject.put("ActionParms", list);
					// The replacements remove every backslash and the quotes around "[" and "]",
					// so "ActionParms":"[{\"Key\":...}]" becomes "ActionParms":[{"Key":...}], and
					// an empty list becomes null.
					String content = jsonObject.toString().replace("\\", "");
					content = content.replace("\"[", "[");
					content = content.replace("]\"", "]");
					content = content.replace("[]", "null");
					// Replaces the opening brace so the body starts with a null Content field,
					// e.g. {"ActionCode":...} becomes {"Content":null,"ActionCode":...}.
					content = "{\"Content\":null,"+content.substring(1, content.length());
					String result = HttpUtil.post("http://www.designer-portal.example/Service/SyncUserContent.ashx", content);
					System.out.println("==============获取设计师详细会员资料=============");
					System.out.println(result);
					designerVipStatusModel = JsonUtil.JsonToBean(DesignerVipStatusModel.class, result);
					if(designerVipStatusModel!=null&&designerVipStatusModel.getStatusCode().equals("Ok")){
						String imgPath = "http://www.designer-portal.example"+designerVipStatusModel.getContent().getAvatar();
						// Removes every "~" from the avatar path, e.g. a path "~/img/a.jpg"
						// becomes host + "/img/a.jpg".
						bitmappath = imgPath.replace("~", "");
						
						if(isVip){
							gzID = Integer.parseInt(designerVipStatusModel.getContent().getID());
						}
						
						// FollowingStatus is compared as the text "true"; any other value counts
						// as not following.
						if(designerVipStatusModel.getContent().getFollowingStatus().equals("true")){
							isgz = true;
						}else{
							isgz = false;
						}
						
						vipID = designerVipStatusModel.getContent().getID();
						message.what = 0;
					}else{
						message.what = 110;
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 110;
				}
				// Cleared before the message is sent, on both success and failure.
				isLoading = false;
				handler.sendMessage(message);
				// Both follow-up requests start only after a successful profile read; each runs on
				// its own thread, so messages 3 and 1 may arrive in either order.
				if (vipID != null) {
					//获取用户关注文章数
					getUserFollowerArticleData(vipID, 1, 10000);
					
					getWorkData(vipID);
				}
			}
		}.start();
	}
	
	/**
	 * 获取用户关注文章数
	 * @param id
	 * @param pageIndex
	 * @param pageSize
	 */
	public void getUserFollowerArticleData(final String id, final int pageIndex, final int pageSize){
		new Thread(){
			@Override
			public void run() {
				Message message = Message.obtain();
				try {
					JSONObject jsonObject = new JSONObject();
					List<JSONObject> list = new ArrayList<JSONObject>();
					
					JSONObject sobj = new JSONObject();
					sobj.put("Key", "FollowingID");
					sobj.put("Value", id);
					list.add(sobj);
					
					JSONObject sobject01 = new JSONObject();
					sobject01.put("Key", "PageIndex");
					sobject01.put("Value", pageIndex);
					list.add(sobject01);
					
					JSONObject sobject02 = new JSONObject();
					sobject02.put("Key", "PageSize");
					sobject02.put("Value", pageSize);
					list.add(sobject02);
					
					jsonObject.put("ActionCode", "Read");
					
					jsonObject.put("ActionParms", list);
					String content = jsonObject.toString().replace("\\", "");
					content = content.replace("\"[", "[");
					content = content.replace("]\"", "]");
					content = content.replace("[]", "null");
					String result = HttpUtil.post("http://www.designer-portal.example/Service/SyncArticle.ashx", content);	
					System.out.println("===============收藏的文章===============");
					// The status code is not checked; message 3 is sent even when parsing returns
					// null, and the handler guards against that.
					myArticleModels = JsonUtil.JsonToBean(MyArticleModels.class, result);
					
					message.what = 3;
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 110;
				}
				handler.sendMessage(message);
			}
		}.start();
	}
	
	
	
	/**
	 * 获取设计师会员作品资料
	 */
	public void getWorkData(final String id){
		// Requests page 1 with 20 items for EditorID; only an "Ok" status sends message 1, and any
		// other outcome sends nothing, so the list keeps its previous adapter.
		new Thread(){
			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject();
					List<JSONObject> list = new ArrayList<JSONObject>();
				
					JSONObject sobject01 = new JSONObject();
					sobject01.put("Key", "PageSize");
					sobject01.put("Value", "20");
					list.add(sobject01);
					
					JSONObject sobj = new JSONObject();
					sobj.put("Key", "EditorID");
					sobj.put("Value", id);
					list.add(sobj);
					
					JSONObject sobject011 = new JSONObject();
					sobject011.put("Key", "PageIndex");
					sobject011.put("Value", "1");
					list.add(sobject011);
					
					jsonObject.put("ActionCode", "Read");
					jsonObject.put("Content", "-78");
					jsonObject.put("ActionParms", list);
					String content = jsonObject.toString().replace("\\", "");
					content = content.replace("\"[", "[");
					content = content.replace("]\"", "]");
					content = content.replace("[]", "null");
					String result = HttpUtil.post("http://www.designer-portal.example/Service/SyncArticle.ashx", content);	
					System.out.println("==============获取设计师会员作品资料 =============");
					
					dvasModel = JsonUtil.JsonToBean(DesignerVipArticleStatusModel.class, result);
					

					if(dvasModel!=null&&dvasModel.getStatusCode().equals("Ok")){
						Message m = Message.obtain();
						m.what = 1;
						handler.sendMessage(m);
					}
				} catch (Exception e) {
					e.printStackTrace();
	
				}	
			}
		}.start();
	}
	
	public void back(View v){
		finish();
	}
	
	/**
	 * Layout click handler: requires an access token that is neither empty nor the text "null",
	 * and is refused while the profile is loading.
	 */
	public void ding(View v){		
		if(accessToken==null||accessToken.equals("")||accessToken.equals("null")){
			ToastUtil.showShortToast(this, "请先登录");
		}else{
			if(isLoading){
				ToastUtil.showShortToast(this, "正在加载数据，请稍后再操作");
				return;
			}
			guanzhu();
		}
	}
	
	public void guanzhu(){
		// Compares gzID as text with the stored UserID.
		if((gzID+"").equals(SharedPreferenceUtil.getDate(context, "UserID"))){
			ToastUtil.showShortToast(context, "不能关注自己");
		}else{
			new Thread(){
				@Override
				public void run() {
					Message message = Message.obtain();
					try {
						JSONObject jsonObject = new JSONObject();
						List<JSONObject> list = new ArrayList<JSONObject>();
						
						JSONObject sobject01 = new JSONObject();
						sobject01.put("Key", "AccessToken");
						sobject01.put("Value", accessToken);
						list.add(sobject01);
						
						// isgz is read when the thread runs: Delete removes an existing follow and
						// Create adds one.
						if(isgz){
							jsonObject.put("ActionCode", "Delete");
						}else{
							jsonObject.put("ActionCode", "Create");
						}
						jsonObject.put("ActionParms", list);						
						// E.g. a gzID of 42 gives "CMSUser_42".
						jsonObject.put("Content", "CMSUser_"+gzID);
						// Unlike the other requests there is no "[]" to null step; the list always
						// holds the token pair, so it is never empty.
						String content = jsonObject.toString().replace("\\", "");
						content = content.replace("\"[", "[");
						content = content.replace("]\"", "]");
						String result = HttpUtil.postPrivate("https://www.designer-portal.example/Service/SyncFavorite.ashx", content, true);		
						System.out.println("===========设计师关注==================");
						statusModel = JsonUtil.JsonToBean(StatusModel.class, result);
						if(statusModel != null){
							if(statusModel.getStatusCode().equals("Ok")){
								message.what = 15;
								// The text is chosen from isgz before the handler flips it, and
								// case 15 compares it with the follow-success text.
								if(isgz){
									message.obj = "取消关注成功";
								}else{
									message.obj = "关注成功";
								}							
							}else{
								message.what = 151;
								message.obj = statusModel;
							}						
						}else{
							message.what = 151;
						}
					} catch (Exception e) {
						e.printStackTrace();
						message.what = 110;	
					}	
					handler.sendMessage(message);	
				}
			}.start();		
		}	
	}
	
	/**
	 * 异步加载图片类
	 *
	 */
	class MyTask extends AsyncTask<TasksModel, Void, Bitmap>{
		/**
		 * Downloads the bitmap at urlString through HttpURLConnection and decodes the stream; an
		 * IOException leaves the result null, and img keeps the target view from the first
		 * parameter.
		 */
		ImageView img;
		@Override
		protected Bitmap doInBackground(TasksModel... params) {
				img = params[0].imageView;
				String website = params[0].urlString;
				URL myFileUrl = null;				
				try {
					myFileUrl = new URL(website);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				Bitmap bitmap = null;	
				try {
		        	HttpURLConnection conn = (HttpURLConnection)myFileUrl.openConnection();         	
		        	conn.setDoInput(true);         	
		        	conn.connect();  
		        	InputStream is = conn.getInputStream();    
		        	// decodeStream returns null when the data cannot be decoded as an image.
		        	bitmap = BitmapFactory.decodeStream(is);
		        	is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}	
				return bitmap;
		}
	};
	
}
