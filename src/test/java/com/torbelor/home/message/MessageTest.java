/*
 * End-to-end tests of the message centre: writing a message, picking a recipient by category or by
 * search, reading it in the inbox, replying, clearing the inbox, seeing comment notices, and
 * paging user lists. Each test signs in fresh unique users through MenuTestBase, then drives the
 * screens in launch order with start() and hands picks back with relay(), innermost screen first.
 * The offline helper switches the stub service off around one action and waits for the network
 * toast. Later steps check that a failed load leaves the rows and the page count as they were.
 */
package com.torbelor.home.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import com.torbelor.home.R;
import com.torbelor.model.LoginContentModel;
import com.torbelor.view.XListView;

public class MessageTest extends MenuTestBase {

	/** Taps the 时尚人士 category on the add-user screen and opens its user list. */
	static TypeUserActivity category(AddUserActivity add) {
		// Waits for the category rows before searching them by exact text; the category row must
		// itself be a TextView for row() to find it.
		ListView types = add.findViewById(R.id.addusertype_listview);
		waitFor(() -> count(types) > 0);
		row(types, "时尚人士").performClick();
		return start(add);
	}

	@Test
	public void messageToPickedUserReadsInInbox() throws Exception {
		String to = unique("to"), from = unique("from");
		// The recipient signs in first so the sender, signed in last, owns the session the menu
		// screens use.
		signIn(to);
		signIn(from);
		MessageActivity centre = (MessageActivity) menu(R.id.menu_item_4);
		// The handlers take the clicked View but are passed null here, so they must not read it.
		centre.write(null);
		MessageWriteActivity write = start(centre);
		write.adduser(null);
		AddUserActivity add = start(write);
		TypeUserActivity type = category(add);
		ListView users = type.findViewById(R.id.typeuser_listview);
		waitFor(() -> count(users) > 0);
		row(users, to).performClick();
		// Type list → add-user screen → writer: each relay carries the picked name one level up.
		relay(type, add);
		relay(add, write);
		assertEquals(to, text(write, R.id.writemessage_sendto));
		((EditText) write.findViewById(R.id.writemessage_title)).setText("hello");
		((EditText) write.findViewById(R.id.writemessage_content)).setText("see \"you\" \\ []");
		write.send(null);
		// Each poll moves the looper 500 ms on, so the send's posted work runs until the writer
		// finishes itself.
		waitFor(() -> {
			idle(500);
			return write.isFinishing();
		});

		// Switches the stored session to the recipient; registering again is ignored, as noted in
		// signIn.
		signIn(to);
		MessageActivity inbox = (MessageActivity) menu(R.id.menu_item_4);
		ListView list = inbox.findViewById(R.id.message_listview);
		// The first message-centre row shows the inbox's unread count, "1" for the one new
		// message.
		waitFor(() -> count(list) > 0 && text(row(list, 0), R.id.messagelistview_item_textnum).equals("1"));
		// performItemClick counts positions across the whole adapter, header rows included, while
		// row(list, 0) indexes the wrapped rows only.
		list.performItemClick(null, 1, 0);
		MailBox1Activity box = start(inbox);
		ListView mails = box.findViewById(R.id.mailbox1_listview);
		waitFor(() -> count(mails) == 1);
		assertEquals(from, text(row(mails, 0), R.id.email_box_sender));
		assertEquals("hello", text(row(mails, 0), R.id.email_box_subject));
		row(mails, 0).performClick();
		MessageReadActivity read = start(box);
		// Quotes, a backslash and brackets must come back unchanged through sending and reading.
		assertEquals("see \"you\" \\ []", text(read, R.id.messageread_content));
		// Reading the mail should clear the unread badge; each poll refreshes the centre until the
		// count text is empty.
		waitFor(() -> {
			inbox.onRefresh();
			return text(row(list, 0), R.id.messagelistview_item_textnum).isEmpty();
		});
		read.write(null);
		MessageWriteActivity reply = start(read);
		// A reply is pre-addressed to the original sender, and its title is "回复 " followed by the
		// original subject.
		assertEquals(from, text(reply, R.id.writemessage_sendto));
		assertEquals("回复 hello", text(reply, R.id.writemessage_title));
	}

	@Test
	public void searchedUserBecomesRecipient() throws Exception {
		String to = unique("found");
		signIn(to);
		signIn(unique("seeker"));
		MessageWriteActivity write = Robolectric.buildActivity(MessageWriteActivity.class).setup().get();
		write.adduser(null);
		AddUserActivity add = start(write);
		add.search(null);
		SearchUserActivity search = start(add);
		((SearchView) search.findViewById(R.id.searchuser_search)).setQuery(to, true);
		ListView users = search.findViewById(R.id.searchuser_listview);
		// The name is unique, so exactly one user should match.
		waitFor(() -> count(users) == 1);
		row(users, to).performClick();
		relay(search, add);
		relay(add, write);
		assertEquals(to, text(write, R.id.writemessage_sendto));
	}

	@Test
	public void categorySearchPagesRefreshesAndHandsThePickBack() throws Exception {
		String key = unique("paged");
		// Twenty-one users share the key, one more than the page of 20 the search shows first.
		for (int i = 0; i < 21; i++)
			call("SyncUserContent.ashx", "Create", null, "UserName", key + "u" + i, "Password", "pw", "RePassword", "pw");
		signIn(unique("seeker"));
		MessageWriteActivity write = Robolectric.buildActivity(MessageWriteActivity.class).setup().get();
		write.adduser(null);
		AddUserActivity add = start(write);
		TypeUserActivity type = category(add);
		type.search(null);
		SearchUserActivity search = start(type);
		((SearchView) search.findViewById(R.id.searchuser_search)).setQuery(key, true);
		ListView users = search.findViewById(R.id.searchuser_listview);
		waitFor(() -> count(users) == 20);
		((ViewGroup) users.getAdapter().getView(users.getAdapter().getCount() - 1, null, users)).getChildAt(0).performClick();
		// Tapping the footer fetches the second page, adding the 21st user.
		waitFor(() -> count(users) == 21);
		search.onRefresh();
		// A refresh starts again from the first page, back to 20 rows.
		waitFor(() -> count(users) == 20);
		String picked = text(row(users, 0));
		row(users, 0).performClick();
		// Search → category list → add-user screen → writer: three relays, innermost first.
		relay(search, type);
		relay(type, add);
		relay(add, write);
		assertEquals(picked, text(write, R.id.writemessage_sendto));
	}

	@Test
	public void sendNeedsPickedRecipient() throws Exception {
		signIn(unique("lone"));
		MessageWriteActivity write = Robolectric.buildActivity(MessageWriteActivity.class).setup().get();
		write.send(null);
		// With no recipient picked, send shows the toast at once and does not wait for the
		// network.
		assertEquals("请填写收件人", ShadowToast.getTextOfLatestToast());
		((EditText) write.findViewById(R.id.writemessage_sendto)).setText("nobody");
		((EditText) write.findViewById(R.id.writemessage_title)).setText("hi");
		((EditText) write.findViewById(R.id.writemessage_content)).setText("text");
		// Typing a name that was never picked still lets the send start; the progress dialog shows
		// while the request runs.
		write.send(null);
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> {
			idle(500);
			return !dialog.isShowing();
		});
		// The dialog's last message is the network-failure text, and the writer stays open.
		assertEquals("网络似乎不给力哦！", shadowOf(dialog).getMessage().toString());
		assertFalse(write.isFinishing());
	}

	@Test
	public void clearingInboxEmptiesIt() throws Exception {
		LoginContentModel to = signIn(unique("full"));
		LoginContentModel from = signIn(unique("sender"));
		// Posts the message straight to the service with the sender's token, so the inbox has one
		// mail without going through the UI.
		call("SyncMessageContent.ashx", "Create", null, "SendTo", to.getUserID(), "Content", "x", "AccessToken", from.getAccessToken(), "Title", "t");
		signIn(to.getUserName());
		MailBox1Activity box = Robolectric.buildActivity(MailBox1Activity.class).setup().get();
		ListView mails = box.findViewById(R.id.mailbox1_listview);
		waitFor(() -> count(mails) == 1);
		// The edit action opens a confirm dialog; its negative button clears the box.
		box.edit(null);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> count(mails) == 0);
	}

	@Test
	public void commentOnMyPostShowsInCommentBoxAndOpensPost() throws Exception {
		LoginContentModel commenter = signIn(unique("critic"));
		// The owner signs in last, so the message centre opens as the owner of the post.
		LoginContentModel owner = signIn(unique("owner"));
		String post = new JSONObject(call("SyncActivity.ashx", "Create", "my post", "AccessToken", owner.getAccessToken()))
				.getJSONObject("Content").getString("ID");
		// The comment targets "CMSArticle_" plus the post's ID, which links it to that post.
		call("SyncTopics.ashx", "Create", "CMSArticle_" + post, "Title", "nice", "Content", "nice", "AccessToken", commenter.getAccessToken());
		MessageActivity centre = (MessageActivity) menu(R.id.menu_item_4);
		ListView list = centre.findViewById(R.id.message_listview);
		// The second message-centre row counts comments on the user's posts.
		waitFor(() -> count(list) > 0 && text(row(list, 1), R.id.messagelistview_item_textnum).equals("1"));
		list.performItemClick(null, 2, 0);
		MailBox2Activity box = start(centre);
		ListView mails = box.findViewById(R.id.mailbox2_listview);
		waitFor(() -> count(mails) == 1);
		assertEquals("评论了您的动态", text(row(mails, 0), R.id.email_box_subject));
		row(mails, 0).performClick();
		// The started intent is only inspected, not built, to check its target class and the post
		// ID it carries.
		Intent open = shadowOf(box).getNextStartedActivity();
		assertEquals("com.torbelor.fashion.FashionUserInfoActivity", open.getComponent().getClassName());
		assertEquals(post, open.getStringExtra("aticID"));
	}

	@Test
	public void fullPageOfUsersAppendsTheNextPage() throws Exception {
		// No user is signed in here, so the category list loads under whatever session is already
		// stored.
		for (int i = 0; i < 21; i++)
			call("SyncUserContent.ashx", "Create", null, "UserName", unique("many"), "Password", "pw", "RePassword", "pw");
		AddUserActivity add = Robolectric.buildActivity(AddUserActivity.class).setup().get();
		TypeUserActivity type = category(add);
		ListView users = type.findViewById(R.id.typeuser_listview);
		waitFor(() -> count(users) == 20);
		String first = text(row(users, 0));
		type.onLoadMore();
		waitFor(() -> count(users) > 20);
		// The first row is unchanged after loading more, so the next page is appended and does not
		// replace the rows already shown.
		assertEquals(first, text(row(users, 0)));
	}
	/** Runs the action with the service unreachable and waits for the screen to say so. */
	static void offline(Runnable action) {
		// Clearing the toasts first keeps an earlier network toast from ending the wait at once.
		ShadowToast.reset();
		service.StubService.down = true;
		action.run();
		waitFor(() -> "网络似乎不给力哦！".equals(ShadowToast.getTextOfLatestToast()));
		// down is cleared only after the toast appears, so the action must end in that toast.
		service.StubService.down = false;
	}

	private static ListView users(XListView.IXListViewListener screen, TypeUserActivity type) {
		// Picks the list id by comparing identity with the category screen; any other listener is
		// treated as the search screen.
		return ((Activity) screen).findViewById(screen == type ? R.id.typeuser_listview : R.id.searchuser_listview);
	}

	@Test
	public void listsFailingOfflineKeepTheirRowsAndPage() throws Exception {
		String key = unique("kept");
		for (int i = 0; i < 21; i++)
			call("SyncUserContent.ashx", "Create", null, "UserName", key + "u" + i, "Password", "pw", "RePassword", "pw");
		LoginContentModel to = signIn(unique("keeper"));
		LoginContentModel from = signIn(unique("writer"));
		call("SyncMessageContent.ashx", "Create", null, "SendTo", to.getUserID(), "Content", "x", "AccessToken", from.getAccessToken(), "Title", "t");
		signIn(to.getUserName());
		ListView[] lists = { Robolectric.buildActivity(MailBox1Activity.class).setup().get().findViewById(R.id.mailbox1_listview),
				Robolectric.buildActivity(MailBox2Activity.class).setup().get().findViewById(R.id.mailbox2_listview) };
		// Only waits for an adapter, since the comment box may legitimately be empty.
		for (ListView mails : lists)
			waitFor(() -> rows(mails) != null);
		for (ListView mails : lists) {
			int shown = count(mails);
			offline(() -> pull(mails));
			assertEquals(shown, count(mails));
			// After the failed pull, the list's private refreshing field is read by reflection and
			// must be false again.
			assertFalse(ReflectionHelpers.<Boolean> getField(mails, "refreshing"));
		}
		AddUserActivity add = Robolectric.buildActivity(AddUserActivity.class).setup().get();
		ListView types = add.findViewById(R.id.addusertype_listview);
		waitFor(() -> count(types) > 0);
		// An offline refresh of the categories must not empty them.
		offline(add::onRefresh);
		assertTrue(count(types) > 0);
		TypeUserActivity type = category(add);
		SearchUserActivity search = Robolectric.buildActivity(SearchUserActivity.class).setup().get();
		((SearchView) search.findViewById(R.id.searchuser_search)).setQuery(key, true);
		XListView.IXListViewListener[] screens = { type, search };
		for (XListView.IXListViewListener screen : screens)
			waitFor(() -> count(users(screen, type)) == 20);
		for (XListView.IXListViewListener screen : screens) {
			ListView users = users(screen, type);
			// Once the offline load-more fails, the online one that follows must still append past
			// 20, so the failure did not move the page on.
			offline(screen::onLoadMore);
			screen.onLoadMore();
			waitFor(() -> count(users) > 20);
		}
	}
}
