/*
 * Robolectric tests of the home screen's web tabs, run against a local server whose pages live
 * under localhost:8086/mobile. Each test signs in and opens a bottom-bar tab through openTab, then
 * drives that tab's WebView by hand through its shadow: the WebViewClient, the WebChromeClient,
 * the JavaScript interfaces and the download listener. Results are read back from the last loaded
 * URL, cookies, toasts, dialogs, started activities and notifications. The static
 * WebViewFragment.webViewFragment is shared by all tests and can still point at an earlier screen,
 * so every lookup waits until it belongs to the current HomeActivity. The two nested
 * ContentProviders answer the media queries made when a picture is picked.
 */
package bratelin.core.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import bratelin.core.AppTestCase;
import bratelin.core.R;
import bratelin.core.ui.ContactsDetailActivity;
import bratelin.core.ui.HomeActivity;
import bratelin.core.util.SDDataUtil;

/** The web tabs load the server's pages with the login cookie and serve the pages' calls. */
public class WebViewFragmentTest extends AppTestCase {

	/**
	 * Set by openTab, so a test may use it only after calling openTab.
	 */
	private HomeActivity home;
	/**
	 * The WebView of the tab last opened by openTab.
	 */
	private WebView web;

	/** Signs in and opens the bottom bar's tab; returns the shadow of that tab's WebView. */
	private ShadowWebView openTab(int tab) {
		// The Intent from signIn starts the screen signed in, and setup() runs it through create,
		// start and resume so the bottom bar can be clicked at once.
		home = Robolectric.buildActivity(HomeActivity.class, signIn("zhangsan", "123456")).setup().get();
		// The 企信 tab's first load closes the screen's one loading dialog when it ends: let it end first.
		ChatFragment chat = (ChatFragment) home.getSupportFragmentManager().findFragmentById(R.id.layout_home_fragment);
		// Three rows in the chat list mark that first load as finished, so its closing of the
		// loading dialog cannot hide the dialog the web tab shows next.
		waitFor(() -> chat.mAdapter.getCount() == 3);
		((LinearLayout) home.findViewById(R.id.layout_home_buttom)).getChildAt(tab).performClick();
		// The static field can still hold the fragment of a screen built by an earlier test, so it
		// is used only once its self is this screen and its WebView exists.
		waitFor(() -> WebViewFragment.webViewFragment != null && WebViewFragment.webViewFragment.mWebView != null
				&& WebViewFragment.webViewFragment.self == home);
		web = WebViewFragment.webViewFragment.mWebView;
		return shadowOf(web);
	}

	@Test
	public void loadsItsPageWithTheCookieAndKeepsLinksInTheApp() {
		// Tab 4 is the web tab whose page is mobile#/KB.
		ShadowWebView page = openTab(4);
		assertEquals("http://localhost:8086/mobile#/KB", page.getLastLoadedUrl());
		// The login cookie must already be in CookieManager for this URL before the page loads, or
		// the server would answer the page as signed out.
		assertTrue(CookieManager.getInstance().getCookie(page.getLastLoadedUrl()).startsWith("__FormsAuthentication="));
		assertTrue(web.getSettings().getJavaScriptEnabled() && web.getSettings().getDomStorageEnabled());
		// The loading dialog is shown when the load starts, and the shadow never finishes a page
		// by itself, so onPageFinished is called by hand to see it close.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
		assertEquals(false, loading.isShowing());

		// A true result means the client loaded the link in this same WebView itself, which the
		// next assertion checks through the last loaded URL.
		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost:8086/mobile#/Work"));
		assertEquals("http://localhost:8086/mobile#/Work", page.getLastLoadedUrl());
		// The error description passed in here is shown as the alert's message, word for word.
		page.getWebViewClient().onReceivedError(web, -2, "net::ERR_CONNECTION_REFUSED", "http://localhost:8086/x");
		assertEquals("net::ERR_CONNECTION_REFUSED", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void tabsComeBackOnTheirPageWhenTheScreenIsRecreated() {
		// The controller is kept so that the screen can be recreated later in the test.
		ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class,
				signIn("zhangsan", "123456")).setup();
		LinearLayout bar = screen.get().findViewById(R.id.layout_home_buttom);
		// Tab 3 and then tab 1 are chosen, so only the last choice, tab 1 with its Information
		// page, should come back.
		bar.getChildAt(3).performClick();
		bar.getChildAt(1).performClick();
		// Runs the posted fragment work so both tab switches are done before the screen is
		// recreated.
		ShadowLooper.idleMainLooper();
		screen.recreate(); // as on a rotation
		home = screen.get();
		// Recreation builds a new HomeActivity, so the wait is for the static fragment to be
		// rebuilt for that new screen.
		waitFor(() -> WebViewFragment.webViewFragment.self == home && WebViewFragment.webViewFragment.mWebView != null);
		assertEquals("http://localhost:8086/mobile#/Information",
				shadowOf(WebViewFragment.webViewFragment.mWebView).getLastLoadedUrl());
	}

	@Test
	public void aLoginCookieRenewedAfterThePagesOwnCookieIsKept() {
		ShadowWebView page = openTab(4);
		String url = page.getLastLoadedUrl();
		CookieManager cookies = CookieManager.getInstance();
		// Removing every cookie first leaves only the two set below, in the order they are set.
		cookies.removeAllCookie();
		cookies.setCookie(url, "lang=zh-CN");
		cookies.setCookie(url, "__FormsAuthentication=renewed");
		// Finishing the page makes the fragment copy the WebView's cookies back to the app,
		// keeping both cookies in CookieManager's order, not only the login one.
		page.getWebViewClient().onPageFinished(web, url);
		assertEquals("lang=zh-CN; __FormsAuthentication=renewed", bratelin.core.util.http.CookieUtil.getCookie(home));
	}

	@Test
	public void pageCallsOpenProfilesToastAndToggleTheBottomBar() {
		// Tab 1 is the web tab used for the page-call and picture tests.
		ShadowWebView page = openTab(1);
		((UserDetailInterface) page.getJavascriptInterface("UserDetail")).openActivity(2);
		Intent profile = shadowOf(home).getNextStartedActivity();
		assertEquals(ContactsDetailActivity.class.getName() + " 2", profile.getComponent().getClassName() + " "
				+ profile.getLongExtra("userId", 0));
		((ToastInterface) page.getJavascriptInterface("Toast")).showToast("已保存");
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());

		View bar = home.findViewById(R.id.layout_home_buttom);
		((BottomMenuInterface) page.getJavascriptInterface("BottomMenu")).changeBottomMenu(false);
		waitFor(() -> bar.getVisibility() == View.GONE);
		// With the page's own menu up, Back goes back inside the page.
		page.setCanGoBack(true);
		// View has no getter for its key listener, so it is read from View's private
		// mListenerInfo.mOnKeyListener.
		View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
		// With the bar hidden and history available, an ACTION_UP Back is consumed and turned into
		// the page's own pageGoBack() call.
		assertTrue(keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertEquals("javascript:pageGoBack()", page.getLastLoadedUrl());
		((BottomMenuInterface) page.getJavascriptInterface("BottomMenu")).changeBottomMenu(true);
		waitFor(() -> bar.getVisibility() == View.VISIBLE);

		// JSUtil is offered to pages only below KitKat.
		assertEquals(null, page.getJavascriptInterface("JSUtil"));
		assertEquals(SDDataUtil.getJSPath(home), new JsUtilInterface(WebViewFragment.webViewFragment).getJSPath());
	}

	@Test
	public void emoticonPanelSendsTheChosenFaceToThePage() {
		// Tab 2 is the web tab with the emoticon panel.
		ShadowWebView page = openTab(2);
		// The pager is taken before switching away so the test can prove the same panel is used
		// when the tab is shown again.
		View pager = WebViewFragment.webViewFragment.facePager;
		// Another web tab is opened, then this one is shown again.
		LinearLayout bar = home.findViewById(R.id.layout_home_buttom);
		bar.getChildAt(1).performClick();
		// Waits until the static field moves to tab 1's fragment, so the tab switch has really
		// happened.
		waitFor(() -> WebViewFragment.webViewFragment.mWebView != web);
		bar.getChildAt(2).performClick();
		// Runs the switch back to tab 2; later calls still go through the first WebView's
		// interfaces.
		ShadowLooper.idleMainLooper();
		((EmotionInterface) page.getJavascriptInterface("Emotion")).openEmoPanel();
		// The pager gets its pages when the panel opens, so both its visibility and its first
		// child are waited for.
		waitFor(() -> pager.getVisibility() == View.VISIBLE && ((android.view.ViewGroup) pager).getChildCount() > 0);
		AdapterView<?> faces = (AdapterView<?>) ((android.view.ViewGroup) pager).getChildAt(0);
		// Clicking face 0 hands its code to the page through selectEmoticonCallback and closes the
		// panel, as the next two assertions check.
		faces.performItemClick(null, 0, 0);
		assertEquals("javascript:selectEmoticonCallback('[微笑]')", page.getLastLoadedUrl());
		assertEquals(View.GONE, pager.getVisibility());
	}

	@Test
	public void pagePicksOrTakesPicturesAndChoosesFiles() {
		ShadowWebView page = openTab(1);
		// Registering Pictures under the media store authority makes the picked content URI
		// resolve to the one DATA path /sdcard/DCIM/p1.jpg.
		Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
		Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
		((MediaStoreInterface) page.getJavascriptInterface("MediaStore")).getImage();
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, picked);
		assertEquals("javascript:setSelectedImg('file:///sdcard/DCIM/p1.jpg')", page.getLastLoadedUrl());

		((CameraInterface) page.getJavascriptInterface("Camera")).getImage();
		Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
		// The directory part and the digits of the file name are not fixed, so only a path ending
		// in /picture/ followed by digits and .jpg is required.
		assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().matches("javascript:setSelectedImg\\('file:///.*/picture/\\d+\\.jpg'\\)"));

		List<Uri[]> chosen = new ArrayList<>();
		// The callback simply adds each Uri array to the list, so one element is recorded per
		// finished chooser.
		assertTrue(page.getWebChromeClient().onShowFileChooser(null, chosen::add, null));
		Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, picked);
		// The chosen content URI is resolved through the same provider to a file URI before the
		// callback gets it.
		assertEquals("file:///sdcard/DCIM/p1.jpg", String.valueOf(chosen.get(0)[0]));
		page.getWebChromeClient().onShowFileChooser(null, chosen::add, null);
		// A cancelled chooser still calls the callback, with null, so the list's second element is
		// null instead of missing.
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertNull(chosen.get(1));
	}

	@Test
	public void pictureWithoutAFilePathLeavesThePageAlone() {
		ShadowWebView page = openTab(1);
		// Documents answers under the "docs" authority, so the two URIs below reach it.
		Robolectric.setupContentProvider(Documents.class, "docs");
		String before = page.getLastLoadedUrl();
		// One URI gets a cursor without the DATA column, the other gets no cursor; in both cases
		// no setSelectedImg call may be made.
		for (String picked : new String[] { "content://docs/image/7", "content://docs/gone/8" }) {
			((MediaStoreInterface) page.getJavascriptInterface("MediaStore")).getImage();
			shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().setData(Uri.parse(picked)));
		}
		// An unchanged last URL shows that neither result loaded anything into the page.
		assertEquals(before, page.getLastLoadedUrl());
	}

	/** A documents provider: no file path column, and no cursor at all for a picture that is gone. */
	public static class Documents extends Pictures {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return uri.getPath().startsWith("/gone") ? null : new MatrixCursor(new String[] { "_display_name" });
		}
	}

	/** The phone's media store, holding one picture. */
	public static class Pictures extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// One DATA column and one row, so every query returns the same file path whatever URI
			// is asked.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { "/sdcard/DCIM/p1.jpg" });
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Appends "8" as a new path segment, so an insert into images/media returns
			// images/media/8.
			return Uri.withAppendedPath(uri, "8");
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			return new Bundle(); // scanFile of the camera's output file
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

	/**
	 * Returns an empty string when nothing has been posted, so waitFor checks that call startsWith
	 * can keep polling instead of failing; otherwise it joins the first notification's title and
	 * text with "|".
	 */
	private static String notice(NotificationManager manager) {
		if (shadowOf(manager).size() == 0) {
			return "";
		}
		Notification n = shadowOf(manager).getAllNotifications().get(0);
		return n.extras.getCharSequence(Notification.EXTRA_TITLE) + "|" + n.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	@Test
	public void downloadLandsInTheDownloadsFolderWithItsNotification() throws Exception {
		ShadowWebView page = openTab(4);
		DownloadListener downloads = page.getDownloadListener();
		String url = server.baseUrl() + "/download/doc1.txt";
		// The storage state has not been set to mounted yet, so the download is refused with the
		// storage toast.
		downloads.onDownloadStart(url, "", "", "text/plain", 0);
		assertEquals("SD卡暂时不能用", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		String folder = SDDataUtil.getDownloadsPath(home);
		// The saved name differs from the URL's doc1.txt, so the test requires a name not taken
		// from the URL's last segment.
		File file = new File(folder, "员工手册.txt");
		downloads.onDownloadStart(url, "", "", "text/plain", 0);
		// The download runs off the main thread, so the test polls until the notification with the
		// file's name appears.
		waitFor(() -> notice(manager).startsWith("员工手册.txt|"));
		// The notification text is the downloads folder path minus its last character.
		assertEquals("员工手册.txt|" + folder.substring(0, folder.length() - 1), notice(manager));
		assertTrue(new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8").startsWith("员工手册"));
		// The notification's PendingIntent is opened through its shadow to read the intent it
		// holds: VIEW of the saved file.
		Intent open = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW + " " + Uri.fromFile(file), open.getAction() + " " + open.getData());

		// Once there, the file opens at once.
		downloads.onDownloadStart(url, "", "", "text/plain", 0);
		assertEquals(Uri.fromFile(file), shadowOf(home).getNextStartedActivity().getData());

		// Clearing the earlier notice makes the failure notice the only one, which the size check
		// of 1 relies on.
		manager.cancelAll();
		// This file is not on the server, so the download fails and its notification title starts
		// with 下载失败.
		downloads.onDownloadStart(server.baseUrl() + "/download/none.txt", "", "", "text/plain", 0);
		waitFor(() -> shadowOf(manager).size() == 1 && notice(manager).startsWith("下载失败"));
	}
}
