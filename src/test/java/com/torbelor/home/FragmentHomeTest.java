/*
 * Exercises the home tab of HomeActivity against the stub service. home builds the activity and
 * waits until a known title shows in home_listview; tests then find waterfall items by title,
 * click their parts and read counts, toasts or the intent the click started. The waterfall lays
 * items out in columns, so first walks the view tree for the top item of the leftmost column to
 * check sort order. carousel polls, moving the clock on, until the slide pager has three pages.
 * Service data is changed directly with call, seed and StubService.down before the UI is asked to
 * reload.
 */
package com.torbelor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.torbelor.model.ArticlesModel;
import com.torbelor.model.LoginContentModel;
import com.torbelor.util.JsonUtil;

/** The home tab: carousel, latest/hot waterfall, refresh, and favourite/like/open from its items. */
public class FragmentHomeTest extends HomeTestBase {

	static HomeActivity home() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// This title is used as the sign that the first page of the waterfall has loaded.
		waitFor(() -> find(home.findViewById(R.id.home_listview), "弄堂里的新旗袍") != null);
		return home;
	}

	/** The waterfall item showing title. */
	static View item(HomeActivity home, String title) {
		// find returns the title view; its parent is the whole item holding the image and the
		// favourite and like buttons.
		return (View) find(home.findViewById(R.id.home_listview), title).getParent();
	}

	/** The carousel, once built (4 s after the home tab has its slides). */
	static ViewPager carousel(HomeActivity home) {
		ViewPager pager = (ViewPager) home.findViewById(R.id.home_image_slide_page);
		waitFor(() -> {
			// Each poll moves the clock on by 500 ms so the delayed carousel build can happen.
			idle(500);
			return pager.getAdapter() != null && pager.getAdapter().getCount() == 3;
		});
		return pager;
	}

	/** Title of the first item laid out (top of the first column). */
	static String first(View v) {
		if (v.getId() == R.id.waterfall_image_content) {
			View item = (View) v.getParent();
			ViewGroup column = (ViewGroup) item.getParent();
			// The title counts only if its item is child 0 of its column and that column is child
			// 0 of its parent; otherwise null keeps the search going.
			return column.indexOfChild(item) == 0 && ((ViewGroup) column.getParent()).indexOfChild(column) == 0 ? text(v) : null;
		}
		// Children are searched depth-first and the first non-null answer wins.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				String t = first(((ViewGroup) v).getChildAt(i));
				if (t != null)
					return t;
			}
		return null;
	}

	@Test
	public void carouselAndLatestArticlesFromTheService() {
		HomeActivity home = home();
		assertEquals(View.GONE, home.findViewById(R.id.home_progressbar).getVisibility());
		assertEquals("秋季发布周开幕", first(home.findViewById(R.id.home_listview)));
		assertNotNull(find(home.findViewById(R.id.home_listview), "本季流行色：燕麦色"));
		ViewPager pager = carousel(home);
		// There is one indicator circle per slide, hence three.
		assertEquals(3, ((ViewGroup) home.findViewById(R.id.layout_circle_images)).getChildCount());
		waitFor(() -> {
			idle(100);
			// The carousel turns on its own every 3.5 s, so the page is chosen right before the click.
			pager.setCurrentItem(1, false);
			// Only the current page has a click listener; returning false lets waitFor try again
			// after more idling.
			for (int i = 0; i < pager.getChildCount(); i++)
				if (pager.getChildAt(i).hasOnClickListeners()) {
					pager.getChildAt(i).performClick();
					return true;
				}
			return false;
		});
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(ArticleInfoActivity.class.getName(), open.getComponent().getClassName());
		// Slide 1 opens article 103 by id alone.
		assertEquals("103", open.getStringExtra("aticID"));
	}

	@Test
	public void itemImageOpensTheArticleWithTheList() {
		HomeActivity home = home();
		item(home, "本季流行色：燕麦色").findViewById(R.id.waterfall_image).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(ArticleInfoActivity.class.getName(), open.getComponent().getClassName());
		ArticlesModel list = (ArticlesModel) open.getSerializableExtra("articlesModel");
		// The intent carries the whole list plus a position; the default of -1 would make the get
		// below fail.
		int position = open.getIntExtra("position", -1);
		assertEquals("102", list.getContent().getItems().get(position).getID());
	}

	@Test
	public void hotOrdersByViews() throws Exception {
		ArticlesModel latest = JsonUtil.JsonToBean(ArticlesModel.class,
				call("SyncArticle.ashx", "Read", "-94", "PageSize", "20", "PageIndex", "1"));
		// most is the highest view count among the latest 20 articles.
		int most = 0;
		for (int i = 0; i < latest.getContent().getItems().size(); i++)
			most = Math.max(most, Integer.parseInt(latest.getContent().getItems().get(i).getViews()));
		// Reading article 101 most + 1 times leaves it strictly ahead; for example, with a top
		// count of 7, eight reads bring it to at least 8.
		for (int i = 0; i <= most; i++)
			call("SyncArticleContent.ashx", "Read", "101");
		HomeActivity home = home();
		carousel(home);
		// Clicking new_select switches to the hot order, hiding that button and showing
		// hot_select; clicking hot_select brings back the latest order.
		home.findViewById(R.id.new_select).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.hot_select).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.new_select).getVisibility());
		waitFor(() -> "弄堂里的新旗袍".equals(first(home.findViewById(R.id.home_listview))));
		home.findViewById(R.id.hot_select).performClick();
		waitFor(() -> "秋季发布周开幕".equals(first(home.findViewById(R.id.home_listview))));
	}

	@Test
	public void pullToRefreshShowsNewCounts() throws Exception {
		HomeActivity home = home();
		View list = home.findViewById(R.id.home_listview);
		String before = text(item(home, "秋季发布周开幕").findViewById(R.id.fav_text));
		LoginContentModel other = session(unique("fav"), "pw1234");
		call("SyncFavorite.ashx", "Create", "CMSArticle_103", "AccessToken", other.getAccessToken());
		pull(list);
		// The expected favourite count is the one shown before, plus the favourite another user
		// just made.
		String after = String.valueOf(Integer.parseInt(before) + 1);
		waitFor(() -> after.equals(text(item(home, "秋季发布周开幕").findViewById(R.id.fav_text))));
	}

	@Test
	public void failedLoadMoreCanBeTriedAgain() throws Exception {
		// The 21 seeded articles are enough to give the list a 查看更多 footer.
		seed("Articles", 1, 21, "Title", "满页文章");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View list = home.findViewById(R.id.home_listview);
		waitFor(() -> find(list, "满页文章1") != null);
		service.StubService.down = true;
		find(list, "查看更多").performClick();
		waitFor(() -> "网络似乎不给力哦！".equals(toast()));
		service.StubService.down = false;
		// After the failed load the progress bar must not be left on screen.
		assertEquals(View.GONE, home.findViewById(R.id.home_progressbar).getVisibility());
		find(list, "查看更多").performClick();
		// After the retry both a seeded article and an article from the original data must be
		// listed.
		waitFor(() -> find(list, "满页文章0") != null && find(list, "弄堂里的新旗袍") != null);
	}

	@Test
	public void favouriteAndLikeFromTheWaterfall() throws Exception {
		signIn(unique("wf"), "pw1234");
		HomeActivity home = home();
		View fav = item(home, "本季流行色：燕麦色").findViewById(R.id.fav_text);
		View zan = item(home, "本季流行色：燕麦色").findViewById(R.id.zan_text);
		// The expected counts are taken from the item before any click.
		String favs = String.valueOf(Integer.parseInt(text(fav)) + 1);
		String zans = String.valueOf(Integer.parseInt(text(zan)) + 1);
		item(home, "本季流行色：燕麦色").findViewById(R.id.shoucang).performClick();
		waitFor(() -> "收藏成功".equals(toast()) && favs.equals(text(fav)));
		item(home, "本季流行色：燕麦色").findViewById(R.id.shoucang).performClick();
		// A second favourite from the same user is refused and the count is unchanged.
		waitFor(() -> "您之前已关注过此信息".equals(toast()));
		assertEquals(favs, text(fav));
		item(home, "本季流行色：燕麦色").findViewById(R.id.dingzan).performClick();
		waitFor(() -> "已顶".equals(toast()) && zans.equals(text(zan)));
	}

	@Test
	public void signedOutFavouriteAsksToSignIn() {
		HomeActivity home = home();
		item(home, "本季流行色：燕麦色").findViewById(R.id.shoucang).performClick();
		asksToSignIn(home);
	}
}
