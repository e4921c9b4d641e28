/*
 * Drives the splash activity under Robolectric and checks where it routes and what it prepares in
 * the background. startSplash builds and sets up the activity, advances the main looper so the
 * posted routing runs, and returns the intent it started. Tests seed the "setting" preferences,
 * the user database or the cookie before calling it. The server time offset, the emoticon table
 * and the web bundle copy finish on other threads, so tests wait for them with waitFor. The last
 * two tests hold the asset manager's monitor or block the bundle folder to check that JsVersion is
 * stored only once a copy has succeeded.
 */
package bratelin.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import android.content.SharedPreferences;

import bratelin.core.AppTestCase;
import bratelin.core.bean.UserBean;
import bratelin.core.dao.UserDBService;
import bratelin.core.util.NewEmotionUtil;
import bratelin.core.util.SDDataUtil;
import bratelin.core.util.http.CookieUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The splash screen prepares the app (server time, emoticons, web bundle) and routes to the
 * login screen or, for a stored user with a fresh cookie, home.
 */
public class MainActivityTest extends AppTestCase {

	private Intent startSplash() {
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Routing is posted to the main looper, so two seconds of looper time must pass before the
		// started intent can be read.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		return Shadows.shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void withoutStoredLoginGoesToLogin() {
		assertEquals(LoginActivity.class.getName(), startSplash().getComponent().getClassName());
	}

	@Test
	public void storedUserWithFreshCookieGoesHome() {
		Application app = RuntimeEnvironment.getApplication();
		UserBean user = new UserBean();
		user.setUserId(7);
		user.setTrueName("张三");
		new UserDBService(app, 7).save(user);
		// The user row for id 7, the UserId preference and a cookie set through CookieUtil are all
		// seeded; with this combination the splash routes home.
		app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putLong("UserId", 7).commit();
		CookieUtil.setCookie(app, "__FormsAuthentication=abc; path=/");
		assertEquals(HomeActivity.class.getName(), startSplash().getComponent().getClassName());
	}

	@Test
	public void cookieOlderThanAWeekIsClearedAndGoesToLogin() {
		Application app = RuntimeEnvironment.getApplication();
		// The cookie time is set 8 days back, 8 × 24 × 3600 × 1000 = 691,200,000 ms before now,
		// which is past the one-week limit.
		app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putLong("UserId", 7)
				.putString("cookie", "__FormsAuthentication=abc")
				.putLong("cookieTimeOut", System.currentTimeMillis() - 8L * 24 * 3600 * 1000).commit();
		assertEquals(LoginActivity.class.getName(), startSplash().getComponent().getClassName());
		// The stale cookie is wiped, not just bypassed.
		assertEquals(true, CookieUtil.checkCookieIsNullOrEmpty(app));
	}

	@Test
	public void splashStoresTheServerTimeOffsetLoadsEmoticonsAndCopiesTheWebBundle() throws Exception {
		// The static emoticon table is cleared by reflection, so isSet only turns true once this
		// splash has loaded it again.
		Field faces = NewEmotionUtil.class.getDeclaredField("faces");
		faces.setAccessible(true);
		faces.set(null, null);
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences setting = app.getSharedPreferences("setting", Context.MODE_PRIVATE);
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The four results come from background work that can finish in any order, so the test
		// waits for all of them together.
		waitFor(() -> setting.contains("RealTime") && isSet(faces) && setting.contains("JsVersion")
				&& new File(SDDataUtil.getJSPath(app), "js/bridge.js").exists());
		// the stand-in runs on this machine, so its clock and ours agree within a minute
		assertTrue(Math.abs(setting.getLong("RealTime", -1)) < 60000);
		assertEquals(1, setting.getInt("JsVersion", 0));
		assertTrue(new File(SDDataUtil.getJSPath(app), "index.html").exists());

		// Back on the splash screen cancels the routing
		splash.onBackPressed();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// Once back has been pressed, two more seconds of looper time start no activity.
		assertNull(Shadows.shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void webBundleVersionIsStoredOnlyOnceTheCopyHasFinished() {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences setting = app.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// While the copy is held up, as when the app is closed in the middle of it, no version is
		// stored, so the next start copies the bundle again.
		synchronized (app.getAssets()) {
			// Setup runs inside the monitor, so the check below sees the state while the copy is
			// still held up.
			Robolectric.buildActivity(MainActivity.class).setup();
			assertFalse(setting.contains("JsVersion"));
		}
		// Once the monitor is released, the copy can finish and record version 1.
		waitFor(() -> setting.getInt("JsVersion", 0) == 1 && setting.contains("RealTime"));
		assertTrue(new File(SDDataUtil.getJSPath(app), "js/bridge.js").exists());
	}

	@Test
	public void aWebBundleCopyThatFailsIsDoneAgainOnTheNextStart() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences setting = app.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// a file where the bundle's folder should be: no file of the bundle can be written
		File folder = new File(SDDataUtil.getJSPath(app));
		// delete only succeeds on an empty folder, so this also shows that no earlier bundle is
		// there.
		assertTrue(folder.delete() && folder.createNewFile());
		// Threads are snapshotted before setup, and only new threads with the default "Thread-"
		// name are joined, for up to 10 s each, so the failed copy has ended before nothing stored
		// is asserted.
		Set<Thread> running = Thread.getAllStackTraces().keySet();
		Robolectric.buildActivity(MainActivity.class).setup();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!running.contains(thread) && thread.getName().startsWith("Thread-")) {
				thread.join(10000);
			}
		}
		assertFalse(setting.contains("JsVersion"));

		// Removing the blocking file lets the second start write the bundle.
		assertTrue(folder.delete());
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> setting.getInt("JsVersion", 0) == 1);
		assertTrue(new File(folder, "js/bridge.js").exists());
	}

	/**
	 * Reads a static field; IllegalAccessException becomes an AssertionError so the check can run
	 * inside a waitFor lambda.
	 */
	private static boolean isSet(Field field) {
		try {
			return field.get(null) != null;
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}
}
