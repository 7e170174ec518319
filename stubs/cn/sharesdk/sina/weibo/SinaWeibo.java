// Stand-in for ShareSDK's Sina Weibo platform: signs in as one fixed local Weibo account.
package cn.sharesdk.sina.weibo;

import android.content.Context;
import cn.sharesdk.framework.Platform;
import java.util.HashMap;

public class SinaWeibo extends Platform {
	public static final String NAME = "SinaWeibo";

	public SinaWeibo(Context context) {
		super(context);
	}

	@Override
	protected HashMap<String, Object> user() {
		HashMap<String, Object> user = new HashMap<String, Object>();
		user.put("id", "5710293846");
		user.put("name", "微博用户");
		user.put("avatar_hd", "http://www.portal.example/Upload/weibo_avatar.jpg");
		return user;
	}
}
