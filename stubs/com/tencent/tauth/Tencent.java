// Stand-in for the QQ Connect sign-in SDK: no QQ service here. login answers, on the main thread,
// for one fixed local QQ account.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.HashMap;
import org.json.JSONObject;

public class Tencent {
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void logout(Context context) {
	}

	/**
	 * activity and scope are ignored and no sign-in screen opens, whereas the SDK's login asks the
	 * user to authorise through QQ.
	 */
	public void login(Activity activity, String scope, final IUiListener listener) {
		HashMap<String, Object> login = new HashMap<String, Object>();
		login.put("openid", "6A1F0C3E9B2D4F5A8C7E1D0B3A9F6E2C");
		login.put("access_token", "3FB3CAD326E2402385F0D9FB20834032");
		final JSONObject response = new JSONObject(login);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(response);
			}
		});
	}
}
