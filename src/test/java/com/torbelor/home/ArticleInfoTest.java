/*
 * Exercises ArticleInfoActivity against the stub service. The page is built from an Intent that
 * carries either an "aticID" extra or the list and position the home waterfall sends, and tests
 * then drive its views and dialogs and read the results from the comment ListView, toasts and
 * direct service calls. open waits until the author-and-date line is filled or the page finishes,
 * so every test starts from a loaded or a closed page. Comments sit in a HeaderViewListAdapter
 * whose header holds the article body, web view and share button; count and row look past that
 * header to the wrapped adapter.
 */
package com.torbelor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.torbelor.model.ArticleCommListModel;
import com.torbelor.model.ArticleInfoModel;
import com.torbelor.model.LoginContentModel;
import com.torbelor.model.ReplyModel;
import com.torbelor.util.JsonUtil;

/** The article page: content, swiping, share, votes, comments and replies, deleting one's own. */
public class ArticleInfoTest extends HomeTestBase {

	static ArticleInfoActivity open(Intent intent) {
		ArticleInfoActivity page = Robolectric.buildActivity(ArticleInfoActivity.class, intent).setup().get();
		// Either outcome ends the wait, so an id the service does not know, which closes the page,
		// does not stall the test.
		waitFor(() -> page.isFinishing() || !text(page.findViewById(R.id.articleinfo_authorandtimeview)).isEmpty());
		return page;
	}

	static ArticleInfoActivity open(String id) {
		// The extra key is the one the carousel click also puts on its intent.
		return open(new Intent().putExtra("aticID", id));
	}

	/** A post of the signed-in user; returns its id. */
	static String post(LoginContentModel me, String text) throws Exception {
		// Creates a post through SyncActivity.ashx with the user's token and returns the ID from
		// the parsed ArticleInfoModel; open(String) takes exactly this id.
		return JsonUtil.JsonToBean(ArticleInfoModel.class, call("SyncActivity.ashx", "Create", text, "AccessToken", me.getAccessToken()))
				.getContent().getID();
	}

	static ListView comments(ArticleInfoActivity page) {
		return (ListView) page.findViewById(R.id.articleinfo_listview);
	}

	static int count(ArticleInfoActivity page) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) comments(page).getAdapter();
		// Gives 0 while the list has no adapter or the header adapter wraps none, so waitFor
		// conditions can poll it before loading finishes.
		return a == null || a.getWrappedAdapter() == null ? 0 : a.getWrappedAdapter().getCount();
	}

	static View row(ArticleInfoActivity page, int i) {
		// The index is relative to the wrapped adapter; the reply test below shows that index 0 is
		// the newest entry.
		return ((HeaderViewListAdapter) comments(page).getAdapter()).getWrappedAdapter().getView(i, null, comments(page));
	}

	/** Types into the latest comment dialog and presses its 确定 button. */
	static void write(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		// In this dialog the 确定 button sits in the BUTTON_NEGATIVE slot.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// idle(0) runs whatever the click posted before the caller checks toasts or counts.
		idle(0);
	}

	static String author(ArticleInfoActivity page) {
		return text(page.findViewById(R.id.articleinfo_authorandtimeview));
	}

	@Test
	public void openedFromTheWaterfallShowsTheArticleAndSwipesThroughTheList() throws Exception {
		LoginContentModel someone = session(unique("talk"), "pw1234");
		// Thirteen comments are created: i from 0 to 10 go to article 103, which gives 11, and i =
		// 11 and 12 go to article 102, which gives 2.
		for (int i = 0; i < 13; i++)
			call("SyncTopics.ashx", "Create", "CMSArticle_" + (i < 11 ? 103 : 102), "Title", "第" + i + "条", "Content", "第" + i + "条",
					"AccessToken", someone.getAccessToken(), "TypeID", "1");
		HomeActivity home = FragmentHomeTest.home();
		FragmentHomeTest.item(home, "秋季发布周开幕").findViewById(R.id.waterfall_image).performClick();
		ArticleInfoActivity page = open(shadowOf(home).getNextStartedActivity());
		assertEquals("作者：编辑部   日期：2024-09-03", author(page));
		assertEquals(View.GONE, page.findViewById(R.id.article_delete).getVisibility());
		WebView text = (WebView) comments(page).findViewById(R.id.articleinfo_webview);
		String html = shadowOf(text).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("秋季发布周开幕</center><p>秋季发布周今日开幕"));
		// The first page shows 10 of article 103's 11 comments; the 查看更多 footer, the last adapter
		// row, loads the eleventh.
		waitFor(() -> count(page) == 10);
		HeaderViewListAdapter all = (HeaderViewListAdapter) comments(page).getAdapter();
		find(all.getView(all.getCount() - 1, null, comments(page)), "查看更多").performClick();
		waitFor(() -> count(page) == 11);
		// fling(text, 400, 50) moves to the neighbouring article, recognised by its date suffix
		// and its two comments; fling(text, 50, 400) returns to 103, which reloads only its first
		// 10.
		fling(text, 400, 50);
		waitFor(() -> author(page).endsWith("2024-09-02") && count(page) == 2);
		fling(text, 50, 400);
		waitFor(() -> author(page).endsWith("2024-09-03") && count(page) == 10);
		fling(text, 400, 50);
		waitFor(() -> author(page).endsWith("2024-09-02") && count(page) == 2);
		fling(text, 50, 400);
		waitFor(() -> author(page).endsWith("2024-09-03"));
		// One more fling in the same direction past the first article only shows the 无更多资讯 toast.
		fling(text, 50, 400);
		assertEquals("无更多资讯", toast());
	}

	@Test
	public void imagesInTheArticleComeFromTheNewsHost() {
		ArticleInfoActivity page = open("101");
		String html = shadowOf((WebView) comments(page).findViewById(R.id.articleinfo_webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<img src=\"http://www.news-portal.example/Upload/Article/101_1.jpg\"/>"));
	}

	@Test
	public void videoEmbedBecomesThePlayerFrame() throws Exception {
		LoginContentModel me = signIn(unique("video"), "pw1234");
		// The title contains the regex characters ( and +; the expected HTML shows the whole embed
		// element replaced by an iframe built from the sid path segment.
		ArticleInfoActivity page = open(post(me, "<p>新品发布</p><embed src=\"http://player.youku.com/player.php/sid/XMjA3/v.swf\" title=\"秀(上+\"></embed>"));
		String html = shadowOf((WebView) comments(page).findViewById(R.id.articleinfo_webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<p>新品发布</p><iframe height=200 width=300 src=\"http://player.youku.com/embed/XMjA3\" frameborder=0 allowfullscreen></iframe>"));
	}

	@Test
	public void shareOffersFourPlatforms() {
		ArticleInfoActivity page = open("104");
		comments(page).findViewById(R.id.articleinfo_share).performClick();
		Dialog chooser = ShadowDialog.getLatestDialog();
		GridView grid = (GridView) chooser.findViewById(R.id.gridView);
		assertEquals(4, grid.getAdapter().getCount());
		// Position 3 is the last of the four platforms; choosing any item closes the chooser.
		grid.performItemClick(null, 3, 3);
		assertTrue(!chooser.isShowing());
	}

	@Test
	public void commentAndReplyShowInTheList() throws Exception {
		LoginContentModel me = signIn(unique("com"), "pw1234");
		ArticleInfoActivity page = open(post(me, "新做的外套"));
		page.findViewById(R.id.bottom_com).performClick();
		// An empty comment is refused with a toast and nothing is sent.
		write("");
		assertEquals("评论内容不能为空", toast());
		page.findViewById(R.id.bottom_com).performClick();
		write("好看 [微笑]");
		waitFor(() -> count(page) == 1);
		assertEquals("评论成功", toast());
		assertEquals("1", text(page.findViewById(R.id.articleinfo_commentview)));
		assertEquals(me.getRealName(), text(row(page, 0).findViewById(R.id.article_comm_item_name)));
		assertEquals("好看\u00a0\uFFFC", text(row(page, 0).findViewById(R.id.article_comm_item_content)));

		// Tapping a comment opens a reply dialog whose hint names that comment's author.
		row(page, 0).performClick();
		idle(0);
		assertEquals("回复" + me.getRealName() + ":", ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getHint());
		// A quote and a backslash must come back unchanged from the service.
		write("谢\"谢\\");
		waitFor(() -> count(page) == 2);
		// A reply's name line is the replier, " 回复  " with two trailing spaces, then the author of
		// the comment being replied to.
		assertEquals(me.getRealName() + " 回复  " + me.getRealName(), text(row(page, 0).findViewById(R.id.article_comm_item_name)));
		assertEquals("谢\"谢\\", text(row(page, 0).findViewById(R.id.article_comm_item_content)));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void faceDeleteKeyTakesOffTheLastFaceOrLetter() throws Exception {
		ArticleInfoActivity page = open("105");
		// The private fields grids and editText are read by reflection, so renaming either of them
		// breaks this test.
		Field field = ArticleInfoActivity.class.getDeclaredField("grids");
		field.setAccessible(true);
		GridView faces = ((List<GridView>) field.get(page)).get(0);
		// The last cell of the first face page is the delete key.
		View delete = faces.getAdapter().getView(faces.getAdapter().getCount() - 1, null, faces).findViewById(R.id.face_gridview_face);
		field = ArticleInfoActivity.class.getDeclaredField("editText");
		field.setAccessible(true);
		EditText edit = (EditText) field.get(page);
		// Each pair is {text before, text after one delete}: a whole trailing face tag goes at
		// once, a lone "]" goes as one letter, and empty text stays empty.
		for (String[] typed : new String[][] { { "好看[微笑]", "好看" }, { "好看]", "好看" }, { "", "" } }) {
			edit.setText(typed[0]);
			delete.performClick();
			idle(0);
			assertEquals(typed[1], edit.getText().toString());
		}
	}

	@Test
	public void moreCommentsLoadByTens() throws Exception {
		LoginContentModel me = signIn(unique("many"), "pw1234");
		String id = post(me, "热闹的帖子");
		// Eleven comments plus the reply added below make 12, the total the header must show.
		for (int i = 0; i < 11; i++)
			call("SyncTopics.ashx", "Create", "CMSArticle_" + id, "Title", "第" + i + "条", "Content", "第" + i + "条", "AccessToken",
					me.getAccessToken(), "TypeID", "1");
		// Page 2 with a page size of 10 starts at the eleventh comment, the oldest, which then
		// gets a reply from another user.
		ReplyModel oldest = JsonUtil.JsonToBean(ArticleCommListModel.class,
				call("SyncTopicsContent.ashx", "Read", "CMSArticle_" + id, "PageSize", "10", "PageIndex", "2")).getContent().getItems().get(0);
		LoginContentModel other = session(unique("re"), "pw1234");
		call("SyncTopicsContent.ashx", "Create", String.valueOf(oldest.getTopicID()), "Title", "回复", "Content", "回复", "AccessToken",
				other.getAccessToken(), "TypeID", "1", "PostID", String.valueOf(oldest.getID()));
		ArticleInfoActivity page = open(id);
		waitFor(() -> count(page) == 10);
		assertEquals("12", text(page.findViewById(R.id.articleinfo_commentview)));
		ListAdapter rows = ((HeaderViewListAdapter) comments(page).getAdapter()).getWrappedAdapter();
		// A view built for row 1 is reused for row 0 and then for row 1 again, which checks that
		// the adapter resets the name and the divider line when it recycles a view.
		View recycled = rows.getView(1, null, comments(page));
		assertEquals(other.getRealName(), text(rows.getView(0, recycled, comments(page)).findViewById(R.id.article_comm_item_name)));
		assertEquals(View.VISIBLE, rows.getView(1, recycled, comments(page)).findViewById(R.id.article_comm_line).getVisibility());
		HeaderViewListAdapter all = (HeaderViewListAdapter) comments(page).getAdapter();
		// StubService.down makes the load-more request fail; the page must stay open and a second
		// tap must still work.
		service.StubService.down = true;
		find(all.getView(all.getCount() - 1, null, comments(page)), "查看更多").performClick();
		waitFor(() -> "网络似乎不给力哦！".equals(toast()));
		service.StubService.down = false;
		assertFalse(page.isFinishing());
		find(all.getView(all.getCount() - 1, null, comments(page)), "查看更多").performClick();
		// After the retry the list holds all 12 entries.
		waitFor(() -> count(page) == 12);
	}

	@Test
	public void votesAndFavouriteCountOncePerUser() throws Exception {
		LoginContentModel me = signIn(unique("vote"), "pw1234");
		ArticleInfoActivity page = open(post(me, "投票的帖子"));
		page.findViewById(R.id.bottom_zan).performClick();
		waitFor(() -> "已赞".equals(toast()));
		assertEquals("1", text(page.findViewById(R.id.articleinfo_zanview)));
		// A second like from the same user is refused and the count stays at 1; dislike and
		// favourite each count once.
		page.findViewById(R.id.bottom_zan).performClick();
		waitFor(() -> "您之前已顶过此信息".equals(toast()));
		assertEquals("1", text(page.findViewById(R.id.articleinfo_zanview)));
		page.findViewById(R.id.bottom_cai).performClick();
		waitFor(() -> "已踩".equals(toast()));
		assertEquals("1", text(page.findViewById(R.id.articleinfo_caiview)));
		page.findViewById(R.id.bottom_fav).performClick();
		waitFor(() -> "已收藏".equals(toast()));
		assertEquals("1", text(page.findViewById(R.id.articleinfo_favview)));
	}

	@Test
	public void signedOutVoteAsksToSignIn() {
		ArticleInfoActivity page = open("105");
		page.findViewById(R.id.bottom_zan).performClick();
		// Without a signed-in user the like button does not vote.
		asksToSignIn(page);
	}

	@Test
	public void ownArticleCanBeDeleted() throws Exception {
		LoginContentModel me = signIn(unique("del"), "pw1234");
		String id = post(me, "要删除的帖子");
		ArticleInfoActivity page = open(id);
		assertEquals(View.VISIBLE, page.findViewById(R.id.article_delete).getVisibility());
		page.findViewById(R.id.article_delete).performClick();
		// Confirming deletion is the dialog's BUTTON_POSITIVE, unlike the comment dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(page::isFinishing);
		// Once deleted, reading the id gives the status code "Failed".
		assertEquals("Failed", JsonUtil.JsonToBean(ArticleInfoModel.class, call("SyncArticleContent.ashx", "Read", id)).getStatusCode());
	}

	@Test
	public void missingArticleClosesThePage() {
		// This id is not in the stub service's data, so loading fails and the page closes with a
		// toast.
		ArticleInfoActivity page = open("987654");
		waitFor(page::isFinishing);
		assertEquals("动态可能已被删除了", toast());
	}
}
