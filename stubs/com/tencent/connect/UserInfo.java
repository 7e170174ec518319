// Stand-in for the QQ Connect SDK's user-info call: answers, on the main thread, with the profile
// of the one fixed local QQ account (avatar on the app's service host).
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import java.util.HashMap;
import org.json.JSONObject;

public class UserInfo {
	/**
	 * Both arguments are ignored, whereas the SDK's UserInfo uses the token to query QQ.
	 */
	public UserInfo(Context context, QQToken token) {
	}

	public void getUserInfo(final IUiListener listener) {
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("nickname", "QQ用户");
		info.put("figureurl_qq_2", "http://www.portal.example/Upload/qq_avatar.jpg");
		final JSONObject response = new JSONObject(info);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(response);
			}
		});
	}
}
