/*
 * Covers app start-up and HomeActivity against the stub service. Sign-in state lives in the "FS"
 * shared preferences and is read through pref; tests write it directly or through signIn and
 * session, call App.onCreate again to start automatic sign-in, and then check the preferences, the
 * started intent and toasts. Menu and tab tests click views of a freshly built HomeActivity and
 * use started to read which activity each click launched. Follows, posts and favourites are
 * created with call before the activity is built, so its menu counts reflect them.
 */
package com.torbelor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.torbelor.App;
import com.torbelor.fashion.ArticleWriteActivity;
import com.torbelor.home.message.AboutFSActivity;
import com.torbelor.home.message.CollectArticleActivity;
import com.torbelor.home.message.UserGZInfoActivity;
import com.torbelor.model.LoginContentModel;
import com.torbelor.model.UserStaModel;
import com.torbelor.userserver.LoginActivity;
import com.torbelor.userserver.UserInfoActivity;
import com.torbelor.util.JsonUtil;
import com.torbelor.view.CircleImageView;

/** App start and HomeActivity: automatic sign-in, the side menu, the tabs, the top-right button and back. */
public class HomeActivityTest extends HomeTestBase {

	static String started(Activity from) {
		// getNextStartedActivity takes the intent off the queue, so each click must be checked
		// right after it happens.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void savedUserIsSignedInAgainAtStart() throws Exception {
		String name = unique("auto");
		session(name, "pw1234");
		App app = (App) RuntimeEnvironment.getApplication();
		// These are the keys automatic sign-in reads; onCreate is called again because the
		// application has already run it once.
		app.getSharedPreferences("FS", 0).edit().putString("UserName", name).putString("Password", "pw1234").commit();
		app.onCreate();
		// The test waits for UserID to appear and then checks the other values stored with it.
		waitFor(() -> !pref("UserID").isEmpty());
		assertEquals(name, pref("RealName"));
		assertFalse(pref("AccessToken").isEmpty());
		assertFalse(pref("UUID").isEmpty());
		assertFalse(pref("SessionID").isEmpty());
		// After start-up, App.map gives the face tag for each face drawable; a024x maps to [微笑].
		assertEquals("[微笑]", App.map.get(R.drawable.a024x));
	}

	@Test
	public void failedAutomaticSignInClearsTheUserAndOpensLogin() {
		App app = (App) RuntimeEnvironment.getApplication();
		// A fresh unique name is not registered, so automatic sign-in fails and all five keys must
		// then be cleared.
		app.getSharedPreferences("FS", 0).edit().putString("UserName", unique("gone")).putString("Password", "pw")
				.putString("RealName", "x").putString("AccessToken", "T").putString("UserID", "9").commit();
		app.onCreate();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login screen is started from the application context, so the intent carries
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// The joined string is empty only if every one of the five values is empty.
		assertEquals("", pref("UserName") + pref("Password") + pref("RealName") + pref("AccessToken") + pref("UserID"));
		waitFor(() -> "自动登陆失败，请重新登录".equals(toast()));
	}

	@Test
	public void savedPasswordWithQuoteAndBackslashSignsInAgain() throws Exception {
		// The quote and backslash in the password must survive being stored and sent again.
		LoginContentModel me = signIn(unique("quote"), "p\"w\\1");
		Robolectric.buildActivity(HomeActivity.class).setup();
		// Building HomeActivity signs in again, so the token ends up different from the one signIn
		// returned.
		waitFor(() -> !me.getAccessToken().equals(pref("AccessToken")));
		assertEquals(me.getUserID(), pref("UserID"));
		assertFalse(pref("AccessToken").isEmpty());
		String before = pref("AccessToken");
		RuntimeEnvironment.getApplication().onCreate();
		waitFor(() -> !before.equals(pref("AccessToken")));
		assertEquals(me.getUserID(), pref("UserID"));
	}

	@Test
	public void signedInStartFillsTheMenuFromTheService() throws Exception {
		LoginContentModel me = signIn(unique("menu"), "pw1234");
		LoginContentModel fan = session(unique("fan"), "pw1234");
		LoginContentModel star = session(unique("star"), "pw1234");
		call("SyncFavorite.ashx", "Create", "CMSUser_" + me.getUserID(), "AccessToken", fan.getAccessToken());
		call("SyncFavorite.ashx", "Create", "CMSUser_" + star.getUserID(), "AccessToken", me.getAccessToken());
		call("SyncActivity.ashx", "Create", "第一条动态", "AccessToken", me.getAccessToken());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor(() -> "1".equals(text(home.findViewById(R.id.user_following))) && "1".equals(text(home.findViewById(R.id.user_articles)))
				&& home.findViewById(R.id.menu_text_4).getVisibility() == View.VISIBLE);
		assertEquals(me.getRealName(), text(home.findViewById(R.id.user_realname)));
		assertEquals("1", text(home.findViewById(R.id.user_followers)));
		assertEquals("我的积分（0）", text(home.findViewById(R.id.user_jifen)));
		assertEquals("1", text(home.findViewById(R.id.menu_text_4)));

		LoginContentModel fan2 = session(unique("fan"), "pw1234");
		call("SyncFavorite.ashx", "Create", "CMSUser_" + me.getUserID(), "AccessToken", fan2.getAccessToken());
		// showmenu loads the counts again, so the second fan's follow shows as 2.
		home.showmenu(null);
		waitFor(() -> {
			idle(100);
			return "2".equals(text(home.findViewById(R.id.user_followers)));
		});

		home.findViewById(R.id.user_realname).performClick();
		Intent info = shadowOf(home).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(me.getUserID(), ((UserStaModel) info.getSerializableExtra("userStaModel")).getContent().getID());
		home.findViewById(R.id.menu_item_1).performClick();
		Intent collected = shadowOf(home).getNextStartedActivity();
		assertEquals(CollectArticleActivity.class.getName(), collected.getComponent().getClassName());
		assertEquals(me.getUserID(), collected.getStringExtra("UserID"));
		home.findViewById(R.id.user_tag_1).performClick();
		assertEquals(UserGZInfoActivity.class.getName(), started(home));
	}

	@Test
	public void designerSeesPointsAndGroupBadges() throws Exception {
		// This account already exists in the stub data with 120 points and one group badge.
		signIn("linmo", "linmo2024");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ViewGroup badges = (ViewGroup) home.findViewById(R.id.user_groupimg);
		waitFor(() -> badges.getChildCount() == 1 && ((ImageView) badges.getChildAt(0)).getDrawable() != null);
		assertEquals("我的积分（120）", text(home.findViewById(R.id.user_jifen)));
		badges.getChildAt(0).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("皇冠", text(pop.getContentView()));
		// The badge popup closes on its own once the clock moves on past a second.
		idle(1100);
		assertFalse(pop.isShowing());
	}

	@Test
	public void signedOutMenuShowsNobodyAndSendsToLogin() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals("未登录", text(home.findViewById(R.id.user_realname)));
		assertEquals("0", text(home.findViewById(R.id.user_followers)));
		assertEquals("我的积分（0）", text(home.findViewById(R.id.user_jifen)));
		assertEquals(View.GONE, home.findViewById(R.id.menu_text_4).getVisibility());
		// Signed out, the avatar still shows a default bitmap.
		assertNotNull(((BitmapDrawable) ((CircleImageView) home.findViewById(R.id.user_default)).getDrawable()).getBitmap());
		home.findViewById(R.id.user_realname).performClick();
		assertEquals(LoginActivity.class.getName(), started(home));
		home.findViewById(R.id.menu_item_1).performClick();
		assertEquals(LoginActivity.class.getName(), started(home));
		home.findViewById(R.id.user_tag_3).performClick();
		assertEquals(LoginActivity.class.getName(), started(home));
		home.findViewById(R.id.menu_item_6).performClick();
		assertEquals(AboutFSActivity.class.getName(), started(home));
	}

	@Test
	public void tabsSetTitleAndTheTopRightButton() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The same button opens a different screen on each tab: Search1 on home and subscriptions,
		// Search2 on brands, Search3 on designers; on the fashion tab it needs a signed-in user.
		View more = home.findViewById(R.id.user_top_right_button);
		more.performClick();
		assertEquals(Search1Activity.class.getName(), started(home));
		home.findViewById(R.id.bottom_logo).performClick();
		assertEquals("品牌", text(home.findViewById(R.id.top_title_text)));
		assertEquals(View.GONE, home.findViewById(R.id.top_title_img).getVisibility());
		more.performClick();
		assertEquals(Search2Activity.class.getName(), started(home));
		home.findViewById(R.id.bottom_designer).performClick();
		more.performClick();
		assertEquals(Search3Activity.class.getName(), started(home));
		home.findViewById(R.id.bottom_mark).performClick();
		assertEquals("订阅", text(home.findViewById(R.id.top_title_text)));
		more.performClick();
		assertEquals(Search1Activity.class.getName(), started(home));
		home.findViewById(R.id.bottom_fashion).performClick();
		more.performClick();
		asksToSignIn(home);
		home.findViewById(R.id.bottom_home).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.top_title_img).getVisibility());
	}

	@Test
	public void writeButtonOnFashionTabWhenSignedIn() throws Exception {
		signIn(unique("wr"), "pw1234");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.bottom_fashion).performClick();
		home.findViewById(R.id.user_top_right_button).performClick();
		assertEquals(ArticleWriteActivity.class.getName(), started(home));
	}

	@Test
	public void avatarPhotoIsUploadedToTheProfile() throws Exception {
		LoginContentModel me = signIn(unique("pic"), "pw1234");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.user_default).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.home_btn_take_photo).performClick();
		Intent camera = shadowOf(home).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// An 8×8 bitmap stands in for the camera's thumbnail and comes back in the "data" extra.
		Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		shadowOf(home).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitFor(() -> "头像上传成功".equals(toast()));
		UserStaModel user = JsonUtil.JsonToBean(UserStaModel.class, call("SyncUserContent.ashx", "Read", me.getUserID()));
		// The stored avatar path must be ~/Upload/, a numeric folder, then a name made of hex
		// digits and dashes, ending in .png.
		assertTrue(user.getContent().getAvatar().matches("~/Upload/\\d+/[-0-9a-f]+\\.png"));
	}

	@Test
	public void backTwiceLeavesTheApp() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The first back key only shows the toast; a second one finishes the activity.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出风尚上海！", toast());
		assertFalse(home.isFinishing());
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}
}
