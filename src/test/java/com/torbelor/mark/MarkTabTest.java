/*
 * Tests the channel tab: subscribing and unsubscribing channels in its tab strip, swiping between
 * channels, paging a channel's articles after a failed load, and favourites and likes on article
 * and product cards and their product pages. subscribe goes through the channel editor in a fixed
 * order: open it, pick the cell, close it, let the fragment settle, then tap the new tab.
 */
package com.torbelor.mark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.torbelor.designer.TabTestBase;
import com.torbelor.home.HomeActivity;
import com.torbelor.home.HomeTestBase;
import com.torbelor.home.R;
import com.torbelor.logo.NewLogoInfoActivity;

public class MarkTabTest extends TabTestBase {

	/**
	 * Every child of the tab strip is treated as a TextView holding one channel title.
	 */
	static ViewGroup tabs(HomeActivity home) {
		return (ViewGroup) home.findViewById(R.id.h_scrollview);
	}

	static View tabView(HomeActivity home, String title) {
		for (int i = 0; i < tabs(home).getChildCount(); i++)
			if (((TextView) tabs(home).getChildAt(i)).getText().toString().equals(title))
				return tabs(home).getChildAt(i);
		// Returns null when no tab has the title, which the tests use to assert a channel is
		// absent.
		return null;
	}

	static void cell(HomeActivity home, int id, String title) {
		GridView grid = (GridView) home.findViewById(id);
		// Clicks every cell whose item equals the title and does nothing when there is none.
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (title.equals(grid.getAdapter().getItem(i)))
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
	}

	static void subscribe(HomeActivity home, String title) {
		home.findViewById(R.id.mark_more).performClick();
		cell(home, R.id.mark_gridview2, title);
		home.findViewById(R.id.mark_littil).performClick();
		settle(FragmentMark.class.getName());
		// Throws NullPointerException if the subscription added no tab with this title.
		tabView(home, title).performClick();
	}

	@Test
	public void subscribingAddsTheChannelsArticles() {
		HomeActivity home = openTab(R.id.bottom_mark);
		row(home, "弄堂里的新旗袍", R.id.shoucang);
		// Seven channel tabs are shown by default, and the one about to be added is not among
		// them.
		assertEquals(7, tabs(home).getChildCount());
		assertNull(tabView(home, "时尚潮人"));
		subscribe(home, "时尚潮人");
		View root = home.getWindow().getDecorView();
		waitFor(() -> row(root, "街拍：秋日叠穿", R.id.shoucang) != null && row(root, "弄堂里的新旗袍", R.id.shoucang) == null);
	}

	@Test
	public void unsubscribingRemovesTheTab() {
		HomeActivity home = openTab(R.id.bottom_mark);
		home.findViewById(R.id.mark_more).performClick();
		GridView grid = (GridView) home.findViewById(R.id.mark_gridview);
		// A long click on position 1 removes 海派时尚 from the subscribed grid once the editor closes.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
		home.findViewById(R.id.mark_littil).performClick();
		assertEquals(6, tabs(home).getChildCount());
		assertNull(tabView(home, "海派时尚"));
		home.findViewById(R.id.mark_more).performClick();
		// Six long clicks at position 0 remove the six channels that remain, one at a time.
		for (int i = 0; i < 6; i++)
			grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		home.findViewById(R.id.mark_littil).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.mark_no).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.mark_progressbar).getVisibility());
		// Pulling an empty channel list must not throw.
		pull(home.findViewById(R.id.mark_listview));
	}

	@Test
	public void failedLoadMoreAsksForTheSamePageAgain() throws Exception {
		HomeTestBase.seed("Articles", 1, 6, "Title", "满页文章");
		HomeActivity home = openTab(R.id.bottom_mark);
		// Waits for the seeded articles so the "查看更多" footer is present to be found by its text.
		row(home, "满页文章5", R.id.shoucang);
		ArrayList<View> footer = new ArrayList<View>();
		home.findViewById(R.id.mark_listview).findViewsWithText(footer, "查看更多", View.FIND_VIEWS_WITH_TEXT);
		service.StubService.down = true;
		// The offline tap fails with the network toast; the online tap that follows must load the
		// page that holds 弄堂里的新旗袍.
		footer.get(0).performClick();
		waitFor(() -> "网络似乎不给力哦！".equals(ShadowToast.getTextOfLatestToast()));
		service.StubService.down = false;
		footer.get(0).performClick();
		row(home, "弄堂里的新旗袍", R.id.shoucang);
	}

	@Test
	public void swipeOpensTheNextChannel() {
		HomeActivity home = openTab(R.id.bottom_mark);
		View list = home.findViewById(R.id.mark_listview);
		row(home, "弄堂里的新旗袍", R.id.shoucang);
		// A drag from x 500 to 250 at y 100: down, move in place, move left, then up.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 500 }, { MotionEvent.ACTION_MOVE, 500 }, { MotionEvent.ACTION_MOVE, 250 }, { MotionEvent.ACTION_UP, 250 } })
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], e[1], 100, 0));
		waitFor(() -> row(home.getWindow().getDecorView(), "本季流行色", R.id.shoucang) == null
				&& row(home.getWindow().getDecorView(), "弄堂里的新旗袍", R.id.shoucang) != null);
	}

	@Test
	public void newProductsCardFavouriteShowsOnProductPage() {
		signUp();
		HomeActivity home = openTab(R.id.bottom_mark);
		subscribe(home, "新品速递");
		View card = row(home, "素川 亚麻衬衫", R.id.waterfall_image);
		TextView favs = (TextView) card.findViewById(R.id.fav_text);
		// The expected count is the current one plus one, computed before tapping.
		String fav = Integer.parseInt(favs.getText().toString()) + 1 + "";
		card.findViewById(R.id.shoucang).performClick();
		waitFor(() -> favs.getText().toString().equals(fav));
		card.findViewById(R.id.waterfall_image).performClick();
		NewLogoInfoActivity product = next(home, NewLogoInfoActivity.class);
		waitFor(() -> text(product, R.id.articleinfo_authorandtimeview).startsWith("作者：素川"));
		// The product page shows the favourite count that was just raised on the card.
		assertEquals(fav, text(product, R.id.articleinfo_favview));
		fling(product.findViewById(R.id.articleinfo_listview), 400, 100);
		assertEquals("无更多资讯", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void channelCardFavouritesAndLikesOnce() {
		signUp();
		HomeActivity home = openTab(R.id.bottom_mark);
		settle(FragmentMark.class.getName());
		tabView(home, "流行趋势").performClick();
		// Waits until the default channel's article is gone, so the card found next belongs to
		// 流行趋势.
		waitFor(() -> row(home.getWindow().getDecorView(), "弄堂里的新旗袍", R.id.shoucang) == null);
		View card = row(home, "本季流行色", R.id.shoucang);
		TextView favs = (TextView) card.findViewById(R.id.fav_text), likes = (TextView) card.findViewById(R.id.zan_text);
		String fav = Integer.parseInt(favs.getText().toString()) + 1 + "", like = Integer.parseInt(likes.getText().toString()) + 1 + "";
		card.findViewById(R.id.shoucang).performClick();
		card.findViewById(R.id.dingzan).performClick();
		waitFor(() -> favs.getText().toString().equals(fav) && likes.getText().toString().equals(like));
		card.findViewById(R.id.shoucang).performClick();
		// A second favourite or like is refused with a toast, and the counts stay one above where
		// they started.
		waitFor(() -> "您之前已关注过此信息".equals(ShadowToast.getTextOfLatestToast()));
		card.findViewById(R.id.dingzan).performClick();
		waitFor(() -> "您之前已顶过此信息".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(fav, favs.getText().toString());
		assertEquals(like, likes.getText().toString());
	}

	@Test
	public void productCommentsReloadFromPageOneOnReturn() throws Exception {
		signUp();
		// Twenty comments make two pages of ten on the product page.
		for (int i = 0; i < 20; i++)
			HomeTestBase.call("SyncTopics.ashx", "Create", "CMSProduct_43", "Content", "第" + i + "条", "AccessToken", pref("AccessToken"), "TypeID", "1");
		HomeActivity home = openTab(R.id.bottom_mark);
		subscribe(home, "新品速递");
		row(home, "素川 亚麻衬衫", R.id.waterfall_image).findViewById(R.id.waterfall_image).performClick();
		org.robolectric.android.controller.ActivityController<NewLogoInfoActivity> c = org.robolectric.Robolectric.buildActivity(NewLogoInfoActivity.class,
				org.robolectric.Shadows.shadowOf(home).getNextStartedActivity()).setup();
		android.widget.ListView list = (android.widget.ListView) c.get().findViewById(R.id.articleinfo_listview);
		waitFor(() -> count(list) == 10);
		((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0).performClick();
		waitFor(() -> count(list) == 20);
		c.pause().stop().start().resume();
		// Restarting the screen loads the comments again from the first page only.
		waitFor(() -> count(list) == 10);
	}
}
