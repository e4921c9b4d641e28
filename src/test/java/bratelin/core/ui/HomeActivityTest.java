/*
 * Checks HomeActivity after a sign-in through the inherited signIn helper: the five bottom tabs,
 * the unread badge fed by sessions from the server, the broadcasts the activity reacts to, and
 * Back handling. Tabs are found by position inside layout_home_buttom through tab, and session
 * rows are counted through sessionRows. After clicks and broadcasts the tests call
 * ShadowLooper.idleMainLooper so posted work and receivers have run before views are checked.
 * Loads from the server are awaited with waitFor.
 */
package bratelin.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import bratelin.core.AppTestCase;
import bratelin.core.R;
import bratelin.core.dao.SessionDBService;
import bratelin.core.util.UserContext;
import bratelin.core.util.http.CookieUtil;

/** The home screen's bottom bar, its unread badge, the broadcasts it follows and Back twice to exit. */
public class HomeActivityTest extends AppTestCase {

	/**
	 * Counts data rows only, since getWrappedAdapter leaves out the header views; the cast holds
	 * only while the list has header or footer views, because only then does ListView wrap its
	 * adapter.
	 */
	private static int sessionRows(HomeActivity home) {
		ListView list = (ListView) home.findViewById(R.id.main_chat_listview);
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/**
	 * Index i is the i-th child of the bottom bar, in the order of the names array below;
	 * getChildAt gives null past the last child.
	 */
	private static View tab(HomeActivity home, int index) {
		return ((ViewGroup) home.findViewById(R.id.layout_home_buttom)).getChildAt(index);
	}

	@Test
	public void bottomBarSwitchesTabsAndShowsTheUnreadCount() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, signIn("zhangsan", "123456")).setup().get();
		// Labels in display order, so index 0 is the sessions tab, 1 the web page and 3 the
		// contacts, as the checks below use.
		String[] names = { "企信", "消息", "工作", "通讯录", "文库" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((TextView) tab(home, i).findViewById(R.id.home_bottom_text)).getText().toString());
		}
		// the sessions come from the server: 王五's message and the project's are unread
		TextView badge = (TextView) tab(home, 0).findViewById(R.id.home_bottom_point);
		// The badge stays hidden until sessions arrive, so waiting on its visibility also waits
		// for the load.
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		// Two of the three sessions are unread: the badge counts unread sessions, not rows.
		assertEquals("2", badge.getText().toString());
		assertEquals(3, sessionRows(home));
		assertTrue(tab(home, 0).isSelected());

		tab(home, 3).performClick();
		// The tab switch posts work to the main looper; idling runs it before the selection is
		// checked.
		ShadowLooper.idleMainLooper();
		assertTrue(tab(home, 3).isSelected());
		assertFalse(tab(home, 0).isSelected());
		// isShown needs the view and every ancestor to be visible, so it tells which tab's page is
		// on screen.
		assertTrue(home.findViewById(R.id.ct_lv_contacts).isShown());
		assertFalse(home.findViewById(R.id.main_chat_listview).isShown());

		tab(home, 1).performClick();
		ShadowLooper.idleMainLooper();
		WebView web = (WebView) home.findViewById(R.id.webview);
		assertTrue(web.isShown());
		// The message tab loads the server's mobile page at the Information route.
		assertEquals("http://localhost:8086/mobile#/Information", Shadows.shadowOf(web).getLastLoadedUrl());

		tab(home, 0).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(home.findViewById(R.id.main_chat_listview).isShown());
		assertFalse(home.findViewById(R.id.ct_lv_contacts).isShown());
	}

	@Test
	public void followsTheBroadcastsOfTheAppAndItsService() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, signIn("zhangsan", "123456")).setup().get();
		TextView badge = (TextView) tab(home, 0).findViewById(R.id.home_bottom_point);
		waitFor(() -> badge.getVisibility() == View.VISIBLE);

		// isShow false sets the bar to GONE, not INVISIBLE, and true brings it back.
		home.sendBroadcast(new Intent("action_change_bottom").putExtra("isShow", false));
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, home.findViewById(R.id.layout_home_buttom).getVisibility());
		home.sendBroadcast(new Intent("action_change_bottom").putExtra("isShow", true));
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, home.findViewById(R.id.layout_home_buttom).getVisibility());

		// isError true shows the error header and false hides it again.
		home.sendBroadcast(new Intent("action_message_server_status").putExtra("isError", true));
		ShadowLooper.idleMainLooper();
		assertTrue(home.findViewById(R.id.header_error_textview).isShown());
		home.sendBroadcast(new Intent("action_message_server_status").putExtra("isError", false));
		ShadowLooper.idleMainLooper();
		assertFalse(home.findViewById(R.id.header_error_textview).isShown());

		// updateChatFragmentByCache: the list and the badge follow the local session table
		new SessionDBService(home, UserContext.getUserBean(home).getUserId()).clear();
		// With the table cleared, this broadcast makes the list and badge reload from the empty
		// cache: zero rows and the badge GONE rather than showing 0.
		home.sendBroadcast(new Intent("action_change_unread_number"));
		ShadowLooper.idleMainLooper();
		assertEquals(0, sessionRows(home));
		assertEquals(View.GONE, badge.getVisibility());

		// action_take_out signs the user out: the login screen opens, home finishes and the cookie
		// is cleared.
		home.sendBroadcast(new Intent("action_take_out"));
		ShadowLooper.idleMainLooper();
		assertEquals(LoginActivity.class.getName(),
				Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
		assertTrue(CookieUtil.checkCookieIsNullOrEmpty(home));
	}

	@Test
	public void backClosesSearchThenTwiceWithinTwoSecondsExitsAndDemoModeDropsTheCookie() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, signIn("zhangsan", "123456")).setup().get();
		// with the search open, Back first closes it and brings the bar back
		home.findViewById(R.id.main_search).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, home.findViewById(R.id.layout_home_buttom).getVisibility());
		home.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, home.findViewById(R.id.search_layout).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.layout_home_buttom).getVisibility());
		// Closing the search does not count as the first Back of the exit pair, so no toast exists
		// yet.
		assertEquals(null, ShadowToast.getLatestToast());

		home.onBackPressed();
		// The first bare Back only shows the toast; the second one finishes.
		assertEquals("再按一次,退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
		// For a normal user the cookie survives the exit.
		assertFalse(CookieUtil.checkCookieIsNullOrEmpty(home));

		// commit writes at once, so the flag is set before the next activity reads it.
		home.getSharedPreferences("shakehands", Context.MODE_PRIVATE).edit().putBoolean("IsMultiClient", true).commit();
		// Built without the sign-in intent, so it runs on the state already stored.
		HomeActivity demo = Robolectric.buildActivity(HomeActivity.class).setup().get();
		demo.onBackPressed();
		demo.onBackPressed();
		assertTrue(demo.isFinishing());
		// In multi-client mode the double Back also clears the cookie.
		assertTrue(CookieUtil.checkCookieIsNullOrEmpty(demo));
	}
}
