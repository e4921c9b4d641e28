/*
 * Exercises LoginActivity: the server address dialog, the login button's enabled state and clear
 * icons, and logins against the local server, including a wrong password and an address that
 * answers with an HTML page. Stored values are read back through setting(), which uses the
 * application context so it sees the same preferences file the activities write. Logins that reach
 * the server are awaited with waitFor, on a toast or on the next started intent. The last test
 * goes through the inherited signIn helper with a password full of characters a form body must
 * encode.
 */
package bratelin.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import bratelin.core.AppTestCase;
import bratelin.core.R;
import bratelin.core.dao.ContactsDBService;
import bratelin.core.util.UserContext;
import bratelin.core.util.http.CookieUtil;

/** The server address dialog and logging in through the login screen. */
public class LoginActivityTest extends AppTestCase {

	/**
	 * Same name and mode as the activities use, so values they write are read back here.
	 */
	private SharedPreferences setting() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE);
	}

	@Test
	public void addressDialogOpensWhenNoneIsStoredAndStoresTheAddress() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// without an address the login button only warns
		((EditText) login.findViewById(R.id.activityLoginUserNameEditText)).setText("zhangsan");
		((EditText) login.findViewById(R.id.activityLoginPassWordEditText)).setText("123456");
		// With no url stored the click warns and opens the address dialog instead of logging in.
		login.findViewById(R.id.activityLoginLoginButton).performClick();
		assertEquals(login.getString(R.string.waringserviceUrlIsNullOrEmpty), ShadowToast.getTextOfLatestToast());

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog's view is the EditText itself, filled at first with the default systemUrl
		// string.
		EditText address = (EditText) Shadows.shadowOf(dialog).getView();
		assertEquals(login.getString(R.string.systemUrl), address.getText().toString());
		address.setText("http://localhost:8086/");
		// The positive button stores the typed text under url; idling the main looper lets posted
		// work finish before the read.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The address is stored as typed, trailing slash included.
		assertEquals("http://localhost:8086/", setting().getString("url", null));

		// the config link opens it again with the stored address
		login.findViewById(R.id.activityLoginConfigView).performClick();
		AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
		// Reopening shows the stored address rather than the default.
		assertEquals("http://localhost:8086/", ((EditText) Shadows.shadowOf(again).getView()).getText().toString());
	}

	@Test
	public void buttonEnablesWhenBothFieldsAreFilledAndClearButtonsClear() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText name = (EditText) login.findViewById(R.id.activityLoginUserNameEditText);
		EditText password = (EditText) login.findViewById(R.id.activityLoginPassWordEditText);
		View button = login.findViewById(R.id.activityLoginLoginButton);
		View clearName = login.findViewById(R.id.clearPhoneImageView);
		View clearPassword = login.findViewById(R.id.clearPassWordImageView);

		name.setText("zhangsan");
		// One filled field shows its clear icon but keeps the button disabled; both fields must be
		// non-empty.
		assertFalse(button.isEnabled());
		assertEquals(View.VISIBLE, clearName.getVisibility());
		password.setText("123456");
		assertTrue(button.isEnabled());
		assertEquals(View.VISIBLE, clearPassword.getVisibility());

		// Clearing either field disables the button again.
		clearPassword.performClick();
		assertEquals("", password.getText().toString());
		assertFalse(button.isEnabled());
		password.setText("1");
		clearName.performClick();
		assertEquals("", name.getText().toString());
		assertFalse(button.isEnabled());
		// An emptied name hides its clear icon with GONE.
		assertEquals(View.GONE, clearName.getVisibility());
	}

	@Test
	public void wrongPasswordShowsTheServerMessageThenTheRightOneOpensHome() {
		// Storing the url first skips the address dialog, so the click goes to the server.
		setting().edit().putString("url", "http://localhost:8086").commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText password = (EditText) login.findViewById(R.id.activityLoginPassWordEditText);
		((EditText) login.findViewById(R.id.activityLoginUserNameEditText)).setText("zhangsan");
		password.setText("wrong");
		login.findViewById(R.id.activityLoginLoginButton).performClick();
		// The server's error text is shown as returned; nothing starts and no cookie is kept.
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(Shadows.shadowOf(login).getNextStartedActivity());
		assertTrue(CookieUtil.checkCookieIsNullOrEmpty(login));

		password.setText("123456");
		login.findViewById(R.id.activityLoginLoginButton).performClick();
		Intent[] home = new Intent[1];
		waitFor(() -> (home[0] = Shadows.shadowOf(login).getNextStartedActivity()) != null);
		assertEquals(HomeActivity.class.getName(), home[0].getComponent().getClassName());
		assertTrue(login.isFinishing());
		long userId = setting().getLong("UserId", 0);
		assertEquals(UserContext.getUserBean(login).getUserId(), userId);
		assertEquals("zhangsan", setting().getString("UserName", null));
		// the password is not kept in the preferences
		assertFalse(setting().contains("PassWord"));
		assertFalse(CookieUtil.checkCookieIsNullOrEmpty(login));
		// This login clears the demo flag; the default true makes a missing key fail.
		assertFalse(login.getSharedPreferences("shakehands", Context.MODE_PRIVATE).getBoolean("IsMultiClient", true));
		// By the time home starts, the contacts table for this user already holds rows.
		assertTrue(new ContactsDBService(login, userId).getCount() > 0);
	}

	@Test
	public void anAddressThatAnswersWithAWebPageShowsTheLoginWarning() throws Exception {
		// The HttpServer from SettingActivityTest.htmlPage is stopped in finally whatever the
		// outcome, so later tests can bind its port.
		HttpServer page = SettingActivityTest.htmlPage(RuntimeEnvironment.getApplication(), 200);
		try {
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			((EditText) login.findViewById(R.id.activityLoginUserNameEditText)).setText("zhangsan");
			((EditText) login.findViewById(R.id.activityLoginPassWordEditText)).setText("123456");
			login.findViewById(R.id.activityLoginLoginButton).performClick();
			// A reply that is not login data gives the login warning and starts no home screen.
			waitFor(() -> login.getString(R.string.waringlogin).equals(ShadowToast.getTextOfLatestToast()));
			assertNull(Shadows.shadowOf(login).getNextStartedActivity());
		} finally {
			page.stop(0);
		}
	}

	@Test
	public void aPasswordWithSpacesAndSignsSignsIn() {
		// zhaoliu's password holds a space, '&', '+' and '=', each of which a form body must encode
		signIn("zhaoliu", "liu 6&5+4=3");
		// The account's true name shows that the login with the encoded password succeeded.
		assertEquals("赵六", UserContext.getUserBean(RuntimeEnvironment.getApplication()).getTrueName());
	}
}
