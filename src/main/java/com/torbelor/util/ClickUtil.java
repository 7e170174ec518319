/*
 * Reports a single click to the portal's analytics endpoint. getClick builds a form body from
 * session values stored through SharedPreferenceUtil and a fixed block of agent and referrer
 * fields. It posts this asynchronously to Config.clickAdd, with the click type and id in the query
 * string, and then sends message 1001 to the caller's Handler. The constants supply the type
 * names, the channel id/url pairs and the detail-page prefixes that callers can pass in.
 */
package com.torbelor.util;

import android.content.Context;
import android.os.Handler;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class ClickUtil {
	/**
	 * Each CHANNEL_ID_* pairs with the CHANNEL_URL_* below it, matching the id and url arguments
	 * of getClick.
	 */
	public static final String CHANNEL_ID_HOME="11";
	public static final String CHANNEL_URL_HOME="http://www.portal.example";
	
	public static final String  CHANNEL_ID_BRAND="12";
	public static final String  CHANNEL_URL_BRAND="http://www.portal.example/Channel/sspp.shtml";
	
	public static final String CHANNEL_ID_DESIGNER="13";
	public static final String CHANNEL_URL_DESIGNER="http://www.portal.example/Article/Userlist.aspx";
	
	public static final String CHANNEL_ID_FASHION="14";
	public static final String CHANNEL_URL_FASHION="http://www.portal.example/Activity";
	
	/**
	 * These are detail-page prefixes with the item id appended directly, e.g. ARTICLE_URL + "42"
	 * ends in "GeneralDetail.aspx?ID=42".
	 */
	public static final String ARTICLE_URL="http://www.portal.example/Article/GeneralDetail.aspx?ID=";
	public static final String BRAND_URL = "http://www.portal.example/Article/BrandShow.aspx?ID=";
	public static final String PRODUCT_URL="http://www.portal.example/Product/GeneralDetail.aspx?ID=";
	public static final String USER_URL = "http://www.portal.example/Article/UserShow.aspx?UID=";
	/**
	 * These type names go into the type query parameter of the request built in getClick.
	 */
	public static final String CHANNEL_TYPE="Channel";//点击类型
	public static final String ARTICLE_TYPE="Article";
	public static final String BRAND_TYPE="Brand";
	public static final String PRODUCT_TYPE="Product";
	public static final String USER_TYPE="User";
	public static final String CATEGORY_TYPE="Category";
	
	/**
	 * Does nothing when context is null. Otherwise handler must be non-null, because it is
	 * messaged unconditionally once the request is handed off. T only types the callback's
	 * response and is used nowhere else.
	 */
	public static <T> void getClick(final Context context,final Handler handler,
			final String id,final String url,final String type) {
		if (context != null) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("Session_DoNotTrack", "false");
			// The client and session ids are whatever was last saved under "UUID" and "SessionID".
			params.addBodyParameter("Session_ClientID", SharedPreferenceUtil.getDate(context, "UUID"));
			// When the stored ISFIRST flag is "1", both the client and the session are reported as
			// new. Any other value marks both as returning.
			if(SharedPreferenceUtil.getDate(context, "ISFIRST").equals("1")){//判断是否是首次点击
				params.addBodyParameter("Session_IsNewClientID","true");
				params.addBodyParameter("Session_IsNewSession", "true");
			}else{
				params.addBodyParameter("Session_IsNewClientID","false");
				params.addBodyParameter("Session_IsNewSession", "false");
			}
			params.addBodyParameter("Session_SessionID", SharedPreferenceUtil.getDate(context, "SessionID"));
			params.addBodyParameter("Session_Url", url);//点击地址
			// Agent and referrer fields are fixed strings, not values read from the device, so
			// every click reports the same browser, OS and screen profile.
			params.addBodyParameter("Agent_UserAgent", "");
			params.addBodyParameter("Agent_UserLanguage", "zh-cn");
			params.addBodyParameter("Agent_OSName", "android");
			params.addBodyParameter("Agent_OSVersion", "4.2");
			params.addBodyParameter("Agent_OSBits", "mobile");
			params.addBodyParameter("Agent_OSArchitecture", "arm");
			params.addBodyParameter("Agent_BrowserName", "safari");
			params.addBodyParameter("Agent_BrowserVersion", "0.0");
			params.addBodyParameter("Agent_ScreenWidth", "640");
			params.addBodyParameter("Agent_ScreenHeight", "1136");
			params.addBodyParameter("Agent_ScreenXDPI", "96");
			params.addBodyParameter("Agent_ScreenYDPI", "96");
			params.addBodyParameter("Agent_ScreenInches", "5.5");
			params.addBodyParameter("Agent_ScreenColors", "64");
			params.addBodyParameter("Agent_IsJavaEnabled", "false");
			params.addBodyParameter("Agent_JavaVersion", "0");
			params.addBodyParameter("Agent_IsFlashEnabled", "false");
			params.addBodyParameter("Agent_FlashVersion", "0");
			params.addBodyParameter("Agent_IsSilverlightEnabled", "false");
			params.addBodyParameter("Agent_SilverlightVersion", "0");
			params.addBodyParameter("Agent_IsCookieEnabled", "true");
			params.addBodyParameter("Agent_CookieVersion", "5");
			params.addBodyParameter("Agent_IsScriptEnabled", "true");
			params.addBodyParameter("Agent_ScriptVersion", "9.0");
			params.addBodyParameter("Reffer_RefferUrl", "");
			params.addBodyParameter("Reffer_RefferSite", "");
			params.addBodyParameter("Reffer_RefferKey", "");
			params.addBodyParameter("Reffer_IsSearchEngine", "false");
			params.addBodyParameter("Reffer_IsDirectAccess", "true");
			// type and id travel in the query string, not the body. For example, type "Article"
			// and id "42" give Config.clickAdd + "Article&id=42&callback=", with callback left
			// empty. The values are not URL-encoded here.
			String requestUrl = Config.clickAdd+type+"&id="+id+"&callback=";

			HttpUtils http = new HttpUtils();
			// A new HttpUtils is created for each call, with a 5000 ms socket read timeout.
			http.configSoTimeout(5000);
			// Both callbacks only print to standard output, and the outcome is never passed back
			// to the handler.
			http.send(HttpRequest.HttpMethod.POST, requestUrl, params, new RequestCallBack<T>() {
				@Override
				public void onFailure(HttpException exception, String msg) {
					System.out.println("click onFailure");
					System.out.println("click onFailureMessage:"+exception.getLocalizedMessage());
				}
				@Override
				public void onSuccess(ResponseInfo<T> responseInfo) {
					System.out.println("click onSuccess");
					System.out.println("click statusCode:"+responseInfo.statusCode);
					System.out.println("click result:"+responseInfo.result.toString());
				}
				
			});
			// This is sent as soon as send returns, before either callback runs. So 1001 means the
			// report was dispatched, not that it succeeded.
			handler.sendEmptyMessage(1001);
		}
	}
}
