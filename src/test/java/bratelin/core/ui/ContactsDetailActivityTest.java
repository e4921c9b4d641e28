/*
 * Robolectric tests of ContactsDetailActivity, the profile screen opened with a userId extra. Each
 * test signs in, builds the screen through profile, and checks the fields shown or the intents
 * started when rows are clicked: dial, mail, chat and the enlarged avatar. Other tests cover a
 * contact fetched from the server when missing from the local tables, a profile that fails to load
 * and leaves its rows inert, and the own-avatar path from the choice dialog through pick, crop and
 * upload. That last test also shows the "shakehands" preference IsMultiClient blocking any edit.
 */
package bratelin.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bratelin.core.AppTestCase;
import bratelin.core.R;
import bratelin.core.bean.KeyValuePair;
import bratelin.core.bean.MessageDataBean;
import bratelin.core.bean.UserBean;
import bratelin.core.dao.ContactsDBService;
import bratelin.core.dao.UserDBService;
import bratelin.core.user.UserCache;
import bratelin.core.util.UserContext;
import bratelin.core.util.http.HttpUtil;

/** A contact's profile, its actions, and changing one's own avatar. */
public class ContactsDetailActivityTest extends AppTestCase {

	/**
	 * Builds and resumes a fresh profile screen for the given user id; every test signs in before
	 * calling it.
	 */
	private static ContactsDetailActivity profile(long userId) {
		return Robolectric.buildActivity(ContactsDetailActivity.class,
				new Intent().putExtra("userId", userId)).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheContactAndDialsMailsChatsAndEnlarges() {
		signIn("zhangsan", "123456");
		ContactsDetailActivity a = profile(2);
		// The six fields are joined with "|" so one assertion checks them all and a mismatch shows
		// every value.
		assertEquals("李四|星桥科技·开发工程师|13800000002|8002|10002|lisi@xingqiao.example",
				text(a, R.id.tv_username) + "|" + text(a, R.id.tv_info) + "|" + text(a, R.id.tv_ph) + "|"
						+ text(a, R.id.tv_ph2) + "|" + text(a, R.id.tv_qq) + "|" + text(a, R.id.tv_email));

		a.findViewById(R.id.fl_ph).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:13800000002", dial.getAction() + " " + dial.getData());
		a.findViewById(R.id.fl_email).performClick();
		// The mail row starts a chooser, so the SEND intent is read from its EXTRA_INTENT.
		Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND + " lisi@xingqiao.example",
				mail.getAction() + " " + mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		a.findViewById(R.id.btn_send).performClick();
		Intent chat = shadowOf(a).getNextStartedActivity();
		// The chat is opened with the contact as a User owner, keyed by the contact's id and
		// titled with the contact's name.
		assertEquals(TeamChatActivity.class.getName() + " 2 User 李四", chat.getComponent().getClassName() + " "
				+ chat.getLongExtra("ownerId", 0) + " " + chat.getStringExtra("ownerType") + " "
				+ chat.getStringExtra("sessionName"));

		a.findViewById(R.id.iv_header).performClick();
		Intent large = shadowOf(a).getNextStartedActivity();
		// The enlarged avatar is the server URL plus the contact's avatar path with a -large
		// suffix.
		assertEquals("http://localhost:8086/files/avatar-2-large.png", large.getStringExtra("url"));
		Activity photo = Robolectric.buildActivity(ClickForLargePhotoActivity.class, large).setup().get();
		// The photo screen loads that URL in the background, so the test waits for a drawable to
		// appear.
		waitFor(() -> ((ImageView) photo.findViewById(R.id.large_photo_image)).getDrawable() != null);
	}

	@Test
	public void contactMissingLocallyIsFetchedAndKeptInTheOwnTable() {
		signIn("zhangsan", "123456");
		// Emptying the contacts table and the user cache leaves nothing local for user 3, so the
		// screen has to fetch the user from the server.
		new ContactsDBService(RuntimeEnvironment.getApplication(), 1).clear();
		UserCache.getInstance(RuntimeEnvironment.getApplication()).clearUsers();
		ContactsDetailActivity a = profile(3);
		waitFor(() -> text(a, R.id.tv_username).equals("王五"));
		assertEquals("云帆设计·视觉设计师", text(a, R.id.tv_info));
		// The fetched user is also stored in the signed-in user's own user table.
		assertEquals("王五", new UserDBService(a, 1).getUserBean(3).getTrueName());
	}

	@Test
	public void rowsOfAProfileNotLoadedDoNothing() {
		signIn("zhangsan", "123456");
		// The server knows no user 99, so loading the profile fails.
		ContactsDetailActivity a = profile(99);
		// The stand-in knows no user 99: the loading closes and the failure is told.
		waitFor(() -> "用户信息获取失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
		// Every clickable row and the avatar are tried; with no user loaded none of them may start
		// an activity.
		for (int row : new int[] {R.id.fl_ph, R.id.fl_ph2, R.id.fl_email, R.id.iv_header, R.id.btn_send}) {
			a.findViewById(row).performClick();
		}
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void ownAvatarIsUploadedExceptInDemoMode() {
		signIn("zhangsan", "123456");
		ContactsDetailActivity a = profile(1);
		// On one's own profile the send-message button is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.btn_send).getVisibility());
		View edit = a.findViewById(R.id.title_right_imagebutton);
		// commit() writes the flag before the click, so the click handler already sees
		// multi-client mode.
		a.getSharedPreferences("shakehands", Context.MODE_PRIVATE).edit().putBoolean("IsMultiClient", true).commit();
		edit.performClick();
		assertEquals(a.getString(R.string.please_getout_from_multiclient), ShadowToast.getTextOfLatestToast());
		// In multi-client mode only the toast appears, and the picture-source dialog is never
		// shown.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		a.getSharedPreferences("shakehands", Context.MODE_PRIVATE).edit().putBoolean("IsMultiClient", false).commit();
		edit.performClick();
		// Item 1 of the dialog starts a GET_CONTENT pick.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// The picked URI is passed on unchanged to the crop action.
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP content://media/external/images/media/7", crop.getAction() + " " + crop.getData());
		// A 160 by 160 bitmap filled with one color is returned as the "data" extra, as a crop
		// result.
		Bitmap cropped = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xff3366cc);
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// The avatar URL in the user context changes only after the upload succeeds, so the wait
		// ends when it differs from the starting one.
		waitFor(() -> !"/files/avatar-1.png".equals(UserContext.getUserBean(a).getAvatarUrl()));

		@SuppressWarnings("unchecked")
		MessageDataBean<UserBean> onServer = (MessageDataBean<UserBean>) HttpUtil.get(a, server.baseUrl() + "/api/user/details",
				Collections.singletonList(new KeyValuePair<String, Object>("userId", 1)), new TypeToken<MessageDataBean<UserBean>>() {}.getType());
		assertEquals(UserContext.getUserBean(a).getAvatarUrl(), onServer.getData().getAvatarUrl());
		assertEquals(onServer.getData().getAvatarUrl(), new UserDBService(a, 1).getUserBean(1).getAvatarUrl());
		// The header view's tag holds the full URL of the avatar it shows, server address plus
		// path.
		assertEquals(server.baseUrl() + onServer.getData().getAvatarUrl(), a.findViewById(R.id.iv_header).getTag());
		assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
	}
}
