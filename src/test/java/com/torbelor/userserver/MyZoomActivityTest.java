/*
 * Tests MyZoomActivity, which lists a user's posts. It covers the signed-in user's own list with
 * paging, another user's list with its profile line and image preview, and a failed load. Posts
 * and attachments are created straight through the service with the current token. The activity is
 * then built, and the test waits for its ListView adapter to fill. rows unwraps the adapter that
 * the header/footer wrapper hides.
 */
package com.torbelor.userserver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torbelor.fashion.ImagePreviewActivity;
import com.torbelor.home.HomeActivity;
import com.torbelor.home.R;
import com.torbelor.util.HttpUtil;

import service.StubService;

public class MyZoomActivityTest extends AccountTestBase {

	@Test
	public void zoneListsTheUsersPostsAndLoadsTheNextPage() {
		signIn(register("secret1"), "secret1");
		// Twenty-one posts. After the first load, all 21 are rows. onLoadMore then adds nothing
		// and hides the footer.
		String last = post(21);
		Bundle bundle = new Bundle();
		// The profile travels as the serializable userStaModel extra. myzoom then starts the zone
		// screen, and its intent is replayed through shadowOf.
		bundle.putSerializable("userStaModel", profile(pref("UserID")));
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtras(bundle)).setup().get();
		info.myzoom(null);
		MyZoomActivity zoom = Robolectric.buildActivity(MyZoomActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
		assertEquals(pref("RealName"), ((TextView) zoom.findViewById(R.id.myzoom_title)).getText().toString());
		ListView list = (ListView) zoom.findViewById(R.id.myzoom_listview);
		// The list is ready only once ListView wraps its adapter in a HeaderViewListAdapter and
		// all 21 posts are rows.
		waitFor(() -> list.getAdapter() instanceof HeaderViewListAdapter && rows(list).getCount() == 21);
		// The last item of the wrapped adapter is the footer. Its first child is the loading view,
		// visible while more pages may follow.
		View footer = ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
		assertEquals(View.VISIBLE, footer.getVisibility());
		zoom.onLoadMore();
		// Loading more finds nothing new, so the footer hides and the row count stays at 21.
		waitFor(() -> footer.getVisibility() == View.GONE);
		assertEquals(21, rows(list).getCount());

		// Row 0 is the newest post, the last one made. Its click must open the ID parsed from the
		// last reply.
		rows(list).getView(0, null, list).performClick();
		Intent open = shadowOf(zoom).getNextStartedActivity();
		assertEquals(id(last), open.getStringExtra("aticID"));
	}

	@Test
	public void anotherUsersZoneShowsTheirProfileAndPosts() {
		signIn(register("secret1"), "secret1");
		String id = id(post(1));
		// Attaches file data to the post as CMSArticle_<id>, so its row later shows exactly one
		// image in the grid.
		HttpUtil.postPrivate("http://www.service.example/Service/SyncAttach.ashx", "{\"ActionCode\":\"Create\",\"ActionParms\":[{\"Key\":\"FileData\",\"Value\":\""
				+ "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC\"}],\"Content\":\"CMSArticle_" + id + "\"}", true);
		// The author's id is kept before a second user signs in, so the zone is then viewed as
		// someone else's.
		String other = pref("UserID");
		signIn(register("secret1"), "secret1");
		// This static field is filled from the display metrics before the zone is built, since no
		// HomeActivity runs in this test.
		HomeActivity.windowWidth = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyZoomActivity.class).putExtra("name", "他人").putExtra("userId", other);
		MyZoomActivity zoom = Robolectric.buildActivity(MyZoomActivity.class, intent).setup().get();
		assertEquals("他人", ((TextView) zoom.findViewById(R.id.myzoom_title)).getText().toString());
		ListView list = (ListView) zoom.findViewById(R.id.myzoom_listview);
		TextView name = (TextView) zoom.findViewById(R.id.myzoom_username);
		// The header line shows the other user's real name with the id in parentheses, for example
		// "name (42)".
		waitFor(() -> list.getAdapter() instanceof HeaderViewListAdapter && rows(list).getCount() == 1
				&& name.getText().toString().equals(user(other).getRealName() + " (" + other + ")"));
		GridView grid = (GridView) rows(list).getView(0, null, list).findViewById(R.id.fashionadapter_img_gridview);
		// Clicking the first grid image opens ImagePreviewActivity with the image list as the
		// IMAGE extra.
		grid.getAdapter().getView(0, null, grid).performClick();
		Intent preview = shadowOf(zoom).getNextStartedActivity();
		assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(1, ((List<?>) preview.getSerializableExtra("IMAGE")).size());
	}

	@Test
	public void failedLoadStopsTheProgressBar() {
		signIn(register("secret1"), "secret1");
		StubService.down = true;
		MyZoomActivity zoom = Robolectric.buildActivity(MyZoomActivity.class).setup().get();
		waitFor(() -> zoom.findViewById(R.id.myzoom_progressbar).getVisibility() == View.GONE);
		// The flag is static, so it is cleared before the assertion; a failing toast check then
		// still leaves later tests unaffected.
		StubService.down = false;
		assertEquals("网络似乎不给力哦！", ShadowToast.getTextOfLatestToast());
	}

	/** Posts n entries as the signed-in user; returns the reply to the last. */
	private static String post(int n) {
		// Each create carries the current AccessToken, so the posts belong to whoever signed in
		// last. Returns the raw reply of the last post, or null when n is 0.
		String last = null;
		for (int i = 1; i <= n; i++)
			last = HttpUtil.postPrivate("http://www.service.example/Service/SyncActivity.ashx", "{\"ActionCode\":\"Create\",\"ActionParms\":[{\"Key\":\"AccessToken\",\"Value\":\""
					+ pref("AccessToken") + "\"}],\"Content\":\"动态" + i + "\"}", true);
		return last;
	}

	private static String id(String reply) {
		// The greedy leading .* makes this keep the digits after the last "ID": in the reply, so
		// {"ID":57} gives 57. With no match, the reply comes back unchanged.
		return reply.replaceAll(".*\"ID\":(\\d+).*", "$1");
	}

	private static MyZoomFashionAdapter rows(ListView list) {
		// The cast holds only after ListView has wrapped the adapter, which is why the waits test
		// the adapter type first.
		return (MyZoomFashionAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}
}
