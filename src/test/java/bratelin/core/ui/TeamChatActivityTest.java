/*
 * Tests the chat screen against the local server on port 8086. open builds TeamChatActivity from
 * the same extras the app passes. Tests then read the activity's package-visible fields (mList,
 * mAdapter, mEditText, layouts) directly. asUser, call, request and sendFile act as the other
 * account through plain HttpURLConnection calls: they log in, keep the cookie and then call the
 * API. Tone feeds ShadowAudioRecord a synthetic tone for recording, and elapse advances both the
 * looper clock and the wall clock. To force failed sends and downloads, tests stop and restart the
 * shared server field or hold AsyncTasks in a PausedExecutorService.
 */
package bratelin.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bratelin.core.AppTestCase;
import bratelin.core.R;
import bratelin.core.bean.ChatBean;
import bratelin.core.dao.MessageDBService;
import bratelin.core.tunynetenum.MessageStatusType;
import bratelin.core.util.SDDataUtil;
import bratelin.core.util.SoundMeter;
import bratelin.core.util.StringUtil;
import bratelin.core.view.gridview.MGridView;
import stubs.server.StandInServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.util.ReflectionHelpers;

/** The chat screen between 张三 (signed in) and 李四 against the stand-in server. */
public class TeamChatActivityTest extends AppTestCase {

	/**
	 * Opens 张三's 1:1 chat with 李四 as a profile's send button (session 0) or a session row or a
	 * search hit (messageId) does.
	 */
	private static ActivityController<TeamChatActivity> open(long sessionId, long messageId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamChatActivity.class);
		intent.putExtra("sessionId", sessionId);
		// Owner 2 is the other user; the avatar test below expects the same id in the profile
		// intent.
		intent.putExtra("ownerId", 2L);
		intent.putExtra("ownerType", "User");
		intent.putExtra("sessionName", "李四");
		intent.putExtra("messageId", messageId);
		return Robolectric.buildActivity(TeamChatActivity.class, intent).setup();
	}

	private static TeamChatActivity openChat() {
		// Only signIn's side effect of storing the signed-in user is needed; its returned intent
		// is not used.
		signIn("zhangsan", "123456");
		return open(0, 0).get();
	}

	/** The row view the chat list shows for message i. */
	private static View row(TeamChatActivity chat, int i) {
		// A null convertView asks the adapter to build a new view for position i rather than reuse
		// an existing one.
		return chat.mAdapter.getView(i, null, chat.mListView);
	}

	private static void send(TeamChatActivity chat, String text) {
		chat.mEditText.setText(text);
		chat.sendButton.performClick();
	}

	/**
	 * A call to the stand-in as another user would make it: log in, then GET path with the cookie,
	 * or POST the form when one is given.
	 */
	static String asUser(String user, String path, String form) {
		// Login answers with a Set-Cookie header; split(";")[0] keeps only name=value, so
		// "__FormsAuthentication=abc; path=/" becomes "__FormsAuthentication=abc".
		String cookie = call("/api/login", null, "UserName=" + user + "&PassWord=123456").split(";")[0];
		return call(path, cookie, form);
	}

	private static String call(String path, String cookie, String form) {
		try {
			// The IOException is wrapped so these calls can run inside waitFor lambdas.
			return request(path, cookie, form);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static String request(String path, String cookie, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8086" + path).openConnection();
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		if (form != null) {
			// Turning on output makes HttpURLConnection send a POST with the form as its body.
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			// Without a cookie the call is a login, so the Set-Cookie header is returned instead
			// of the body; with a cookie the body is decoded as UTF-8.
			return cookie == null ? c.getHeaderField("Set-Cookie") : body.toString(StandardCharsets.UTF_8);
		}
	}

	@Test
	public void textAndEmoticonAreSentAndReceivedByTheOtherUser() throws Exception {
		TeamChatActivity chat = openChat();
		// Whitespace-only input is not sent and adds no message.
		send(chat, "   ");
		assertEquals(0, chat.mList.size());

		// Held back from the server for a moment, the bubble shows that it is sending.
		PausedExecutorService held = new PausedExecutorService();
		// The executor is overridden only around this one click, so only this send's task waits in
		// held; null restores the default executor.
		ShadowPausedAsyncTask.overrideExecutor(held);
		send(chat, "你好");
		ShadowPausedAsyncTask.overrideExecutor(null);
		ChatBean text = chat.mList.get(0);
		// While the task is held, the sending status view on the bubble is visible.
		assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.chat_content_right_status).getVisibility());
		held.runAll();
		waitFor(() -> text.getMessageStatusType() == MessageStatusType.Finish);
		assertEquals(View.GONE, row(chat, 0).findViewById(R.id.chat_content_right_status).getVisibility());
		// After the send the input box is empty.
		assertEquals("", chat.mEditText.getText().toString());

		// The face pager: page 0's first face types "[meaning]", its delete key cuts back to "[".
		chat.findViewById(R.id.selectFaceButton).performClick();
		assertEquals(View.VISIBLE, chat.faceView.getVisibility());
		// The face panel's pages are built on the looper, so it is idled before page 0 is read.
		ShadowLooper.idleMainLooper();
		MGridView page = chat.viewPagerList.get(0);
		chat.mEditText.setText("好");
		page.performItemClick(null, 0, 0);
		page.performItemClick(null, 1, 1);
		assertEquals("好[微笑][撇嘴]", chat.mEditText.getText().toString());
		// Position 20 is the delete key: it removes the whole last bracketed token, "[撇嘴]", not
		// just one character.
		page.performItemClick(null, 20, 20);
		assertEquals("好[微笑]", chat.mEditText.getText().toString());
		// Two indicator views, so the face pager has two pages.
		assertEquals(2, chat.mNumberViews.size());
		((ViewPager) chat.findViewById(R.id.facePager)).setCurrentItem(1);
		assertEquals(R.drawable.chat_page_normal_normal, Shadows.shadowOf(chat.mNumberViews.get(1).getDrawable()).getCreatedFromResId());
		chat.sendButton.performClick();
		ChatBean face = chat.mList.get(1);
		waitFor(() -> face.getMessageStatusType() == MessageStatusType.Finish);
		CharSequence shown = ((TextView) row(chat, 1).findViewById(R.id.chat_content_right_message_body)).getText();
		// In the bubble, the token is drawn as exactly one ImageSpan.
		assertEquals(1, ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class).length);

		String unread = asUser("lisi", "/api/message/unread?sessionId=" + face.getSessionId(), null);
		// The other user receives the raw text, with the bracket token unchanged.
		assertTrue(unread, unread.contains("\"Message\":\"你好\"") && unread.contains("\"Message\":\"好[微笑]\""));
	}

	/** A microphone that hears a loud 440 Hz tone for the given seconds, then silence. */
	static class Tone implements ShadowAudioRecord.AudioRecordSource {
		/**
		 * Volatile because the recording thread decrements it while the test thread polls it in
		 * waitFor.
		 */
		volatile int left;
		/**
		 * Runs across calls, so the sine wave keeps its phase from one buffer to the next.
		 */
		long sample;

		Tone(int seconds) {
			// 16 kHz mono with 16-bit samples: Tone(3) supplies 48,000 samples, which is 96,000
			// bytes.
			left = 16000 * seconds;
		}

		@Override
		public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
			// Once the tone is used up, each read sleeps 5 ms and returns 0 bytes, so the reader
			// does not spin; an interrupt also returns 0.
			if (left <= 0) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					return 0;
				}
				return 0;
			}
			// Each sample takes two bytes, so at most size / 2 samples fit, and no more than
			// remain.
			int n = Math.min(size / 2, left);
			for (int i = 0; i < n; i++, sample++) {
				// The amplitude is 12000 out of 32767; at 16 kHz, 440 Hz gives about 36.4 samples
				// per cycle.
				short v = (short) (12000 * Math.sin(2 * Math.PI * 440 * sample / 16000));
				// The low byte is written first, then the high byte (little-endian PCM).
				buffer[offset + 2 * i] = (byte) v;
				buffer[offset + 2 * i + 1] = (byte) (v >> 8);
			}
			left -= n;
			// Returns the byte count, two per sample written.
			return 2 * n;
		}
	}

	/** Lets ms pass on the main looper's clock and on the wall clock that the app's code reads. */
	private static void elapse(long ms) throws InterruptedException {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
		// The real sleep also gives the recording thread time to read the tone.
		Thread.sleep(ms);
	}

	private static void touch(View view, int action, float y) {
		touch(view, action, 10, y);
	}

	private static void touch(View view, int action, float x, float y) {
		// Down time 0 and the current uptime; the 20 ms idle lets any work the touch posts run
		// before the caller checks the layouts.
		view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
	}

	@Test
	public void recordedVoiceIsSentAndPlayed() throws Exception {
		// The player knows an mp3's length from its size (32 kbps).
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
				(int) (new File((String) ReflectionHelpers.getField(source, "dataSource")).length() / 4), 0));
		// The player provider above takes bytes / 4 as milliseconds, since 32 kbps is 4 bytes per
		// ms; a 12,000-byte file plays for 3,000 ms.
		Tone tone = new Tone(3);
		ShadowAudioRecord.setSource(tone);
		signIn("zhangsan", "123456");
		ActivityController<TeamChatActivity> first = open(0, 0);
		TeamChatActivity chat = first.get();
		chat.voiceButton.performClick();
		assertEquals(View.VISIBLE, chat.voiceLayout.getVisibility());
		View record = chat.findViewById(R.id.recordButton);
		touch(record, MotionEvent.ACTION_DOWN, 10);
		// A press first shows the preloading layout; after a second of both clocks, the recording
		// layout replaces it.
		assertEquals(View.VISIBLE, chat.preloadingLayout.getVisibility());
		elapse(1000);
		assertEquals(View.VISIBLE, chat.recorcingLayout.getVisibility());
		// Ten 300 ms steps give the recorder time to take in the whole tone; the wait then makes
		// sure it has.
		for (int i = 0; i < 10; i++) {
			elapse(300);
		}
		waitFor(() -> tone.left == 0);
		ImageView volume = chat.findViewById(R.id.volumeImageView);
		// A tone this loud drives the volume image to the record_animate_05 frame.
		assertEquals(R.drawable.record_animate_05, Shadows.shadowOf(volume.getDrawable()).getCreatedFromResId());
		touch(record, MotionEvent.ACTION_UP, 10);
		assertEquals(1, chat.mList.size());
		ChatBean voice = chat.mList.get(0);
		String path = voice.getAttachments().get(0).getMediaUrl();
		// A file of at least 10,240 bytes shows that the recording captured real audio.
		assertTrue(new File(path).length() >= 10240);
		waitFor(() -> voice.getMessageStatusType() == MessageStatusType.Finish);

		String unread = asUser("lisi", "/api/message/unread?sessionId=" + voice.getSessionId(), null);
		// The other user sees a media type 4 message whose voiceTime starts with a non-zero digit.
		assertTrue(unread, unread.contains("\"MediaType\":4") && unread.matches(".*\"voiceTime\":[1-9].*"));

		row(chat, 0).findViewById(R.id.messageBubble).performClick();
		assertTrue(SoundMeter.getInstance().isAudioPlaying());
		assertEquals(path, SoundMeter.getInstance().getPath());
		// Five seconds of looper time let playback complete, after which nothing is playing.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertFalse(SoundMeter.getInstance().isAudioPlaying());
		// The first screen is destroyed so the reopened chat starts fresh.
		first.pause().stop().destroy();

		// 李四 answers with the clip; 张三's chat downloads it, and playing it marks it read.
		Matcher url = Pattern.compile("\"MediaUrl\":\"([^\"]+)\"").matcher(unread);
		assertTrue(url.find());
		// The other user sends back the same uploaded URL, so the chat receives the same clip as a
		// new message.
		asUser("lisi", "/api/message/send", "SessionId=" + voice.getSessionId() + "&MediaType=4&VoiceTime=3&MediaUrl=" + url.group(1));
		TeamChatActivity again = open(voice.getSessionId(), 0).get();
		waitFor(() -> again.mList.size() == 2);
		View received = row(again, 1);
		View unreadMark = received.findViewById(R.id.chat_content_status);
		// The cached file name comes from the media URL, inside the video cache folder.
		String cached = SDDataUtil.getVideoCachePath(again) + StringUtil.getSdFileName(url.group(1));
		// The download is complete once the cached file has the recorded file's size.
		waitFor(() -> new File(cached).length() == new File(path).length());
		assertEquals(View.VISIBLE, unreadMark.getVisibility());
		received.findViewById(R.id.messageBubble).performClick();
		assertEquals(cached, SoundMeter.getInstance().getPath());
		assertTrue(SoundMeter.getInstance().isAudioPlaying());
		assertEquals(View.GONE, unreadMark.getVisibility());
		// Store 1 belongs to the signed-in user; the newest row's attachment is Finish once it has
		// been played.
		List<ChatBean> stored = new MessageDBService(again, 1).getListByIdOrderByDate(voice.getSessionId(), 10, 0);
		assertEquals(MessageStatusType.Finish, stored.get(stored.size() - 1).getAttachments().get(0).getMessageStatusType());
	}

	@Test
	public void imageFromGalleryIsCompressedUploadedAndSent() throws Exception {
		TeamChatActivity chat = openChat();
		File picture = new File(chat.getExternalFilesDir(null), "noise.png");
		noise(picture.getPath());
		chat.findViewById(R.id.pictureLayout).performClick();
		ShadowActivity shadow = Shadows.shadowOf(chat);
		// Picking a picture goes through ACTION_GET_CONTENT with a result.
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// An upload answered by a web page is refused with the try-again notice, nothing is sent
		HttpServer page = SettingActivityTest.htmlPage(chat, 200);
		try {
			shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
			waitFor(() -> chat.getString(R.string.alert_operation_tryagain).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			page.stop(0);
			// htmlPage overwrote the url setting, so it is pointed back at port 8086 in finally,
			// before the retry.
			chat.getSharedPreferences("setting", 0).edit().putString("url", "http://localhost:8086").commit();
		}
		// A refused upload adds no message to the list.
		assertEquals(0, chat.mList.size());
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		waitFor(() -> chat.mList.size() == 1 && chat.mList.get(0).getMessageStatusType() == MessageStatusType.Finish);

		String unread = asUser("lisi", "/api/message/unread?sessionId=" + chat.mList.get(0).getSessionId(), null);
		Matcher urls = Pattern.compile("\"MediaType\":1,\"MediaUrl\":\"(/files/[^\"]+)\"").matcher(unread);
		assertTrue(unread, urls.find());
		byte[] jpeg = new URL("http://localhost:8086" + urls.group(1)).openStream().readAllBytes();
		// The image arrives re-encoded: at most 204,800 bytes, and starting with the JPEG
		// start-of-image marker FF D8.
		assertTrue(jpeg.length <= 200 * 1024 && (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);

		// Tapped, the picture opens full screen, downloaded from the server.
		row(chat, 0).findViewById(R.id.image).performClick();
		// The activity is built from the intent the tap started.
		Activity large = Robolectric.buildActivity(ClickForLargePhotoActivity.class, shadow.getNextStartedActivity()).setup().get();
		ImageView photo = large.findViewById(R.id.large_photo_image);
		waitFor(() -> photo.getDrawable() != null);
	}

	/** A photo of noise, too large to send as it is. */
	private static void noise(String path) throws Exception {
		// 1,920,000 opaque pixels of random colour compress poorly as PNG, so the file is large;
		// seed 1 makes the same image every run.
		int[] pixels = new int[1600 * 1200];
		Random random = new Random(1);
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = 0xff000000 | random.nextInt(0x1000000);
		}
		try (FileOutputStream out = new FileOutputStream(path)) {
			Bitmap.createBitmap(pixels, 1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void failedMessageIsResentOrDeletedFromItsRedIcon() throws Exception {
		signIn("zhangsan", "123456");
		ActivityController<TeamChatActivity> first = open(0, 0);
		// Both sends below run while no server is listening, so they fail.
		server.stop();
		send(first.get(), "第一条");
		send(first.get(), "第二条");
		waitFor(() -> first.get().mList.get(1).getMessageStatusType() == MessageStatusType.Error);
		first.pause().stop().destroy();

		// The failed sends are kept: the chat shows them again, each with its red icon.
		server = StandInServer.start(8086, 8087);
		signIn("zhangsan", "123456");
		TeamChatActivity chat = open(0, 0).get();
		// The failed messages were kept locally, so the new screen shows both.
		assertEquals(2, chat.mList.size());
		View failed = row(chat, 0).findViewById(R.id.chat_content_right_status);
		assertEquals(View.VISIBLE, failed.getVisibility());
		failed.performClick();
		// The first failed message is deleted from its dialog, which leaves the second one.
		chat.resendDialog.findViewById(R.id.deleteButton).performClick();
		assertEquals(1, chat.mList.size());

		row(chat, 0).findViewById(R.id.chat_content_right_status).performClick();
		// Resending the remaining message makes it reach the server; the deleted one never does.
		chat.resendDialog.findViewById(R.id.resendButton).performClick();
		ChatBean resent = chat.mList.get(0);
		waitFor(() -> resent.getMessageStatusType() == MessageStatusType.Finish);
		String unread = asUser("lisi", "/api/message/unread?sessionId=" + resent.getSessionId(), null);
		assertTrue(unread, unread.contains("第二条") && !unread.contains("第一条"));
	}

	@Test
	public void openingFetchesUnreadMarksReadAndPullLoadsOlderMessages() throws Exception {
		signIn("zhangsan", "123456");
		// SessionId 0 starts a new session; the regex pulls the new id out of the reply, so
		// {"SessionId":15,...} gives 15.
		String reply = asUser("lisi", "/api/message/send", "SessionId=0&OwnerId=1&OwnerType=User&Message=m1");
		long sessionId = Long.parseLong(reply.replaceAll(".*\"SessionId\":(\\d+).*", "$1"));
		// Messages m2 to m12 follow, 12 in all.
		for (int i = 2; i <= 12; i++) {
			asUser("lisi", "/api/message/send", "SessionId=" + sessionId + "&Message=m" + i);
		}
		ActivityController<TeamChatActivity> first = open(sessionId, 0);
		waitFor(() -> first.get().mList.size() == 12);
		// Opening the chat marks the session read on the server.
		waitFor(() -> asUser("zhangsan", "/api/sessions", null).contains("\"UnReadMessageCount\":0"));
		first.pause().stop().destroy();

		// Reopened: the last 10 from the cache; pulling the list down brings the 2 older ones.
		ActivityController<TeamChatActivity> second = open(sessionId, 0);
		TeamChatActivity chat = second.get();
		// The reopened chat shows only the last 10 cached messages, m3 to m12.
		waitFor(() -> chat.mList.size() == 10);
		assertEquals("m3", chat.mList.get(0).getBody());
		// The list is scrolled to the top, then dragged down from y 100 to 800 in 14 moves of 50
		// px so the pull-to-load fires.
		chat.mListView.setSelection(0);
		ShadowLooper.idleMainLooper();
		touch(chat.mListView, MotionEvent.ACTION_DOWN, 100);
		for (int y = 150; y <= 800; y += 50) {
			touch(chat.mListView, MotionEvent.ACTION_MOVE, y);
		}
		touch(chat.mListView, MotionEvent.ACTION_UP, 800);
		waitFor(() -> chat.mList.size() == 12);
		// The two older messages are put first, so m1 is at index 0.
		assertEquals("m1", chat.mList.get(0).getBody());

		// A long press copies a message's text; the sender's avatar opens the sender's profile.
		View oldest = row(chat, 0);
		oldest.findViewById(R.id.chat_content_left_message_body).performLongClick();
		// Uses the old android.text ClipboardManager, whose getText holds the copied body.
		assertEquals("m1", ((ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		oldest.findViewById(R.id.chat_content_left_avatar).performClick();
		Intent profile = Shadows.shadowOf(chat).getNextStartedActivity();
		assertEquals(ContactsDetailActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(2L, profile.getLongExtra("userId", 0));
		second.pause().stop().destroy();

		// Opened on a search hit: the list starts at that message.
		TeamChatActivity hit = open(sessionId, chat.mList.get(6).getMessageId()).get();
		waitFor(() -> hit.mList.size() == 6);
		assertEquals("m7", hit.mList.get(0).getBody());
	}

	@Test
	public void recordingTooShortSlidOntoThePopupOrHeldToTheLimit() throws Exception {
		TeamChatActivity chat = openChat();
		chat.voiceButton.performClick();
		View record = chat.findViewById(R.id.recordButton);
		// Released at once: too short, nothing is sent and the file is gone.
		ShadowAudioRecord.setSource(new Tone(3));
		touch(record, MotionEvent.ACTION_DOWN, 10);
		elapse(1200);
		// Released after 1.2 s, the recording still counts as too short.
		touch(record, MotionEvent.ACTION_UP, 10);
		assertEquals(View.VISIBLE, chat.tooShortLayout.getVisibility());
		// The recording file at voicePath is deleted.
		assertFalse(new File(chat.voicePath).exists());

		// Slid onto the popup and released there: discarded.
		Tone tone = new Tone(3);
		ShadowAudioRecord.setSource(tone);
		touch(record, MotionEvent.ACTION_DOWN, 10);
		// 14 steps of 300 ms, 4.2 s in all, let the whole tone be recorded before the slide.
		for (int i = 0; i < 14; i++) {
			elapse(300);
		}
		waitFor(() -> tone.left == 0);
		// site holds the popup's x and y; moving 5 px inside it switches to the cancel layout.
		touch(record, MotionEvent.ACTION_MOVE, chat.site[0] + 5, chat.site[1] + 5);
		assertEquals(View.VISIBLE, chat.cancelLayout.getVisibility());
		touch(record, MotionEvent.ACTION_UP, chat.site[0] + 5, chat.site[1] + 5);
		assertFalse(new File(chat.voicePath).exists());
		assertEquals(0, chat.mList.size());

		// Held on: a countdown from 50 s, then at 61 s it stops and sends.
		ShadowAudioRecord.setSource(new Tone(3));
		touch(record, MotionEvent.ACTION_DOWN, 10);
		// After 50 s of looper time the countdown toast says 10 s are left.
		ShadowLooper.idleMainLooper(50, TimeUnit.SECONDS);
		assertEquals("您的录音还有10秒结束", ShadowToast.getTextOfLatestToast());
		// 11 more seconds reach 61 s, when recording stops by itself and the message is added
		// before any release.
		ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
		assertEquals(1, chat.mList.size());
		touch(record, MotionEvent.ACTION_UP, 10);
		// A release after the automatic stop only hides the popup.
		assertEquals(View.INVISIBLE, chat.recordPopLayout.getVisibility());
		waitFor(() -> chat.mList.get(0).getMessageStatusType() == MessageStatusType.Finish);
	}

	/** user sends a file into the session the way the app uploads: the form in the query, a "File" part. */
	private static long sendFile(String user, String form, String name, byte[] data) throws IOException {
		// The form fields travel in the query string, and the body is a single multipart part
		// named "File" with boundary "b"; the SessionId is parsed from the reply.
		String cookie = call("/api/login", null, "UserName=" + user + "&PassWord=123456").split(";")[0];
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8086/api/message/send?" + form).openConnection();
		c.setRequestProperty("Cookie", cookie);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			// The part headers end with a blank CRLF line before the file bytes; the closing
			// boundary follows them.
			out.write(("--b\r\nContent-Disposition: form-data; name=\"File\"; filename=\"" + name + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(data);
			out.write("\r\n--b--\r\n".getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return Long.parseLong(new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll(".*\"SessionId\":(\\d+).*", "$1"));
		}
	}

	/** The player intent the chat started last: a video/* view of the cached file. */
	private static void assertPlays(TeamChatActivity chat, String path) {
		Intent play = Shadows.shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());
		assertEquals(Uri.fromFile(new File(path)), play.getData());
	}

	@Test
	public void receivedVideoIsDownloadedThenPlayed() throws Exception {
		signIn("zhangsan", "123456");
		// An 8-byte file; the length check below compares the cached copy against these 8 bytes.
		long sessionId = sendFile("lisi", "SessionId=0&OwnerId=1&OwnerType=User&MediaType=2", "clip.mp4", new byte[] {0, 0, 0, 8, 'f', 't', 'y', 'p'});
		TeamChatActivity chat = open(sessionId, 0).get();
		waitFor(() -> chat.mList.size() == 1);
		ChatBean video = chat.mList.get(0);
		String cached = SDDataUtil.getVideoCachePath(chat) + StringUtil.getSdFileName(video.getAttachments().get(0).getMediaUrl());
		// The thumbnail comes from a frame of the downloaded file.
		ShadowMediaMetadataRetriever.addMetadata(cached, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(cached, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		ShadowMediaMetadataRetriever.addMetadata(cached, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		ShadowMediaMetadataRetriever.addFrame(cached, 1000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
		ImageView thumb = row(chat, 0).findViewById(R.id.image);
		// Tapping the thumbnail starts the download.
		thumb.performClick();
		waitFor(() -> video.getAttachments().get(0).getMessageStatusType() == MessageStatusType.Finish);
		assertEquals(8, new File(cached).length());
		assertTrue(thumb.getDrawable() != null);
		assertPlays(chat, cached);
		List<ChatBean> stored = new MessageDBService(chat, 1).getListByIdOrderByDate(sessionId, 10, 0);
		// The stored attachment is also marked Finish.
		assertEquals(MessageStatusType.Finish, stored.get(0).getAttachments().get(0).getMessageStatusType());

		// Tapped again, the cached file plays at once.
		row(chat, 0).findViewById(R.id.image).performClick();
		assertPlays(chat, cached);
	}

	@Test
	public void failedDownloadsShowTheRedIconAndRetryFromIt() throws Exception {
		signIn("zhangsan", "123456");
		byte[] mp3 = {'I', 'D', '3', 3}, mp4 = {0, 0, 0, 8, 'f', 't', 'y', 'p'};
		// The voice is sent first and the video second, so the chat lists voice at index 0 and
		// video at index 1.
		long sessionId = sendFile("lisi", "SessionId=0&OwnerId=1&OwnerType=User&MediaType=4&VoiceTime=2", "voice.mp3", mp3);
		sendFile("lisi", "SessionId=" + sessionId + "&MediaType=2", "clip.mp4", mp4);
		// The chat gets the messages; then the server stops before their files are downloaded.
		PausedExecutorService held = new PausedExecutorService();
		// Only the opening tasks are held; runAll runs them, and the server stops straight after,
		// so the messages arrive but their files fail to download.
		ShadowPausedAsyncTask.overrideExecutor(held);
		TeamChatActivity chat = open(sessionId, 0).get();
		ShadowPausedAsyncTask.overrideExecutor(null);
		held.runAll();
		server.stop();
		waitFor(() -> chat.mList.size() == 2);
		ChatBean voice = chat.mList.get(0), video = chat.mList.get(1);
		ImageView voiceIcon = row(chat, 0).findViewById(R.id.chat_content_status);
		View videoRow = row(chat, 1);
		ImageView videoIcon = videoRow.findViewById(R.id.chat_content_status);
		// The video's download starts on tap; the voice's download does not need a tap.
		videoRow.findViewById(R.id.image).performClick();
		waitFor(() -> voice.getAttachments().get(0).getMessageStatusType() == MessageStatusType.Error
				&& video.getAttachments().get(0).getMessageStatusType() == MessageStatusType.Error);
		for (ImageView icon : new ImageView[] {voiceIcon, videoIcon}) {
			assertEquals(View.VISIBLE, icon.getVisibility());
			// Both rows show the failure drawable.
			assertEquals(R.drawable.smf_view_chat_status_failure, Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());
		}

		// Back up, the server has the same files again (it names the same uploads alike): the red icons retry.
		server = StandInServer.start(8086, 8087);
		long again = sendFile("lisi", "SessionId=0&OwnerId=1&OwnerType=User&MediaType=4", "voice.mp3", mp3);
		sendFile("lisi", "SessionId=" + again + "&MediaType=2", "clip.mp4", mp4);
		voiceIcon.performClick();
		videoIcon.performClick();
		// After the retries the voice is downloaded but not yet played (UnRead), while the video
		// is downloaded and opened (Finish).
		waitFor(() -> voice.getAttachments().get(0).getMessageStatusType() == MessageStatusType.UnRead
				&& video.getAttachments().get(0).getMessageStatusType() == MessageStatusType.Finish);
		String cache = SDDataUtil.getVideoCachePath(chat);
		// The voice cache file holds the 4 bytes that were sent.
		assertEquals(4, new File(cache + StringUtil.getSdFileName(voice.getAttachments().get(0).getMediaUrl())).length());
		assertPlays(chat, cache + StringUtil.getSdFileName(video.getAttachments().get(0).getMediaUrl()));
		List<ChatBean> stored = new MessageDBService(chat, 1).getListByIdOrderByDate(sessionId, 10, 0);
		// Index 1, the video, is stored as Finish.
		assertEquals(MessageStatusType.Finish, stored.get(1).getAttachments().get(0).getMessageStatusType());
	}
}
