/*
 * Drives the real sign-up, login and home screens under Robolectric so tests start from a
 * signed-in user. signUp fills RegActivity, builds LoginActivity from the intent it started, and
 * waits until an access token is stored in shared preferences. The other helpers rely on that
 * stored state. Lookups that depend on background loading wait through waitFor instead of
 * asserting at once. settle also idles the main looper between thread scans, so work handed back
 * from worker threads runs before it returns.
 */
package com.torbelor.designer;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torbelor.AppTestBase;
import com.torbelor.home.HomeActivity;
import com.torbelor.home.R;
import com.torbelor.userserver.LoginActivity;
import com.torbelor.userserver.RegActivity;
import com.torbelor.util.SharedPreferenceUtil;

/** Signs users up and in through the app's screens, opens HomeActivity's bottom tabs and finds rows. */
public abstract class TabTestBase extends AppTestBase {

	/**
	 * Counter shared by every signUp call in the JVM. It is appended to the name so two sign-ups
	 * with the same nanoTime remainder still differ.
	 */
	private static int users;

	public static String signUp() {
		return signUp(false);
	}

	public static String signUp(boolean designer) {
		// This is string concatenation, not addition: a remainder of 12345678 with users at 0
		// gives "tab123456780", and the next call ends in 1.
		String name = "tab" + System.nanoTime() % 100000000 + (users++);
		RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		// For designers only: setClass(null) opens the class dialog, and its row at position 3 is
		// clicked before the form is filled.
		if (designer) {
			reg.setClass(null);
			ListView classes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.reg_class_listview);
			classes.performItemClick(null, 3, 3);
		}
		type(reg, R.id.reg_username_edit, name);
		type(reg, R.id.reg_email_edit, name + "@example.com");
		type(reg, R.id.reg_pwd_edit, "secret1");
		type(reg, R.id.reg_pwd2_edit, "secret1");
		type(reg, R.id.reg_name_edit, name);
		reg.send(null);
		waitFor(reg::isFinishing);
		// Login is built from the intent registration started, so only the password needs typing.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(reg).getNextStartedActivity()).setup().get();
		type(login, R.id.passwd_edit, "secret1");
		login.login(null);
		// Returns only once a token is stored and the login screen has closed, so callers can use
		// pref("AccessToken") at once.
		waitFor(() -> !pref("AccessToken").isEmpty() && login.isFinishing());
		return name;
	}

	public static String pref(String key) {
		return SharedPreferenceUtil.getDate(RuntimeEnvironment.getApplication(), key);
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static HomeActivity openTab(int tabId) {
		// Each call builds a new HomeActivity. Idling the looper lets the tab switch's posted work
		// finish.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(tabId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// Takes the next started intent from from, so two calls read two different starts.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static int number(Activity activity, int id) {
		// Waiting for a digits-only text skips placeholders shown before the count loads. The
		// pattern has no sign, so it never accepts negatives.
		waitFor(() -> text(activity, id).matches("\\d+"));
		return Integer.parseInt(text(activity, id));
	}

	/**
	 * Walks up from each view whose text matches to the first ancestor, or the view itself, that
	 * holds id. The result is the whole row around the text, or null.
	 */
	public static View row(View root, String text, int id) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found)
			for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
				if (p.findViewById(id) != null)
					return p;
		return null;
	}

	public static View row(Activity activity, String text, int id) {
		// The lambda can only report success, so the search runs again to return the row.
		waitFor(() -> row(activity.getWindow().getDecorView(), text, id) != null);
		return row(activity.getWindow().getDecorView(), text, id);
	}

	/**
	 * Unwraps any header adapter and inflates each row with no convertView, so off-screen rows are
	 * found too. The returned view is not attached to list.
	 */
	public static View item(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter)
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			ArrayList<View> found = new ArrayList<View>();
			row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			if (!found.isEmpty())
				return row;
		}
		return null;
	}

	/** The rows of a list, without its header and footer. */
	public static int count(ListView list) {
		return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	public static void settle(String prefix) {
		waitFor(() -> {
			// Done only if no thread runs prefix code both before and after idling, because idling
			// can start new background work.
			boolean done = !running(prefix);
			shadowOf(Looper.getMainLooper()).idle();
			return done && !running(prefix);
		});
	}

	/**
	 * Scans a snapshot of all thread stacks, skipping the caller's own. Any frame, however deep,
	 * whose class starts with prefix counts.
	 */
	private static boolean running(String prefix) {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
			if (e.getKey() != Thread.currentThread())
				for (StackTraceElement frame : e.getValue())
					if (frame.getClassName().startsWith(prefix))
						return true;
		return false;
	}

	public static void comment(String text) {
		// The latest AlertDialog's custom view must be the EditText. The negative button confirms,
		// and idling runs its posted work.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
