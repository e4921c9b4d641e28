/*
 * Tests the settings activity: its switches, the shortcut broadcast, the update check, the about
 * page, clearing chat records and logging out. openSettings signs in, builds home, opens home's
 * popup menu and follows its settings button. It keeps home in a field, so a test can then check
 * home's session list, unread dot and finishing state. htmlPage starts a local HttpServer that
 * answers every request with HTML and points the app's "url" setting at it, which makes the app's
 * requests fail in the way a portal would. The chat tests use htmlPage as well.
 */
package bratelin.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import bratelin.core.AppTestCase;
import bratelin.core.R;
import bratelin.core.dao.SessionDBService;
import bratelin.core.util.UserContext;
import bratelin.core.util.http.CookieUtil;
import bratelin.core.util.http.HttpUtil;
import bratelin.core.util.http.HttpUtil.WaitTime;
import bratelin.core.util.http.UrlUtil;
import bratelin.socket.MessageService;

/** The settings screen, reached from home. */
public class SettingActivityTest extends AppTestCase {

	/**
	 * Only set by openSettings; tests that build SettingActivity directly leave it null.
	 */
	private HomeActivity home;

	/** Signs in, opens home and, from its 企信 menu, the settings screen. */
	private SettingActivity openSettings() {
		home = Robolectric.buildActivity(HomeActivity.class, signIn("zhangsan", "123456")).setup().get();
		home.findViewById(R.id.main_image_more).performClick();
		// Idles the looper so the popup window is shown before it is read as the latest popup.
		ShadowLooper.idleMainLooper();
		View menuItem = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.popwindow_setting_button);
		menuItem.performClick();
		Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
		// The intent home produced is passed on, so settings starts as it would from home.
		return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
	}

	/**
	 * The list carries header or footer views, so its adapter is a HeaderViewListAdapter; counting
	 * the wrapped adapter leaves those extra rows out.
	 */
	private static int sessionRows(HomeActivity home) {
		ListView list = (ListView) home.findViewById(R.id.main_chat_listview);
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void notificationSwitchesStoreTheirPreference() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		SharedPreferences setting = settings.getSharedPreferences("setting", Context.MODE_PRIVATE);
		settings.findViewById(R.id.rl_setting_receivermessage).performClick();
		settings.findViewById(R.id.rl_setting_shake).performClick();
		settings.findViewById(R.id.rl_setting_voice).performClick();
		// Each switch is read with a default of true, so a missing key would fail here, and
		// passing shows that one click stored false.
		assertFalse(setting.getBoolean("isReceiverMessage", true));
		assertFalse(setting.getBoolean("isShake", true));
		assertFalse(setting.getBoolean("isVoice", true));
		assertEquals(R.drawable.bratelin_ic_setting_switch_close, Shadows.shadowOf(
				((android.widget.ImageView) settings.findViewById(R.id.iv_setting_shake)).getDrawable()).getCreatedFromResId());
		settings.findViewById(R.id.rl_setting_shake).performClick();
		// A second click on shake stores true again; the default of false means only a stored true
		// passes.
		assertTrue(setting.getBoolean("isShake", false));

		// a new screen shows the stored state and toggles from it
		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(R.drawable.bratelin_ic_setting_switch_close, Shadows.shadowOf(
				((android.widget.ImageView) again.findViewById(R.id.iv_setting_voice)).getDrawable()).getCreatedFromResId());
		again.findViewById(R.id.rl_setting_voice).performClick();
		assertTrue(setting.getBoolean("isVoice", false));
	}

	@Test
	public void shortcutUpdateCheckAndAbout() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.rl_setting_huobanshortcut).performClick();
		List<Intent> sent = Shadows.shadowOf(settings.getApplication()).getBroadcastIntents();
		// The shortcut request is the last broadcast sent.
		Intent shortcut = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals(settings.getString(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals(MainActivity.class.getName(), ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT))
				.getComponent().getClassName());

		settings.findViewById(R.id.rl_setting_update).performClick();
		// The progress dialog shows while the check runs, and idling the looper finishes the
		// check, closes the dialog and shows the up-to-date toast.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowLooper.idleMainLooper();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("您的客户端已经是最新的版本了", ShadowToast.getTextOfLatestToast());

		settings.findViewById(R.id.rl_setting_abouthuoban).performClick();
		Intent about = Shadows.shadowOf(settings).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		AboutActivity page = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertEquals("—— 版本1.0 ——", ((TextView) page.findViewById(R.id.tvAboutVersion)).getText().toString());
	}

	@Test
	public void clearAllRecordsOnTheServerAndHere() {
		SettingActivity settings = openSettings();
		// Sessions load in the background, so the test waits for the three rows before it clears
		// them.
		waitFor(() -> sessionRows(home) == 3);
		settings.findViewById(R.id.rl_setting_clear).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "聊天记录已清空".equals(ShadowToast.getTextOfLatestToast()));
		SessionDBService sessions = new SessionDBService(home, UserContext.getUserBean(home).getUserId());
		assertEquals(0, sessions.getScrollData().size());
		assertEquals(0, sessionRows(home));
		// Clearing also hides home's unread dot.
		assertEquals(View.GONE, home.findViewById(R.id.home_bottom_point).getVisibility());

		// the server has cleared them as well
		String list = HttpUtil.get(home, UrlUtil.GetFullUrl(home, R.string.url_get_session_list), null, WaitTime.Long).getBody();
		// The body is passed as the message, so a failure shows what the server answered.
		assertTrue(list, list.contains("\"data\":[]"));
	}

	/**
	 * A web server that answers every request with an HTML page and the given status, as a proxy or
	 * a sign-in portal does; the app is pointed at it through its server address setting.
	 */
	static HttpServer htmlPage(Context app, int status) throws IOException {
		// Port 0 takes any free port; the chosen port is read back below to build the url setting.
		HttpServer page = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		page.createContext("/", ex -> {
			byte[] body = "<html><body><h1>Object moved</h1></body></html>".getBytes(StandardCharsets.UTF_8);
			// Integer division picks out 3xx statuses: 302 / 100 = 3, so a Location header is
			// added, while 200 / 100 = 2 sends none.
			if (status / 100 == 3) {
				ex.getResponseHeaders().set("Location", "https://localhost/login");
			}
			// The Content-Length is the exact byte length of the UTF-8 body.
			ex.sendResponseHeaders(status, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		page.start();
		// The setting stays pointed at this server after it stops, so a caller that goes on making
		// requests has to restore it.
		app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
				.putString("url", "http://localhost:" + page.getAddress().getPort()).commit();
		return page;
	}

	@Test
	public void clearAnsweredByAWebPageReportsADataErrorAndKeepsTheRecords() throws Exception {
		SettingActivity settings = openSettings();
		waitFor(() -> sessionRows(home) == 3);
		// Statuses from 400 up reach the app without a body; a redirect to another site brings its
		// page, and so does a portal that answers 200.
		for (int status : new int[] { 302, 200 }) {
			HttpServer page = htmlPage(settings, status);
			try {
				// The toast history is reset so a data-error toast from the earlier status cannot
				// satisfy the wait.
				ShadowToast.reset();
				settings.findViewById(R.id.rl_setting_clear).performClick();
				((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				waitFor(() -> settings.getString(R.string.bratelin_data_error).equals(ShadowToast.getTextOfLatestToast()));
			} finally {
				// stop(0) closes at once, and doing it in finally frees the port even when the
				// wait fails.
				page.stop(0);
			}
		}
		// After both refused attempts, all three local sessions remain.
		assertEquals(3, new SessionDBService(home, UserContext.getUserBean(home).getUserId()).getScrollData().size());
	}

	@Test
	public void logOutClosesEverythingAndReturnsToLogin() {
		SettingActivity settings = openSettings();
		Application app = settings.getApplication();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Signing in scheduled an alarm; logging out must remove it.
		assertTrue(Shadows.shadowOf(alarms).getNextScheduledAlarm() != null);
		long userId = UserContext.getUserBean(settings).getUserId();

		settings.findViewById(R.id.bt_setting_out).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(Shadows.shadowOf(alarms).getNextScheduledAlarm());
		assertTrue(CookieUtil.checkCookieIsNullOrEmpty(app));
		assertTrue(home.isFinishing());
		assertTrue(settings.isFinishing());
		assertEquals(LoginActivity.class.getName(),
				Shadows.shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertEquals(MessageService.class.getName(),
				Shadows.shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// Logging out keeps the previous user id under "backUserInfo" / "backuserId".
		assertEquals(userId, app.getSharedPreferences("backUserInfo", Context.MODE_PRIVATE).getLong("backuserId", 0));

		// another user can sign in afterwards
		Robolectric.buildActivity(HomeActivity.class, signIn("lisi", "123456")).setup();
		// A new sign-in replaces the stored user, so the second account's name is read back.
		assertEquals("李四", UserContext.getUserBean(app).getTrueName());
	}

	@Test
	public void aStoreMadeBeforeLogOutStillAnswersAfterIt() {
		SettingActivity settings = openSettings();
		waitFor(() -> sessionRows(home) == 3);
		// as a background task holds it while the user logs out
		SessionDBService sessions = new SessionDBService(home, UserContext.getUserBean(home).getUserId());
		// The store was created before logging out; the assertion below shows it still returns the
		// three rows afterwards.
		settings.findViewById(R.id.bt_setting_out).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(3, sessions.getScrollData().size());
	}
}
