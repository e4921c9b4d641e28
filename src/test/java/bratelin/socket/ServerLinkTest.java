/*
 * Runs the app's own HTTP and socket classes against the local test server without any screen. It
 * covers HttpUtil and CookieUtil for login, SocketFactory sockets read by MessageSocketListener,
 * and reopening and logging of a socket. Each test begins with login(), which posts the form
 * through HttpUtil and parses the reply with Gson to get the user and token. Pushed messages are
 * confirmed by waiting for their rows in MessageDBService. One test swaps the server for a raw
 * ServerSocket to control how a frame is split on the wire.
 */
package bratelin.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;

import com.callalor.socket.SocketClient;
import com.callalor.socket.SocketDataType;
import com.callalor.socket.SocketFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import bratelin.core.AppTestCase;
import bratelin.core.R;
import bratelin.core.bean.ChatBean;
import bratelin.core.bean.KeyValuePair;
import bratelin.core.bean.MessageDataBean;
import bratelin.core.bean.UserBean;
import bratelin.core.dao.MessageDBService;
import bratelin.core.tunynetenum.MessageStatusType;
import bratelin.core.tunynetenum.TeamType;
import bratelin.core.ui.ChatBusiness;
import bratelin.core.ui.HomeActivity;
import bratelin.core.util.UserContext;
import bratelin.core.util.http.CookieUtil;
import bratelin.core.util.http.HttpUtil;
import bratelin.core.util.http.HttpUtil.WaitTime;
import bratelin.core.util.http.URLConnection;
import bratelin.core.util.http.UrlUtil;

/** The stand-in server answers the app's own HTTP and socket classes. */
public class ServerLinkTest extends AppTestCase {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Logs in through HttpUtil.post, as LoginActivity does. */
	private MessageDataBean<UserBean> login(String userName, String password) {
		List<KeyValuePair<String, ?>> pairs = new ArrayList<>();
		pairs.add(new KeyValuePair<String, String>("UserName", userName));
		pairs.add(new KeyValuePair<String, String>("PassWord", password));
		// The HTTP status is 200 even for a wrong password, because a rejection comes back as a
		// false status inside the JSON body.
		URLConnection reply = HttpUtil.post(app, UrlUtil.GetFullUrl(app, R.string.loginUrl), pairs, WaitTime.Long);
		assertEquals(200, reply.getResponseCode());
		// The anonymous TypeToken subclass keeps the generic type, so Gson can fill a UserBean
		// inside the envelope.
		return new Gson().fromJson(reply.getBody(), new TypeToken<MessageDataBean<UserBean>>() {
		}.getType());
	}

	@Test
	public void loginChecksThePasswordAndTheCookieNamesTheUser() {
		MessageDataBean<UserBean> wrong = login("lisi", "654321");
		assertFalse(wrong.isStatus());
		// A rejected login stores no cookie.
		assertTrue(CookieUtil.checkCookieIsNullOrEmpty(app));

		MessageDataBean<UserBean> right = login("lisi", "123456");
		assertTrue(right.isStatus());
		assertTrue(CookieUtil.getCookie(app).startsWith("__FormsAuthentication="));
		// This request carries no credentials of its own, so getting the second user's name back
		// shows the stored cookie identifies them.
		MessageDataBean<UserBean> me = HttpUtil.get(app, UrlUtil.GetFullUrl(app, R.string.url_get_user), null,
				new TypeToken<MessageDataBean<UserBean>>() {
				}.getType());
		assertEquals("李四", me.getData().getTrueName());
	}

	@Test
	public void aMessageSentByOneUserIsPushedToTheOthersSocketAndStored() {
		UserBean zhang = login("zhangsan", "123456").getData();
		// The user is placed in UserContext before the socket opens, ahead of any push.
		UserContext.setUserBean(zhang);
		SocketClient socket = SocketFactory.getInstance().openSocketConnect("localhost", server.socketPort(), 30,
				true, 10, zhang.getToken(), zhang.getUserId(), false);
		socket.setSocketReceiveListener(new MessageSocketListener(app));
		waitFor(() -> server.socketConnections(zhang.getUserId()) == 1);
		// after the push the listener asks which screen is on top
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, HomeActivity.class);
		Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));

		// This login stores the other user's cookie, so the send below goes out as that user.
		login("lisi", "123456");
		// ChatBusiness must be initialised before singleton() is used.
		ChatBusiness.init(app);
		ChatBean chat = new ChatBean();
		chat.setOwnerId(zhang.getUserId());
		chat.setTeamType(TeamType.User);
		chat.setBody("明天上午十点开会");
		ChatBean sent = ChatBusiness.singleton().fileUpload(chat);
		assertEquals(MessageStatusType.Finish, sent.getMessageStatusType());

		MessageDBService db = new MessageDBService(app, zhang.getUserId());
		// The row appears only once the push reaches the listener, so it is awaited. Sender 2 is
		// the other user.
		waitFor(() -> db.getChatByMessageId(sent.getMessageId()) != null);
		assertEquals("明天上午十点开会", db.getChatByMessageId(sent.getMessageId()).getBody());
		assertEquals(2, db.getChatByMessageId(sent.getMessageId()).getSenderId());
		socket.close(zhang.getUserId());
	}

	@Test
	public void aPushedMessageWhoseBodyComesInTwoPiecesIsReadWhole() throws Exception {
		UserBean zhang = login("zhangsan", "123456").getData();
		UserContext.setUserBean(zhang);
		// Port 0 lets the system pick a free port, and this raw socket writes the frame itself.
		try (ServerSocket tiny = new ServerSocket(0)) {
			SocketClient socket = SocketFactory.getInstance().openSocketConnect("localhost", tiny.getLocalPort(), 30,
					false, 10, zhang.getToken(), zhang.getUserId(), false);
			socket.setSocketReceiveListener(new MessageSocketListener(app));
			// accept() blocks until the client connects. Whatever the client sends is never read.
			try (Socket conn = tiny.accept()) {
				byte[] body = ("{\"MessageId\":9001,\"SessionId\":501,\"SenderId\":2,\"OwnerId\":2,\"OwnerType\":\"User\","
						+ "\"Message\":\"明天上午十点在三楼会议室开会\"}").getBytes(StandardCharsets.UTF_8);
				OutputStream out = conn.getOutputStream();
				// The second and third head bytes carry the body length, high byte first. A
				// 300-byte body gives 1 and 44, and only lengths up to 65535 fit.
				out.write(new byte[] { (byte) 0xFF, (byte) (body.length >> 8), (byte) body.length, 16, (byte) 0xFF });
				// The first 20 bytes are ASCII from the start of the JSON, so the split falls
				// between characters.
				out.write(body, 0, 20);
				out.flush();
				// the client reads the head and what has come of the body before the rest is sent
				Thread.sleep(500);
				// The rest of the body follows, then one closing byte.
				out.write(body, 20, body.length - 20);
				out.write(0xFF);
				out.flush();
				MessageDBService db = new MessageDBService(app, zhang.getUserId());
				waitFor(() -> db.getChatByMessageId(9001) != null);
				assertEquals("明天上午十点在三楼会议室开会", db.getChatByMessageId(9001).getBody());
			}
			socket.close(zhang.getUserId());
		}
	}

	@Test
	public void aSocketClosedAtLogoutConnectsAgainWhenOpenedAgain() {
		UserBean zhang = login("zhangsan", "123456").getData();
		SocketClient socket = SocketFactory.getInstance().openSocketConnect("localhost", server.socketPort(), 30,
				true, 10, zhang.getToken(), zhang.getUserId(), false);
		boolean[] beat = new boolean[1];
		// The flag stays set once any heartbeat frame arrives, which proves the link is live
		// before closing it.
		socket.setSocketReceiveListener((s, data) -> beat[0] |= data.getSocketDataType() == SocketDataType.HEART_BEAT);
		waitFor(() -> beat[0]);
		socket.close(zhang.getUserId());
		waitFor(() -> server.socketConnections(zhang.getUserId()) == 0);
		// The same client object reopens with a client name, token and user id, and the server
		// must count one socket again.
		socket.openSocketConnect("MobileClient", zhang.getToken(), zhang.getUserId(), false);
		waitFor(() -> server.socketConnections(zhang.getUserId()) == 1);
		socket.close(zhang.getUserId());
	}

	@Test
	public void theConnectLogShowsTheHandshakeWithoutTheToken() {
		UserBean zhang = login("zhangsan", "123456").getData();
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// An autoflushing buffer captures the connect log. The finally block restores System.out
		// even if connecting fails.
		System.setOut(new PrintStream(log, true));
		try {
			SocketClient socket = SocketFactory.getInstance().openSocketConnect("localhost", server.socketPort(), 30,
					true, 10, zhang.getToken(), zhang.getUserId(), false);
			waitFor(() -> server.socketConnections(zhang.getUserId()) == 1);
			socket.close(zhang.getUserId());
		} finally {
			System.setOut(out);
		}
		// The log must show the handshake marker but never the token.
		assertTrue(log.toString().contains("握手包"));
		assertFalse(log.toString().contains(zhang.getToken()));
	}
}
