// Stand-in for a ShareSDK platform: no share or sign-in service here. A share reports success, and
// showUser answers with the platform's one fixed local account. Like the real SDK, the listener is
// called on a background thread.
package cn.sharesdk.framework;

import android.content.Context;
import java.util.HashMap;

public abstract class Platform {
	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	public Platform(Context context) {
	}

	protected HashMap<String, Object> user() {
		return null;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void removeAccount() {
		db.userId = null;
	}

	/**
	 * The flag is ignored here; in ShareSDK it turns single sign-on through the installed client
	 * app off or on.
	 */
	public void SSOSetting(boolean disable) {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void showUser(String account) {
		final PlatformActionListener l = listener;
		final HashMap<String, Object> user = user();
		new Thread() {
			public void run() {
				if (user == null) {
					l.onError(Platform.this, ACTION_USER_INFOR, new Throwable("no account"));
				} else {
					db.userId = String.valueOf(user.get("id"));
					l.onComplete(Platform.this, ACTION_USER_INFOR, user);
				}
			}
		}.start();
	}

	public void share(ShareParams params) {
		final PlatformActionListener l = listener;
		new Thread() {
			public void run() {
				l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
			}
		}.start();
	}

	public static class ShareParams {
		private final HashMap<String, Object> params = new HashMap<String, Object>();

		public void setUrl(String url) {
			params.put("url", url);
		}

		public void setShareType(int shareType) {
			params.put("shareType", shareType);
		}

		public void setTitle(String title) {
			params.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			params.put("titleUrl", titleUrl);
		}

		public void setText(String text) {
			params.put("text", text);
		}

		public void setImageUrl(String imageUrl) {
			params.put("imageUrl", imageUrl);
		}
	}
}
