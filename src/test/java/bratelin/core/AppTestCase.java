package bratelin.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import bratelin.core.db.DataBaseOpenHelper;
import bratelin.core.ui.HomeActivity;
import bratelin.core.ui.LoginActivity;
import bratelin.core.util.UserContext;
import stubs.server.StandInServer;

/**
 * Base of the tests that drive the app's screens: a fresh stand-in server on the ports the app's
 * string resources name, for each test, and a helper that waits for the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected StandInServer server;

	/**
	 * A new server for each test; stopServer frees its ports again.
	 */
	@Before
	public void startServer() throws Exception {
		server = StandInServer.start(8086, 8087);
	}

	@After
	public void stopServer() {
		server.stop();
		// The next test starts with no signed-in user.
		UserContext.setUserBean(null);
	}

	/** Runs the main looper until the condition holds (background tasks post their results to it). */
	public static void waitFor(BooleanSupplier condition) {
		// Ten seconds of wall time. Each round idles the looper before testing the condition, then
		// sleeps 20 ms so background threads can move on.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Signs in through the login screen, as a user does, with the server address set to the
	 * stand-in; returns the HomeActivity intent the login screen starts.
	 */
	public static Intent signIn(String userName, String password) {
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
				.putString("url", "http://localhost:8086").commit();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.activityLoginUserNameEditText)).setText(userName);
		((EditText) login.findViewById(R.id.activityLoginPassWordEditText)).setText(password);
		login.findViewById(R.id.activityLoginLoginButton).performClick();
		Intent[] home = new Intent[1];
		waitFor(() -> (home[0] = Shadows.shadowOf(login).getNextStartedActivity()) != null);
		// Anything other than HomeActivity, such as the login screen reopening, fails the test
		// here.
		if (!HomeActivity.class.getName().equals(home[0].getComponent().getClassName())) {
			throw new AssertionError("login did not open home: " + home[0]);
		}
		return home[0];
	}

	/**
	 * Drops the app's per-process singletons (the per-user database helper, the user cache, the
	 * chat calls, the bitmap cache), which would otherwise keep a previous test's context and data.
	 */
	@Before
	public void freshDatabase() throws Exception {
		DataBaseOpenHelper.getInstance(RuntimeEnvironment.getApplication(), 0).clear();
		org.robolectric.util.ReflectionHelpers.setStaticField(bratelin.core.user.UserCache.class, "instance", null);
		org.robolectric.util.ReflectionHelpers.setStaticField(bratelin.core.ui.ChatBusiness.class, "instance", null);
		bratelin.core.util.image.RAMCache.clearBitmapCache();
	}

	/** GETs a path of the stand-in server as the signed-in user (with the cookie the app stored). */
	public static String serverGet(String path) throws java.io.IOException {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://localhost:8086" + path)
				.openConnection();
		// Sends the cookie the app stored in the "setting" preferences, or an empty header when it
		// stored none.
		c.setRequestProperty("Cookie", RuntimeEnvironment.getApplication()
				.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("cookie", ""));
		try (java.io.InputStream in = c.getInputStream()) {
			// The body is read whole and decoded as UTF-8.
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	static {
		// On Android URLConnection.getContent() returns the response stream, which the app's image
		// loader reads; the host JDK would decode images into an ImageProducer instead.
		try {
			// The factory ignores the content type, so every type yields the raw stream.
			java.net.URLConnection.setContentHandlerFactory(type -> new java.net.ContentHandler() {
				@Override
				public Object getContent(java.net.URLConnection c) throws java.io.IOException {
					return c.getInputStream();
				}
			});
		} catch (Error alreadySet) {
			// set once per JVM
		}
	}
}
