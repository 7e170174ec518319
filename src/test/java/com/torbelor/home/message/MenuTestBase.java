/*
 * Test base that signs users in through the app's own service calls and walks the screens
 * HomeActivity's side menu opens. signIn posts a registration and a session request, then writes
 * the session into the "FS" preferences, so whichever user signed in last is the one every screen
 * built afterwards sees. menu, start and relay move through screens in the order the app launches
 * them and hand results back. The list helpers read the wrapped row adapter, so header and footer
 * entries are never counted as rows.
 */
package com.torbelor.home.message;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torbelor.AppTestBase;
import com.torbelor.home.HomeActivity;
import com.torbelor.model.LoginContentModel;
import com.torbelor.model.LoginModel;
import com.torbelor.util.HttpUtil;
import com.torbelor.util.JsonUtil;

/** Signs users in with the calls the app makes and walks the screens from HomeActivity's side menu. */
public abstract class MenuTestBase extends AppTestBase {

	/**
	 * Counter shared by all tests in the process, so names from unique() differ even when nanoTime
	 * repeats.
	 */
	private static int serial;

	/**
	 * Builds prefix + serial + (nanoTime mod 1,000,000 in base 36). The base-36 tail has at most
	 * four digits because 36^4 = 1,679,616 > 999,999, so unique("to") gives "to1" plus up to four
	 * characters.
	 */
	static String unique(String prefix) {
		return prefix + (++serial) + Long.toString(System.nanoTime() % 1000000, 36);
	}

	/** Posts a request shaped as the app's own. */
	static String call(String service, String action, String content, String... parms) throws JSONException {
		// parms alternate key and value. ("UserName", "a", "Password", "pw") becomes two Key/Value
		// objects, and an odd count throws on parms[i + 1].
		JSONArray list = new JSONArray();
		for (int i = 0; i < parms.length; i += 2)
			list.put(new JSONObject().put("Key", parms[i]).put("Value", parms[i + 1]));
		JSONObject body = new JSONObject().put("ActionCode", action).put("ActionParms", list).put("Content", content);
		return HttpUtil.postPrivate("http://www.service.example/Service/" + service, body.toString(), true);
	}

	/** Registers the name once, then signs in and keeps what LoginActivity keeps. */
	static LoginContentModel signIn(String name) throws JSONException {
		// The registration response is never read, so signing in again with a name that already
		// exists still goes on to the session call.
		call("SyncUserContent.ashx", "Create", null, "UserName", name, "Password", "pw", "RePassword", "pw", "RealName", name);
		LoginContentModel c = JsonUtil.JsonToBean(LoginModel.class,
				call("SyncSession.ashx", "Create", null, "UserName", name, "Password", "pw")).getContent();
		// commit writes synchronously, so activities built right after this call read the new
		// user's token and ID; each call overwrites the previous user's values.
		RuntimeEnvironment.getApplication().getSharedPreferences("FS", 0).edit().putString("RealName", c.getRealName())
				.putString("UserName", name).putString("Password", "pw").putString("AccessToken", c.getAccessToken())
				.putString("UserID", c.getUserID()).commit();
		return c;
	}

	/** The launcher, once the signed-in user's profile has come back. */
	static HomeActivity home() {
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Polls HomeActivity's private field userStaModel by reflection; renaming that field makes
		// this wait fail.
		waitFor(() -> ReflectionHelpers.getField(home, "userStaModel") != null);
		return home;
	}

	/** Taps a side-menu entry of a new HomeActivity and opens the screen it starts. */
	static Activity menu(int item) {
		HomeActivity home = home();
		home.findViewById(item).performClick();
		return start(home);
	}

	/** Opens the screen that the given one started last. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T start(Activity from) {
		// getNextStartedActivity removes the intent from the queue, so each start() uses up one
		// launch; with none queued, intent is null and the next line throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			// Builds whatever class the intent names and passes that intent along, so the new
			// screen sees the same extras the app sent.
			return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Hands the result the child set back to the parent that started it for a result. */
	static void relay(Activity child, Activity parent) {
		// The child's own launch intent identifies the request; relay from the innermost screen
		// outward so each parent can forward the pick in its turn.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static void idle(long millis) {
		// Moves the main looper's clock forward by millis and runs every task due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static BaseAdapter rows(ListView list) {
		// Expects the list to wrap its rows in a HeaderViewListAdapter and throws
		// ClassCastException otherwise; returns null until an adapter is set.
		return list.getAdapter() == null ? null : (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static int count(ListView list) {
		// Returns 0 while no adapter exists, so waitFor can poll before the first load finishes.
		return rows(list) == null ? 0 : rows(list).getCount();
	}

	static View row(ListView list, int i) {
		// Passes no convertView, so each call inflates and binds a fresh row rather than returning
		// the one on screen.
		return rows(list).getView(i, null, list);
	}

	/** The row whose text view (or the row itself) shows the text. */
	static View row(ListView list, String text) {
		// Only rows whose root view is itself a TextView with exactly this text match; the first
		// match wins, and if nothing matches the method throws an AssertionError.
		for (int i = 0; i < count(list); i++) {
			View v = row(list, i);
			if (v instanceof TextView && text.equals(text(v)))
				return v;
		}
		throw new AssertionError("no row " + text);
	}

	static String text(View v) {
		// Throws ClassCastException when v is not a TextView and NullPointerException when the id
		// was not found.
		return ((TextView) v).getText().toString();
	}

	static String text(View parent, int id) {
		return text(parent.findViewById(id));
	}

	static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}
}
