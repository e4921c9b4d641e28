/*
 * Drives the experience flow with Robolectric, from the sign-up form on
 * ExperienceInformationActivity to the links on ExperienceInstructionsActivity, then picking a
 * user from ExperienceActivity's list, which leads to HomeActivity. Each screen's next started
 * Intent is read from its shadow and passed into the next buildActivity call. Steps that reach the
 * server wait with the inherited waitFor against the server on port 8086. The redirect case
 * replaces that server and must put a new StandInServer back in the shared server field so later
 * tests still have one.
 */
package bratelin.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import bratelin.core.AppTestCase;
import bratelin.core.R;
import bratelin.core.util.UserContext;
import bratelin.core.util.http.CookieUtil;
import stubs.server.StandInServer;

/** The experience sign-up, the instructions screen's links and signing in as a demo user. */
public class ExperienceTest extends AppTestCase {

	@Test
	public void signUpNeedsAnEmailAndOpensTheInstructions() {
		// setup() runs create, start and resume, so views exist and click listeners are bound
		// before the first click.
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.activityLoginExperience).performClick();
		// getNextStartedActivity removes the intent from the shadow's queue, so a later call
		// returns the following intent or null.
		Intent next = Shadows.shadowOf(login).getNextStartedActivity();
		assertEquals(ExperienceInformationActivity.class.getName(), next.getComponent().getClassName());

		Activity form = Robolectric.buildActivity(ExperienceInformationActivity.class, next).setup().get();
		// The empty form is rejected on the email alone: the invalid-email toast shows and no
		// activity starts.
		form.findViewById(R.id.experience_btn_submit).performClick();
		assertEquals(form.getString(R.string.toast_experience_email_invalid), ShadowToast.getTextOfLatestToast());
		assertNull(Shadows.shadowOf(form).getNextStartedActivity());

		((EditText) form.findViewById(R.id.experience_information_email)).setText("li@example.com");
		((EditText) form.findViewById(R.id.experience_information_name)).setText("李雷");
		((EditText) form.findViewById(R.id.experience_information_phone)).setText("13800000000");
		((EditText) form.findViewById(R.id.experience_information_company)).setText("示例公司");
		form.findViewById(R.id.experience_btn_submit).performClick();
		// A one-element array lets the lambda keep the intent it polled, since a lambda can only
		// capture effectively final locals.
		Intent[] started = new Intent[1];
		// The valid submit finishes asynchronously, so the test polls for the started intent
		// instead of reading it once.
		waitFor(() -> (started[0] = Shadows.shadowOf(form).getNextStartedActivity()) != null);
		assertEquals(ExperienceInstructionsActivity.class.getName(), started[0].getComponent().getClassName());
		// The four fields are kept comma-joined in the order email, name, phone, company, under
		// the key experienceInfo of the setting preferences.
		assertEquals("li@example.com,李雷,13800000000,示例公司",
				form.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("experienceInfo", null));

		// once signed up, the login screen's link goes straight to the instructions
		login.findViewById(R.id.activityLoginExperience).performClick();
		assertEquals(ExperienceInstructionsActivity.class.getName(),
				Shadows.shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tapsOutsideTheFieldsWithNoFocusCloseNothing() {
		Activity form = Robolectric.buildActivity(ExperienceInformationActivity.class).setup().get();
		// On a touch screen (API 28+) no field has focus until the user taps one.
		if (form.getCurrentFocus() != null) {
			form.getCurrentFocus().clearFocus();
		}
		assertNull(form.getCurrentFocus());
		View head = form.findViewById(R.id.text_head);
		int[] at = new int[2];
		// getLocationInWindow fills at with the header's x and y in window coordinates; one pixel
		// in puts the touch inside the header, away from the fields.
		head.getLocationInWindow(at);
		// The arguments are downTime, eventTime, action, x, y and metaState; a DOWN followed by an
		// UP at the same point makes a tap.
		form.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
		form.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 1, at[1] + 1, 0));
		// With no focused view the tap must leave the activity running and throw nothing.
		assertFalse(form.isFinishing());
	}

	@Test
	public void instructionsLinksOpenBrowserDialerAndDemoList() {
		Activity page = Robolectric.buildActivity(ExperienceInstructionsActivity.class).setup().get();
		page.findViewById(R.id.experience_instructions_web).performClick();
		Intent web = Shadows.shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The web link uses the same host and port the test server listens on.
		assertEquals("http://localhost:8086", web.getDataString());
		page.findViewById(R.id.experience_instructions_phone).performClick();
		Intent dial = Shadows.shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-000-0000", dial.getDataString());
		// Submit opens the demo user list and finishes the instructions screen, so Back from the
		// list does not return here.
		page.findViewById(R.id.experience_instructions_btn_submit).performClick();
		assertEquals(ExperienceActivity.class.getName(),
				Shadows.shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertTrue(page.isFinishing());
	}

	@Test
	public void choosingADemoUserSignsInInDemoMode() {
		Activity list = Robolectric.buildActivity(ExperienceActivity.class).setup().get();
		ListView users = (ListView) list.findViewById(R.id.experience_listview);
		// The list fills from the server asynchronously; waiting for a non-empty adapter makes
		// sure row 0 exists before it is clicked.
		waitFor(() -> users.getAdapter().getCount() > 0);
		// Once the list has loaded, IsMultiClient is true and no cookie is stored yet; the default
		// false makes a missing key fail.
		assertTrue(list.getSharedPreferences("shakehands", Context.MODE_PRIVATE).getBoolean("IsMultiClient", false));
		assertTrue(CookieUtil.checkCookieIsNullOrEmpty(list));

		// performItemClick(0) calls the list's item click listener for the first row, as a tap
		// would.
		Shadows.shadowOf(users).performItemClick(0);
		Intent[] home = new Intent[1];
		waitFor(() -> (home[0] = Shadows.shadowOf(list).getNextStartedActivity()) != null);
		assertEquals(HomeActivity.class.getName(), home[0].getComponent().getClassName());
		// The default 0 makes a missing UserId fail the comparison unless the user bean's id is
		// also 0.
		long userId = list.getSharedPreferences("setting", Context.MODE_PRIVATE).getLong("UserId", 0);
		assertEquals(UserContext.getUserBean(list).getUserId(), userId);
		assertFalse(CookieUtil.checkCookieIsNullOrEmpty(list));
		// Only the last broadcast is checked, so sign-in must send action_login after any other
		// broadcast it makes.
		assertEquals("action_login", Shadows.shadowOf(list.getApplication()).getBroadcastIntents()
				.get(Shadows.shadowOf(list.getApplication()).getBroadcastIntents().size() - 1).getAction());

		// home works for the demo user: its sessions come from the demo host with the new cookie
		HomeActivity demoHome = Robolectric.buildActivity(HomeActivity.class, home[0]).setup().get();
		ListView sessions = (ListView) demoHome.findViewById(R.id.main_chat_listview);
		// The home list carries header views, so its adapter is a HeaderViewListAdapter; rows are
		// counted on the wrapped adapter, which leaves the headers out.
		waitFor(() -> ((HeaderViewListAdapter) sessions.getAdapter()).getWrappedAdapter().getCount() > 0);
	}

	@Test
	public void aRedirectPageInsteadOfTheDemoListShowsTheNetworkFault() throws Exception {
		// The demo host answers with an HTML page that moves to https, which is not followed.
		server.stop();
		// The port can be bound only after the regular server was stopped above; a backlog of 0
		// lets the system pick the queue size.
		HttpServer moved = HttpServer.create(new InetSocketAddress("localhost", 8086), 0);
		moved.createContext("/", ex -> {
			byte[] page = "<html><body>Moved</body></html>".getBytes(StandardCharsets.UTF_8);
			// The Location header points at the https form of the same path while the body is
			// HTML, so a client that does not follow it reads a page where it expects the user
			// list.
			ex.getResponseHeaders().set("Location", "https://localhost:8086" + ex.getRequestURI());
			// Passing the body length fixes Content-Length, so exactly page.length bytes must be
			// written next.
			ex.sendResponseHeaders(302, page.length);
			ex.getResponseBody().write(page);
			// Closing the exchange ends the response so the client is not left waiting for more.
			ex.close();
		});
		moved.start();
		try {
			Activity list = Robolectric.buildActivity(ExperienceActivity.class).setup().get();
			waitFor(() -> list.getString(R.string.network_fault).equals(ShadowToast.getTextOfLatestToast()));
			// After the fault the list shows no rows.
			assertEquals(0, ((ListView) list.findViewById(R.id.experience_listview)).getCount());
		} finally {
			moved.stop(0);
			// Runs even when an assertion above failed, so the tests after this one find the
			// shared server on 8086 and 8087 again.
			server = StandInServer.start(8086, 8087);
		}
	}
}
