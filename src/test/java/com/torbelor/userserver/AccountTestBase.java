/*
 * Helpers shared by the account tests. register creates a user straight through the service's user
 * endpoint. signIn drives LoginActivity to log that user in. profile, user, avatar and pref read
 * back what the service and the app's stored preferences then hold. A test usually calls register,
 * then signIn, then compares pref values with the name and password it chose. All helpers are
 * static and share only the name counter.
 */
package com.torbelor.userserver;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import android.widget.EditText;

import com.torbelor.AppTestBase;
import com.torbelor.home.R;
import com.torbelor.model.RegModel;
import com.torbelor.model.UserInfoModel;
import com.torbelor.model.UserStaModel;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.JsonUtil;
import com.torbelor.util.SharedPreferenceUtil;

/** Accounts made on the service replacement, and a sign-in through LoginActivity. */
public abstract class AccountTestBase extends AppTestBase {
	/**
	 * Counts registrations in this run, so two names made within one nanoTime reading still
	 * differ; it is only ever incremented.
	 */
	private static int count;

	/** Registers a new user with the service and returns its unique user name. */
	public static String register(String password) {
		return register("user", password);
	}

	/** Registers prefix plus a unique number; its mail is {@link #mail}. */
	public static String register(String prefix, String password) {
		// The name is the prefix, then the last eight decimal digits of nanoTime, then the
		// counter, with no separator: "user" + 12345678 + 0 gives "user123456780".
		String name = prefix + System.nanoTime() % 100000000 + count++;
		// The user name and real name go through JSONObject.quote, so quotes and backslashes in a
		// prefix survive. The password is inserted raw, so callers pass passwords without quotes
		// or backslashes. The mail comes from mail(name).
		String body = "{\"Content\":null,\"ActionCode\":\"Create\",\"ActionParms\":[{\"Key\":\"UserName\",\"Value\":" + JSONObject.quote(name)
				+ "},{\"Key\":\"Email\",\"Value\":\"" + mail(name) + "\"},{\"Key\":\"Password\",\"Value\":\"" + password
				+ "\"},{\"Key\":\"RePassword\",\"Value\":\"" + password + "\"},{\"Key\":\"RealName\",\"Value\":" + JSONObject.quote(name) + "}]}";
		RegModel reg = JsonUtil.JsonToBean(RegModel.class,
				HttpUtil.postPrivate("http://www.service.example/Service/SyncUserContent.ashx", body, true));
		// Any status other than "Ok" fails the calling test here, rather than later at sign-in.
		assertEquals("Ok", reg.getStatusCode());
		return name;
	}

	public static String mail(String name) {
		return name.replaceAll("\\W", "") + "@example.com";
	}

	/** Signs in through LoginActivity and waits until the app holds the session. */
	public static LoginActivity signIn(String name, String password) {
		// setup() takes the activity through create, start and resume, so its views exist before
		// the fields are filled.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username_edit)).setText(name);
		((EditText) login.findViewById(R.id.passwd_edit)).setText(password);
		login.login(null);
		// Returns once the activity finishes; the tests then read the session from preferences.
		waitFor(() -> login.isFinishing());
		return login;
	}

	/** The profile the service holds for a user, read as the app reads it. */
	public static UserStaModel profile(String userId) {
		// Sends a Read action with the user id as Content and parses the reply into the same
		// UserStaModel the app uses.
		return JsonUtil.JsonToBean(UserStaModel.class, HttpUtil.postPrivate(
				"http://www.service.example/Service/SyncUserContent.ashx", "{\"ActionCode\":\"Read\",\"Content\":\"" + userId + "\"}", true));
	}

	public static UserInfoModel user(String userId) {
		return profile(userId).getContent();
	}

	public static String avatar(String userId) {
		// An empty id gives "" without a service call, so this can be polled before a UserID has
		// been stored.
		return userId.isEmpty() ? "" : user(userId).getAvatar();
	}

	public static String pref(String key) {
		return SharedPreferenceUtil.getDate(org.robolectric.RuntimeEnvironment.getApplication(), key);
	}
}
