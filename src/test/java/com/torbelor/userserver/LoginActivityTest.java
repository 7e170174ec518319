/*
 * Drives LoginActivity from end to end. It covers password sign-in with a registered user, refusal
 * of a wrong password, the local checks on empty fields, and sign-in through QQ and Weibo. For QQ
 * and Weibo, the app makes a service account and uploads an avatar. Each test checks the outcome
 * through stored preferences rather than the activity's fields.
 */
package com.torbelor.userserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.sharesdk.sina.weibo.SinaWeibo;

import android.widget.EditText;

import com.torbelor.home.R;

public class LoginActivityTest extends AccountTestBase {

	@Test
	public void registeredUserSignsIn() {
		String name = register("secret1");
		signIn(name, "secret1");
		assertEquals(name, pref("UserName"));
		assertEquals(name, pref("RealName"));
		assertEquals("secret1", pref("Password"));
		// The token and id come from the service, so only their presence is checked.
		assertFalse(pref("AccessToken").isEmpty());
		assertFalse(pref("UserID").isEmpty());
	}

	@Test
	public void wrongPasswordIsRefusedWithTheServiceMessage() {
		String name = register("secret1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username_edit)).setText(name);
		((EditText) login.findViewById(R.id.passwd_edit)).setText("secret2");
		login.login(null);
		// The refusal arrives later as a toast carrying the service's message (wrong user name or
		// password), so the test waits for that text.
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused sign-in must neither close the screen nor store a token.
		assertFalse(login.isFinishing());
		assertEquals("", pref("AccessToken"));
	}

	@Test
	public void emptyFieldsAreAskedForBeforeAnyCall() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With both fields empty, the user name is asked for first. No call is made, so the toast
		// is checked at once without waiting.
		login.login(null);
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.username_edit)).setText("someone");
		login.login(null);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void qqSignInRegistersSignsInAndUploadsTheAvatarThenSignsInAgain() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.qqlogin(null);
		// The first QQ sign-in registers the platform account, signs it in and uploads its avatar.
		// An avatar path starting with ~/Upload/ shows that the upload reached the service.
		waitFor(() -> login.isFinishing() && avatar(pref("UserID")).startsWith("~/Upload/"));
		assertEquals("tencent_6a1f0c3e9b2d4f5a", pref("UserName"));
		assertEquals("QQ用户", pref("RealName"));
		String id = pref("UserID");
		String token = pref("AccessToken");
		// A second QQ sign-in must reuse the same account. The UserID stays the same but the token
		// changes, and the wait watches for that change.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		again.qqlogin(null);
		waitFor(() -> again.isFinishing() && !token.equals(pref("AccessToken")));
		assertEquals(id, pref("UserID"));
	}

	@Test
	public void weiboSignInRegistersSignsInAndUploadsTheAvatar() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.weibologin(null);
		waitFor(() -> login.isFinishing() && avatar(pref("UserID")).startsWith("~/Upload/"));
		assertEquals("weibo_5710293846", pref("UserName"));
		assertEquals("微博用户", pref("RealName"));
	}

	@Test
	public void thirdPartyNicknameWithQuoteAndBackslashIsKept() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The field is private, so it is set by reflection; the platform is started directly below
		// instead of through weibologin.
		ReflectionHelpers.setField(login, "login_key", 2);
		// Replaces the account's id and gives a nickname containing a quote and a backslash. The
		// test checks that the nickname reaches RealName unchanged.
		SinaWeibo weibo = new SinaWeibo(login) {
			@Override
			protected HashMap<String, Object> user() {
				HashMap<String, Object> user = super.user();
				user.put("id", "5710293800");
				user.put("name", "微\"博\\用户");
				return user;
			}
		};
		weibo.setPlatformActionListener(login);
		// showUser answers on a background thread, and login, as the listener, carries on the
		// sign-in from there.
		weibo.showUser(null);
		waitFor(() -> login.isFinishing());
		assertEquals("微\"博\\用户", pref("RealName"));
	}
}
