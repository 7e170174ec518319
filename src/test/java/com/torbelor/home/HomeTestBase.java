/*
 * Shared helpers for the home-screen tests. They post service requests in the app's own request
 * format through HttpUtil, register and sign in users, and write the session into the "FS"
 * preferences the way the sign-in screen does. They also rebuild StubService data from an edited
 * copy of the seed file and search view trees. Other helpers run the main looper and check prompts
 * and started activities. Tests must call signIn or seed before building the screen that reads the
 * preferences or the service data.
 */
package com.torbelor.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torbelor.AppTestBase;
import com.torbelor.model.LoginContentModel;
import com.torbelor.model.LoginModel;
import com.torbelor.userserver.LoginActivity;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.JsonUtil;

/** Users made with the calls the app makes, and steps through the home screens. */
public abstract class HomeTestBase extends AppTestBase {

	/**
	 * Grows on every unique call for the life of the test JVM, so names made in the same
	 * nanosecond window still differ.
	 */
	private static int serial;

	static String unique(String prefix) {
		// Pieces are joined as text without a separator. For example, nanoTime 123456789012 %
		// 100000000 = 56789012, so prefix "s1" with serial 3 gives "s1567890123".
		return prefix + System.nanoTime() % 100000000 + (serial++);
	}

	/** Posts a request shaped as the app's own and returns the answer. */
	public static String call(String service, String action, String content, String... parms) throws JSONException {
		// The parms are read as key, value pairs. ("UserName", "a", "Password", "b") becomes two
		// Key/Value entries, and an odd count throws on the last key's missing value.
		JSONArray list = new JSONArray();
		for (int i = 0; i < parms.length; i += 2)
			list.put(new JSONObject().put("Key", parms[i]).put("Value", parms[i + 1]));
		// org.json drops a key whose value is null, so a null content leaves "Content" out of the
		// body.
		JSONObject body = new JSONObject().put("ActionCode", action).put("ActionParms", list).put("Content", content);
		// Returns the raw answer text without checking it, so callers parse or search it
		// themselves.
		return HttpUtil.postPrivate("http://www.service-host.example/Service/" + service, body.toString(), true);
	}

	/** Registers a user (once) and signs in; returns the session. */
	static LoginContentModel session(String name, String password) throws JSONException {
		// The Create answer is discarded, so a name that is already registered still goes on to
		// sign in.
		call("SyncUserContent.ashx", "Create", null, "UserName", name, "Password", password, "RePassword", password, "RealName", name);
		return JsonUtil.JsonToBean(LoginModel.class, call("SyncSession.ashx", "Create", null, "UserName", name, "Password", password))
				.getContent();
	}

	/** A new user signed in on this device, kept as LoginActivity keeps it. */
	public static LoginContentModel signIn(String name, String password) throws JSONException {
		LoginContentModel c = session(name, password);
		// Mode 0 is MODE_PRIVATE. commit writes synchronously, so an activity built right after
		// sees the values. The password stored is the one passed in, not one from the answer.
		RuntimeEnvironment.getApplication().getSharedPreferences("FS", 0).edit().putString("RealName", c.getRealName())
				.putString("UserName", c.getUserName()).putString("Password", password)
				.putString("AccessToken", c.getAccessToken()).putString("UserID", c.getUserID()).commit();
		return c;
	}

	/** Restarts the stub with count copies of the seed's entry at index in array, IDs from 900, field set to prefix + i. */
	public static void seed(String array, int index, int count, String field, String prefix) throws IOException {
		JsonObject data;
		// The path is relative to the working directory the tests run from.
		try (Reader in = new InputStreamReader(new FileInputStream("stubs/service/data.json"), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(in).getAsJsonObject();
		}
		for (int i = 0; i < count; i++) {
			// deepCopy keeps each added entry separate. New entries go to the end, so index still
			// points at the original entry. With count 21 this adds IDs 900 to 920 with field
			// values prefix0 to prefix20.
			JsonObject copy = data.getAsJsonArray(array).get(index).getAsJsonObject().deepCopy();
			copy.addProperty("ID", 900 + i);
			copy.addProperty(field, prefix + i);
			data.getAsJsonArray(array).add(copy);
		}
		File file = File.createTempFile("seed", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		// The property is set only around reset and is cleared in finally, even if reset throws,
		// so it never outlives this call.
		System.setProperty("stub.data", file.getPath());
		try {
			service.StubService.reset();
		} finally {
			System.clearProperty("stub.data");
		}
	}

	static String pref(String key) {
		// Gives "" for a key that was never written.
		return RuntimeEnvironment.getApplication().getSharedPreferences("FS", 0).getString(key, "");
	}

	static void idle(long millis) {
		// Advances the main looper clock and runs every posted task that falls due within that
		// span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static String toast() {
		// Null if no toast has been shown since the last ShadowToast.reset.
		return ShadowToast.getTextOfLatestToast();
	}

	/** The text view under root that shows text, or null. */
	static TextView find(View root, String text) {
		// Depth-first, parent before children. It returns the first view whose whole text equals
		// the text exactly.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return (TextView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	static String text(View v) {
		// Throws ClassCastException if v is not a TextView.
		return ((TextView) v).getText().toString();
	}

	/** The "请您先登录" prompt: shown, then closed after 2 s as LoginActivity opens. */
	static void asksToSignIn(Activity from) {
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请您先登录", shadowOf(prompt).getMessage().toString());
		// peek leaves the intent queued, so the next line can still take it with
		// getNextStartedActivity.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
		waitFor(() -> !prompt.isShowing());
	}

	/** Starts the activity that from started last. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) {
		// Takes the intent off the queue. The same intent is passed on so its extras reach the new
		// activity, and setup runs it through create, start and resume.
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
		} catch (ClassNotFoundException e) {
			// A class name that does not load fails the test instead of needing a checked
			// exception at every caller.
			throw new AssertionError(e);
		}
	}
}
