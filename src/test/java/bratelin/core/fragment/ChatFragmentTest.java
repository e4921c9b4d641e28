/*
 * Drives the chat tab of the home screen after a real sign-in against the test server. Each test
 * opens HomeActivity from the intent signIn returns and takes the ChatFragment in the home
 * fragment slot. It then waits for the fragment's adapter to hold the three sessions the server
 * lists for this user. Tests act as a user would (tap, long press, pull down, search, popup menu)
 * and check the fragment's lists, the badge in the bottom bar and the local session and message
 * tables opened for user id 1. Through serverGet they also check the server's own state. The home
 * field is set by open and read by the steps that follow it.
 */
package bratelin.core.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import bratelin.core.AppTestCase;
import bratelin.core.R;
import bratelin.core.bean.ChatBean;
import bratelin.core.bean.SessionBean;
import bratelin.core.bean.TeamDetailBean;
import bratelin.core.bean.UserBean;
import bratelin.core.dao.MessageDBService;
import bratelin.core.dao.SessionDBService;
import bratelin.core.db.DataBaseOpenHelper;
import bratelin.core.tunynetenum.MixType;
import bratelin.core.ui.CreateDiscussionActivity;
import bratelin.core.ui.HomeActivity;
import bratelin.core.ui.MyTeamActivity;
import bratelin.core.ui.SettingActivity;
import bratelin.core.ui.TeamChatActivity;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The session list of the 企信 tab. */
public class ChatFragmentTest extends AppTestCase {

	/**
	 * Set by open; the badge lookup, the started intents and the local services all read it
	 * afterwards.
	 */
	private HomeActivity home;

	/**
	 * Signs in, builds HomeActivity from the returned intent and returns the fragment in
	 * R.id.layout_home_fragment, which the tests cast to ChatFragment as the tab shown first.
	 */
	private ChatFragment open(String user, String password) {
		home = Robolectric.buildActivity(HomeActivity.class, signIn(user, password)).setup().get();
		return (ChatFragment) home.getSupportFragmentManager().findFragmentById(R.id.layout_home_fragment);
	}

	/**
	 * Searches the fragment's data list, not the list view, so the index has no header offset.
	 * Callers add getHeaderViewsCount themselves before clicking.
	 */
	private static int row(ChatFragment chat, String name) {
		for (int i = 0; i < chat.sessionBeans.size(); i++) {
			if (name.equals(chat.sessionBeans.get(i).getName())) {
				return i;
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void sessionsFromServerWithUnreadCountsAndBadge() throws Exception {
		ChatFragment chat = open("zhangsan", "123456");
		// The server's fixtures give this user 3 sessions, and every test waits for that count
		// before touching rows.
		waitFor(() -> chat.mAdapter.getCount() == 3);
		// getView with a null convertView inflates a fresh row, so its texts can be read without
		// laying out the list.
		View peer = chat.mAdapter.getView(row(chat, "王五"), null, chat.mListView);
		assertEquals("[1条]张经理，新图标的设计稿发您了。", text(peer, R.id.lastMessageTv));
		assertEquals(View.VISIBLE, peer.findViewById(R.id.unreadIcon).getVisibility());
		View group = chat.mAdapter.getView(row(chat, "产品讨论群"), null, chat.mListView);
		assertEquals("大家好，本周五下午开产品评审会。", text(group, R.id.lastMessageTv));
		assertEquals(View.GONE, group.findViewById(R.id.unreadIcon).getVisibility());
		TextView badge = (TextView) home.findViewById(R.id.layout_home_buttom).findViewById(R.id.home_bottom_point);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// The badge reads 2 while the peer row shows only 1 unread, and after the peer is read it
		// falls to 1. So the group still adds to the badge, though its row shows no prefix or dot.
		assertEquals("2", badge.getText().toString());
		// The sessions fetched from the server are also written to the local session table for
		// user id 1.
		assertEquals(3, new SessionDBService(home, 1).getScrollData().size());
		// read on the server, then pulled down: the list and the badge follow
		serverGet("/api/session/read?sessionId=" + chat.sessionBeans.get(row(chat, "王五")).getId());
		// Only the pull-to-refresh gesture below is used to bring the server-side read state into
		// the list.
		pull(chat.mListView);
		// row is resolved again on every check, so the wait does not depend on the peer keeping
		// its index after the refresh.
		waitFor(() -> chat.sessionBeans.get(row(chat, "王五")).getUnReadMessageCount() == 0);
		// 2 unread minus the peer's 1 now-read message leaves 1.
		assertEquals("1", badge.getText().toString());
	}

	/**
	 * Drags from y 10 down to 400: moves at 40, 70, and so on up to 400, thirteen in all, with
	 * looper time between moves, then a release at 400.
	 */
	private static void pull(View list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 40; y <= 400; y += 30) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); // a frame: the header grows
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	@Test
	public void tappedSessionOpensItsChat() {
		ChatFragment chat = open("zhangsan", "123456");
		waitFor(() -> chat.mAdapter.getCount() == 3);
		int i = row(chat, "王五");
		int header = chat.mListView.getHeaderViewsCount();
		// performItemClick takes the list position, which is the data index plus the header count,
		// and an id, which here is just the data index.
		chat.mListView.performItemClick(null, i + header, i);
		// Takes the intent the fragment started, so the assertions below check the extras the chat
		// screen receives.
		Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(TeamChatActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(chat.sessionBeans.get(i).getId(), intent.getLongExtra("sessionId", 0));
		// 3 and User are the owner id and owner type the server gives for the peer session.
		assertEquals(3, intent.getLongExtra("ownerId", 0));
		assertEquals("User", intent.getStringExtra("ownerType"));
		assertEquals("王五", intent.getStringExtra("sessionName"));
	}

	@Test
	public void longPressDeletesOnServerAndLocally() throws Exception {
		ChatFragment chat = open("zhangsan", "123456");
		waitFor(() -> chat.mAdapter.getCount() == 3);
		int i = row(chat, "产品讨论群");
		long id = chat.sessionBeans.get(i).getId();
		int header = chat.mListView.getHeaderViewsCount();
		// consumed, so no click follows to open the chat
		assertTrue(chat.mListView.getOnItemLongClickListener().onItemLongClick(chat.mListView, null, i + header, i));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The confirm deletes in the background, and the adapter dropping to 2 rows is the signal
		// that it finished.
		waitFor(() -> chat.mAdapter.getCount() == 2);
		// The session has to be gone both from the local table and from the server's session list.
		assertFalse(new SessionDBService(home, 1).exist(id));
		assertFalse(serverGet("/api/sessions").contains("产品讨论群"));
	}

	@Test
	public void deleteTakesThePressedSessionThoughTheListMoves() throws Exception {
		ChatFragment chat = open("zhangsan", "123456");
		waitFor(() -> chat.mAdapter.getCount() == 3);
		// Kept so the end of the test can show that the session pressed gets deleted, not whatever
		// sits at index 0 when the user confirms.
		SessionBean pressed = chat.sessionBeans.get(0);
		// Long press on data index 0, so the position passed equals the header count.
		chat.mListView.getOnItemLongClickListener().onItemLongClick(chat.mListView, null,
				chat.mListView.getHeaderViewsCount(), 0);
		// Before the user confirms, a message lands in the last session, which moves to the top.
		SessionDBService sessions = new SessionDBService(home, 1);
		// The change is made in the local table and then pushed into the list by
		// updateChatFragmentByCache below.
		SessionBean moved = sessions.queryBySessionId(chat.sessionBeans.get(2).getId());
		long newest = 0;
		for (SessionBean s : chat.sessionBeans) {
			newest = Math.max(newest, s.getLastMessageDate().getTime());
		}
		// The newest date among all shown sessions plus 60000 ms puts this session strictly first,
		// whatever order the server gave.
		moved.setLastMessageDate(new Date(newest + 60000));
		sessions.save(moved);
		home.updateChatFragmentByCache();
		// The reorder is in place before the dialog is answered, so index 0 now holds a session
		// other than the one pressed.
		assertEquals(0, row(chat, moved.getName()));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> chat.mAdapter.getCount() == 2);
		// The pressed id is the one removed, while the moved session stays at the top locally and
		// on the server.
		assertFalse(sessions.exist(pressed.getId()));
		assertEquals(0, row(chat, moved.getName()));
		// The server's list is used as the assertion message, so a failure shows what the server
		// still holds.
		String left = serverGet("/api/sessions");
		assertTrue(left, left.contains(moved.getName()) && !left.contains(pressed.getName()));
	}

	@Test
	public void searchListsContactAndOpensChat() {
		ChatFragment chat = open("zhangsan", "123456");
		waitFor(() -> chat.mAdapter.getCount() == 3);
		View search = home.findViewById(R.id.main_search);
		// The search button is in the home title bar, and the bottom bar going GONE is used as the
		// sign that search mode is on.
		search.performClick();
		waitFor(() -> home.findViewById(R.id.layout_home_buttom).getVisibility() == View.GONE);
		chat.searchEditText.setText("李四");
		// Moves the looper clock on 200 ms, so any work the fragment posted with a delay after the
		// text change comes due.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		waitFor(() -> chat.searchBaseAdapter.getCount() > 0);
		// The first hit's data is the matching contact's UserBean, and its id 2 reappears as
		// ownerId in the intent below.
		UserBean hit = (UserBean) chat.searchList.get(0).getData();
		assertEquals("李四", hit.getTrueName());
		chat.searchListView.performItemClick(null, 0, 0);
		Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(TeamChatActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getLongExtra("ownerId", 0));
		assertEquals("User", intent.getStringExtra("ownerType"));
		// a message record jumps to its message
		ChatBean record = new ChatBean();
		record.setMessageId(42);
		record.setSessionId(7);
		record.setSenderId(3);
		record.setBody("评审会改到周四");
		record.setDateCreated(new Date());
		// The record exists only in the local message table, so the search below can find it only
		// there. Its session 7, message 42 and sender 3 are checked in the intent.
		new MessageDBService(home, 1).save(record);
		chat.searchEditText.setText("周四");
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		// Exactly one result is expected, and it must be a message Record, not a contact.
		waitFor(() -> chat.searchList.size() == 1 && chat.searchList.get(0).getType() == MixType.Record);
		chat.searchListView.performItemClick(null, 0, 0);
		intent = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(7, intent.getLongExtra("sessionId", 0));
		assertEquals(42, intent.getLongExtra("messageId", 0));
		// The expected session name is the one shown for user 3, the record's sender.
		assertEquals("王五", intent.getStringExtra("sessionName"));
	}

	@Test
	public void searchClearedWhileRunningShowsNoLateHits() {
		ChatFragment chat = open("zhangsan", "123456");
		waitFor(() -> chat.mAdapter.getCount() == 3);
		home.findViewById(R.id.main_search).performClick();
		SearchThread slow;
		// The database is held (as by a long write), so the search for 李四 still runs when cleared.
		synchronized (DataBaseOpenHelper.getInstance(home, 1)) {
			chat.searchEditText.setText("李四");
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
			// Keeps a handle on this search run before cancelling, whatever the field holds later.
			slow = chat.searchThread;
			// BLOCKED means the thread is waiting for the helper's monitor that this test holds,
			// so the search is still mid-run when cancel is clicked.
			waitFor(() -> slow.getState() == Thread.State.BLOCKED);
			home.findViewById(R.id.main_search_cancel).performClick();
		}
		waitFor(() -> !slow.isAlive());
		// Once the lock is released the thread ends, and idling delivers anything it posted; the
		// adapter must still be empty afterwards.
		ShadowLooper.idleMainLooper();
		assertEquals(0, chat.searchBaseAdapter.getCount());
	}

	@Test
	public void searchedRecordsOfSendersNotKeptHereAllGetTheirNames() {
		ChatFragment chat = open("zhangsan", "123456");
		waitFor(() -> chat.mAdapter.getCount() == 3);
		// With the contacts table emptied, neither sender's name is stored locally when the search
		// runs.
		new bratelin.core.dao.ContactsDBService(home, 1).clear();
		// Saves two records, message ids 43 and 44, from senders 3 and 4 in session 7, and both
		// bodies match the search text.
		for (long sender = 3; sender <= 4; sender++) {
			ChatBean record = new ChatBean();
			record.setMessageId(40 + sender);
			record.setSessionId(7);
			record.setSenderId(sender);
			record.setBody("评审会改到周四" + sender);
			record.setDateCreated(new Date());
			new MessageDBService(home, 1).save(record);
		}
		home.findViewById(R.id.main_search).performClick();
		chat.searchEditText.setText("周四");
		ListView list = chat.searchListView;
		// each frame lays the list out again; both shown rows get their sender once it is fetched
		waitFor(() -> {
			// Each check idles 20 ms so layout and posted results can run. The names may land in
			// either row order, so the regex accepts both.
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			return list.getChildCount() == 2 && (text(list.getChildAt(0), R.id.nameTv) + text(list.getChildAt(1), R.id.nameTv))
					.matches("王五赵六|赵六王五");
		});
	}

	@Test
	public void groupHeaderListsTeamsThatOpenTheirChat() {
		ChatFragment chat = open("zhangsan", "123456");
		waitFor(() -> chat.mAdapter.getCount() == 3);
		// On the header-wrapping adapter, getView returns the header view itself, so performClick
		// hits that header's own listener rather than the list's item listener.
		chat.mListView.getAdapter().getView(2, null, chat.mListView).performClick(); // headers: pull, error, 群聊
		Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(MyTeamActivity.class.getName(), intent.getComponent().getClassName());
		// The team screen is built from the intent the header started, so it gets the same extras
		// a real launch would.
		MyTeamActivity teams = Robolectric.buildActivity(MyTeamActivity.class, intent).setup().get();
		ListView list = (ListView) teams.findViewById(R.id.team_listview);
		// Three teams: the discussion group is first and the organisation is third.
		waitFor(() -> list.getCount() == 3);
		assertEquals("产品讨论群", ((TeamDetailBean) list.getItemAtPosition(0)).getName());
		assertEquals("星桥科技", ((TeamDetailBean) list.getItemAtPosition(2)).getName());
		list.performItemClick(null, 0, 0);
		Intent group = Shadows.shadowOf(teams).getNextStartedActivity();
		assertEquals(TeamChatActivity.class.getName(), group.getComponent().getClassName());
		assertEquals(chat.sessionBeans.get(row(chat, "产品讨论群")).getId(), group.getLongExtra("sessionId", -1));
		// 10 is the group's owner id, and the session id must equal that of the group session
		// listed in the chat tab.
		assertEquals(10, group.getLongExtra("ownerId", 0));
		assertEquals("Group", group.getStringExtra("ownerType"));
		// 星桥科技 has no session yet, though its id equals a user's
		list.performItemClick(null, 2, 2);
		Intent org = Shadows.shadowOf(teams).getNextStartedActivity();
		// The lookup default is -1, so 0 shows the screen sets sessionId even when no session
		// exists yet.
		assertEquals(0, org.getLongExtra("sessionId", -1));
		assertEquals("Organization", org.getStringExtra("ownerType"));
		// offline: the teams come from the local table
		server.stop();
		// Reusing the intent gives the same extras as the online run, so only the data source
		// differs.
		MyTeamActivity offline = Robolectric.buildActivity(MyTeamActivity.class, intent).setup().get();
		waitFor(() -> ((ListView) offline.findViewById(R.id.team_listview)).getCount() == 3);
	}

	@Test
	public void popupMenuOpensCreateAllReadAndSettings() throws Exception {
		ChatFragment chat = open("zhangsan", "123456");
		waitFor(() -> chat.mAdapter.getCount() == 3);
		View more = home.findViewById(R.id.main_image_more);
		more.performClick();
		// morePopupWindow is a static field, and each click on more reopens it before one of its
		// buttons is pressed.
		ChatFragment.morePopupWindow.getContentView().findViewById(R.id.popwindow_discuss_make_button).performClick();
		assertEquals(CreateDiscussionActivity.class.getName(),
				Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		more.performClick();
		ChatFragment.morePopupWindow.getContentView().findViewById(R.id.popwindow_setting_button).performClick();
		assertEquals(SettingActivity.class.getName(),
				Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// The peer session is deleted on the server directly, so the count falling to 2 after
		// all-read shows that this action reloads the sessions from the server.
		serverGet("/api/session/delete?SessionId=" + chat.sessionBeans.get(row(chat, "王五")).getId());
		more.performClick();
		ChatFragment.morePopupWindow.getContentView().findViewById(R.id.popwindow_all_read_button).performClick();
		waitFor(() -> chat.mAdapter.getCount() == 2);
	}

	@Test
	public void errorBannerFollowsServerStatus() {
		ChatFragment chat = open("zhangsan", "123456");
		// The fragment is expected to receive this broadcast, and the wait lets the looper deliver
		// it before the banner is checked.
		home.sendBroadcast(new Intent("action_message_server_status").putExtra("isError", true));
		waitFor(() -> chat.errorHeaderTextView.getVisibility() == View.VISIBLE);
		assertEquals(home.getString(R.string.connect_error), chat.errorHeaderTextView.getText().toString());
		home.sendBroadcast(new Intent("action_message_server_status").putExtra("isError", false));
		waitFor(() -> chat.errorHeaderTextView.getVisibility() == View.GONE);
	}
}
