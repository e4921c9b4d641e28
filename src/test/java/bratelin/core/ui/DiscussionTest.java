/*
 * End-to-end Robolectric tests of discussions, run with the app signed in against the local server
 * at localhost:8086. Discussions are created in CreateDiscussionActivity, opened from the home
 * chat list, and managed in ChatDetailsActivity: rename, add, remove, quit and clearing records.
 * Other tests cover the letter strip of the two people pickers and names and members pushed over
 * the message socket. Each step is checked on screen and also in the server's answers or the local
 * session, team and message tables. In the details grid, user id -1 marks the "+" cell and -2 the
 * "−" cell, which the cell helper finds like any member.
 */
package bratelin.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bratelin.core.AppTestCase;
import bratelin.core.R;
import bratelin.core.bean.ChatBean;
import bratelin.core.bean.PhoneContactsBean;
import bratelin.core.bean.SessionBean;
import bratelin.core.bean.TeamDetailBean;
import bratelin.core.dao.ContactsDBService;
import bratelin.core.dao.MessageDBService;
import bratelin.core.dao.SessionDBService;
import bratelin.core.dao.TeamDBService;
import bratelin.core.tunynetenum.MessageStatusType;
import bratelin.core.tunynetenum.TeamType;
import bratelin.socket.MessageService;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Discussions: create, details, rename, add and remove members, quit, clear records. */
public class DiscussionTest extends AppTestCase {

	/**
	 * Set by the tests that build a HomeActivity; other screens read it as their context.
	 */
	private HomeActivity home;

	/**
	 * Polls until the activity records a started activity and returns that intent; the one-element
	 * array lets the lambda keep the value it popped.
	 */
	private static Intent next(Activity a) {
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = Shadows.shadowOf(a).getNextStartedActivity()) != null);
		return i[0];
	}

	/** Checks the contact called name in CreateDiscussion or SelectPeople (one header row or none). */
	private static void check(ListView list, List<PhoneContactsBean> beans, String name) {
		for (int i = 0; i < beans.size(); i++) {
			if (name.equals(beans.get(i).getBean().getTrueName())) {
				// The list position is shifted by the header count so the click lands on contact
				// i; the id passed is i itself.
				list.performItemClick(null, i + list.getHeaderViewsCount(), i);
				return;
			}
		}
		throw new AssertionError("no contact " + name);
	}

	/**
	 * Returns the grid index of the member with this id, or -1 when there is none; the "+" cell's
	 * own id is also -1, but that is a user id, not an index.
	 */
	private static int cell(ChatDetailsActivity details, long userId) {
		for (int i = 0; i < details.mBeans.size(); i++) {
			if (details.mBeans.get(i).getUserId() == userId) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void createRenameAddRemoveQuit() throws Exception {
		home = Robolectric.buildActivity(HomeActivity.class, signIn("zhangsan", "123456")).setup().get();
		// 李四 and 王五 checked, the avatar strip shows both, OK creates it on the server
		CreateDiscussionActivity create = Robolectric.buildActivity(CreateDiscussionActivity.class).setup().get();
		// Five contacts mean the picker has finished loading the contact list.
		waitFor(() -> create.mBeans.size() == 5);
		check(create.mListView, create.mBeans, "李四");
		check(create.mListView, create.mBeans, "王五");
		// The header strip shows one avatar per checked contact, so two here.
		assertEquals(2, ((LinearLayout) create.findViewById(R.id.createDiscussionHeader)).getChildCount());
		create.findViewById(R.id.titleRightButton).performClick();
		Intent chatIntent = next(create);
		assertEquals(TeamChatActivity.class.getName(), chatIntent.getComponent().getClassName());
		assertEquals("Discussion", chatIntent.getStringExtra("ownerType"));
		long id = chatIntent.getLongExtra("ownerId", 0);
		// The new discussion's name joins the creator and the two members with "、".
		assertEquals("张三、李四、王五", chatIntent.getStringExtra("sessionName"));
		String members = serverGet("/api/discussion/users?discussionId=" + id);
		assertTrue(members.contains("李四") && members.contains("王五"));
		// the home list fetched the new discussion's session
		SessionDBService sessions = new SessionDBService(home, 1);
		// The home list fetches the new discussion's session by itself, so the test waits for it
		// to reach the local session table.
		waitFor(() -> sessions.queryByUserId(id, TeamType.Discussion) != null);
		SessionBean session = sessions.queryByUserId(id, TeamType.Discussion);

		// opened from the list, the chat's title button opens the details: members, "+", "−"
		ListView rows = (ListView) home.findViewById(R.id.main_chat_listview);
		// The row is kept in an array so the lambda can set it; only SessionBean items are
		// compared, and any other row is skipped.
		int[] row = { -1 };
		waitFor(() -> {
			for (int i = 0; i < rows.getCount(); i++) {
				if (rows.getItemAtPosition(i) instanceof SessionBean
						&& ((SessionBean) rows.getItemAtPosition(i)).getId() == session.getId()) {
					row[0] = i;
				}
			}
			return row[0] >= 0;
		});
		rows.performItemClick(null, row[0], 0);
		// The chat is built from the intent the home list started, just as a click would open it.
		TeamChatActivity chat = Robolectric.buildActivity(TeamChatActivity.class, next(home)).setup().get();
		chat.findViewById(R.id.titleLeftImageButton).performClick();
		Intent detailsIntent = next(chat);
		assertEquals(ChatDetailsActivity.class.getName(), detailsIntent.getComponent().getClassName());
		ChatDetailsActivity details = Robolectric.buildActivity(ChatDetailsActivity.class, detailsIntent).setup().get();
		// The "−" cell appears only for the discussion's creator, so its presence also shows that
		// the grid has loaded.
		waitFor(() -> cell(details, -2) >= 0);
		// The signed-in user, id 1, comes first in the grid.
		assertEquals(1, details.mBeans.get(0).getUserId());
		assertTrue(cell(details, 2) >= 0 && cell(details, 3) >= 0 && cell(details, -1) >= 0);

		// rename; a web page for an answer is reported as an error and the name stays
		HttpServer page = SettingActivityTest.htmlPage(details, 200);
		try {
			details.nameTextView.performClick();
			AlertDialog failing = (AlertDialog) ShadowDialog.getLatestDialog();
			((EditText) Shadows.shadowOf(failing).getView()).setText("评审小组");
			failing.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// An HTML answer where JSON is expected is reported with the error_9 toast.
			waitFor(() -> home.getString(R.string.error_9).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			page.stop(0);
			details.getSharedPreferences("setting", 0).edit().putString("url", "http://localhost:8086").commit();
		}
		// After the failed rename the old name is still shown.
		assertEquals("张三、李四、王五", details.nameTextView.getText().toString());
		// then the server, the details, the chat title and the local session follow
		details.nameTextView.performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) Shadows.shadowOf(dialog).getView()).setText("评审小组");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "评审小组".equals(details.nameTextView.getText().toString()));
		assertTrue(serverGet("/api/discussion?discussionId=" + id).contains("评审小组"));
		waitFor(() -> "评审小组".equals(((TextView) chat.findViewById(R.id.titleCenterTextView)).getText().toString()));
		waitFor(() -> "评审小组".equals(sessions.queryBySessionId(session.getId()).getName()));

		// "+" picks 赵六 in SelectPeople; one request, the grid reloads
		grid(details).performItemClick(null, cell(details, -1), 0);
		Intent selectIntent = next(details);
		SelectPeopleActivity select = Robolectric.buildActivity(SelectPeopleActivity.class, selectIntent).setup().get();
		waitFor(() -> select.mBeans.size() == 5);
		check(select.mListView, select.mBeans, "赵六");
		select.findViewById(R.id.title_rightButton).performClick();
		// The picker finishes only after its add request returns, so the server check below comes
		// after the wait.
		waitFor(select::isFinishing);
		assertTrue(serverGet("/api/discussion/users?discussionId=" + id).contains("赵六"));
		// The picker was built separately, so its result is handed to the details screen by hand;
		// the grid then reloads.
		Shadows.shadowOf(details).receiveResult(selectIntent, Activity.RESULT_OK, null);
		waitFor(() -> cell(details, 4) >= 0);

		// "−" then 王五 removes him
		grid(details).performItemClick(null, cell(details, -2), 0);
		grid(details).performItemClick(null, cell(details, 3), 0);
		waitFor(() -> cell(details, 3) < 0);
		assertFalse(serverGet("/api/discussion/users?discussionId=" + id).contains("王五"));

		// quit: confirmed, left on the server, local rows gone, the screens close
		new TeamDBService(home, 1).save(team(id));
		details.findViewById(R.id.activity_chatdetails_exit).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(details::isFinishing);
		// Quitting also closes the open chat, not only the details screen.
		waitFor(chat::isFinishing);
		assertFalse(serverGet("/api/teams").contains("评审小组"));
		assertNull(sessions.queryBySessionId(session.getId()));
		assertFalse(new TeamDBService(home, 1).teamExist(id));
		assertFalse(serverGet("/api/sessions").contains("评审小组"));
	}

	private static AdapterView<?> grid(Activity details) {
		return (AdapterView<?>) details.findViewById(R.id.activity_chatdetails_grid);
	}

	/**
	 * A team row with this id, the new name and the Discussion type, as the team table would hold
	 * it.
	 */
	private static TeamDetailBean team(long id) {
		TeamDetailBean t = new TeamDetailBean();
		t.setId(id);
		t.setName("评审小组");
		t.setType(TeamType.Discussion);
		return t;
	}

	/**
	 * With the contacts table emptied the letter strips stay empty, and a full touch sequence on
	 * them must leave both lists empty without throwing.
	 */
	@Test
	public void touchingTheLetterStripWithoutContactsDoesNothing() throws Exception {
		signIn("zhangsan", "123456");
		new ContactsDBService(RuntimeEnvironment.getApplication(), 1).clear();
		SelectPeopleActivity select = Robolectric.buildActivity(SelectPeopleActivity.class).setup().get();
		CreateDiscussionActivity create = Robolectric.buildActivity(CreateDiscussionActivity.class).setup().get();
		for (LinearLayout strip : new LinearLayout[] { select.wordLinearLayout, create.wordLinearLayout }) {
			assertEquals(0, strip.getChildCount());
			int[] at = new int[2];
			strip.getLocationInWindow(at);
			for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
				// obtain takes down time, event time, action, x, y and meta state; the point is
				// one pixel inside the strip's top-left corner.
				strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 1, at[1] + 1, 0));
			}
		}
		assertEquals(0, select.mBeans.size() + create.mBeans.size());
	}

	@Test
	public void creationWithNobodyIsRefused() throws Exception {
		home = Robolectric.buildActivity(HomeActivity.class, signIn("zhangsan", "123456")).setup().get();
		ActivityController<CreateDiscussionActivity> creating = Robolectric.buildActivity(CreateDiscussionActivity.class).setup();
		CreateDiscussionActivity create = creating.get();
		waitFor(() -> create.mBeans.size() == 5);
		// Four initial letters, L, S, W and Z, are built for the five contacts.
		waitFor(() -> create.wordLinearLayout.getChildCount() == 4); // L S W Z
		assertEquals("L", ((TextView) create.wordLinearLayout.getChildAt(0)).getText().toString());
		// Touching the strip's last cell (Z) puts the first Z contact at the top, below the 群聊 row.
		int[] at = new int[2];
		create.wordLinearLayout.getLocationInWindow(at);
		// Two pixels above the strip's bottom falls in its last cell, Z.
		create.wordLinearLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 1,
				at[1] + create.wordLinearLayout.getHeight() - 2, 0));
		// The selected row is the first contact under Z.
		assertEquals("周经理", ((PhoneContactsBean) create.mListView.getSelectedItem()).getBean().getTrueName());
		create.findViewById(R.id.titleRightButton).performClick();
		// With nobody checked, OK only shows the minimum-members toast and starts nothing.
		assertEquals(home.getString(R.string.prompt_discussionMin), ShadowToast.getTextOfLatestToast());
		assertNull(Shadows.shadowOf(create).getNextStartedActivity());
		assertFalse(serverGet("/api/teams").contains("张三、"));
		// An answer that is a web page, not JSON, is reported as a failed creation
		check(create.mListView, create.mBeans, "李四");
		HttpServer page = SettingActivityTest.htmlPage(create, 200);
		try {
			create.findViewById(R.id.titleRightButton).performClick();
			// A web page in place of JSON is reported with the creation-error toast.
			waitFor(() -> home.getString(R.string.prompt_createDisscusssionError).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			page.stop(0);
		}
		assertNull(Shadows.shadowOf(create).getNextStartedActivity());
		// Row 0 of the adapter is the group-chat entry, which opens MyTeamActivity.
		create.mListView.getAdapter().getView(0, null, create.mListView).performClick();
		assertEquals(MyTeamActivity.class.getName(), next(create).getComponent().getClassName());
		// Back leaves both pickers, their letter popups taken off the window as they go
		create.onBackPressed();
		ActivityController<SelectPeopleActivity> select = Robolectric.buildActivity(SelectPeopleActivity.class).setup();
		select.get().onBackPressed();
		assertTrue(create.isFinishing() && select.get().isFinishing());
		// Both screens are taken through pause, stop and destroy so their teardown runs.
		creating.pause().stop().destroy();
		select.pause().stop().destroy();
	}

	@Test
	public void oneToOneDetailsClearRecordsAndPlusCreatesWithPeer() throws Exception {
		home = Robolectric.buildActivity(HomeActivity.class, signIn("zhangsan", "123456")).setup().get();
		SessionDBService sessions = new SessionDBService(home, 1);
		// The home list must first bring down the one-to-one session with user 3.
		waitFor(() -> sessions.queryByUserId(3, TeamType.User) != null);
		SessionBean peer = sessions.queryByUserId(3, TeamType.User);
		ChatBean record = new ChatBean();
		// Message id 99 marks this saved record, so its deletion can be checked later.
		record.setMessageId(99);
		record.setSessionId(peer.getId());
		record.setSenderId(3);
		record.setBody("旧消息");
		record.setDateCreated(new Date());
		MessageDBService messages = new MessageDBService(home, 1);
		messages.save(record);
		Intent open = new Intent(home, TeamChatActivity.class).putExtra("sessionId", peer.getId())
				.putExtra("ownerId", 3L).putExtra("ownerType", "User").putExtra("sessionName", "王五");
		TeamChatActivity chat = Robolectric.buildActivity(TeamChatActivity.class, open).setup().get();
		waitFor(() -> !chat.mList.isEmpty());
		chat.mEditText.setText("好的");
		chat.sendButton.performClick();
		ChatBean own = chat.mList.get(chat.mList.size() - 1);
		// The test waits until the sent message is marked finished, so clearing also covers
		// messages the user has sent.
		waitFor(() -> own.getMessageStatusType() == MessageStatusType.Finish);
		chat.findViewById(R.id.titleLeftImageButton).performClick();
		ChatDetailsActivity details = Robolectric.buildActivity(ChatDetailsActivity.class, next(chat)).setup().get();
		// A one-to-one chat shows three cells: the user, the peer and "+".
		waitFor(() -> details.mBeans.size() == 3);
		assertEquals(1, details.mBeans.get(0).getUserId());
		assertEquals(3, details.mBeans.get(1).getUserId());
		assertEquals(-1, details.mBeans.get(2).getUserId());
		// the chat's records go, own ones too, locally and on screen, and stay gone on reopening
		details.findViewById(R.id.activity_chatdetails_clear).performClick();
		// The record is gone from the local table as soon as the clear is clicked.
		assertNull(messages.getChatByMessageId(99));
		waitFor(chat.mList::isEmpty);
		// A chat opened again with the same intent starts with an empty list.
		assertTrue(Robolectric.buildActivity(TeamChatActivity.class, open).setup().get().mList.isEmpty());
		// "+": CreateDiscussion with 王五 checked; OK creates 张三、王五
		grid(details).performItemClick(null, 2, 0);
		Intent createIntent = next(details);
		// The peer's id is passed in the "user" extra.
		assertEquals(3, createIntent.getLongExtra("user", 0));
		CreateDiscussionActivity create = Robolectric.buildActivity(CreateDiscussionActivity.class, createIntent).setup()
				.get();
		waitFor(() -> create.mBeans.size() == 5);
		// One avatar in the header strip means the peer is already checked.
		assertEquals(1, ((LinearLayout) create.findViewById(R.id.createDiscussionHeader)).getChildCount());
		create.findViewById(R.id.titleRightButton).performClick();
		assertEquals("张三、王五", next(create).getStringExtra("sessionName"));
	}

	@Test
	public void pushedNameAndMembersUpdateOpenDetailsAndChat() throws Exception {
		home = Robolectric.buildActivity(HomeActivity.class, signIn("zhangsan", "123456")).setup().get();
		// The message service is started so that socket pushes reach the open screens; it is
		// destroyed in the finally block even if pushes fails.
		ServiceController<MessageService> service = Robolectric.buildService(MessageService.class).create()
				.startCommand(0, 1);
		try {
			pushes();
		} finally {
			service.destroy();
		}
	}

	/** 李四, on the server, creates a discussion with 张三, renames it and adds 王五. */
	private void pushes() throws Exception {
		// Logs in as user 2 with a plain URL request and keeps the session cookie from the
		// Set-Cookie header.
		String cookie = new URL("http://localhost:8086/api/login?UserName=lisi&PassWord=123456").openConnection()
				.getHeaderField("Set-Cookie");
		String created = lisi(cookie, "/api/discussion/create?userIds=1");
		// The new discussion's id is read from the data.Id field of the JSON answer.
		long id = JsonParser.parseString(created).getAsJsonObject().getAsJsonObject("data").get("Id").getAsLong();
		Intent open = new Intent(home, TeamChatActivity.class).putExtra("ownerId", id).putExtra("ownerType", "Discussion")
				.putExtra("sessionName", "李四、张三");
		TeamChatActivity chat = Robolectric.buildActivity(TeamChatActivity.class, open).setup().get();
		chat.findViewById(R.id.titleLeftImageButton).performClick();
		ChatDetailsActivity details = Robolectric.buildActivity(ChatDetailsActivity.class, next(chat)).setup().get();
		waitFor(() -> cell(details, 2) >= 0 && cell(details, -1) >= 0);
		// The signed-in user did not create this discussion, so there is no "−" cell.
		assertEquals(-1, cell(details, -2)); // 张三 did not create it: no "−"
		// the socket connects in the background: the rename is repeated until its push arrives
		String rename = "/api/discussion/rename?discussionId=" + id + "&name=" + URLEncoder.encode("周会", "UTF-8");
		// Each round sends the rename and then runs the main looper for about 500 ms in 20 ms
		// steps; after 20 rounds without the new name the test fails with "no push".
		for (int i = 0; !"周会".equals(details.nameTextView.getText().toString()); i++) {
			assertTrue("no push", i < 20);
			lisi(cookie, rename);
			for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end;) {
				ShadowLooper.idleMainLooper();
				Thread.sleep(20);
			}
		}
		waitFor(() -> "周会".equals(((TextView) chat.findViewById(R.id.titleCenterTextView)).getText().toString()));
		// Adding user 3 is pushed as well, and the open details grid must pick it up.
		lisi(cookie, "/api/discussion/join?discussionId=" + id + "&userId=3");
		waitFor(() -> cell(details, 3) >= 0);
	}

	/**
	 * Sends a GET to the local server with the given session cookie and returns the body read as
	 * UTF-8.
	 */
	private static String lisi(String cookie, String path) throws Exception {
		URLConnection c = new URL("http://localhost:8086" + path).openConnection();
		c.setRequestProperty("Cookie", cookie);
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
