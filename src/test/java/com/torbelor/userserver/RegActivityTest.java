/*
 * Tests RegActivity, reached through LoginActivity.reg. It covers a complete registration with a
 * chosen role that then signs in, the local field checks and their order, and refusal of a name
 * already taken. The fill helpers set the five edit fields by id, and send submits them.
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

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torbelor.home.R;

public class RegActivityTest extends AccountTestBase {

	private static RegActivity open() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.reg(null);
		Intent intent = shadowOf(login).getNextStartedActivity();
		return (RegActivity) Robolectric.buildActivity(RegActivity.class, intent).setup().get();
	}

	private static void fill(RegActivity reg, int id, String text) {
		((EditText) reg.findViewById(id)).setText(text);
	}

	private static void fill(RegActivity reg, String name, String pwd, String pwd2, String nick, String mail) {
		fill(reg, R.id.reg_username_edit, name);
		fill(reg, R.id.reg_pwd_edit, pwd);
		fill(reg, R.id.reg_pwd2_edit, pwd2);
		fill(reg, R.id.reg_name_edit, nick);
		fill(reg, R.id.reg_email_edit, mail);
	}

	@Test
	public void registeredDesignerSignsIn() {
		RegActivity reg = open();
		// setClass opens a role list. Picking position 3 shows 设计师, and the final assertion
		// expects the service to hold role id "2".
		reg.setClass(null);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.reg_class_listview)).performItemClick(null, 3, 3);
		assertEquals("设计师", ((TextView) reg.findViewById(R.id.reg_username_class)).getText().toString());
		// A name with a quote and a backslash, made unique by the last eight digits of nanoTime;
		// mail(name) strips both characters for the address.
		String name = "re\"g\\" + System.nanoTime() % 100000000;
		fill(reg, name, "se\"c\\et1", "se\"c\\et1", "新\"人\\", mail(name));
		reg.send(null);
		waitFor(() -> reg.isFinishing());
		// On success RegActivity finishes and starts LoginActivity with the new name already
		// filled in.
		Intent next = shadowOf(reg).getNextStartedActivity();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertEquals(name, ((EditText) login.findViewById(R.id.username_edit)).getText().toString());
		((EditText) login.findViewById(R.id.passwd_edit)).setText("se\"c\\et1");
		login.login(null);
		waitFor(() -> login.isFinishing());
		assertEquals("新\"人\\", pref("RealName"));
		assertEquals("2", user(pref("UserID")).getUserRoleID());
	}

	@Test
	public void fieldsAreCheckedInOrderBeforeAnyCall() {
		RegActivity reg = open();
		// Rows are user name, password, repeat, nickname, mail and the expected toast. Each row
		// passes all earlier checks. For example, "abc" fails the 4 to 50 length rule, and a
		// 17-character password fails the 6 to 16 rule.
		String[][] cases = { { "", "", "", "", "", "请填写用户名" }, { "abc", "", "", "", "", "用户名必须在4~50个字符之间" },
				{ "abcd", "", "", "", "", "请填写密码" }, { "abcd", "12345", "", "", "", "密码必须在6~16个字符之间" },
				{ "abcd", "12345678901234567", "", "", "", "密码必须在6~16个字符之间" }, { "abcd", "123456", "", "", "", "请填写确认密码" },
				{ "abcd", "123456", "123457", "", "", "两次输入的密码不一致" }, { "abcd", "123456", "123456", "", "", "请填写昵称" },
				{ "abcd", "123456", "123456", "n", "", "请填写邮箱" }, { "abcd", "123456", "123456", "n", "a@b", "邮箱格式不正确" } };
		for (String[] c : cases) {
			fill(reg, c[0], c[1], c[2], c[3], c[4]);
			reg.send(null);
			// The name and password label the failing row in the assertion message.
			assertEquals(c[0] + "/" + c[1], c[5], ShadowToast.getTextOfLatestToast());
		}
		// No dialog was shown, so no case reached the network.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void takenUserNameIsRefusedWithTheServiceMessage() {
		String name = register("secret1");
		RegActivity reg = open();
		// Only the name clashes and every other field is valid, so the refusal must come from the
		// service.
		fill(reg, name, "secret2", "secret2", "别人", "other@example.com");
		reg.send(null);
		waitFor(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reg.isFinishing());
	}
}
