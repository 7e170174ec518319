/*
 * Tests for the article, brand and designer search screens. Each test submits a query through the
 * screen's SearchView and treats the progress bar turning GONE as the end of that search. It then
 * looks up result rows by their text, clicks through to detail screens, follows and unfollows
 * designers, and checks the toasts shown when StubService.down is set. seed and signIn from
 * HomeTestBase prepare data and must run before the screen is built.
 */
package com.torbelor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import com.torbelor.designer.DesignerInfoActivity;
import com.torbelor.logo.LogoInfoActivity;
import com.torbelor.model.DesignerVipModel;
import com.torbelor.model.LogoModel;

/** The three searches: articles, brands and designers. */
public class SearchTest extends HomeTestBase {

	/**
	 * Builds a fresh screen through create, start and resume, then runs the query on it.
	 */
	static <T extends Activity> T search(Class<T> type, int box, String query) {
		return search(Robolectric.buildActivity(type).setup().get(), box, query);
	}

	static <T extends Activity> T search(T screen, int box, String query) {
		((SearchView) screen.findViewById(box)).setQuery(query, true);
		waitFor(() -> screen.findViewById(R.id.search_progressbar).getVisibility() == View.GONE);
		return screen;
	}

	static View designer(Search3Activity screen, String name) {
		ListView list = (ListView) screen.findViewById(R.id.search_listview);
		// The list carries header or footer views, so the adapter is a HeaderViewListAdapter. Only
		// the wrapped adapter counts data rows.
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		for (int i = 0; i < rows.getWrappedAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row from its current data. Clicks
			// on that row run the same listeners the adapter binds to on-screen rows.
			View row = rows.getWrappedAdapter().getView(i, null, list);
			if (find(row, name) != null)
				return row;
		}
		return null;
	}

	static int button(Search3Activity screen, String name) {
		View follow = designer(screen, name).findViewById(R.id.alllistviewadapter_person_guanzhu);
		// The drawable resource the follow button's background was made from tells the tests
		// whether the designer is followed (btn_care_cancel) or not (designer_guanzhu).
		return shadowOf(follow.getBackground()).getCreatedFromResId();
	}

	@Test
	public void articleSearchFindsTheTitleAndOpensIt() {
		Search1Activity screen = search(Search1Activity.class, R.id.search1_search, "旗袍");
		View title = find(screen.findViewById(R.id.search_listview), "弄堂里的新旗袍");
		((View) title.getParent()).findViewById(R.id.waterfall_image).performClick();
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(ArticleInfoActivity.class.getName(), open.getComponent().getClassName());
		// The extra key is spelled "aticID", exactly as the opened screen reads it.
		assertEquals("101", open.getStringExtra("aticID"));
		((SearchView) screen.findViewById(R.id.search1_search)).setQuery("没有这样的标题", true);
		waitFor(() -> screen.findViewById(R.id.search_progressbar).getVisibility() == View.GONE);
		assertNull(find(screen.findViewById(R.id.search_listview), "弄堂里的新旗袍"));
	}

	@Test
	public void articleAndDesignerSearchesWithoutNetworkStopTheSpinner() {
		// Down is set before either screen is built, so the first search of each one fails.
		service.StubService.down = true;
		search(Search1Activity.class, R.id.search1_search, "旗袍");
		assertEquals("网络似乎不给力哦！", toast());
		// Cleared between the two screens so the second assertion cannot pass on the first
		// screen's toast.
		ShadowToast.reset();
		search(Search3Activity.class, R.id.search3_search, "林墨");
		assertEquals("网络似乎不给力哦！", toast());
	}

	@Test
	public void favouriteFromArticleResultsReloadsThem() throws Exception {
		signIn(unique("s1"), "pw1234");
		Search1Activity screen = search(Search1Activity.class, R.id.search1_search, "燕麦色");
		View item = (View) find(screen.findViewById(R.id.search_listview), "本季流行色：燕麦色").getParent();
		// The expected count is worked out before the click. A shown count of "5" gives "6".
		String favs = String.valueOf(Integer.parseInt(text(item.findViewById(R.id.fav_text))) + 1);
		item.findViewById(R.id.shoucang).performClick();
		// The row is looked up again on each poll because the results reload after favouriting and
		// the earlier item view may no longer be in the list.
		waitFor(() -> "收藏成功".equals(toast()) && favs.equals(text(
				((View) find(screen.findViewById(R.id.search_listview), "本季流行色：燕麦色").getParent()).findViewById(R.id.fav_text))));
	}

	@Test
	public void brandSearchFindsTheBrandAndOpensIt() {
		Search2Activity screen = search(Search2Activity.class, R.id.search1_search, "云裳");
		View name = find(screen.findViewById(R.id.search_listview), "云裳");
		((View) name.getParent()).findViewById(R.id.waterfall_image).performClick();
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(LogoInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("31", ((LogoModel) open.getSerializableExtra("logoModel")).getID());
		assertEquals(1, open.getIntExtra("flag", 0));
	}

	@Test
	public void brandLoadMoreHidesTheSpinner() throws Exception {
		// Adds 21 copies named from 满页品牌0 to 满页品牌20. The test expects 满页品牌0 to be missing from the
		// first page and shown only after "查看更多" loads more.
		seed("Brands", 0, 21, "BrandName", "满页品牌");
		Search2Activity screen = search(Search2Activity.class, R.id.search1_search, "满页品牌");
		View list = screen.findViewById(R.id.search_listview);
		assertNull(find(list, "满页品牌0"));
		service.StubService.down = true;
		// A load-more attempt that fails offline must still hide the spinner. The later attempt,
		// made with the service back up, must then bring the missing entry in.
		find(list, "查看更多").performClick();
		waitFor(() -> "网络似乎不给力哦！".equals(toast()));
		service.StubService.down = false;
		assertEquals(View.GONE, screen.findViewById(R.id.search_progressbar).getVisibility());
		find(list, "查看更多").performClick();
		waitFor(() -> find(list, "满页品牌0") != null);
		assertEquals(View.GONE, screen.findViewById(R.id.search_progressbar).getVisibility());
	}

	@Test
	public void newQueryAfterAFullPageReplacesTheResults() throws Exception {
		// Copies of the second seeded article fill a full page. A new query on that same screen
		// must replace the page rather than add to it, and the same holds for brands below.
		seed("Articles", 1, 21, "Title", "满页文章");
		Search1Activity articles = search(Search1Activity.class, R.id.search1_search, "满页文章");
		search(articles, R.id.search1_search, "旗袍");
		assertNull(find(articles.findViewById(R.id.search_listview), "满页文章1"));
		seed("Brands", 0, 21, "BrandName", "满页品牌");
		Search2Activity brands = search(Search2Activity.class, R.id.search1_search, "满页品牌");
		search(brands, R.id.search1_search, "云裳");
		assertNull(find(brands.findViewById(R.id.search_listview), "满页品牌1"));
	}

	@Test
	public void designerSearchFollowsUnfollowsAndOpens() throws Exception {
		signIn(unique("s3"), "pw1234");
		Search3Activity screen = search(Search3Activity.class, R.id.search3_search, "林墨");
		assertEquals(R.drawable.designer_guanzhu, button(screen, "林墨"));
		designer(screen, "林墨").findViewById(R.id.alllistviewadapter_person_guanzhu).performClick();
		// The first click follows and the second unfollows. Each waits for both the toast and the
		// button drawable switching over.
		waitFor(() -> "关注成功".equals(toast()) && button(screen, "林墨") == R.drawable.btn_care_cancel);
		designer(screen, "林墨").findViewById(R.id.alllistviewadapter_person_guanzhu).performClick();
		waitFor(() -> "取消关注成功".equals(toast()) && button(screen, "林墨") == R.drawable.designer_guanzhu);
		designer(screen, "林墨").performClick();
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(DesignerInfoActivity.class.getName(), open.getComponent().getClassName());
		// The designer row passes the whole DesignerVipModel under "obj", not just an ID.
		assertEquals("11", ((DesignerVipModel) open.getSerializableExtra("obj")).getID());
	}

	@Test
	public void followAndNewSearchReplaceAFullPageOfDesigners() throws Exception {
		signIn(unique("s3"), "pw1234");
		// Creates 20 users with UserRoleID "2". The search then lists all 20 of them as designers.
		for (int i = 0; i < 20; i++)
			call("SyncUserContent.ashx", "Create", null, "UserName", unique("d"), "Password", "pw", "RePassword", "pw", "RealName", "满页设计师" + i,
					"UserRoleID", "2");
		Search3Activity screen = search(Search3Activity.class, R.id.search3_search, "满页设计师");
		assertEquals(20, rows(screen));
		designer(screen, "满页设计师0").findViewById(R.id.alllistviewadapter_person_guanzhu).performClick();
		// Following from a full page reloads the results, and the row count must stay at 20 rather
		// than doubling.
		waitFor(() -> "关注成功".equals(toast()) && screen.findViewById(R.id.search_progressbar).getVisibility() == View.GONE);
		assertEquals(20, rows(screen));
		((SearchView) screen.findViewById(R.id.search3_search)).setQuery("林墨", true);
		waitFor(() -> screen.findViewById(R.id.search_progressbar).getVisibility() == View.GONE);
		assertEquals(1, rows(screen));
	}

	@Test
	public void designerNameWithQuoteAndBackslashIsFound() throws Exception {
		// After Java unescaping the name holds a literal double quote and a backslash. Both must
		// pass through the request JSON for the search to match it.
		call("SyncUserContent.ashx", "Create", null, "UserName", unique("q"), "Password", "pw", "RePassword", "pw", "RealName", "引\"号\\设计师",
				"UserRoleID", "2");
		Search3Activity screen = search(Search3Activity.class, R.id.search3_search, "引\"号\\设计师");
		assertEquals(1, rows(screen));
	}

	static int rows(Search3Activity screen) {
		// Counts data rows only, leaving out header and footer views.
		return ((HeaderViewListAdapter) ((ListView) screen.findViewById(R.id.search_listview)).getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void designerCannotFollowSelf() throws Exception {
		// Signs in as the account that owns the designer entry the search finds, so following it
		// is refused.
		signIn("linmo", "linmo2024");
		Search3Activity screen = search(Search3Activity.class, R.id.search3_search, "林墨");
		designer(screen, "林墨").findViewById(R.id.alllistviewadapter_person_guanzhu).performClick();
		assertEquals("不能关注自己", toast());
	}

	@Test
	public void signedOutFollowAsksToSignIn() {
		// No signIn here, so the preferences hold no session when the follow button is clicked.
		Search3Activity screen = search(Search3Activity.class, R.id.search3_search, "陈柯");
		designer(screen, "陈柯").findViewById(R.id.alllistviewadapter_person_guanzhu).performClick();
		asksToSignIn(screen);
	}
}
