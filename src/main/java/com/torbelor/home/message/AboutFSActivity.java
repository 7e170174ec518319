/*
 * Fetches one article record from the server on a background thread and shows its page in the
 * WebView. getArticleInfo shows the progress bar and posts a fixed Read request. The worker parses
 * the reply into articleInfoModel and reports through handler with what 0 for an Ok status and 110
 * for any other outcome. The handler runs on the main thread, where it either loads the site root
 * joined with the article's relative URL or hides the bar and shows a network toast.
 */
package com.torbelor.home.message;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import com.torbelor.home.R;
import com.torbelor.model.ArticleInfoModel;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.JsonUtil;
import com.torbelor.util.ToastUtil;

import org.json.JSONObject;

/** 关于风尚Activity */
public class AboutFSActivity extends Activity {

	private WebView webView;
	/**
	 * Written by the worker thread before it sends its message and read by the handler afterwards,
	 * so the handler sees the parsed reply.
	 */
	private ArticleInfoModel articleInfoModel;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutfs_main);
		webView = (WebView) findViewById(R.id.aboutfs_webview);
		context = this;
		getArticleInfo();
	}

	public void getArticleInfo() {
		findViewById(R.id.aboutfs_progressbar).setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("ActionCode", "Read");
					jsonObject.put("ActionParms", null);
					jsonObject.put("Content", "1962");
					// Strips backslashes and the quotes around bracketed text, so any bracketed
					// value goes out unquoted.
					String json = jsonObject.toString()
							.replace("\\", "").replace("\"[", "[")
							.replace("]\"", "]");
					System.out.println("jsonObject.toString():" + json);
					String results = HttpUtil
							.postPrivate(
									"http://www.portal.example/Service/SyncArticleContent.ashx",
									json, true);
					
					
					System.out.println("==============关于风尚==================");
					System.out.println(results);
					System.out.println("========================================");
					
					articleInfoModel = JsonUtil.JsonToBean(
							ArticleInfoModel.class, results);
					// A null status code throws here and is caught below, so that case also ends
					// as 110.
					if (articleInfoModel != null
							&& articleInfoModel.getStatusCode().equals("Ok")) {
						message.what = 0;
					} else {
						message.what = 110;
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 110;
				}
				handler.sendMessage(message);
			}
		}.start();
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (webView != null && articleInfoModel != null
						&& articleInfoModel.getContent() != null) {
					String url = "http://www.portal.example"
							+ articleInfoModel.getContent().getArticleUrl();
					System.out.println("地址：" + url);
					webView.loadUrl(url);
					// 隐藏Progressbar
					AboutFSActivity.this.findViewById(R.id.aboutfs_progressbar)
							.setVisibility(View.GONE);
				}
				break;
			case 110:
				findViewById(R.id.aboutfs_progressbar).setVisibility(View.GONE);
				ToastUtil.showShortToast(context, "网络似乎不给力哦！");
				break;
			default:
				break;
			}
		}
	};

	
	/** 返回 */
	public void back(View view) {
		finish();
	}

}
