/*
 * Tests the brand tab: the slide pager and brand grid on the home screen, the brand page with its
 * intro, pictures, products and follow button, and the product page with likes, favourites,
 * comments, paging and flinging to another product. logoTab and brandPage wait for data before
 * returning; tests that need lifecycle control build activities through an ActivityController.
 * Server state is checked by reopening a fresh page instead of trusting the screen already open.
 */
package com.torbelor.logo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torbelor.designer.TabTestBase;
import com.torbelor.home.HomeActivity;
import com.torbelor.home.HomeTestBase;
import com.torbelor.home.R;
import com.torbelor.model.LoginContentModel;

public class LogoTabTest extends TabTestBase {

	static HomeActivity logoTab() {
		HomeActivity home = openTab(R.id.bottom_logo);
		// The null check comes first because the grid may not be inflated yet when polling starts.
		waitFor(() -> home.findViewById(R.id.logo_gridview_1) != null
				&& ((GridView) home.findViewById(R.id.logo_gridview_1)).getAdapter() != null);
		return home;
	}

	static LogoInfoActivity brandPage(int i) {
		HomeActivity home = logoTab();
		GridView grid = (GridView) home.findViewById(R.id.logo_gridview_1);
		// The clicked cell's view is freshly bound, and both position and id are i.
		grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
		LogoInfoActivity page = next(home, LogoInfoActivity.class);
		waitFor(() -> text(page, R.id.logoinfo_content_text).length() > 0);
		settle(LogoInfoActivity.class.getName());
		return page;
	}

	static int care(LogoInfoActivity page) {
		// Gives the resource the follow icon's drawable was created from, so tests compare it with
		// btn_care or btn_care_on.
		return shadowOf(((ImageView) page.findViewById(R.id.logoinfo_guanzhu)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void slidesAndGridFill() {
		HomeActivity home = logoTab();
		assertEquals(3, ((GridView) home.findViewById(R.id.logo_gridview_1)).getAdapter().getCount());
		ViewPager pager = (ViewPager) home.findViewById(R.id.logo_image_slide_page);
		// Waits until the first slide has a click listener, because clicking earlier would start
		// nothing.
		waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0 && pager.getChildAt(0).hasOnClickListeners());
		assertEquals(2, pager.getAdapter().getCount());
		pager.getChildAt(0).performClick();
		LogoInfoActivity page = next(home, LogoInfoActivity.class);
		waitFor(() -> text(page, R.id.logoinfo_name).equals("云裳"));
	}

	@Test
	public void slidesStayStillWhileAwayAndTurnOnReturn() throws Exception {
		// Built through a controller so the test can stop and restart the home screen.
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		c.get().findViewById(R.id.bottom_logo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) c.get().findViewById(R.id.logo_image_slide_page);
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
		c.pause().stop();
		// The looper moves 5 s on and real time 4.5 s while the screen is stopped; the slide must
		// stay at 0 either way.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Thread.sleep(4500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, pager.getCurrentItem());
		c.start().resume();
		// After resuming, the timer turns the pager from slide 0 to 1.
		waitFor(() -> pager.getCurrentItem() == 1);
		c.pause().stop().destroy();
	}

	@Test
	public void brandPageShowsIntroPicturesAndProducts() {
		LogoInfoActivity page = brandPage(0);
		assertEquals("云裳", text(page, R.id.logoinfo_name));
		assertTrue(text(page, R.id.logoinfo_content_text).contains("当代东方女装"));
		assertEquals(2, ((ViewPager) page.findViewById(R.id.logoinfo_viewpager)).getAdapter().getCount());
		// One dot image per slide, matching the two pictures.
		assertEquals(2, ((ViewGroup) page.findViewById(R.id.logoinfo_circle_images)).getChildCount());
		row(page, "云裳 改良旗袍", R.id.shoucang);
		row(page, "云裳 刺绣外套", R.id.shoucang);
	}

	@Test
	public void brandPageKeepsItsSlideOnReturnAndTurnsOn() {
		signUp();
		HomeActivity home = logoTab();
		GridView grid = (GridView) home.findViewById(R.id.logo_gridview_1);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		ActivityController<LogoInfoActivity> c = Robolectric.buildActivity(LogoInfoActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		ViewPager pager = (ViewPager) c.get().findViewById(R.id.logoinfo_viewpager);
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
		settle(LogoInfoActivity.class.getName());
		// Moves to the second of two slides before the screen is stopped and restarted.
		pager.setCurrentItem(1);
		c.pause().stop().start().resume();
		settle(LogoInfoActivity.class.getName());
		assertEquals(1, pager.getCurrentItem());
		// Four seconds of looper time turn the pager on once; from index 1 of two slides that
		// lands on 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void followThenUnfollowBrand() {
		signUp();
		LogoInfoActivity page = brandPage(1);
		assertEquals(R.drawable.btn_care, care(page));
		page.guanzhu(null);
		waitFor(() -> "品牌关注成功".equals(ShadowToast.getTextOfLatestToast()));
		// A fresh brand page shows the followed icon, which proves the follow reached the service.
		assertEquals(R.drawable.btn_care_on, care(brandPage(1)));
		// Unfollowing asks for confirmation first; its OK button sends the request.
		page.guanzhu(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_netcheck_ok).performClick();
		waitFor(() -> "品牌取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.btn_care, care(brandPage(1)));
	}

	@Test
	public void productPageLikesAndComments() {
		signUp();
		LogoInfoActivity page = brandPage(1);
		row(page, "素川 亚麻衬衫", R.id.waterfall_image).findViewById(R.id.waterfall_image).performClick();
		NewLogoInfoActivity product = next(page, NewLogoInfoActivity.class);
		waitFor(() -> text(product, R.id.articleinfo_authorandtimeview).startsWith("作者：素川"));
		assertTrue(shadowOf((WebView) product.findViewById(R.id.articleinfo_webview)).getLastLoadDataWithBaseURL().data.contains("水洗亚麻，宽松版型。"));
		int likes = number(product, R.id.articleinfo_zanview), comments = number(product, R.id.articleinfo_commentview);
		product.findViewById(R.id.bottom_zan).performClick();
		// likes + 1 is added before the "" is joined, so 3 likes gives "4", not "31".
		waitFor(() -> text(product, R.id.articleinfo_zanview).equals(likes + 1 + ""));
		product.findViewById(R.id.bottom_com).performClick();
		comment("版型很好");
		waitFor(() -> item((ListView) product.findViewById(R.id.articleinfo_listview), "版型很好") != null);
		// The comment counter on the page rises by one along with the new list row.
		assertEquals(comments + 1, number(product, R.id.articleinfo_commentview));
	}

	@Test
	public void productCardFavouriteAndLike() {
		signUp();
		View card = row(brandPage(2), "铜语 黄铜手镯", R.id.shoucang);
		TextView favs = (TextView) card.findViewById(R.id.fav_text), likes = (TextView) card.findViewById(R.id.zan_text);
		String fav = Integer.parseInt(favs.getText().toString()) + 1 + "", like = Integer.parseInt(likes.getText().toString()) + 1 + "";
		card.findViewById(R.id.shoucang).performClick();
		card.findViewById(R.id.dingzan).performClick();
		waitFor(() -> favs.getText().toString().equals(fav) && likes.getText().toString().equals(like));
		// Reopening the brand gives new views, so matching counts mean the favourite and like were
		// stored.
		card = row(brandPage(2), "铜语 黄铜手镯", R.id.shoucang);
		assertEquals(fav, ((TextView) card.findViewById(R.id.fav_text)).getText().toString());
		assertEquals(like, ((TextView) card.findViewById(R.id.zan_text)).getText().toString());
	}

	@Test
	public void productCommentLengthRules() {
		signUp();
		LogoInfoActivity page = brandPage(0);
		row(page, "云裳 刺绣外套", R.id.waterfall_image).findViewById(R.id.waterfall_image).performClick();
		NewLogoInfoActivity product = next(page, NewLogoInfoActivity.class);
		ListView comments = (ListView) product.findViewById(R.id.articleinfo_listview);
		waitFor(() -> comments.getAdapter() != null && text(product, R.id.articleinfo_authorandtimeview).length() > 0);
		product.findViewById(R.id.bottom_com).performClick();
		comment("");
		// Checked without waiting, so the empty-comment toast is raised synchronously.
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		// A char[135] starts as all '\0', so replace gives 135 copies of 好; a comment that long is
		// accepted.
		String longest = new String(new char[135]).replace('\0', '好');
		product.findViewById(R.id.bottom_com).performClick();
		comment(longest);
		waitFor(() -> item(comments, longest) != null);
		product.findViewById(R.id.bottom_com).performClick();
		// Quotes, a backslash and brackets must reach the list unchanged.
		comment("\"好\" [a\\b]");
		waitFor(() -> item(comments, "\"好\" [a\\b]") != null);
	}

	@Test
	public void replyToACommentOffThePageShowsItsAuthorInARecycledRow() throws Exception {
		// The names end in nanoTime mod 100,000, so they differ between runs.
		LoginContentModel a = HomeTestBase.signIn("pa" + System.nanoTime() % 100000, "secret1");
		HomeTestBase.call("SyncTopics.ashx", "Create", "CMSProduct_42", "Content", "最早", "AccessToken", a.getAccessToken(), "TypeID", "1");
		// The first comment's TopicID and ID are read back so the reply can point at it.
		JSONObject first = new JSONObject(HomeTestBase.call("SyncTopicsContent.ashx", "Read", "CMSProduct_42")).getJSONObject("Content")
				.getJSONArray("Items").getJSONObject(0);
		LoginContentModel b = HomeTestBase.signIn("pb" + System.nanoTime() % 100000, "secret1");
		for (int i = 0; i < 10; i++)
			HomeTestBase.call("SyncTopics.ashx", "Create", "CMSProduct_42", "Content", "第" + i + "条", "AccessToken", b.getAccessToken(), "TypeID", "1");
		// The reply is made last, to the oldest of eleven comments, so its parent can fall outside
		// the ten rows shown first.
		HomeTestBase.call("SyncTopicsContent.ashx", "Create", first.getString("TopicID"), "Content", "回复", "PostID", first.getString("ID"),
				"AccessToken", a.getAccessToken(), "TypeID", "1");
		LogoInfoActivity page = brandPage(0);
		row(page, "云裳 刺绣外套", R.id.waterfall_image).findViewById(R.id.waterfall_image).performClick();
		NewLogoInfoActivity product = next(page, NewLogoInfoActivity.class);
		ListView list = (ListView) product.findViewById(R.id.articleinfo_listview);
		waitFor(() -> count(list) == 10);
		ListAdapter comments = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Row 1's view is passed in as convertView when binding row 0, so the author name must be
		// rebound rather than left over from row 1.
		View recycled = comments.getView(0, comments.getView(1, null, list), list);
		assertEquals(a.getRealName(), ((TextView) recycled.findViewById(R.id.article_comm_item_name)).getText().toString());
	}

	@Test
	public void productPageFlingsToNextProduct() throws Exception {
		signUp();
		for (int i = 0; i < 10; i++)
			HomeTestBase.call("SyncTopics.ashx", "Create", "CMSProduct_42", "Title", "第" + i + "条", "Content", "第" + i + "条", "AccessToken",
					pref("AccessToken"), "TypeID", "1");
		LogoInfoActivity page = brandPage(0);
		row(page, "云裳 刺绣外套", R.id.waterfall_image).findViewById(R.id.waterfall_image).performClick();
		ActivityController<NewLogoInfoActivity> c = Robolectric.buildActivity(NewLogoInfoActivity.class, shadowOf(page).getNextStartedActivity()).setup();
		NewLogoInfoActivity product = c.get();
		waitFor(() -> text(product, R.id.articleinfo_authorandtimeview).endsWith("2024-09-13"));
		ListView list = (ListView) product.findViewById(R.id.articleinfo_listview);
		waitFor(() -> count(list) == 10);
		// After two flings, the latest toast says there is nothing more, and the page shows the
		// other product with no comments.
		for (int i = 0; i < 2; i++)
			fling(list, 400, 100);
		assertEquals("无更多资讯", ShadowToast.getTextOfLatestToast());
		waitFor(() -> text(product, R.id.articleinfo_authorandtimeview).endsWith("2024-09-12")
				&& text(product, R.id.articleinfo_commentview).equals("0"));
		assertEquals(0, count(list));
		// After a restart, the page still shows the product it flung to and does not reload the
		// first one.
		c.pause().stop().start().resume();
		settle(NewLogoInfoActivity.class.getName());
		assertTrue(text(product, R.id.articleinfo_authorandtimeview).endsWith("2024-09-12"));
		assertEquals(0, count(list));
	}

	@Test
	public void failedLoadMoreOfProductCommentsAsksForTheSamePageAgain() throws Exception {
		signUp();
		for (int i = 0; i < 11; i++)
			HomeTestBase.call("SyncTopics.ashx", "Create", "CMSProduct_42", "Content", "第" + i + "条", "AccessToken", pref("AccessToken"), "TypeID", "1");
		LogoInfoActivity page = brandPage(0);
		row(page, "云裳 刺绣外套", R.id.waterfall_image).findViewById(R.id.waterfall_image).performClick();
		NewLogoInfoActivity product = next(page, NewLogoInfoActivity.class);
		ListView list = (ListView) product.findViewById(R.id.articleinfo_listview);
		waitFor(() -> count(list) == 10);
		ListAdapter all = list.getAdapter();
		// The footer is the first child of the adapter's last entry.
		TextView footer = (TextView) ((ViewGroup) all.getView(all.getCount() - 1, null, list)).getChildAt(0);
		service.StubService.down = true;
		footer.performClick();
		waitFor(() -> "网络似乎不给力哦！".equals(ShadowToast.getTextOfLatestToast()));
		service.StubService.down = false;
		// After the failure the footer keeps its label, and the next tap loads the 11th comment
		// from the same page.
		assertEquals("查看更多", footer.getText().toString());
		footer.performClick();
		waitFor(() -> count(list) == 11);
	}
}
