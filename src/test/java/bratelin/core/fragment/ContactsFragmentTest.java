/*
 * Exercises the contacts tab and the screens it opens, after signing in against the test server
 * under the zh-rCN qualifier. It covers the sorted list with its letter strip, search by name or
 * pinyin letters and rebuilding the table on refresh. It also covers organisations and their
 * members and exporting checked contacts to the phone's contacts provider. Most tests open
 * HomeActivity, switch to the tab and read the list and strip back as one string through shown or
 * rows, so a single assertion covers names, order and letters. Local state is seeded through
 * ContactsDBService for user id 1 before a screen loads.
 */
package bratelin.core.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.content.Intent;
import android.provider.ContactsContract;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import bratelin.core.AppTestCase;
import bratelin.core.R;
import bratelin.core.bean.PhoneContactsBean;
import bratelin.core.bean.UserBean;
import bratelin.core.dao.ContactsDBService;
import bratelin.core.ui.ContactToPhoneActivity;
import bratelin.core.ui.ContactsActivity;
import bratelin.core.ui.DepartmentActivity;
import bratelin.core.ui.HomeActivity;
import bratelin.core.util.http.CookieUtil;
import bratelin.core.util.image.FileCache;

/** The 通讯录 tab lists the contacts, searches them, and rebuilds its table on refresh. */
@org.robolectric.annotation.Config(qualifiers = "zh-rCN")
public class ContactsFragmentTest extends AppTestCase {

	/**
	 * Set by openContacts, or directly in tests that build the screen through a controller; list
	 * and shown read it.
	 */
	private HomeActivity home;

	/**
	 * The fourth child of the bottom bar is taken as the contacts tab. More than one row means the
	 * own-user header plus at least one contact.
	 */
	private HomeActivity openContacts(Intent signedIn) {
		home = Robolectric.buildActivity(HomeActivity.class, signedIn).setup().get();
		((LinearLayout) home.findViewById(R.id.layout_home_buttom)).getChildAt(3).performClick();
		waitFor(() -> list() != null && list().getCount() > 1);
		return home;
	}

	/**
	 * Looked up on each call, because the view exists only once the tab's fragment is shown, and
	 * callers check it for null.
	 */
	private ListView list() {
		return home.findViewById(R.id.ct_lv_contacts);
	}

	/** The shown rows' names and the letter strip, e.g. "李四,孙总 #S". */
	private String shown() {
		// Starts after the header rows, and the comma goes after every name but the last as judged
		// by getCount.
		StringBuilder s = new StringBuilder();
		for (int i = list().getHeaderViewsCount(); i < list().getCount(); i++) {
			s.append(((UserBean) list().getItemAtPosition(i)).getTrueName()).append(i + 1 < list().getCount() ? "," : "");
		}
		// The strip's children are its letter cells, and their texts are appended with no
		// separator.
		LinearLayout strip = home.findViewById(R.id.ct_ll_word);
		s.append(' ');
		for (int i = 0; i < strip.getChildCount(); i++) {
			s.append(((TextView) strip.getChildAt(i)).getText());
		}
		return s.toString();
	}

	@Test
	public void listsTheUsersSearchesThemAndOpensProfiles() {
		// The table is cleared only after signIn, so the tab finds it empty and has to fill it
		// from the server.
		Intent signedIn = signIn("zhangsan", "123456");
		// An empty table is filled from the server.
		new ContactsDBService(RuntimeEnvironment.getApplication(), 1).clear();
		openContacts(signedIn);
		// Rows and strip cells share one order. Here the first row falls under #, and only S, W
		// and Z follow.
		assertEquals("李四,孙总,王五,周经理,赵六 #SWZ", shown());
		// The own card, a list header, shows the signed-in user's name and then the organisation
		// and job joined by a middle dot.
		assertEquals("张三", ((TextView) list().findViewById(R.id.ct_tv_text)).getText().toString());
		assertEquals("星桥科技·产品经理", ((TextView) list().findViewById(R.id.ct_tv_text_group)).getText().toString());

		// Touching the strip's last cell (Z) jumps to the first Z row, 周经理, below the own card.
		LinearLayout strip = home.findViewById(R.id.ct_ll_word);
		int[] at = new int[2];
		strip.getLocationInWindow(at);
		// The touch is 1 px in from the strip's left edge and 2 px above its bottom, which lands
		// inside its last cell.
		strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + strip.getHeight() - 2, 0));
		// Position 4 counts the header: the header is at 0 and three rows come before the first Z
		// row.
		assertEquals(4, list().getSelectedItemPosition());
		// Strip child 3 is Z (#, S, W, Z), and the touched cell turns red.
		assertEquals(Color.RED, ((TextView) strip.getChildAt(3)).getCurrentTextColor());
		// The avatars come from the stand-in and land in the file cache.
		waitFor(() -> new FileCache(home).getFile("http://localhost:8086/files/avatar-2.png").exists());

		EditText search = home.findViewById(R.id.ct_et_search);
		// The strip is rebuilt from the hits. In these cases # is kept while any row is shown: zh
		// gives #Z and 李 gives #.
		search.setText("zh");
		assertEquals("周经理,赵六 #Z", shown());
		search.setText("李");
		assertEquals("李四 #", shown());
		search.setText("nobody");
		TextView noData = home.findViewById(R.id.ct_tv_nodata);
		assertEquals(View.VISIBLE, noData.getVisibility());
		assertEquals(home.getString(R.string.ct_err_no_find), noData.getText().toString());
		// The clear button empties the field, bringing back the full list and strip and hiding the
		// no-data text.
		home.findViewById(R.id.ct_iv_delete).performClick();
		assertEquals("李四,孙总,王五,周经理,赵六 #SWZ", shown());
		assertEquals(View.GONE, noData.getVisibility());

		// Position 1 is the first contact below the header, and its profile intent carries userId
		// 2.
		list().performItemClick(null, 1, 0);
		Intent profile = shadowOf(home).getNextStartedActivity();
		assertEquals("bratelin.core.ui.ContactsDetailActivity", profile.getComponent().getClassName());
		assertEquals(2L, profile.getLongExtra("userId", 0));
		// View 0 is the own card, and clicking it opens the signed-in user's profile, id 1.
		list().getAdapter().getView(0, null, list()).performClick();
		assertEquals(1L, shadowOf(home).getNextStartedActivity().getLongExtra("userId", 0));
	}

	@Test
	public void stripWithoutHitsIgnoresTouchesAndTheLetterBubbleGoesWithTheScreen() {
		// Built through a controller so the test can later drive pause, stop and destroy.
		ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class,
				signIn("zhangsan", "123456")).setup();
		home = screen.get();
		((LinearLayout) home.findViewById(R.id.layout_home_buttom)).getChildAt(3).performClick();
		waitFor(() -> list() != null && list().getCount() > 1);
		ContactsFragment contacts = (ContactsFragment) home.getSupportFragmentManager()
				.findFragmentById(R.id.layout_home_fragment);
		// Waiting for the letter bubble to attach first means the later detach can only come from
		// the teardown.
		waitFor(() -> contacts.mDialogText.isAttachedToWindow());
		((EditText) home.findViewById(R.id.ct_et_search)).setText("nobody");
		LinearLayout strip = home.findViewById(R.id.ct_ll_word);
		// With no hits the strip has no cells, and the down, move and up below must pass without
		// an exception.
		assertEquals(0, strip.getChildCount());
		strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, 5, 0));
		strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 5, 0));
		// Tearing the screen down must take the bubble off the window.
		screen.pause().stop().destroy();
		waitFor(() -> !contacts.mDialogText.isAttachedToWindow());
	}

	@Test
	public void refreshRebuildsTheTableFromTheServer() {
		UserBean stale = new UserBean();
		stale.setUserId(99);
		stale.setTrueName("旧人");
		stale.setOrganization("旧部门");
		new ContactsDBService(RuntimeEnvironment.getApplication(), 1).save(stale);
		openContacts(signIn("zhangsan", "123456"));
		// Only the seeded row shows at first, so opening the tab reads the local table as it
		// stands.
		assertEquals("旧人 #", shown());
		// Opens the right-hand menu, then taps refresh in the popup the application shadow last
		// recorded.
		home.findViewById(R.id.ct_ib_right).performClick();
		shadowOf(home.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ct_bt_refresh).performClick();
		// 6 is the own card plus five contacts. The seeded user 99 is gone, so the table was
		// rebuilt, not merged.
		waitFor(() -> list().getCount() == 6);
		assertEquals("李四,孙总,王五,周经理,赵六 #SWZ", shown());

		// A refused refresh shows the server's message and keeps the list.
		CookieUtil.clear(home);
		home.findViewById(R.id.ct_ib_right).performClick();
		shadowOf(home.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ct_bt_refresh).performClick();
		TextView noData = home.findViewById(R.id.ct_tv_nodata);
		waitFor(() -> noData.getVisibility() == View.VISIBLE);
		// The server's refusal text appears in the no-data view, while the rows stay as they were.
		assertEquals("未登录或登录已过期，请重新登录", noData.getText().toString());
		assertEquals("李四,孙总,王五,周经理,赵六 #SWZ", shown());
	}

	@Test
	public void refreshFromAListWithoutTheUserKeepsEveryContact() throws Exception {
		openContacts(signIn("zhangsan", "123456"));
		// A server whose contact list leaves out the caller.
		HttpServer other = HttpServer.create(new InetSocketAddress("localhost", 8088), 0);
		other.createContext("/api/users", ex -> {
			byte[] body = ("{\"status\":true,\"message\":\"\",\"data\":[{\"UserId\":2,\"TrueName\":\"李四\"},"
					+ "{\"UserId\":3,\"TrueName\":\"王五\"}]}").getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		other.start();
		try {
			// Pointing the stored URL at it sends the next refresh there.
			home.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("url", "http://localhost:8088").commit();
			home.findViewById(R.id.ct_ib_right).performClick();
			shadowOf(home.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ct_bt_refresh).performClick();
			// 3 is the own card plus the two returned users, so the caller's card stays though the
			// server's list omits the caller.
			waitFor(() -> list().getCount() == 3);
			assertEquals("李四,王五 #W", shown());
		} finally {
			// Stops with no delay, so the port is released within this test.
			other.stop(0);
		}
	}

	/** Row names of a list and the letters of a strip, e.g. "星桥科技,云帆设计 XY". */
	private static String rows(ListView list, LinearLayout strip, java.util.function.Function<Object, String> name) {
		StringBuilder s = new StringBuilder();
		// Unlike shown, this counts from position 0, which suits lists without header rows.
		for (int i = 0; i < list.getCount(); i++) {
			s.append(i > 0 ? "," : "").append(name.apply(list.getItemAtPosition(i)));
		}
		s.append(' ');
		for (int i = 0; i < strip.getChildCount(); i++) {
			s.append(((TextView) strip.getChildAt(i)).getText());
		}
		return s.toString();
	}

	@Test
	public void organisationListsItsMembersWithPrefixSearch() {
		openContacts(signIn("zhangsan", "123456"));
		// The left link opens the organisation list.
		home.findViewById(R.id.ct_tv_left_more).performClick();
		Activity departments = Robolectric.buildActivity(DepartmentActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		ListView orgs = departments.findViewById(R.id.listView1);
		// Two organisations, one per strip letter, X and Y.
		waitFor(() -> orgs.getCount() == 2);
		assertEquals("星桥科技,云帆设计 XY", rows(orgs, departments.findViewById(R.id.linearLayout1),
				o -> ((UserBean) o).getOrganization()));

		// Position 1 is the second organisation, and its members screen is built from the intent
		// this click starts.
		orgs.performItemClick(null, 1, 0);
		Activity members = Robolectric.buildActivity(ContactsActivity.class,
				shadowOf(departments).getNextStartedActivity()).setup().get();
		ListView list = members.findViewById(R.id.common_listView);
		LinearLayout strip = members.findViewById(R.id.common_wordLinearLayout);
		// The second organisation has three members.
		waitFor(() -> list.getCount() == 3);
		assertEquals("云帆设计", ((TextView) members.findViewById(R.id.title_center_textView)).getText().toString());
		assertEquals("王五,周经理,赵六 WZ", rows(list, strip, o -> ((UserBean) o).getTrueName()));
		EditText search = members.findViewById(R.id.searchEditText);
		search.setText("zh");
		assertEquals("周经理,赵六 Z", rows(list, strip, o -> ((UserBean) o).getTrueName()));
		// With prefix matching, liu finds no member, so both list and strip are empty and rows
		// gives a lone space.
		search.setText("liu");
		assertEquals(" ", rows(list, strip, o -> ((UserBean) o).getTrueName()));
		assertEquals(members.getString(R.string.no_contacts),
				((TextView) members.findViewById(R.id.noDataTextView)).getText().toString());
		search.setText("");
		// Position 2 is the third member, whose profile intent carries userId 4.
		list.performItemClick(null, 2, 0);
		assertEquals(4L, shadowOf(members).getNextStartedActivity().getLongExtra("userId", 0));
	}

	/** Touches a letter strip: down at its top, a move up, and up. */
	private static void touch(View strip) {
		// Goes down 20 px below the strip's top, moves up to 10 px and lifts there.
		int[] at = new int[2];
		strip.getLocationInWindow(at);
		strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 20, 0));
		strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, at[0] + 1, at[1] + 10, 0));
		strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 1, at[1] + 10, 0));
	}

	/** Letter views the screen has added to the window manager itself (its own window is not a TextView). */
	private static long overlays(Activity a) {
		// Of the views the shadow window manager holds, only TextViews are counted.
		return ((ShadowWindowManagerImpl) Shadow.extract(a.getSystemService(Context.WINDOW_SERVICE))).getViews().stream()
				.filter(v -> v instanceof TextView).count();
	}

	@Test
	public void memberSearchIgnoresCaseAndAnEmptyStripTakesTouches() {
		// signIn is called only for its side effects, since ContactsActivity is then built
		// directly with the organisation extra.
		signIn("zhangsan", "123456");
		UserBean lei = new UserBean();
		lei.setUserId(7);
		lei.setTrueName("李雷");
		lei.setUserName("LeiLi");
		lei.setOrganization("云帆设计");
		// Saved to the same table the screen reads, so the members list holds four: the three
		// members and this user.
		new ContactsDBService(RuntimeEnvironment.getApplication(), 1).save(lei);
		ActivityController<ContactsActivity> screen = Robolectric.buildActivity(ContactsActivity.class,
				new Intent().putExtra("Organization", "云帆设计")).setup();
		ContactsActivity members = screen.get();
		ListView list = members.findViewById(R.id.common_listView);
		LinearLayout strip = members.findViewById(R.id.common_wordLinearLayout);
		waitFor(() -> list.getCount() == 4);
		EditText search = members.findViewById(R.id.searchEditText);
		// leil matches the user name LeiLi regardless of case, and the true name is what the row
		// shows.
		search.setText("leil");
		assertEquals("李雷 L", rows(list, strip, o -> ((UserBean) o).getTrueName()));

		search.setText("nobody");
		// With no hits the strip is empty, and touching it must not throw.
		touch(strip);
		search.setText("");
		// Clearing brings all four back, with the new L row first.
		assertEquals("李雷,王五,周经理,赵六 LWZ", rows(list, strip, o -> ((UserBean) o).getTrueName()));

		// While the screen lives it has exactly one letter overlay, and destroy must remove it.
		assertEquals(1, overlays(members));
		screen.pause().stop().destroy();
		assertEquals(0, overlays(members));
	}

	@Test
	public void emptyOrganisationBarTakesTouches() {
		signIn("zhangsan", "123456");
		// With the table emptied there is no organisation to list, so the screen shows
		// no_department.
		new ContactsDBService(RuntimeEnvironment.getApplication(), 1).clear();
		Activity departments = Robolectric.buildActivity(DepartmentActivity.class).setup().get();
		TextView noData = departments.findViewById(R.id.textView1);
		waitFor(() -> noData.getVisibility() == View.VISIBLE);
		assertEquals(departments.getString(R.string.no_department), noData.getText().toString());
		// Touching the empty strip must pass without an exception.
		touch(departments.findViewById(R.id.linearLayout1));
	}

	@Test
	public void exportsTheCheckedContactsToThePhone() {
		openContacts(signIn("zhangsan", "123456"));
		home.findViewById(R.id.ct_ib_right).performClick();
		shadowOf(home.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ct_bt_contacts_to_phone)
				.performClick();
		Activity export = Robolectric.buildActivity(ContactToPhoneActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		ListView list = export.findViewById(R.id.lv_contacts);
		waitFor(() -> list.getCount() == 6);
		// Inserting with nothing checked only shows a prompt and inserts nothing.
		export.findViewById(R.id.btn_insert_phone).performClick();
		assertEquals("请选择需要导入的联系人", ShadowToast.getTextOfLatestToast());

		// Rows are checked by name, not by position, so the list's order does not matter.
		for (int i = 0; i < list.getCount(); i++) {
			String name = ((PhoneContactsBean) list.getItemAtPosition(i)).getBean().getTrueName();
			if (name.equals("李四") || name.equals("周经理")) {
				list.performItemClick(null, i, 0);
			}
		}
		export.findViewById(R.id.btn_insert_phone).performClick();
		// The screen finishes itself after a successful insert.
		waitFor(export::isFinishing);
		assertEquals(export.getString(R.string.label_insert_phone), ShadowToast.getTextOfLatestToast());
		// Rebuilds the inserts from the shadow resolver: raw for each RawContacts insert, and the
		// DATA1 value for each Data insert.
		StringBuilder inserted = new StringBuilder();
		for (ShadowContentResolver.InsertStatement insert : shadowOf(export.getContentResolver()).getInsertStatements()) {
			if (insert.getUri().equals(ContactsContract.RawContacts.CONTENT_URI)) {
				inserted.append("raw;");
			} else if (insert.getUri().equals(ContactsContract.Data.CONTENT_URI)) {
				ContentValues v = insert.getContentValues();
				inserted.append(v.getAsString(ContactsContract.Data.DATA1)).append(';');
			}
		}
		// Two contacts, each a raw contact followed by name, phone and e-mail rows.
		assertEquals("raw;李四;13800000002;lisi@xingqiao.example;raw;周经理;13800000006;zhou@yunfan.example;",
				inserted.toString());

		// A phone whose contacts provider refuses the app.
		Robolectric.setupContentProvider(RefusingContacts.class, ContactsContract.AUTHORITY);
		Activity refused = Robolectric.buildActivity(ContactToPhoneActivity.class).setup().get();
		ListView again = refused.findViewById(R.id.lv_contacts);
		waitFor(() -> again.getCount() == 6);
		again.performItemClick(null, 0, 0);
		refused.findViewById(R.id.btn_insert_phone).performClick();
		waitFor(() -> "导入失败，应用无权限".equals(ShadowToast.getTextOfLatestToast()));
		// A refused insert shows the permission toast and leaves the screen open.
		assertEquals(false, refused.isFinishing());
	}

	/**
	 * Provider that throws the SecurityException a denied permission gives on each insert, while
	 * its other methods return null or 0.
	 */
	public static class RefusingContacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			throw new SecurityException("Permission Denial: writing com.android.providers.contacts");
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
