/*
 * Tests for the list screens opened from HomeActivity's menu and user tags: favourited, liked and
 * commented articles, own posts, followed brands, favourited and liked products, fans, following,
 * and the about and points pages. Most tests make a fresh user and set up state either by tapping
 * the home feed or by posting straight to the service with call. They then wait until the opened
 * list shows the expected title. Several tests read private fields by name through
 * ReflectionHelpers (adapter, myFollowerLogoModels, myArticleModels, refreshing), so renaming
 * those fields breaks the tests. StubService.down is switched on around a load to check offline
 * behaviour and switched off again before the next step.
 */
package com.torbelor.home.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torbelor.home.HomeActivity;
import com.torbelor.home.R;
import com.torbelor.model.LoginContentModel;
import com.torbelor.model.MyArticleModels;
import com.torbelor.model.MyFollowerLogoModels;
import com.torbelor.view.XListView;

public class ListsTest extends MenuTestBase {

	private static boolean shows(Activity list, String title) {
		// findViewById returns the first match in the tree, so only the top row's title is
		// compared. The null check lets polling go on until the list has rows.
		return list.findViewById(R.id.waterfall_image_content) != null && text(list, R.id.waterfall_image_content).equals(title);
	}

	@Test
	public void articleFavouritedOnHomeTabListsUntilRemoved() throws Exception {
		signIn(unique("fav"));
		HomeActivity home = home();
		// Waits for the home feed to load rows with a favourite button before reading the first
		// title.
		waitFor(() -> home.findViewById(R.id.shoucang) != null);
		String title = text(home, R.id.waterfall_image_content);
		home.findViewById(R.id.shoucang).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		home.findViewById(R.id.menu_item_1).performClick();
		Activity list = start(home);
		waitFor(() -> shows(list, title));
		list.findViewById(R.id.shoucang).performClick();
		// Article removal takes effect only after the confirm dialog's OK. Once the last row is
		// gone, the empty view must show.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_netcheck_ok).performClick();
		waitFor(() -> list.findViewById(R.id.shoucang) == null);
		assertEquals(View.VISIBLE, list.findViewById(R.id.collectarticle_empty).getVisibility());
	}

	@Test
	public void articleLikedOnHomeTabShowsInLikedList() throws Exception {
		signIn(unique("liker"));
		HomeActivity home = home();
		waitFor(() -> home.findViewById(R.id.dingzan) != null);
		String title = text(home, R.id.waterfall_image_content);
		home.findViewById(R.id.dingzan).performClick();
		waitFor(() -> "已顶".equals(ShadowToast.getTextOfLatestToast()));
		home.findViewById(R.id.menu_item_3).performClick();
		Activity list = start(home);
		waitFor(() -> shows(list, title));
	}

	@Test
	public void commentedArticleShowsInCommentedList() throws Exception {
		LoginContentModel me = signIn(unique("talker"));
		// Commenting on CMSArticle_102 through the service should put that article's title into
		// the commented list.
		call("SyncTopics.ashx", "Create", "CMSArticle_102", "Title", "good", "Content", "good", "AccessToken", me.getAccessToken(), "TypeID", "1");
		Activity list = menu(R.id.menu_item_7);
		waitFor(() -> shows(list, "本季流行色：燕麦色"));
	}

	@Test
	public void myPostShowsInMyArticles() throws Exception {
		LoginContentModel me = signIn(unique("author"));
		// The Create answer carries the new post's ID under Content. The ID is used below to build
		// the "CMSArticle_" key.
		String post = new JSONObject(call("SyncActivity.ashx", "Create", "street look", "AccessToken", me.getAccessToken()))
				.getJSONObject("Content").getString("ID");
		Activity list = menu(R.id.user_tag_3);
		waitFor(() -> shows(list, "street look"));
		// The count is read before the favourite is made on the service. With "0" shown, the list
		// must show "1" after the pull refresh.
		String favs = String.valueOf(Integer.parseInt(text(list, R.id.fav_text)) + 1);
		call("SyncFavorite.ashx", "Create", "CMSArticle_" + post, "AccessToken", me.getAccessToken());
		// The favourite was made outside the screen, so the list only shows it after a pull
		// refresh.
		pull(list.findViewById(R.id.collectarticle_listview));
		waitFor(() -> favs.equals(text(list, R.id.fav_text)));
	}

	@Test
	public void followedBrandListsUntilUnfollowed() throws Exception {
		LoginContentModel me = signIn(unique("brandfan"));
		call("SyncFavorite.ashx", "Create", "CMSBrand_32", "AccessToken", me.getAccessToken());
		Activity list = menu(R.id.menu_item_2);
		waitFor(() -> shows(list, "素川"));
		// Unlike articles and products, unfollowing a brand has no confirm dialog. The row goes
		// away straight after the click.
		list.findViewById(R.id.shoucang).performClick();
		waitFor(() -> list.findViewById(R.id.shoucang) == null);
		assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void favouritedProductListsUntilRemoved() throws Exception {
		LoginContentModel me = signIn(unique("shopper"));
		call("SyncFavorite.ashx", "Create", "CMSProduct_43", "AccessToken", me.getAccessToken());
		Activity list = menu(R.id.menu_item_8);
		waitFor(() -> shows(list, "素川 亚麻衬衫"));
		list.findViewById(R.id.shoucang).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_netcheck_ok).performClick();
		waitFor(() -> list.findViewById(R.id.shoucang) == null);
	}

	@Test
	public void productLikedFromFavouritesShowsInLikedProducts() throws Exception {
		LoginContentModel me = signIn(unique("fan"));
		call("SyncFavorite.ashx", "Create", "CMSProduct_45", "AccessToken", me.getAccessToken());
		HomeActivity home = home();
		home.findViewById(R.id.menu_item_8).performClick();
		Activity favourites = start(home);
		waitFor(() -> shows(favourites, "铜语 黄铜手镯"));
		// The row's like count must go up by one on screen, and the product must then show in the
		// liked products list (menu_item_9).
		String likes = String.valueOf(Integer.parseInt(text(favourites, R.id.zan_text)) + 1);
		favourites.findViewById(R.id.dingzan).performClick();
		waitFor(() -> likes.equals(text(favourites, R.id.zan_text)));
		home.findViewById(R.id.menu_item_9).performClick();
		Activity liked = start(home);
		waitFor(() -> shows(liked, "铜语 黄铜手镯"));
	}

	@Test
	public void followBackFromFansThenUnfollowFromFollowing() throws Exception {
		LoginContentModel fan = signIn(unique("follower"));
		// The second signIn overwrites the preferences, so the screens run as "star", while fan's
		// token is still used directly below.
		LoginContentModel me = signIn(unique("star"));
		call("SyncFavorite.ashx", "Create", "CMSUser_" + me.getUserID(), "AccessToken", fan.getAccessToken());
		HomeActivity home = home();
		home.findViewById(R.id.user_tag_2).performClick();
		Activity fans = start(home);
		ListView fanList = fans.findViewById(R.id.userfsinfo_listview);
		waitFor(() -> count(fanList) == 1);
		assertEquals(fan.getRealName(), text(row(fanList, 0), R.id.alllistviewadapter_person_name));
		row(fanList, 0).performClick();
		// Clicking a fan row opens that user with the extra "userId". Note the lower-case d,
		// unlike "userID" used further down.
		assertEquals(fan.getUserID(), shadowOf(fans).getNextStartedActivity().getStringExtra("userId"));
		row(fanList, 0).findViewById(R.id.alllistviewadapter_person_guanzhu).performClick();
		waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		home.findViewById(R.id.user_tag_1).performClick();
		Activity following = start(home);
		ListView followList = following.findViewById(R.id.usergzinfo_listview);
		waitFor(() -> count(followList) == 1);
		assertEquals(fan.getRealName(), text(row(followList, 0), R.id.alllistviewadapter_person_name));
		row(followList, 0).findViewById(R.id.alllistviewadapter_person_guanzhu).performClick();
		// Unfollowing in the following list removes the row and shows the empty view.
		waitFor(() -> count(followList) == 0);
		assertEquals(View.VISIBLE, following.findViewById(R.id.usergzinfo_empty).getVisibility());
	}

	@Test
	public void followsAndFansComingBackShowTheFirstPageAgain() throws Exception {
		String name = unique("star");
		LoginContentModel me = signIn(name);
		// Makes 21 mutual follows, one more than the 20 rows the test expects on first load. Each
		// signIn in the loop overwrites the stored session.
		for (int i = 0; i < 21; i++) {
			LoginContentModel other = signIn(unique("fan"));
			call("SyncFavorite.ashx", "Create", "CMSUser_" + me.getUserID(), "AccessToken", other.getAccessToken());
			call("SyncFavorite.ashx", "Create", "CMSUser_" + other.getUserID(), "AccessToken", me.getAccessToken());
		}
		// Signs in as the star again, since the loop left the last fan's session in the
		// preferences. The name is already registered, so only the sign-in takes effect.
		signIn(name);
		ActivityController<UserGZInfoActivity> follows = Robolectric.buildActivity(UserGZInfoActivity.class).setup();
		ActivityController<UserFSInfoActivity> fans = Robolectric.buildActivity(UserFSInfoActivity.class).setup();
		for (ActivityController<? extends XListView.IXListViewListener> screen : Arrays.<ActivityController<? extends XListView.IXListViewListener>> asList(follows, fans)) {
			ListView list = ((Activity) screen.get()).findViewById(follows == screen ? R.id.usergzinfo_listview : R.id.userfsinfo_listview);
			waitFor(() -> count(list) == 20);
			for (int round = 0; round < 2; round++) {
				// Keeps the current adapter instance. The wait below needs a different instance,
				// which shows the screen rebuilt its list after coming back.
				BaseAdapter shown = rows(list);
				screen.pause().stop().restart().resume();
				waitFor(() -> rows(list) != shown);
				// Two rounds are run so that a return after load-more has grown the list to 21
				// must still drop back to the first 20.
				assertEquals(20, count(list));
				// Calls the XListView listener directly instead of scrolling to the footer.
				screen.get().onLoadMore();
				waitFor(() -> count(list) == 21);
			}
		}
	}

	@Test
	public void refusedFollowShowsTheReason() throws Exception {
		LoginContentModel designer = signIn(unique("designer"));
		LoginContentModel me = signIn(unique("visitor"));
		call("SyncFavorite.ashx", "Create", "CMSUser_" + designer.getUserID(), "AccessToken", me.getAccessToken());
		// Opens the designer's fan list while signed in as the visitor. The only fan is the
		// visitor, so following that row targets the visitor's own account.
		Intent intent = new Intent().putExtra("userID", designer.getUserID()).putExtra("isgz", false);
		Activity fans = Robolectric.buildActivity(UserFSInfoActivity.class, intent).setup().get();
		ListView list = fans.findViewById(R.id.userfsinfo_listview);
		waitFor(() -> count(list) == 1);
		row(list, 0).findViewById(R.id.alllistviewadapter_person_guanzhu).performClick();
		waitFor(() -> "不能关注自己".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aboutPageLoadsTheAboutArticle() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.menu_item_6).performClick();
		Activity about = start(home);
		WebView page = about.findViewById(R.id.aboutfs_webview);
		waitFor(() -> "http://www.portal.example/Article/GeneralDetail.aspx?ID=1962".equals(shadowOf(page).getLastLoadedUrl()));
	}

	@Test
	public void pointsPageShowsBundledPage() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.menu_item_10).performClick();
		Activity points = start(home);
		assertEquals("file:///android_asset/html/des.html", shadowOf((WebView) points.findViewById(R.id.jf_webview)).getLastLoadedUrl());
		// read() is -1 on an empty asset, so this checks that the bundled page exists and its
		// first byte is non-zero.
		assertTrue(points.getAssets().open("html/des.html").read() > 0);
	}
	@Test
	public void coversWithoutSizeStillShow() throws Exception {
		LoginContentModel me = signIn(unique("cover"));
		call("SyncFavorite.ashx", "Create", "CMSProduct_43", "AccessToken", me.getAccessToken());
		call("SyncActivity.ashx", "Create", "plain cover", "AccessToken", me.getAccessToken());
		Activity products = menu(R.id.menu_item_8);
		waitFor(() -> shows(products, "素川 亚麻衬衫"));
		// Changes the loaded models' cover URLs so that they end in a query string. Rows built
		// again from those models must still get a positive image height.
		MyFollowerLogoModels logos = ReflectionHelpers.getField(products, "myFollowerLogoModels");
		logos.getContent().getItems().get(0).setProductCoverUrl("/Upload/Product/43.jpg?v=2");
		Activity articles = menu(R.id.user_tag_3);
		waitFor(() -> shows(articles, "plain cover"));
		MyArticleModels mine = ReflectionHelpers.getField(articles, "myArticleModels");
		mine.getContent().getItems().get(0).setCoverUrl("/Upload/Article/1.jpg?v=2");
		for (Activity list : new Activity[] { products, articles }) {
			BaseAdapter adapter = ReflectionHelpers.getField(list, "adapter");
			// A null convertView makes each adapter build its first row again from the changed
			// model. The content view stands in as the parent for layout params.
			assertTrue(adapter.getView(0, null, (ViewGroup) list.findViewById(android.R.id.content)).findViewById(R.id.waterfall_image).getLayoutParams().height > 0);
		}
	}

	@Test
	public void commentsWithQuotesReachTheServiceAsTyped() throws Exception {
		LoginContentModel me = signIn(unique("quoter"));
		String post = new JSONObject(call("SyncActivity.ashx", "Create", "quoted post", "AccessToken", me.getAccessToken()))
				.getJSONObject("Content").getString("ID");
		for (String key : new String[] { "CMSArticle_102", "CMSBrand_32", "CMSProduct_43" })
			call("SyncFavorite.ashx", "Create", key, "AccessToken", me.getAccessToken());
		call("SyncDigup.ashx", "Create", "CMSArticle_102", "AccessToken", me.getAccessToken());
		call("SyncDigup.ashx", "Create", "CMSProduct_43", "AccessToken", me.getAccessToken());
		// Each pair holds the menu entry that opens a list and the service key where a comment
		// made from that list's first row must be stored.
		Object[][] screens = { { R.id.menu_item_1, "CMSArticle_102" }, { R.id.menu_item_2, "CMSBrand_32" }, { R.id.menu_item_3, "CMSArticle_102" },
				{ R.id.menu_item_8, "CMSProduct_43" }, { R.id.menu_item_9, "CMSProduct_43" }, { R.id.user_tag_3, "CMSArticle_" + post } };
		for (Object[] screen : screens) {
			Activity list = menu((Integer) screen[0]);
			waitFor(() -> ReflectionHelpers.getField(list, "adapter") != null && list.findViewById(R.id.waterfall_image_content) != null);
			// The text carries a quote, a backslash and brackets. The menu id is appended so each
			// screen's comment is distinct.
			String typed = "say \"hi\" \\ [ok] " + screen[0];
			TextView comments = new TextView(list);
			comments.setText("0");
			// Opens the adapter's comment dialog for row 0, giving it a TextView that holds "0" as
			// the comment counter to update.
			ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(list, "adapter"), "showDialog",
					ReflectionHelpers.ClassParameter.from(int.class, 0), ReflectionHelpers.ClassParameter.from(TextView.class, comments));
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			((EditText) shadowOf(dialog).getView()).setText(typed);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
			// Cleared so the next screen's wait cannot pass on this toast.
			ShadowToast.reset();
			// The stored comments must contain the typed text JSON-quoted exactly once. Text that
			// was escaped twice or cut at the quote fails this check.
			assertTrue(call("SyncTopicsContent.ashx", "Read", (String) screen[1]).contains(JSONObject.quote(typed)));
		}
	}

	@Test
	public void listsLoadedOfflineStopAndSaySo() throws Exception {
		signIn(unique("offline"));
		HomeActivity home = home();
		waitFor(() -> home.findViewById(R.id.shoucang) != null);
		// Each pair holds a menu entry and the progress bar of the screen it opens. The bar must
		// end up GONE after the failed load.
		int[][] screens = { { R.id.menu_item_1, R.id.collectarticle_progressbar }, { R.id.menu_item_2, R.id.followerlogo_progressbar },
				{ R.id.menu_item_3, R.id.zanarticlearticle_progressbar }, { R.id.menu_item_6, R.id.aboutfs_progressbar },
				{ R.id.menu_item_7, R.id.zanarticlearticle_progressbar }, { R.id.menu_item_8, R.id.followerlogo_progressbar },
				{ R.id.menu_item_9, R.id.followerlogo_progressbar }, { R.id.user_tag_2, R.id.userfsinfo_progressbar },
				{ R.id.user_tag_3, R.id.collectarticle_progressbar } };
		for (int[] screen : screens) {
			// The click is made while the service is up. Down is set only before start, so only
			// the opened screen's load fails and not the home screen.
			home.findViewById(screen[0]).performClick();
			ShadowToast.reset();
			service.StubService.down = true;
			Activity list = start(home);
			waitFor(() -> "网络似乎不给力哦！".equals(ShadowToast.getTextOfLatestToast()));
			// Switched off before the next entry is clicked, so each round starts with the service
			// up.
			service.StubService.down = false;
			assertEquals(View.GONE, list.findViewById(screen[1]).getVisibility());
		}
		home.findViewById(R.id.user_tag_1).performClick();
		Activity follows = start(home);
		// The following list first loads with the service up. Only the pull refresh that follows
		// is made offline.
		waitFor(() -> follows.findViewById(R.id.usergzinfo_progressbar).getVisibility() == View.GONE);
		service.StubService.down = true;
		pull(follows.findViewById(R.id.usergzinfo_listview));
		waitFor(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast()));
		service.StubService.down = false;
		// After the failed refresh the list's refreshing flag must be cleared, or later pulls
		// would be taken as still running.
		assertFalse(ReflectionHelpers.<Boolean> getField(follows.findViewById(R.id.usergzinfo_listview), "refreshing"));
	}
}
