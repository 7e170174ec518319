/*
 * Lets the user edit a ShareModel's text and send it to one social platform, chosen by the "flag"
 * extra. onCreate fills the edit box with title and content capped at 139 characters and keeps the
 * text within that cap while typing. send shows a progress dialog and calls share. share picks the
 * platform, removes its account, builds web-page share parameters and posts them. The platform
 * listener answers through the handler with what 1, 0 or -1. Each answer dismisses the dialog, and
 * only success also finishes the activity.
 */
package com.torbelor.fashion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.torbelor.home.R;
import com.torbelor.model.ShareModel;
import com.torbelor.util.ToastUtil;
import com.torbelor.util.manager.AppManager;

import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class FashionShareActivity extends Activity {

	private EditText editText;// 分享内容
	private Context context;// 上下文环境
	private ShareModel shareModel;// 分享内容实体类
	private Handler handler;// 用于handler处理分享信息
	/**
	 * The dialog is shown only by send and dismissed by handler results, onStart, back and
	 * onDestroy.
	 */
	private ProgressDialog dialog;
	/**
	 * Set from the Intent in onCreate and read by share, where 1 to 4 select the platform.
	 */
	private int flag = 0; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fashionshare_main);
		AppManager.getAppManager().addActivity(this);

		// 上下文环境
		context = this;
		// The dialog is built before any other method can run, so every dismiss call has an
		// object.
		dialog = new ProgressDialog(context);
		dialog.setCanceledOnTouchOutside(false);
		newHandler();
		// The launching Intent must carry extras; getExtras() returning null here throws.
		shareModel = (ShareModel) getIntent().getExtras().get("shareModel");//获取分享内容
		flag = getIntent().getExtras().getInt("flag");                    //获取分享的社交平台标识

		editText = (EditText) findViewById(R.id.fashionshare_edit);
		if (shareModel != null) {
			// Concatenation never yields null. A null title or content appears as the text "null".
			String contentStr = shareModel.title + "——" + shareModel.content;  //设置分享显示的内容
			if(contentStr != null && contentStr.length() > 139){
				contentStr = contentStr.substring(0, 139);
			}
			editText.setText(contentStr);                                     //默认编辑框显示分享内容
			editText.addTextChangedListener(new TextWatcher() {               //编辑框文本变化监听

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Truncating with setText fires this callback again. The new length is exactly
					// 139, so the branch does not repeat.
					if (s.length() > 139) {                                   //如果文本长度超过139,做如下处理
						ToastUtil.showShortToast(context, "输入的内容不能超过139个字符");
						editText.setText(editText.getText().toString() 
								.subSequence(0, 139));
						editText.setSelection(editText.getText().length());  //使文本指针指向文本最后
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
		}

	}

	@Override
	protected void onStart() {
		// Dismissing here keeps the dialog from staying visible when the activity becomes visible
		// again after being covered.
		dialog.dismiss();
		super.onStart();
	}

	/**
	 * 自定义一个handler处理分享结果消息
	 */
	public void newHandler() {
		// The handler is created on the main thread, so dialog updates and finish run there. The
		// platform callbacks post messages here rather than touching the views.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 消息状态标识
				switch (msg.what) {
				// Only success closes the screen. Cancel and failure leave the edited text in
				// place for another send.
				case 1: {
					dialog.setMessage("分享成功");
					dialog.dismiss();
					System.out.println("分享成功");
					finish();
				}
					break;
				case 0: {
					dialog.setMessage("取消分享  ...");
					dialog.dismiss();
					System.out.println("取消分享");
				}
					break;
				case -1: {
					dialog.setMessage("分享失败");
					dialog.dismiss();
					System.out.println("分享失败");
				}
					break;
				}
			}

		};
	}

	/**
	 * 确认发送
	 * 
	 * @param v
	 */
	public void send(View v) {
		dialog.setMessage("正在分享  ...");
		dialog.show();
		share();
	}

	public void share() {
		if (shareModel != null) {
			Platform plat = null;
			switch (flag) {
			case 1: {
				plat = ShareSDK.getPlatform(context,SinaWeibo.NAME );                    //新浪微博
			}
				break;
			case 2: {
				plat = ShareSDK.getPlatform(context,TencentWeibo.NAME);                 //腾讯微博
				plat.removeAccount();
			}
				break;
			case 3: {
				plat = ShareSDK.getPlatform(context,WechatMoments.NAME);               //微信朋友圈
			}
				break;
			case 4: {
				plat = ShareSDK.getPlatform(context,Wechat.NAME);                       //微信好友
			}
				break;
			}

			plat.removeAccount();                              //首先移除授权操作
			// 分享状态监听器
			plat.setPlatformActionListener(new PlatformActionListener() {
				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {  //分享失败
					Message msg = Message.obtain();
					msg.what = -1;
					handler.sendMessage(msg);

				}
				@Override
				public void onComplete(Platform arg0, int arg1,   //分享成功
						HashMap<String, Object> arg2) {
					Message msg = Message.obtain();
					msg.what = 1;
					handler.sendMessage(msg);

				}
				@Override
				public void onCancel(Platform arg0, int arg1) {   //取消分享
					Message msg = Message.obtain();
					msg.what = 0;
					handler.sendMessage(msg);
				}
			});

			// 分享参数类
			Platform.ShareParams sp = new Platform.ShareParams();
			// The same address serves as the share URL, the title link, and the last line of the
			// text.
			sp.setUrl(shareModel.address);
			sp.setShareType(Platform.SHARE_WEBPAGE);
			//朋友圈分享品牌详情时，标题后附加"品牌详情"
			if(flag==3&&shareModel.isLogo){
				sp.setTitle(shareModel.title+"\n"+"品牌详情");
			}else{
				sp.setTitle(shareModel.title);
			}
			sp.setTitleUrl(shareModel.address); // 标题的超链接
			String str = editText.getText().toString();
			// A 139-character edit is sent as its first 100 characters plus "...", then a newline
			// and the address.
			if(str.length() > 100){
				str = str.substring(0, 100) + "...";
			}
			sp.setText(str + "\n"+shareModel.address);               //分享的文本内容
			// A null imgpath throws on replace. That is caught here, so the share still goes out
			// without an image URL.
			try {
				String urlstr=shareModel.imgpath;
				 urlstr = urlstr.replace("~", "");
				sp.setImageUrl(urlstr);                                  //分享的图片
			} catch (Exception e) {
				e.printStackTrace();    
			}
			// The outcome arrives through the listener set above, not as a return value.
			plat.share(sp);
		}

	}

	/**
	 * 取消分享并关闭返回
	 * 
	 * @param v
	 */
	public void back(View v) {
		// Closes without waiting for a share already sent. A later result still reaches the
		// handler.
		dialog.dismiss();
		finish();
	}

	@Override
	protected void onDestroy() {
		// Dismissing before destruction keeps the dialog from staying attached to a window that is
		// going away.
		dialog.dismiss();
		super.onDestroy();
	}

}
