/*
 * Tests the fashion feed and the post page against the stubbed service. Posts are made through the
 * write screen or straight on the service, found in the feed by their text, and acted on through
 * row buttons, the comment popup and direct FashionAdapter calls. Most checks wait on toast texts,
 * counter labels or a replaced adapter, because each action finishes on a background load. Several
 * tests sign up two users in turn to see one user's post from another's side, since signUp
 * replaces the stored access token.
 */
package com.torbelor.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.torbelor.designer.DesignerInfoActivity;
import com.torbelor.designer.TabTestBase;
import com.torbelor.home.HomeActivity;
import com.torbelor.home.HomeTestBase;
import com.torbelor.home.R;
import com.torbelor.userserver.LoginActivity;

public class FashionFeedTest extends FashionTestBase {

	@Test
	public void commentAndReplyShowUnderPost() {
		String me = signUp();
		ActivityController<HomeActivity> home = openFashion();
		writePost(home, "coat for comments");
		FashionUserInfoActivity page = openPost(home, "coat for comments");

		page.findViewById(R.id.fashionuserinfo_dd).performClick();
		// An empty comment is refused with a toast, and the popup must be reopened for the next
		// try.
		send("");
		assertEquals("请填写评论内容", ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.fashionuserinfo_dd).performClick();
		EditText box = popup().getContentView().findViewById(R.id.commpopwindow_edit);
		// Setting 140 characters leaves 139, so the comment box caps its own length. The next send
		// replaces this text.
		box.setText(new String(new char[140]).replace('\0', 'a'));
		assertEquals(139, box.length());
		send("nice \"coat\"");
		waitFor(() -> comments(page).size() == 1);
		assertEquals(Arrays.asList(me + ": nice \"coat\""), comments(page));
		assertEquals("1", text(page.getWindow().getDecorView(), R.id.fashionuserinfo_d));

		ListView list = page.findViewById(R.id.fashionuserinfo_listview);
		((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list).performClick();
		waitFor(() -> ("回复" + me + ":").equals(((EditText) popup().getContentView()
				.findViewById(R.id.commpopwindow_edit)).getHint().toString()));
		send("thanks \\o/");
		waitFor(() -> comments(page).size() == 2);
		// Newest first: the reply, written as author, reply marker, two spaces and author, comes
		// before the comment it answers.
		assertEquals(Arrays.asList(me + " 回复  " + me + ": thanks \\o/", me + ": nice \"coat\""), comments(page));
	}

	@Test
	public void commentsFromAFullFeedKeepQuotesAndReloadTheFirstPageOnce() throws Exception {
		String me = signUp();
		// Twenty service posts fill the feed, so each comment's reload can be checked to keep 20
		// rows rather than append.
		for (int i = 0; i < 20; i++)
			HomeTestBase.call("SyncActivity.ashx", "Create", "coat " + i, "AccessToken", pref("AccessToken"));
		ActivityController<HomeActivity> home = openFashion();
		String id = post(home.get(), "coat 19").getID();
		ListAdapter before = feed(home.get()).getAdapter();
		// Opens the comment popup through the adapter directly, as a feed row would.
		rows(home).showDialog(id, true);
		waitFor(() -> popup() != null && popup().isShowing());
		send("say \"hi\" \\ 1");
		// A comment reloads the feed into a new adapter, and comparing identities detects the
		// reload.
		waitFor(() -> feed(home.get()).getAdapter() != before);
		assertEquals(20, TabTestBase.count(feed(home.get())));
		ListAdapter after = feed(home.get()).getAdapter();
		// The second comment is sent straight through FashionAdapter.comment, skipping the popup,
		// and must reload the same way.
		rows(home).comment("say \"hi\" \\ 2", id, true);
		waitFor(() -> feed(home.get()).getAdapter() != after);
		assertEquals(20, TabTestBase.count(feed(home.get())));
		assertEquals(Arrays.asList(me + ": say \"hi\" \\ 2", me + ": say \"hi\" \\ 1"), comments(openPost(home, "coat 19")));
	}

	@Test
	public void feedThatCannotLoadStopsItsSpinnerAndSaysSo() {
		ActivityController<HomeActivity> home = openFashion();
		ListView list = feed(home.get());
		// StubService.down is static. It is reset before the assertion so a failing check cannot
		// leave the service down for later tests.
		service.StubService.down = true;
		pull(list);
		waitFor(() -> "网络似乎不给力哦！".equals(ShadowToast.getTextOfLatestToast()));
		service.StubService.down = false;
		// The pull header must return to its normal hint, showing that the spinner stopped after
		// the failure.
		assertEquals(home.get().getString(R.string.xlistview_header_hint_normal), text(list, R.id.xlistview_header_hint));
	}

	/**
	 * Native graphics decode and scale real pixels, and the fixed 720dp-wide mdpi screen gives the
	 * cell a known size.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w720dp-mdpi")
	public void pictureWithTheCellsShapeIsShownWhole() throws Exception {
		signUp();
		String id = ArticleWriteTest.create("coat in a frame");
		// 282 by 420 has the cell's shape: scaling by 235/282 gives 235 by 350.
		BufferedImage picture = new BufferedImage(282, 420, BufferedImage.TYPE_INT_RGB);
		Graphics g = picture.getGraphics();
		g.setColor(java.awt.Color.WHITE);
		g.fillRect(0, 0, 282, 420);
		g.setColor(java.awt.Color.RED);
		// A 10-pixel red band on the left becomes about 8 pixels after scaling, so pixel (1, 175)
		// is red only if the left side was not cropped.
		g.fillRect(0, 0, 10, 420);
		ArticleWriteTest.attach(id, picture);
		ActivityController<HomeActivity> home = openFashion();
		GridView pictures = row(home.get(), "coat in a frame").findViewById(R.id.fashionadapter_img_gridview);
		ImageView cell = pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.fashion_gridview_item_img);
		waitFor(() -> cell.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth() == 235);
		Bitmap shown = ((BitmapDrawable) cell.getDrawable()).getBitmap();
		assertEquals(350, shown.getHeight());
		assertEquals(Color.RED, shown.getPixel(1, 175));
	}

	/**
	 * The feed adapter is a header wrapper, and the adapter inside it is FashionAdapter.
	 */
	private static FashionAdapter rows(ActivityController<HomeActivity> home) {
		return (FashionAdapter) ((HeaderViewListAdapter) feed(home.get()).getAdapter()).getWrappedAdapter();
	}

	@Test
	public void deletingOwnPostRemovesItAndItsPageSaysItIsGone() {
		signUp();
		ActivityController<HomeActivity> home = openFashion();
		writePost(home, "coat to delete");
		FashionUserInfoActivity page = openPost(home, "coat to delete");
		// Saved so the page can be reopened after the post is deleted.
		Intent toPage = page.getIntent();

		page.findViewById(R.id.fashionuserinfo_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(page::isFinishing);
		back(home);
		waitFor(() -> post(home.get(), "coat to delete") == null);

		// Reopening a deleted post's page must close it with a toast.
		FashionUserInfoActivity gone = Robolectric.buildActivity(FashionUserInfoActivity.class, toPage).setup().get();
		waitFor(gone::isFinishing);
		assertEquals("动态已不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void likesOnFeedRowCountOnce() {
		signUp();
		ActivityController<HomeActivity> home = openFashion();
		writePost(home, "coat to like");
		View row = row(home.get(), "coat to like");

		// aa raises counter a. A second press is refused with a toast and leaves a at 1, while bb
		// raises b on its own.
		row.findViewById(R.id.fashionadapter_aa).performClick();
		waitFor(() -> "1".equals(text(row, R.id.fashionadapter_a)));
		assertEquals("已赞", ShadowToast.getTextOfLatestToast());
		row.findViewById(R.id.fashionadapter_aa).performClick();
		waitFor(() -> "您之前已顶过此信息".equals(ShadowToast.getTextOfLatestToast()));
		row.findViewById(R.id.fashionadapter_bb).performClick();
		waitFor(() -> "1".equals(text(row, R.id.fashionadapter_b)));
		assertEquals("1", text(row, R.id.fashionadapter_a));
	}

	@Test
	public void followingAnAuthorFillsTheFollowFeedUntilUnfollowed() throws Exception {
		signUp();
		// Nineteen service posts plus one written on screen give the first user 20 posts.
		for (int i = 0; i < 19; i++)
			HomeTestBase.call("SyncActivity.ashx", "Create", "coat " + i, "AccessToken", pref("AccessToken"));
		writePost(openFashion(), "coat by the followed");
		// This sign-up replaces the token, so the rest of the test acts as another user.
		signUp();
		ActivityController<HomeActivity> home = openFashion();

		row(home.get(), "coat by the followed").findViewById(R.id.fashionadapter_guanzhu).performClick();
		waitFor(() -> "已关注".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("true", post(home.get(), "coat by the followed").getFollowingStatus());
		ListAdapter square = feed(home.get()).getAdapter();
		// fashion_bar2 switches to the follow feed, which loads into a new adapter.
		home.get().findViewById(R.id.fashion_bar2).performClick();
		waitFor(() -> feed(home.get()).getAdapter() != square);
		assertNotNull(post(home.get(), "coat by the followed"));

		// Unfollowing from the follow feed empties it, showing the empty view and no rows.
		row(home.get(), "coat by the followed").findViewById(R.id.fashionadapter_guanzhu).performClick();
		waitFor(() -> home.get().findViewById(R.id.fashion_empty).getVisibility() == View.VISIBLE);
		assertEquals("关注的人没有发布时尚圈动态", text(home.get().getWindow().getDecorView(), R.id.fashion_empty));
		assertNull(post(home.get(), "coat by the followed"));
		assertEquals(0, TabTestBase.count(feed(home.get())));
	}

	@Test
	public void designerOfAFeedRowOpensOnTheDesignerPage() throws Exception {
		// A preset account whose posts lead to a designer page.
		HomeTestBase.signIn("linmo", "linmo2024");
		ActivityController<HomeActivity> home = openFashion();
		writePost(home, "林墨的新动态");
		// Calling getUserStatus for the post's author is what starts DesignerInfoActivity.
		rows(home).getUserStatus(post(home.get(), "林墨的新动态").getInputUserID());
		waitFor(() -> shadowOf(home.get()).peekNextStartedActivity() != null);
		DesignerInfoActivity page = next(home, DesignerInfoActivity.class);
		waitFor(() -> TabTestBase.text(page, R.id.designerinfo_person_name).startsWith("林墨"));
		// These calls only wait: number for a digits-only follower count, and row for a waterfall
		// item with the given text.
		TabTestBase.number(page, R.id.designerinfo_fs);
		TabTestBase.row(page, "林墨 手绘稿", R.id.waterfall_image);
	}

	@Test
	public void postPageLikesAndFollowsTheAuthorButNotOneself() {
		signUp();
		ActivityController<HomeActivity> mine = openFashion();
		writePost(mine, "coat on its page");
		// Following one's own post is refused with a toast.
		openPost(mine, "coat on its page").findViewById(R.id.fashionuserinfo_guanzhu).performClick();
		assertEquals("不能关注自己", ShadowToast.getTextOfLatestToast());
		signUp();
		FashionUserInfoActivity page = openPost(openFashion(), "coat on its page");
		// The delete button is hidden on another user's post.
		assertEquals(View.GONE, page.findViewById(R.id.fashionuserinfo_delete).getVisibility());

		page.findViewById(R.id.fashionuserinfo_aa).performClick();
		waitFor(() -> "1".equals(text(page.getWindow().getDecorView(), R.id.fashionuserinfo_a)));
		page.findViewById(R.id.fashionuserinfo_bb).performClick();
		waitFor(() -> "1".equals(text(page.getWindow().getDecorView(), R.id.fashionuserinfo_b)));
		// The follow button toggles, first following and then unfollowing, each with its own
		// toast.
		page.findViewById(R.id.fashionuserinfo_guanzhu).performClick();
		waitFor(() -> "已关注".equals(ShadowToast.getTextOfLatestToast()));
		page.findViewById(R.id.fashionuserinfo_guanzhu).performClick();
		waitFor(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void signedOutUserIsAskedToSignInForTheFollowFeed() {
		ActivityController<HomeActivity> home = openFashion();
		// With no stored token, the follow feed shows a sign-in alert and then starts
		// LoginActivity.
		home.get().findViewById(R.id.fashion_bar2).performClick();
		assertEquals("请您先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		waitFor(() -> shadowOf(home.get()).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(home.get()).peekNextStartedActivity().getComponent().getClassName());
	}

	/** Types text into the open comment popup and submits it. */
	private static void send(String text) {
		// Uses the latest popup, so the comment popup must be the one open.
		View box = popup().getContentView();
		((EditText) box.findViewById(R.id.commpopwindow_edit)).setText(text);
		((Button) box.findViewById(R.id.commpopwindow_submit)).performClick();
	}
}
