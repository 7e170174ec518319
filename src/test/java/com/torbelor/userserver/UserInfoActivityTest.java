/*
 * Tests the profile screen UserInfoActivity and the account screen UserActivity. It covers showing
 * and saving profile fields, a save the service refuses, changing the avatar from camera and
 * gallery, a failed upload, and signing out. screen signs a new user in and builds the activity
 * with a serialized profile and real name. Results are checked against preferences, the service's
 * stored record and the progress dialog message.
 */
package com.torbelor.userserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.torbelor.App;
import com.torbelor.home.HomeActivity;
import com.torbelor.home.R;
import com.torbelor.util.SharedPreferenceUtil;

import service.StubService;

public class UserInfoActivityTest extends AccountTestBase {

	/** Signs a new user in and opens the profile as HomeActivity.login does. */
	private static UserInfoActivity open() {
		return screen().setup().get();
	}

	/**
	 * Every call registers and signs in a fresh user. setup is left to the caller, so a test can
	 * drive the lifecycle itself.
	 */
	private static ActivityController<UserInfoActivity> screen() {
		signIn(register("secret1"), "secret1");
		Bundle bundle = new Bundle();
		bundle.putSerializable("userStaModel", profile(pref("UserID")));
		bundle.putString("realName", pref("RealName"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtras(bundle);
		return Robolectric.buildActivity(UserInfoActivity.class, intent);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void profileIsShownAndUpdated() {
		ActivityController<UserInfoActivity> screen = screen().setup();
		UserInfoActivity info = screen.get();
		assertEquals(pref("UserName"), text(info, R.id.edit_user_count));
		assertEquals(pref("UserID"), text(info, R.id.edit_user_id));
		// The registered mail is the name plus @example.com, since register names hold only word
		// characters.
		assertEquals(pref("UserName") + "@example.com", text(info, R.id.edit_user_mail));
		((EditText) info.findViewById(R.id.edit_user_realname)).setText("新昵称");
		((EditText) info.findViewById(R.id.edit_user_mail)).setText("new@example.com");
		((EditText) info.findViewById(R.id.edit_user_gexing)).setText("签\"名\\\n第二行");
		// Cycles the lifecycle before saving, so the save must send the edited fields rather than
		// values reloaded on restart.
		screen.pause().stop().restart().start().resume();
		info.findViewById(R.id.user_info_save).performClick();
		waitFor(() -> {
			// Each poll advances the main looper clock by 500 ms, so delayed main-thread tasks
			// queued after saving can run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return info.isFinishing();
		});
		assertEquals("新昵称", pref("RealName"));
		assertEquals("新昵称", user(pref("UserID")).getRealName());
		assertEquals("new@example.com", user(pref("UserID")).getEmail());
		// The quote, backslash and newline in the remarks must come back from the service
		// unchanged.
		assertEquals("签\"名\\\n第二行", user(pref("UserID")).getRemarks());
	}

	@Test
	public void refusedSaveShowsTheServiceMessageAndStays() {
		UserInfoActivity info = open();
		// Clearing the stored token makes the service refuse the save with its please-sign-in
		// message.
		SharedPreferenceUtil.saveDate(info, "", "AccessToken");
		info.findViewById(R.id.user_info_save).performClick();
		waitFor(() -> "请先登录".equals(message()));
		assertFalse(info.isFinishing());
		// RealName is still the registered name, which register also sends as the real name.
		assertEquals(pref("UserName"), pref("RealName"));
	}

	/** Takes the pop-up's button, answers the started activity with data, waits for the new avatar. */
	private static void changeAvatar(UserInfoActivity info, int button, Intent data) {
		// The avatar is read first, so the wait can tell a new upload from the old value.
		String before = avatar(pref("UserID"));
		pick(info, button, data);
		waitFor(() -> !before.equals(avatar(pref("UserID"))) && "头像更新成功".equals(message()));
		assertTrue(avatar(pref("UserID")).startsWith("~/Upload/"));
	}

	private static void pick(UserInfoActivity info, int button, Intent data) {
		info.photo(null);
		// The pop-up is found through the shadow application, which records the latest PopupWindow
		// shown.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
		// Answers the camera or gallery request as if the user had chosen, handing data back to
		// the activity's result handling.
		shadowOf(info).receiveResult(started.intent, Activity.RESULT_OK, data);
	}

	private static String message() {
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Gives null while no dialog has been shown, so polls made before the upload starts do not
		// fail.
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void avatarIsChangedFromCameraAndGallery() {
		UserInfoActivity info = open();
		Bitmap photo = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		// The camera path returns its Bitmap in the "data" extra.
		changeAvatar(info, R.id.home_btn_take_photo, new Intent().putExtra("data", photo));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
		// The gallery path returns a content Uri, and the shadow resolver serves PNG bytes of the
		// same bitmap for it.
		shadowOf(info.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		changeAvatar(info, R.id.home_btn_pick_photo, new Intent().setData(picked));
	}

	@Test
	public void failedAvatarUploadIsShown() {
		UserInfoActivity info = open();
		String before = avatar(pref("UserID"));
		StubService.down = true;
		pick(info, R.id.home_btn_take_photo, new Intent().putExtra("data", Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)));
		waitFor(() -> "头像上传失败".equals(message()) && ShadowDialog.getLatestDialog().isShowing());
		// The flag is static, so it is cleared right after the wait, before any assertion.
		StubService.down = false;
		assertEquals(before, avatar(pref("UserID")));
	}

	@Test
	public void accountScreenLogoutForgetsThePassword() {
		signIn(register("secret1"), "secret1");
		Bundle bundle = new Bundle();
		bundle.putSerializable("userStaModel", profile(pref("UserID")));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserActivity.class).putExtras(bundle);
		UserActivity user = Robolectric.buildActivity(UserActivity.class, intent).setup().get();
		user.findViewById(R.id.user_exit).performClick();
		// Logout on UserActivity clears the password and token at once, with no wait.
		assertEquals("", pref("Password"));
		assertEquals("", pref("AccessToken"));
	}

	@Test
	public void logoutLeavesTheAppSignedOutAtItsNextStart() throws Exception {
		UserInfoActivity info = open();
		info.exit(null);
		assertEquals(HomeActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		((App) RuntimeEnvironment.getApplication()).onCreate();
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals("", pref("RealName"));
		assertEquals("", pref("AccessToken"));
	}
}
