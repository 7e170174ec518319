/*
 * Drives the app's own screens under Robolectric to give fashion-tab tests a signed-in user, an
 * open fashion feed, written posts and opened post pages. signUp registers through RegActivity and
 * then signs in on the LoginActivity that registration started. openFashion, writePost and
 * openPost all work from one HomeActivity controller: next builds the activity that was last
 * started and stops home behind it, and back restarts home once that activity has finished. Feed
 * lookups go through feed and position, which match posts by summary text, so two posts with the
 * same text cannot be told apart. The users counter is static and shared by every subclass.
 */
package com.torbelor.fashion;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbelor.AppTestBase;
import com.torbelor.home.HomeActivity;
import com.torbelor.home.R;
import com.torbelor.model.FashionUserModel;
import com.torbelor.userserver.LoginActivity;
import com.torbelor.userserver.RegActivity;
import com.torbelor.util.SharedPreferenceUtil;

/** Signs users up and in, opens the fashion tab, writes and opens posts, all through the app's screens. */
public abstract class FashionTestBase extends AppTestBase {

	/**
	 * Counts signUp calls made in this JVM; it is appended to each name so that two sign-ups
	 * landing on the same nanoTime digits still get different names.
	 */
	private static int users;

	/** Registers a new user on RegActivity and signs in on LoginActivity; returns the user's name. */
	protected static String signUp() {
		// The name is "fash", then the last eight decimal digits of nanoTime, then the counter;
		// for example nanoTime 1234567890123 on the first call gives 67890123 and then 0, so
		// "fash678901230".
		String name = "fash" + System.nanoTime() % 100000000 + users++;
		RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		type(reg, R.id.reg_username_edit, name);
		type(reg, R.id.reg_email_edit, name + "@example.com");
		// Both password fields get the same value, and the login step below reuses it.
		type(reg, R.id.reg_pwd_edit, "secret1");
		type(reg, R.id.reg_pwd2_edit, "secret1");
		type(reg, R.id.reg_name_edit, name);
		reg.send(null);
		// Registration counts as done once RegActivity is finishing; the login screen is the
		// activity it started.
		waitFor(reg::isFinishing);
		// The Activity overload is used here, so reg is not paused or stopped.
		LoginActivity login = next(reg, LoginActivity.class);
		type(login, R.id.passwd_edit, "secret1");
		login.login(null);
		// Both conditions must hold, so callers get a user whose AccessToken is already stored for
		// service calls.
		waitFor(() -> login.isFinishing() && !pref("AccessToken").isEmpty());
		return name;
	}

	protected static String pref(String key) {
		// Callers test the result with isEmpty, so it must be non-null for keys that were never
		// written.
		return SharedPreferenceUtil.getDate(RuntimeEnvironment.getApplication(), key);
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static PopupWindow popup() {
		// This is the latest popup Robolectric recorded for the whole application, not for any one
		// activity.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** HomeActivity with its fashion tab (bottom_fashion) open and the square feed loaded. */
	protected static ActivityController<HomeActivity> openFashion() {
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		// The progress bar is looked up on each poll; the null check covers the time before it
		// appears in the view tree.
		home.get().findViewById(R.id.bottom_fashion).performClick();
		waitFor(() -> home.get().findViewById(R.id.fashion_progressbar) != null
				&& home.get().findViewById(R.id.fashion_progressbar).getVisibility() == View.GONE);
		return home;
	}

	/** Starts the activity that home last started, with home stopped behind it as Android does. */
	protected static <T extends Activity> T next(ActivityController<? extends Activity> home, Class<T> type) {
		T next = next(home.get(), type);
		// Home is paused and stopped only after the next activity is built, following Android's
		// order; back relies on home being stopped so that restart is valid.
		home.pause().stop();
		return next;
	}

	/** Starts the activity that from last started. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity takes the intent off the shadow's queue, so each started activity
		// can be opened this way only once.
		return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/** Brings home back to the front after the activity on top of it finished. */
	protected static void back(ActivityController<? extends Activity> home) {
		// The Activity from the next overload is not stopped, so only controllers that went
		// through next(controller, ...) should come back through here.
		home.restart().resume();
	}

	/** Writes a text post with the fashion tab's write button and waits for it in the feed. */
	protected static void writePost(ActivityController<HomeActivity> home, String text) {
		// more(null) is the handler of the fashion tab's write button; no view is passed.
		home.get().more(null);
		ArticleWriteActivity write = next(home, ArticleWriteActivity.class);
		type(write, R.id.articlewrite_edit, text);
		write.save(null);
		waitFor(write::isFinishing);
		back(home);
		// The write counts as done only when the feed shows a post with exactly this summary.
		waitFor(() -> post(home.get(), text) != null);
	}

	/** The feed's post whose text is summary, or null. */
	protected static FashionUserModel post(Activity home, String summary) {
		int i = position(home, summary);
		// A position of -1 maps to null; otherwise the adapter item is cast to FashionUserModel.
		return i < 0 ? null : (FashionUserModel) feed(home).getAdapter().getItem(i);
	}

	/** A fresh view of the feed row that shows the post whose text is summary. */
	protected static View row(Activity home, String summary) {
		ListView feed = feed(home);
		// Passing null as convertView makes the adapter inflate a new row rather than reuse one
		// that is on screen.
		return feed.getAdapter().getView(position(home, summary), null, feed);
	}

	protected static ListView feed(Activity home) {
		return (ListView) home.findViewById(R.id.fashion_listview);
	}

	private static int position(Activity home, String summary) {
		ListAdapter adapter = feed(home).getAdapter();
		// A null adapter (feed not loaded yet) gives -1; items that are not FashionUserModel, such
		// as header or footer rows, are skipped but still counted, so i stays a true adapter
		// position.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof FashionUserModel
					&& summary.equals(((FashionUserModel) adapter.getItem(i)).getSummary()))
				return i;
		return -1;
	}

	/** Opens the post page by tapping the post's row and waits for the post and its comments. */
	protected static FashionUserInfoActivity openPost(ActivityController<HomeActivity> home, String summary) {
		// The click goes through the row's own listeners, which start the post page that next then
		// builds.
		row(home.get(), summary).performClick();
		FashionUserInfoActivity page = next(home, FashionUserInfoActivity.class);
		ListView list = page.findViewById(R.id.fashionuserinfo_listview);
		// The page is ready only once the comment list has an adapter and the content view exists.
		waitFor(() -> list.getAdapter() != null && page.findViewById(R.id.fashionuserinfo_content) != null);
		return page;
	}

	/** The post page's comments, each as "name: text". */
	protected static List<String> comments(FashionUserInfoActivity page) {
		ListView list = page.findViewById(R.id.fashionuserinfo_listview);
		// Unwrapping past the header view means index 0 is the first comment rather than the
		// post's header.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> comments = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			comments.add(text(row, R.id.article_comm_item_name) + ": "
					+ text(row, R.id.article_comm_item_content).replace('\u00a0', ' '));
		}
		return comments;
	}
}
