/*
 * Runs MessageService end to end against a local test server. A signed-in home screen starts the
 * service, which opens a socket, and a second plain HTTP client acting as another user sends
 * messages, renames and notices so the server pushes frames to that socket. Each test then waits
 * for the effects: stored rows, unread counts, the home badge, notifications and the activities
 * their taps start. Most tests begin with online(), which keeps the service controller in a field
 * that the teardown destroys, while otherCookie carries the second client's session between
 * requests. The heartbeat and reconnect timers are static and so shared across tests, which is why
 * the teardown resets them.
 */
package bratelin.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.callalor.socket.SocketClient;
import com.callalor.socket.SocketFactory;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import stubs.server.StandInServer;

import bratelin.core.AppTestCase;
import bratelin.core.R;
import bratelin.core.dao.MessageDBService;
import bratelin.core.dao.SessionDBService;
import bratelin.core.tunynetenum.TeamType;
import bratelin.core.ui.HomeActivity;
import bratelin.core.ui.LoginActivity;
import bratelin.core.ui.TeamChatActivity;

/** MessageService keeps the user online and turns pushed frames into data, screens and notifications. */
public class MessageServiceTest extends AppTestCase {

	/**
	 * Every shadow lookup, preference write and started-intent check below reads this application.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by online() or by the boot test. Tests that destroy the service themselves null it, so
	 * the teardown does not destroy it a second time.
	 */
	private ServiceController<MessageService> service;
	/**
	 * The second client's session cookie. It stays null until that client logs in and is then sent
	 * on every later request.
	 */
	private String otherCookie;

	@After
	public void stopService() {
		// This is null when the test never built the service or already destroyed it.
		if (service != null) {
			service.destroy();
		}
		// One test shortens these static timers, and resetting them here to 30 and 10 keeps that
		// change from reaching later tests.
		MessageService.HEART_BEAT_TIME = 30;
		MessageService.RECONNECTION_TIME = 10;
	}

	/** zhangsan signs in; home starts the message service, which connects to the stand-in's socket. */
	private ActivityController<HomeActivity> online() {
		// setup() runs the activity up to resumed. During that, home asks to start the service,
		// which is checked on the next lines.
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
				signIn("zhangsan", "123456")).setup();
		// Robolectric only records the start request and does not run the service. The recorded
		// intent is therefore used to build the service by hand.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MessageService.class.getName(), started.getComponent().getClassName());
		// create() and startCommand() run the service's own lifecycle. The connection is awaited
		// below rather than assumed, because it completes asynchronously.
		service = Robolectric.buildService(MessageService.class, started).create().startCommand(0, 0);
		// The server counts open sockets per user id. Id 1 is the signed-in user, the same id the
		// database services are opened with in the tests.
		waitFor(() -> server.socketConnections(1) == 1);
		// Later checks see home on top unless a test calls onTop again.
		onTop(HomeActivity.class);
		return home;
	}

	/** The screen the activity manager reports on top. */
	private void onTop(Class<?> activity) {
		// The service's handling depends on which screen is on top: the chat-open test gets a
		// vibration, the home screen gets a notification.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, activity);
		// The shadow activity manager then reports this one task as the only running task.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** A request from another device (plain HTTP, its own login cookie); returns the reply's data. */
	private JsonObject otherDevice(String path) throws IOException {
		// The cookie is set by hand because this client's session lives only in otherCookie.
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		c.setRequestMethod("POST");
		if (otherCookie != null) {
			c.setRequestProperty("Cookie", otherCookie);
		}
		// getInputStream throws on an HTTP error status, so a failed request fails the test here.
		String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (c.getHeaderField("Set-Cookie") != null) {
			// Only the name=value part before the first semicolon is kept. A reply without
			// Set-Cookie leaves the earlier cookie in place.
			otherCookie = c.getHeaderField("Set-Cookie").split(";")[0];
		}
		JsonObject reply = JsonParser.parseString(body).getAsJsonObject();
		// The raw body serves as the assertion message, so a rejected request shows the server's
		// answer.
		assertTrue(body, reply.get("status").getAsBoolean());
		// Replies without data, such as the rename, yield null. Only callers of endpoints that
		// return data may chain .get on the result.
		return reply.has("data") ? reply.getAsJsonObject("data") : null;
	}

	/**
	 * Logs the other user in on first use only, sends the URL-encoded text to user 1 as a User
	 * chat, and returns the server's MessageId.
	 */
	private long lisiSends(String text) throws IOException {
		if (otherCookie == null) {
			otherDevice("/api/login?UserName=lisi&PassWord=123456");
		}
		return otherDevice("/api/message/send?OwnerType=User&OwnerId=1&Message=" + URLEncoder.encode(text, "UTF-8"))
				.get("MessageId").getAsLong();
	}

	/** A message from lisi is stored, counted and notified; the notification opens its chat. */
	@Test
	public void pushedMessageIsStoredCountedAndNotifiedAndTheNotificationOpensItsChat() throws Exception {
		HomeActivity home = online().get();
		SessionDBService sessions = new SessionDBService(app, 1);
		// The session list fills asynchronously after connecting, so the unread baseline is read
		// only once it has rows.
		waitFor(() -> !sessions.getScrollData().isEmpty());
		int unread = sessions.getUnreadMessageCount();
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

		// the first message opens a session zhangsan doesn't know yet (fetched); the second updates it
		long first = lisiSends("下午三点开会");
		// Waiting here keeps the second send from arriving while the first is still being handled.
		waitFor(() -> notifications.size() == 1);
		long second = lisiSends("在三楼会议室");
		// Both messages count as unread, so the count must reach the baseline plus 2; 3 before
		// gives 5.
		waitFor(() -> sessions.getUnreadMessageCount() == unread + 2);
		MessageDBService messages = new MessageDBService(app, 1);
		assertEquals("下午三点开会", messages.getChatByMessageId(first).getBody());
		assertEquals("在三楼会议室", messages.getChatByMessageId(second).getBody());
		TextView badge = (TextView) home.findViewById(R.id.home_bottom_point);
		// The badge shows that same total as text. It is awaited because it updates separately
		// from the database.
		waitFor(() -> String.valueOf(unread + 2).equals(badge.getText().toString()));
		// The message notification is looked up by this fixed id, and its title must be the
		// sender's name.
		Notification notification = notifications.getNotification(2131230720);
		assertEquals("李四", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		// a tap opens that chat
		notification.contentIntent.send();
		// A one-slot array lets the lambda hand back the intent it found, since a lambda can only
		// capture effectively final locals.
		Intent[] chat = new Intent[1];
		waitFor(() -> (chat[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(TeamChatActivity.class.getName(), chat[0].getComponent().getClassName());
		// The chat opens on the first message's session with owner 2, the sender rather than the
		// signed-in user 1.
		assertEquals(messages.getChatByMessageId(first).getSessionId(), chat[0].getLongExtra("sessionId", 0));
		assertEquals(2, chat[0].getLongExtra("ownerId", 0));

		// logging out stops the service, which says goodbye on the socket
		service.destroy();
		// Cleared so the teardown does not destroy the service again.
		service = null;
		// Zero sockets for user 1 shows the service closed its socket when destroyed.
		waitFor(() -> server.socketConnections(1) == 0);
	}

	/** A message from lisi while the app has no task of its own is notified; a tap opens its chat, also with the service stopped. */
	@Test
	public void withNoTaskOfItsOwnAMessageIsNotifiedAndItsTapOpensTheChatAlsoWithTheServiceStopped() throws Exception {
		online();
		// An empty task list means none of the app's screens is on top.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		lisiSends("下午三点开会");
		// The notification is awaited by its id.
		waitFor(() -> notifications.getNotification(2131230720) != null);

		// The service is destroyed before the tap, so the pending intent must open the chat
		// without it.
		service.destroy();
		service = null;
		notifications.getNotification(2131230720).contentIntent.send();
		Intent[] chat = new Intent[1];
		waitFor(() -> (chat[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(TeamChatActivity.class.getName(), chat[0].getComponent().getClassName());
		assertEquals(2, chat[0].getLongExtra("ownerId", 0));
	}

	/** A login of the same user elsewhere (its socket handshake) kicks this one back to login. */
	@Test
	public void aSecondLoginElsewhereKicksTheFirstBackToLogin() throws Exception {
		HomeActivity home = online().get();
		// The same user logs in again from the plain client to get a fresh token for a second
		// socket.
		String token = otherDevice("/api/login?UserName=zhangsan&PassWord=123456").get("Token").getAsString();
		// Opening a second socket for the same user with that token is the handshake the server
		// treats as a login elsewhere.
		SocketClient elsewhere = SocketFactory.getInstance().openSocketConnect("localhost", server.socketPort(), 30,
				false, 10, token, 1, false);
		Intent[] next = new Intent[1];
		// The first session must react by starting LoginActivity, finishing home and stopping the
		// service. The service stop is read from Robolectric's record of stopped services.
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(home.isFinishing());
		assertEquals(MessageService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// The second socket is closed so it does not outlive the test.
		elsewhere.close(1);
	}

	/** The heartbeat notices the lost server (banner); the reconnect hides the banner again. */
	@Test
	public void aLostServerShowsTheErrorBannerAndItsReturnHidesIt() throws Exception {
		// Shortened so the loss and the reconnect both fall within the waits. The teardown
		// restores the values.
		MessageService.HEART_BEAT_TIME = 1;
		MessageService.RECONNECTION_TIME = 1;
		HomeActivity home = online().get();
		View banner = home.findViewById(R.id.header_error_textview);
		// The banner must be hidden first; otherwise seeing it visible later would prove nothing.
		waitFor(() -> banner.getVisibility() == View.GONE);
		server.stop();
		waitFor(() -> banner.getVisibility() == View.VISIBLE);
		// A fresh server on the same ports replaces the field. The service must reconnect to it on
		// its own, which the socket count below confirms.
		server = StandInServer.start(8086, 8087);
		waitFor(() -> server.socketConnections(1) == 1);
		waitFor(() -> banner.getVisibility() == View.GONE);
	}

	/** A group renamed by another member is renamed in the open chat and the stored session. */
	@Test
	public void aPushedRenameRetitlesTheOpenChatAndTheSessionList() throws Exception {
		online();
		SessionDBService sessions = new SessionDBService(app, 1);
		// The group session with owner 10 is stored asynchronously after connecting, so it is
		// awaited before its id is read.
		waitFor(() -> sessions.queryByUserId(10, TeamType.Group) != null);
		long sessionId = sessions.queryByUserId(10, TeamType.Group).getId();
		// The chat opens with the old name, which the title shows until the rename push arrives.
		ActivityController<TeamChatActivity> chat = Robolectric.buildActivity(TeamChatActivity.class,
				new Intent(app, TeamChatActivity.class).putExtra("sessionId", sessionId).putExtra("ownerId", 10L)
						.putExtra("ownerType", "Group").putExtra("sessionName", "产品讨论群")).setup();
		TextView title = (TextView) chat.get().findViewById(R.id.titleCenterTextView);
		// The rename comes from the other user's HTTP client, so the signed-in user learns of it
		// only by push.
		otherDevice("/api/login?UserName=lisi&PassWord=123456");
		otherDevice("/api/discussion/rename?discussionId=10&name=" + URLEncoder.encode("产品评审群", "UTF-8"));
		waitFor(() -> "产品评审群".equals(title.getText().toString()));
		// The stored session must be renamed as well as the open title.
		waitFor(() -> "产品评审群".equals(sessions.queryBySessionId(sessionId).getName()));
		// The chat is torn down explicitly so it does not outlive the test.
		chat.pause().stop().destroy();
	}

	/** A navigation notice is notified; its tap opens its address in the web tab. */
	@Test
	public void aNavigationNoticeIsNotifiedAndItsTapOpensItsUrlInTheWebTab() throws Exception {
		ActivityController<HomeActivity> home = online();
		otherDevice("/api/login?UserName=lisi&PassWord=123456");
		// The notice goes to user 1. The '#' in the path must be encoded, or it would end the
		// query string and cut the Url parameter short.
		otherDevice("/api/notice/send?ReceiveId=1&Title=" + URLEncoder.encode("新公告", "UTF-8") + "&Body="
				+ URLEncoder.encode("请查看本周安排", "UTF-8") + "&Url=" + URLEncoder.encode("/mobile#/Work", "UTF-8"));
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// Notices are looked up under id 999, not under the message notification id.
		waitFor(() -> notifications.getNotification(999) != null);
		Notification notification = notifications.getNotification(999);
		assertEquals("新公告", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		notification.contentIntent.send();
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
		// Robolectric does not deliver the started intent, so it is handed to the running home
		// through newIntent.
		home.newIntent(next[0]);
		waitFor(() -> home.get().findViewById(R.id.webview) != null);
		WebView web = (WebView) home.get().findViewById(R.id.webview);
		// The web tab must load the relative path joined to the server's base address.
		assertEquals(server.baseUrl() + "/mobile#/Work", shadowOf(web).getLastLoadedUrl());
	}

	/** Boot and the alarm home sets start the service while it is not running. */
	@Test
	public void bootAndTheAlarmHomeSetsStartTheServiceOnlyWhenItIsNotRunning() {
		// No service is built yet, so it counts as not running for the first round.
		Robolectric.buildActivity(HomeActivity.class, signIn("zhangsan", "123456")).setup();
		assertEquals(MessageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The alarm home scheduled is fired directly through its PendingIntent instead of by
		// advancing the clock.
		ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		// Fires the alarm, then broadcasts boot completed. Idling the main looper delivers the
		// broadcast before the checks.
		Runnable tickAndBoot = () -> {
			try {
				alarm.operation.send();
			} catch (PendingIntent.CanceledException e) {
				throw new AssertionError(e);
			}
			app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			ShadowLooper.idleMainLooper();
		};
		tickAndBoot.run();
		// Each trigger starts the service once, so two starts are recorded.
		assertEquals(MessageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(MessageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Creating the service makes it count as running. Keeping it in the field lets the
		// teardown destroy it.
		service = Robolectric.buildService(MessageService.class).create();
		tickAndBoot.run();
		// With the service running, neither trigger starts it again.
		assertNull(shadowOf(app).getNextStartedService());
	}

	/** With its chat open a message is appended, not counted, and vibrates instead of notifying. */
	@Test
	public void withItsChatOpenAMessageIsAppendedWithAVibrationAndTheSwitchCanSilenceNotifications() throws Exception {
		HomeActivity home = online().get();
		// The chat opens by owner 2 of type User without a session id.
		ActivityController<TeamChatActivity> chat = Robolectric.buildActivity(TeamChatActivity.class,
				new Intent(app, TeamChatActivity.class).putExtra("ownerId", 2L).putExtra("ownerType", "User")
						.putExtra("sessionName", "李四")).setup();
		// Putting the chat on top is what marks the conversation as open.
		onTop(TeamChatActivity.class);
		ListView list = (ListView) chat.get().findViewById(R.id.mListView);
		// The row baseline: the new message must add exactly one row.
		int rows = list.getAdapter().getCount();
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

		long first = lisiSends("收到请回复");
		waitFor(() -> list.getAdapter().getCount() == rows + 1);
		// A non-null pattern shows the device vibrated.
		waitFor(() -> shadowOf(vibrator).getPattern() != null);
		SessionDBService sessions = new SessionDBService(app, 1);
		long sessionId = new MessageDBService(app, 1).getChatByMessageId(first).getSessionId();
		// The open chat's session keeps no unread messages.
		assertEquals(0, sessions.queryBySessionId(sessionId).getUnReadMessageCount());
		assertEquals(0, notifications.size());

		// back on home, with new-message notifications switched off: counted, not notified
		chat.pause().stop().destroy();
		onTop(HomeActivity.class);
		// Setting isReceiverMessage to false in the setting preferences switches new-message
		// notifications off.
		app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("isReceiverMessage", false).commit();
		// The expected badge is computed before sending, so 4 unread now must show "5".
		String unread = String.valueOf(sessions.getUnreadMessageCount() + 1);
		lisiSends("已读");
		TextView badge = (TextView) home.findViewById(R.id.home_bottom_point);
		waitFor(() -> unread.equals(badge.getText().toString()));
		// Still no notification, although the message was counted.
		assertEquals(0, notifications.size());
	}
}
