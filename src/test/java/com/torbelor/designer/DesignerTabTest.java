/*
 * Tests the designer tab end to end under Robolectric: the member list and its load-more footer,
 * the two carousels, designer pages with follow counts and count tiles, work pages with likes,
 * favourites, dislikes, comments and replies, and refusals such as following oneself or a user
 * that does not exist. Each test starts from the seed data, so expected counts are read before an
 * action and compared after it. Almost every result arrives through worker threads, so checks come
 * after waitFor rather than right after a click.
 */
package com.torbelor.designer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbelor.home.HomeActivity;
import com.torbelor.home.HomeTestBase;
import com.torbelor.home.R;
import com.torbelor.home.message.CollectArticleActivity;
import com.torbelor.home.message.UserFSInfoActivity;
import com.torbelor.home.message.UserGZInfoActivity;
import com.torbelor.model.DesignerVipModel;

public class DesignerTabTest extends TabTestBase {

	/**
	 * The member list is filled asynchronously; waiting for it and its adapter lets callers look
	 * up rows at once.
	 */
	static HomeActivity designerTab() {
		HomeActivity home = openTab(R.id.bottom_designer);
		waitFor(() -> home.findViewById(R.id.designer_listview_all) != null
				&& ((ListView) home.findViewById(R.id.designer_listview_all)).getAdapter() != null);
		return home;
	}

	/**
	 * Looks up the member row showing that name in the all-members list; tests treat null as
	 * absent.
	 */
	static View member(HomeActivity home, String name) {
		return item((ListView) home.findViewById(R.id.designer_listview_all), name);
	}

	/**
	 * Waits for the name field to start with the name, the sign that the profile has loaded. Each
	 * call opens a new page, which is how tests re-read counts after an action elsewhere.
	 */
	static DesignerInfoActivity designerPage(HomeActivity home, String name) {
		member(home, name).performClick();
		DesignerInfoActivity page = next(home, DesignerInfoActivity.class);
		waitFor(() -> text(page, R.id.designerinfo_person_name).startsWith(name));
		return page;
	}

	@Test
	public void tabListsDesignersAndCarousels() {
		// The three seeded designers must all have rows, and the recommended carousel must hold
		// three pages.
		HomeActivity home = designerTab();
		assertTrue(member(home, "林墨") != null && member(home, "陈柯") != null && member(home, "苏晴") != null);
		ViewPager hot = (ViewPager) home.findViewById(R.id.designer_viewpager_hot_tuijian);
		// Both carousels get adapters on their own schedule, so the count is read only after both
		// exist.
		waitFor(() -> hot.getAdapter() != null && ((ViewPager) home.findViewById(R.id.designer_viewpager_hot_red)).getAdapter() != null);
		assertEquals(3, hot.getAdapter().getCount());
	}

	@Test
	public void memberListScrollsToItsFooterWhichLoadsTheNextPage() throws Exception {
		// Twenty extra members created through the service push a seeded designer off the first
		// page, so a footer is needed to reach them.
		for (int i = 0; i < 20; i++)
			HomeTestBase.call("SyncUserContent.ashx", "Create", null, "UserName", "member" + i, "Password", "pw", "RePassword", "pw", "RealName",
					"会员" + i, "UserRoleID", "2");
		HomeActivity home = designerTab();
		ListView list = (ListView) home.findViewById(R.id.designer_listview_all);
		waitFor(() -> member(home, "会员0") != null);
		// Scrolls half a list height at a time, idling the looper so layout catches up, until the
		// list cannot scroll down; at most 100 steps.
		for (int i = 0; i < 100 && list.canScrollList(1); i++) {
			list.scrollListBy(list.getHeight() / 2);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The last visible position is the footer row, the final adapter position.
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
		// The footer row is a wrapper layout whose first child is the text view; it must show the
		// normal hint and be on screen.
		TextView footer = (TextView) ((ViewGroup) list.getChildAt(list.getChildCount() - 1)).getChildAt(0);
		assertEquals("查看更多", footer.getText().toString());
		assertTrue(footer.getGlobalVisibleRect(new Rect()));
		footer.performClick();
		// The designer that fell off the first page appears only if the click loaded the next
		// page.
		waitFor(() -> member(home, "林墨") != null);
	}

	@Test
	public void followingFromTabRaisesFansOnDesignerPage() {
		signUp();
		HomeActivity home = designerTab();
		// The fans count is read on a page opened before the follow, so the later page shows
		// whether the server count moved.
		int before = number(designerPage(home, "陈柯"), R.id.designerinfo_fs);
		// Following from the tab row must change what the designer page shows, not only the row
		// itself.
		member(home, "陈柯").findViewById(R.id.alllistviewadapter_person_guanzhu).performClick();
		waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before + 1, number(designerPage(home, "陈柯"), R.id.designerinfo_fs));
	}

	@Test
	public void designerPageFollowsAndUnfollows() {
		signUp();
		DesignerInfoActivity page = designerPage(designerTab(), "苏晴");
		int before = number(page, R.id.designerinfo_fs);
		// ding toggles: the first call follows, the second unfollows.
		page.ding(null);
		waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before + 1, number(page, R.id.designerinfo_fs));
		page.ding(null);
		waitFor(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
		// The final count is read on a freshly opened page, so it shows the stored state after
		// unfollowing rather than just a local update.
		assertEquals(before, number(designerPage(designerTab(), "苏晴"), R.id.designerinfo_fs));
	}

	@Test
	public void workPageLikesFavouritesAndComments() {
		signUp();
		DesignerInfoActivity page = designerPage(designerTab(), "林墨");
		// Tapping the image in a work card opens that work's page.
		row(page, "林墨 手绘稿", R.id.waterfall_image).findViewById(R.id.waterfall_image).performClick();
		DesignerWorkInfoActivity work = next(page, DesignerWorkInfoActivity.class);
		waitFor(() -> text(work, R.id.articleinfo_authorandtimeview).startsWith("作者：林墨"));
		// The body is loaded into a WebView with loadDataWithBaseURL; the work's text must appear
		// in the loaded data.
		assertTrue(shadowOf((WebView) work.findViewById(R.id.articleinfo_webview)).getLastLoadDataWithBaseURL().data.contains("系列的设计手稿。"));
		int likes = number(work, R.id.articleinfo_zanview), favs = number(work, R.id.articleinfo_favview);
		int comments = number(work, R.id.articleinfo_commentview);
		// Each action must raise its own counter by exactly one; the next action starts only after
		// the previous counter changed, so their requests never overlap.
		work.findViewById(R.id.bottom_zan).performClick();
		waitFor(() -> text(work, R.id.articleinfo_zanview).equals(likes + 1 + ""));
		work.findViewById(R.id.bottom_fav).performClick();
		waitFor(() -> text(work, R.id.articleinfo_favview).equals(favs + 1 + ""));
		int dislikes = number(work, R.id.articleinfo_caiview);
		work.findViewById(R.id.bottom_cai).performClick();
		waitFor(() -> text(work, R.id.articleinfo_caiview).equals(dislikes + 1 + ""));
		work.findViewById(R.id.bottom_com).performClick();
		// Double quotes in the comment check that it reaches the comment list intact.
		comment("线条\"很美\"");
		waitFor(() -> item((ListView) work.findViewById(R.id.articleinfo_listview), "线条\"很美\"") != null);
		assertEquals(comments + 1, number(work, R.id.articleinfo_commentview));
	}

	@Test
	public void workPageComingBackShowsTheFirstPageOfComments() throws Exception {
		signUp();
		// Eleven comments fill a first page of ten with one left for the second page.
		for (int i = 0; i < 11; i++)
			HomeTestBase.call("SyncTopics.ashx", "Create", "CMSArticle_202", "Title", "第" + i + "条", "Content", "第" + i + "条", "AccessToken",
					pref("AccessToken"), "TypeID", "1");
		DesignerInfoActivity page = designerPage(designerTab(), "林墨");
		row(page, "林墨 手绘稿", R.id.waterfall_image).findViewById(R.id.waterfall_image).performClick();
		// Built from the started intent to get an ActivityController, so the test can drive the
		// lifecycle itself.
		ActivityController<DesignerWorkInfoActivity> work = Robolectric.buildActivity(DesignerWorkInfoActivity.class,
				shadowOf(page).getNextStartedActivity()).setup();
		ListView list = (ListView) work.get().findViewById(R.id.articleinfo_listview);
		waitFor(() -> count(list) == 10);
		((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0).performClick();
		waitFor(() -> count(list) == 11);
		// Coming back to the page must reload only the first page of ten.
		work.pause().stop().restart().resume();
		waitFor(() -> count(list) == 10);
		work.pause().stop().restart().resume();
		// After the second return, pending work is settled before counting, so a late second page
		// would show as 11.
		settle(DesignerWorkInfoActivity.class.getName());
		assertEquals(10, count(list));
	}

	@Test
	public void workCardFavouriteAndLikeLandOnTheWork() {
		signUp();
		DesignerInfoActivity page = designerPage(designerTab(), "陈柯");
		View card = row(page, "陈柯 再生羊毛外套", R.id.shoucang);
		int favs = Integer.parseInt(((TextView) card.findViewById(R.id.fav_text)).getText().toString());
		card.findViewById(R.id.shoucang).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		card.findViewById(R.id.dingzan).performClick();
		waitFor(() -> "已顶".equals(ShadowToast.getTextOfLatestToast()));
		card.findViewById(R.id.waterfall_image).performClick();
		DesignerWorkInfoActivity work = next(page, DesignerWorkInfoActivity.class);
		waitFor(() -> text(work, R.id.articleinfo_authorandtimeview).startsWith("作者：陈柯"));
		// The work page shows the favourite made from the card.
		assertEquals(favs + 1, number(work, R.id.articleinfo_favview));
		work.findViewById(R.id.bottom_zan).performClick();
		// Liking again on the work page is refused because the card already liked it.
		waitFor(() -> "您之前已顶过此信息".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void carouselFollowRaisesFansOnDesignerPage() {
		signUp();
		HomeActivity home = designerTab();
		ViewPager hot = (ViewPager) home.findViewById(R.id.designer_viewpager_hot_tuijian);
		waitFor(() -> hot.getAdapter() != null);
		// Uses the first page of the recommended carousel and reads its designer's name from that
		// page, so the test does not depend on page order.
		View page = ((HotViewPagerAdapter) hot.getAdapter()).getViews().get(0);
		String name = ((TextView) page.findViewById(R.id.hotlistviewadapter_person_name)).getText().toString();
		int before = number(designerPage(home, name), R.id.designerinfo_fs);
		page.findViewById(R.id.hotlistviewadapter_person_guanzhu).performClick();
		waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		// The button must switch to the cancel drawable once the follow succeeds.
		assertEquals(R.drawable.btn_care_cancel, shadowOf(page.findViewById(R.id.hotlistviewadapter_person_guanzhu).getBackground()).getCreatedFromResId());
		assertEquals(before + 1, number(designerPage(home, name), R.id.designerinfo_fs));
	}

	@Test
	public void designerPageRefusesFollowWhenSignedOutOrOwn() {
		DesignerInfoActivity page = designerPage(designerTab(), "林墨");
		// Checked without waitFor, so both refusals must show their toast at once.
		page.ding(null);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// signUp(true) returns the new user's name, which is then looked up as a member row to
		// open the user's own page.
		String me = signUp(true);
		page = designerPage(designerTab(), me);
		page.ding(null);
		assertEquals("不能关注自己", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void designerPageCountsOpenTheirLists() {
		DesignerInfoActivity page = designerPage(designerTab(), "林墨");
		// Each count tile must start its list activity for the same user.
		page.info(page.findViewById(R.id.info_1));
		Intent fans = shadowOf(page).getNextStartedActivity();
		page.info(page.findViewById(R.id.info_2));
		Intent following = shadowOf(page).getNextStartedActivity();
		page.info(page.findViewById(R.id.info_3));
		Intent favourites = shadowOf(page).getNextStartedActivity();
		assertEquals(UserFSInfoActivity.class.getName(), fans.getComponent().getClassName());
		assertEquals("11", fans.getStringExtra("userID"));
		assertEquals(UserGZInfoActivity.class.getName(), following.getComponent().getClassName());
		assertEquals("11", following.getStringExtra("userID"));
		assertEquals(CollectArticleActivity.class.getName(), favourites.getComponent().getClassName());
		// The favourites intent uses the extra key UserID while the other two use userID.
		assertEquals("11", favourites.getStringExtra("UserID"));
	}

	@Test
	public void workCommentReply() {
		String me = signUp();
		DesignerInfoActivity page = designerPage(designerTab(), "苏晴");
		row(page, "苏晴 黄铜耳饰", R.id.waterfall_image).findViewById(R.id.waterfall_image).performClick();
		DesignerWorkInfoActivity work = next(page, DesignerWorkInfoActivity.class);
		ListView comments = (ListView) work.findViewById(R.id.articleinfo_listview);
		waitFor(() -> comments.getAdapter() != null && text(work, R.id.articleinfo_authorandtimeview).length() > 0);
		work.findViewById(R.id.bottom_com).performClick();
		// Tapping a posted comment opens the reply dialog; the second comment goes in as the
		// reply.
		comment("请问有银色款吗");
		waitFor(() -> item(comments, "请问有银色款吗") != null);
		item(comments, "请问有银色款吗").performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
		comment("补充：想要小号");
		// Replying to oneself shows both names joined by 回复 with two spaces after it.
		waitFor(() -> item(comments, me + " 回复  " + me) != null);
	}

	@Test
	public void badgeTapNamesTheBadge() {
		GridView badges = (GridView) member(designerTab(), "林墨").findViewById(R.id.alllistviewadapter_linearlayout);
		// Tapping the first badge of this member's row must open a popup naming the level, here
		// 皇冠.
		badges.getAdapter().getView(0, null, badges).findViewById(R.id.groupadapter_item_img).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("皇冠", ((TextView) popup.getContentView()).getText().toString());
	}

	@Test
	public void designerPageOfAMissingUserShowsTheFailure() {
		// ID 999 matches no user, so loading fails with the network toast.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DesignerInfoActivity.class).putExtra("ID", 999);
		DesignerInfoActivity page = Robolectric.buildActivity(DesignerInfoActivity.class, intent).setup().get();
		waitFor(() -> "网络似乎不给力哦！".equals(ShadowToast.getTextOfLatestToast()));
		page.info(page.findViewById(R.id.info_3));
		// Without loaded data, the favourites tile reports 没有内容 instead of starting an activity.
		assertEquals("没有内容", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void followingYourselfFromTheTabLeavesFollowButtonsAsTheyWere() throws Exception {
		// Signed in as a seeded designer, that designer is then followed from both the list row
		// and the carousel.
		HomeTestBase.signIn("linmo", "linmo2024");
		HomeActivity home = designerTab();
		member(home, "林墨").findViewById(R.id.alllistviewadapter_person_guanzhu).performClick();
		waitFor(() -> "不能关注自己".equals(ShadowToast.getTextOfLatestToast()));
		// A refused follow must leave the row's button on the follow drawable.
		assertEquals(R.drawable.designer_guanzhu,
				shadowOf(member(home, "林墨").findViewById(R.id.alllistviewadapter_person_guanzhu).getBackground()).getCreatedFromResId());
		ViewPager hot = (ViewPager) home.findViewById(R.id.designer_viewpager_hot_tuijian);
		waitFor(() -> hot.getAdapter() != null && hot.getAdapter().getCount() == 3);
		View own = null;
		for (View page : ((HotViewPagerAdapter) hot.getAdapter()).getViews())
			if (((TextView) page.findViewById(R.id.hotlistviewadapter_person_name)).getText().toString().equals("林墨"))
				own = page.findViewById(R.id.hotlistviewadapter_person_guanzhu);
		// Clears the first refusal toast, so the next wait needs a new one.
		ShadowToast.reset();
		own.performClick();
		waitFor(() -> "不能关注自己".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.designer_guanzhu, shadowOf(own.getBackground()).getCreatedFromResId());
	}

	@Test
	public void recycledMemberRowShowsItsOwnFollowers() throws Exception {
		signUp();
		// Follows one designer through the service directly, so the tab loads with one fan for
		// that designer.
		HomeTestBase.call("SyncFavorite.ashx", "Create", "CMSUser_12", "AccessToken", pref("AccessToken"));
		ListView list = (ListView) designerTab().findViewById(R.id.designer_listview_all);
		ListAdapter members = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		View followed = null;
		for (int i = 0; i < members.getCount(); i++)
			if (((DesignerVipModel) members.getItem(i)).getRealName().equals("陈柯"))
				followed = members.getView(i, null, list);
		// The followed designer's row must show exactly one fan.
		assertEquals("粉丝(1)", ((TextView) followed.findViewById(R.id.alllistviewadapter_person_fs)).getText().toString());
		// Reusing the followed row as convertView for another designer must show that designer's
		// own fan label, the same text a fresh view gets, not the stale 粉丝(1).
		for (int i = 0; i < members.getCount(); i++)
			if (((DesignerVipModel) members.getItem(i)).getRealName().equals("林墨"))
				assertEquals(((TextView) members.getView(i, null, list).findViewById(R.id.alllistviewadapter_person_fs)).getText().toString(),
						((TextView) members.getView(i, followed, list).findViewById(R.id.alllistviewadapter_person_fs)).getText().toString());
	}

	@Test
	public void imagePreviewShowsWhenOnePictureFails() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DesignerImagePreviewActivity.class).putExtra("IMAGE",
				new ArrayList<String>(Arrays.asList("http://www.designhub.example/Upload/Work/202.jpg", "file:///nowhere/202.jpg")));
		DesignerImagePreviewActivity preview = Robolectric.buildActivity(DesignerImagePreviewActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) preview.findViewById(R.id.imagepreview_viewpager);
		waitFor(() -> pager.getAdapter() != null);
		assertEquals(2, pager.getAdapter().getCount());
	}
}
