package bratelin.core.util.http;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The address join every request rests on: demo host or the stored server address, plus the path. */
@RunWith(RobolectricTestRunner.class)
public class UrlUtilTest {

	@Test
	public void joinsTheBaseOfTheModeWithThePath() {
		Application app = RuntimeEnvironment.getApplication();
		// before any login (and in demo mode) the demo host is the base
		assertEquals("http://localhost:8086/api/login", UrlUtil.GetFullUrl(app, "/api/login"));

		// With multi-client mode off, the stored setting url becomes the base instead of the demo
		// host.
		app.getSharedPreferences("shakehands", Context.MODE_PRIVATE).edit().putBoolean("IsMultiClient", false).commit();
		app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("url", "http://localhost:9000/site//").commit();
		// Slashes at the join collapse to one: "site//" plus "//api/login" gives "site/api/login".
		assertEquals("http://localhost:9000/site/api/login", UrlUtil.GetFullUrl(app, "//api/login"));
		assertEquals("http://localhost:9000/site/mobile#/Work", UrlUtil.GetFullUrl(app, "mobile#/Work"));
		// An empty path returns the stored base unchanged, trailing slashes included.
		assertEquals("http://localhost:9000/site//", UrlUtil.GetFullUrl(app, ""));
		// Absolute http and https addresses pass through with their own host and port.
		assertEquals("http://localhost:8086/files/a.png", UrlUtil.GetFullUrl(app, "http://localhost:8086/files/a.png"));
		assertEquals("https://localhost:8443/files/a.png", UrlUtil.GetFullUrl(app, "https://localhost:8443/files/a.png"));
	}
}
