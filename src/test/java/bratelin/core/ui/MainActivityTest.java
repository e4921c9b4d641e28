package bratelin.core.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import bratelin.core.bean.UserBean;
import bratelin.core.dao.UserDBService;
import bratelin.core.util.http.CookieUtil;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** J1: the splash screen routes to the login screen or, for a stored user with a fresh cookie, home. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private Intent startSplash() {
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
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
		app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putLong("UserId", 7).commit();
		CookieUtil.setCookie(app, "__FormsAuthentication=abc; path=/");
		assertEquals(HomeActivity.class.getName(), startSplash().getComponent().getClassName());
	}

	@Test
	public void cookieOlderThanAWeekIsClearedAndGoesToLogin() {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putLong("UserId", 7)
				.putString("cookie", "__FormsAuthentication=abc")
				.putLong("cookieTimeOut", System.currentTimeMillis() - 8L * 24 * 3600 * 1000).commit();
		assertEquals(LoginActivity.class.getName(), startSplash().getComponent().getClassName());
		assertEquals(true, CookieUtil.checkCookieIsNullOrEmpty(app));
	}
}
