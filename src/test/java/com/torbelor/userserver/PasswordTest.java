/*
 * Tests password change in PwdResetActivity and recovery in GetPasswdActivity, which opens from
 * LoginActivity's getpasswd link. change fills the three password fields and clicks save. recover
 * opens the recovery screen as a user would, fills name and mail, and sends. Both screens check
 * fields locally before any call. Outcomes are read from toasts, the progress dialog message and
 * the stored Password.
 */
package com.torbelor.userserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import com.torbelor.home.R;

/** GetPasswdActivity (recovery) and PwdResetActivity (change). */
public class PasswordTest extends AccountTestBase {

	private static void fill(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static PwdResetActivity change(String old, String pwd1, String pwd2) {
		PwdResetActivity reset = Robolectric.buildActivity(PwdResetActivity.class).setup().get();
		fill(reset, R.id.edit_pwdreset_oldpwd, old);
		fill(reset, R.id.edit_pwdreset_pwd1, pwd1);
		fill(reset, R.id.edit_pwdreset_pwd2, pwd2);
		reset.findViewById(R.id.pwdreset_info_save).performClick();
		return reset;
	}

	private static GetPasswdActivity recover(String name, String mail) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.getpasswd).performClick();
		// The started intent is replayed, so GetPasswdActivity gets the same extras the app gives
		// it.
		Intent intent = shadowOf(login).getNextStartedActivity();
		GetPasswdActivity get = Robolectric.buildActivity(GetPasswdActivity.class, intent).setup().get();
		fill(get, R.id.getpasswd_username_edit, name);
		fill(get, R.id.getpasswd_email_edit, mail);
		get.send(null);
		return get;
	}

	@Test
	public void changedPasswordIsKeptAndSignsIn() {
		String name = register("secret1");
		signIn(name, "secret1");
		// The new password holds a quote and a backslash. The later signIn shows that the service
		// stored exactly this text.
		PwdResetActivity reset = change("secret1", "se\"c\\et9", "se\"c\\et9");
		waitFor(() -> reset.isFinishing());
		assertEquals("se\"c\\et9", pref("Password"));
		signIn(name, "se\"c\\et9");
	}

	@Test
	public void wrongCurrentPasswordLeavesEverythingAsItWas() {
		String name = register("secret1");
		signIn(name, "secret1");
		PwdResetActivity reset = change("secret0", "secret9", "secret9");
		Dialog dialog = ShadowDialog.getLatestDialog();
		waitFor(() -> !dialog.isShowing());
		// The service's refusal (wrong current password) is read from the progress dialog's
		// message after the dialog has closed.
		assertEquals("原密码错误", shadowOf((ProgressDialog) dialog).getMessage().toString());
		assertFalse(reset.isFinishing());
		assertEquals("secret1", pref("Password"));
	}

	@Test
	public void changeFieldsAreCheckedBeforeAnyCall() {
		// Each row is current password, new password, repeat and the expected toast. Every row
		// passes the earlier checks, so each case shows which check fires next. For example,
		// "12345" twice passes the empty checks and fails the 6 to 16 length rule.
		String[][] cases = { { "", "", "", "请填写当前密码" }, { "a", "", "", "请填写新密码" }, { "a", "b", "", "请再次填写新密码" },
				{ "a", "12345", "12345", "密码必须在6~16个字符之间" }, { "a", "123456", "123457", "两次输入的密码不一致" } };
		for (String[] c : cases) {
			assertFalse(change(c[0], c[1], c[2]).isFinishing());
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// No progress dialog was ever shown, so none of the cases reached the service.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void recoveredPasswordReplacesTheOldOne() {
		// The quote and backslash in the prefix make mail(name) differ from the name, so recovery
		// must match the stripped address.
		String name = register("re\"c\\", "secret1");
		GetPasswdActivity get = recover(name, mail(name));
		waitFor(() -> get.isFinishing());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		fill(login, R.id.username_edit, name);
		fill(login, R.id.passwd_edit, "secret1");
		login.login(null);
		// After recovery the old password is refused, which shows it was replaced.
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void recoveryChecksFieldsAndStaysOpenWhenRefused() {
		// "a@b" contains an @ yet still fails the mail format check.
		String[][] cases = { { "", "", "请输入用户名" }, { "a", "", "请输入邮箱" }, { "a", "a@b", "邮箱格式不正确" } };
		for (String[] c : cases) {
			assertFalse(recover(c[0], c[1]).isFinishing());
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		assertNull(ShadowDialog.getLatestDialog());
		String name = register("secret1");
		// A mail that is not the user's is refused. The screen stays open, and the old password
		// still signs in.
		GetPasswdActivity get = recover(name, "other@example.com");
		Dialog dialog = ShadowDialog.getLatestDialog();
		waitFor(() -> !dialog.isShowing());
		assertFalse(get.isFinishing());
		signIn(name, "secret1");
	}
}
