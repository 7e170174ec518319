/*
 * Shows the account menu. It reads a UserStaModel from the launching intent and shows the stored
 * real name as the title. It also refreshes the model in the background by posting the stored
 * UserID to the user-content service. Menu taps open the profile editor (passing it the current
 * model and closing this screen), open the password change or password recovery screens, or log
 * out by blanking the stored credentials and returning to HomeActivity. All persisted values go
 * through saveDate and getDate, which share one private preferences file.
 */
package com.torbelor.userserver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torbelor.home.HomeActivity;
import com.torbelor.home.R;
import com.torbelor.model.UserStaModel;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.JsonUtil;
import com.torbelor.util.manager.AppManager;

import org.json.JSONObject;

public class UserActivity  extends Activity implements View.OnClickListener{
	private TextView userInfoChange,userPWDChange,userPWDReset,userTitle;
	private Button exit;
	private UserStaModel userStaModel;
	private Context context;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_main);
		AppManager.getAppManager().addActivity(this);
		context = this;
		initView();
		// Looked up after initView because initView binds only the clickable views. onStart always
		// runs after onCreate and relies on this field being set.
		userTitle = (TextView)findViewById(R.id.user_title);
	}
	public void initView(){
		userInfoChange = (TextView)findViewById(R.id.user_info_change);
		userPWDChange = (TextView)findViewById(R.id.user_pwd_change);
		userPWDReset = (TextView)findViewById(R.id.user_pwd_reset);
		exit = (Button)findViewById(R.id.user_exit);
		
		userInfoChange.setOnClickListener(this);
		userPWDChange.setOnClickListener(this);
		userPWDReset.setOnClickListener(this);
		exit.setOnClickListener(this);
	}
	
	public void back(View v){
		finish();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.user_info_change:
			Bundle bundle = new Bundle();
			// Passes whichever model is current: the one from the intent, or the refreshed one if
			// getUserSta's thread has already replaced it.
			bundle.putSerializable("userStaModel", userStaModel);
			intent.putExtras(bundle);
			intent.setClass(context, UserInfoActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.user_pwd_change:
			intent.setClass(context, PwdResetActivity.class);
			startActivity(intent);
			break;
		case R.id.user_pwd_reset:
			intent.setClass(context, GetPasswdActivity.class);
			startActivity(intent);
			break;
		case R.id.user_exit:
			// Logout blanks these keys instead of removing them, and getDate treats a blank value
			// the same as a missing one. UserID is left untouched.
			saveDate("", "RealName");
			saveDate("", "AccessToken");
			saveDate("", "Password");
			saveDate("", "UserName");
			intent.setClass(context, HomeActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
		
	}
	
	public void getUserSta(){
		new Thread(){
			public void run() {
				try {
					// Skips the request when no UserID is stored. getDate yields "" rather than
					// null for a missing key, so the empty check does the real work.
					if ((getDate("UserID") != null) && !getDate("UserID").equals("")) {
						JSONObject statusJson = new JSONObject();
						statusJson.put("ActionCode", "Read");
						statusJson.put("ActionParms", null);
						statusJson.put("Content", getDate("UserID"));
						String result = HttpUtil.postPrivate("https://www.trend-portal.example/Service/SyncUserContent.ashx", statusJson.toString(), true);
						System.out.println("==================会员资料================");
						userStaModel = JsonUtil.JsonToBean(UserStaModel.class, result);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	@Override
	protected void onStart() {
		userStaModel = (UserStaModel) getIntent().getExtras().getSerializable("userStaModel");
		String realName = getDate("RealName");
		if ((realName != null) && !realName.equals("")) {
			userTitle.setText(realName);
		}
		// Starts the background refresh on every start, so the model is re-read each time the
		// screen becomes visible.
		getUserSta();
		super.onStart();
	}
	
	/**
	 * The argument order is value first, key second. commit writes synchronously before returning.
	 */
	public void saveDate(String value,String key){
		SharedPreferences date = getSharedPreferences("FS", MODE_PRIVATE);
		date.edit().putString(key, value).commit();
	}
	
	public String getDate(String key){
		SharedPreferences date = getSharedPreferences("FS", MODE_PRIVATE);
		return date.getString(key, "");
	}

}
