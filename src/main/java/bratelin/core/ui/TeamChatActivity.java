/*
 * Runs the chat screen for one team or discussion conversation: it shows the message list and
 * sends text, emoji, gallery or camera images, videos and held-to-record voice clips. Each
 * outgoing message is built by createChatItem, saved as pending in the send database and appended
 * to mList, the list that backs the adapter. AsyncTaskSendFile then uploads it through
 * ChatBusiness and rewrites both the pending row and the list entry with the result. Opening or
 * switching a conversation runs AsyncTaskGetUnReadMessage, which first rebuilds the list from the
 * local cache and then appends unread server messages, while pull-to-refresh pages in older stored
 * messages. The static sessionId, ownerId and ownerType identify the open conversation for other
 * classes and are reset in onDestroy. Three Handlers (mHandler, timeReordHandler, voiceHandler)
 * drive the voice recording's delayed start, countdown and time limit.
 */
package bratelin.core.ui;

import bratelin.core.R;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bratelin.core.adapter.FaceAdapter;
import bratelin.core.adapter.TeamChatAdapter;
import bratelin.core.bean.ChatBean;
import bratelin.core.bean.SessionBean;
import bratelin.core.dao.MessageDBService;
import bratelin.core.dao.MessageSendDBService;
import bratelin.core.dao.SessionDBService;
import bratelin.core.mime.TypedNameValuePair;
import bratelin.core.tunynetenum.MediaTypeEnum;
import bratelin.core.tunynetenum.MessageStatusType;
import bratelin.core.tunynetenum.TeamType;
import bratelin.core.util.AnimationUtil;
import bratelin.core.util.KeyBoardUtil;
import bratelin.core.util.MLog;
import bratelin.core.util.MP3Recorder;
import bratelin.core.util.NewEmotionUtil;
import bratelin.core.util.SDDataUtil;
import bratelin.core.util.SoundMeter;
import bratelin.core.util.StringUtil;
import bratelin.core.util.UserContext;
import bratelin.core.util.xml.FaceModel;
import bratelin.core.view.MViewPager;
import bratelin.core.view.ResizeLayout;
import bratelin.core.view.gridview.MGridView;
import bratelin.core.view.listview.XListView;
import bratelin.core.view.listview.XListViewListener;
import bratelin.socket.NotificationUtil;
import bratelin.socket.bean.AttachmentBean;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TeamChatActivity extends BaseActivity {
	/**
	 * 会话ID
	 */
	static long sessionId;
	/**
	 * 拥有者ID
	 */
	static long ownerId;
	/**
	 * 拥有者类型
	 */
	static TeamType ownerType;

	/**
	 * 会话名称
	 */
	String sessionName;
	/**
	 * 保存文件路径
	 */
	String voicePath;
	/**
	 * Page size used by AsyncTaskGetOldMessage. updateListByCache passes the same count, 10, as a
	 * literal.
	 */
	private final int pageSize = 10;

	/**
	 * The recording popup and its state views. preloading is shown for the one second before the
	 * recorder starts, then recording, too-short or cancel takes its place.
	 */
	View recordPopLayout, preloadingLayout, recorcingLayout, tooShortLayout, cancelLayout;

	/**
	 * The activity itself, kept as a Context for the upload task's helpers.
	 */
	private Context context = this;

	/**
	 * Reports its own size changes, which setListeners uses to tell when the soft keyboard opens
	 * or closes.
	 */
	private ResizeLayout listLayout;

	private LinearLayout linearLayoutTitle, linearLayoutBottom;
	/**
	 * 标题中间TextView
	 */
	private TextView titleCenterTextView;
	/**
	 * 标题右边按钮
	 */
	private ImageButton titleRightImageButton;
	/**
	 * 标题左边按钮
	 */
	private ImageButton titleLeftImageButton;
	/**
	 * mList is ordered with older messages at the top. Older pages are inserted at index 0 and new
	 * messages are appended at the end. Every change is pushed to the adapter by passing the whole
	 * list to setMessages.
	 */
	XListView mListView;
	TeamChatAdapter mAdapter;
	List<ChatBean> mList = new ArrayList<ChatBean>();

	/**
	 * What 0 is the recording time limit: it stops the recorder and sends what was recorded. What
	 * 1 shows a short toast. What 2 starts a resend of the cached pending message. What 3 hides
	 * the recording popup after the too-short notice.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// recording time is up
				if (isStopRecord == false) {
					voiceButton.setVisibility(View.VISIBLE);
					cancelLayout.setVisibility(View.GONE);
					stop();

					// The recorder may not have produced a file, in which case the user is asked
					// to try again instead of sending.
					File file = new File(voicePath);
					if (file.exists()) {
						ChatBean audioBean = createChatItem(MediaTypeEnum.Audio, voicePath);
						AsyncTaskSendFile asyncTaskSendFile = new AsyncTaskSendFile(audioBean);
						asyncTaskSendFile.execute(new Integer[] {});
					} else {
						Toast.makeText(self, R.string.tip_try_again_voice, Toast.LENGTH_SHORT).show();
					}
					// Marking the recording as stopped makes the later ACTION_UP only hide the
					// popup, and removing timeReordHandler's message ends the countdown toasts.
					isStopRecord = true;
					recordButton.setPressed(false);
					timeReordHandler.removeMessages(0);
					recordPopLayout.setVisibility(View.GONE);
				}
				break;
			case 1:
				Toast.makeText(self, getResources().getString(R.string.tap_loading), 100).show();
				break;
			case 2:
				// Runs the cache resend again. AsyncTaskSendFileByCache posts this when the
				// pending entry it took is not in the list.
				AsyncTaskSendFileByCache asyncTaskSendFileByCache = new AsyncTaskSendFileByCache(self);
				asyncTaskSendFileByCache.execute(new Integer[] {});
				break;
			case 3:
				recordPopLayout.setVisibility(View.INVISIBLE);
				break;
			}
		};
	};

	/**
	 * Empties the shown conversation without touching either database.
	 */
	public void clearRecord() {
		mList.clear();
		mAdapter.setMessages(mList);
	}

	/**
	 * Shows an already built message, for example one received for this conversation, without
	 * saving it to the send database.
	 */
	public void addMessageItem(ChatBean bean) {
		createChatItem(bean);
	}

	/**
	 * Last measured soft keyboard height in pixels, 0 until one is measured. It is persisted under
	 * "inputMethodHeight" in the "setting" preferences, and the face and picture panels are sized
	 * to it so they take the keyboard's place.
	 */
	private int inputMethodHeight;
	ImageButton selectPictureButton, selectFaceButton, voiceButton;
	View voiceLayout;

	EditText mEditText;
	Button sendButton;
	private Button recordButton;

	private ImageView volumeImageView;

	Toast mToast;
	private RelativeLayout pictureLayout, videoLayout, cameraLayout, shootingLayout;

	/**
	 * Builds an outgoing message from the open conversation and the logged-in user, saves it as
	 * pending and shows it at the end of the list. For Text the body argument is not used and the
	 * edit box is read instead, so the caller must call this before clearing the box, as the send
	 * button does. Every message gets exactly one AttachmentBean carrying its media type, even
	 * text.
	 */
	final ChatBean createChatItem(MediaTypeEnum mediaType, String body) {
		// The first message ends the empty-discussion state, so the header shown for a discussion
		// with no messages is taken away.
		mListView.removeHeaderView(newDisCussionView);
		MLog.v("=========================");
		MLog.v("sessionId=>" + sessionId);
		MLog.v("sessionName=>" + sessionName);
		MLog.v("ownerId=>" + ownerId);
		MLog.v("ownerType=>" + ownerType.getName());
		MLog.v("=========================");
		ChatBean message = new ChatBean();
		message.setSenderId(UserContext.getUserBean(self).getUserId());
		message.setSessionId(sessionId);
		message.setOwnerId(ownerId);
		message.setTeamType(ownerType);
		// The local creation time also identifies the pending row later: the resend dialog's
		// delete passes it to deleteById.
		message.setDateCreated(new Date());
		// AttachmentBean
		AttachmentBean attachmentBean = new AttachmentBean();
		switch (mediaType) {
		case Text:
			message.setBody(mEditText.getText().toString());
			break;
		// Audio and Video carry a local file path here, while Image carries the server URL that
		// AsyncTask_Upload returned.
		case Audio:
			attachmentBean.setMediaUrl(body);
			break;
		case Image:
			attachmentBean.setMediaUrl(body);
			break;
		case Video:
			attachmentBean.setMediaUrl(body);
			break;
		default:
			break;
		}
		// Message and attachment both stay Loading until AsyncTaskSendFile writes the upload's
		// outcome over them.
		attachmentBean.setMessageStatusType(MessageStatusType.Loading);
		attachmentBean.setMediaType(mediaType);
		List<AttachmentBean> attachments = new ArrayList<AttachmentBean>();
		attachments.add(attachmentBean);
		message.setAttachments(attachments);

		MessageSendDBService messageSendDBService = new MessageSendDBService(self, UserContext.getUserBean(self).getUserId());
		message.setMessageStatusType(MessageStatusType.Loading);
		// Saved before any upload starts, so a message whose send fails or is interrupted stays
		// pending and updateListByCache merges it back in when the conversation is next loaded.
		messageSendDBService.save(message, ownerId, ownerType);
		mList.add(message);
		mAdapter.setMessages(mList);
		// A position equal to the size moves the list to its last row.
		mListView.setSelection(mList.size());
		return message;
	}

	/**
	 * Shows a message only; unlike the public overload it saves nothing.
	 */
	private void createChatItem(ChatBean chatBean) {
		mListView.removeHeaderView(newDisCussionView);
		MLog.v("=========================");
		MLog.v("sessionId=>" + sessionId);
		MLog.v("sessionName=>" + sessionName);
		MLog.v("ownerId=>" + ownerId);
		MLog.v("ownerType=>" + ownerType.getName());
		MLog.v("=========================");
		mList.add(chatBean);
		mAdapter.setMessages(mList);
		mListView.setSelection(mList.size());
	}

	View faceView;
	/**
	 * 图片
	 */
	View pictureView;

	private LinearLayout pointLayout;

	private MViewPager facePager;
	List<MGridView> viewPagerList = new ArrayList<MGridView>();
	List<List<FaceModel>> mFaceList = new ArrayList<List<FaceModel>>();
	List<ImageView> mNumberViews = new ArrayList<ImageView>();
	/**
	 * One page per MGridView in viewPagerList, showing the faces at the same index of mFaceList.
	 * loadPagerViews builds both lists together so the indexes match.
	 */
	private PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public int getCount() {
			return viewPagerList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup viewgroup, int position) {
			// A new FaceAdapter is set each time a page is created, so a recreated page shows the
			// same faces again.
			MGridView listView = viewPagerList.get(position);
			FaceAdapter adapter = new FaceAdapter(self);
			listView.setAdapter(adapter);
			// The page index is kept in the tag because the click's position parameter is the cell
			// within the page, and both are needed to find the face.
			listView.setTag(position);
			adapter.setFaces(mFaceList.get(position));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					FaceModel model = mFaceList.get((Integer) parent.getTag()).get(position);
					// The null entry is the delete key: it removes from the last "[" to the end.
					if (model == null) {
						String text = mEditText.getText().toString();
						// Example: with the text "hi[smile]", lastIndexOf gives 2 and the box
						// becomes "hi". Text without "[" is left unchanged, so this key deletes no
						// plain characters.
						int index = text.lastIndexOf("[");
						if (index != -1) {
							setEditTextBody(text.substring(0, index));
						}
					} else {
						// The face is inserted as "[meaning]" text at the end of the box, not at
						// the cursor.
						mEditText.getText().append("[" + model.getMeaning() + "]");
					}
				}
			});
			// The grid itself is returned as the page key, which isViewFromObject matches by
			// identity.
			viewgroup.addView(listView);
			return viewPagerList.get(position);
		}

		@Override
		public void destroyItem(ViewGroup viewgroup, int position, Object object) {
			viewgroup.removeView(viewPagerList.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}
	};

	/**
	 * Derives the keyboard height as the screen height minus the bottom bar's height and its top
	 * edge on screen, which is the space below the bar. Example: a 1280 px screen with an 80 px
	 * bar whose top is at 700 gives 1280 − 80 − 700 = 500.
	 */
	final void getInputMethodHeight() {
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int screenHeight = manager.getDefaultDisplay().getHeight();
		linearLayoutTitle.getMeasuredHeight();
		mListView.getMeasuredHeight();
		int bottomHeight = linearLayoutBottom.getMeasuredHeight();
		int[] xy = new int[2];
		linearLayoutBottom.getLocationOnScreen(xy);
		int tempInputMethodHeight = screenHeight - bottomHeight - xy[1];

		// At 240 or below the keyboard is taken to be closed, so the stored height stays the last
		// larger value and the panels keep their size.
		if (tempInputMethodHeight > 240) {
			setWidgetHeight(pictureView, tempInputMethodHeight);
			setWidgetHeight(faceView, tempInputMethodHeight);
			inputMethodHeight = tempInputMethodHeight;
			// Persisted so that initData can size the panels on the next visit before the keyboard
			// has been measured.
			SharedPreferences pref = getSharedPreferences("setting", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("inputMethodHeight", tempInputMethodHeight);
			editor.commit();
		}
	}

	public static long getOwnerId() {
		return ownerId;
	}

	public static TeamType getOwnerType() {
		return ownerType;
	}

	private String getRealPathFromURI(Uri contentUri) {
		String realPath = "";
		if (contentUri == null) {
			realPath = "";
		} else {
			MLog.v(contentUri.toString());
			if (contentUri.getScheme().equals("file")) {
				realPath = contentUri.toString().replace("file://", "");
			} else {
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						int column_index = cursor.getColumnIndex(proj[0]);
						realPath = cursor.getString(column_index);
					}
					cursor.close();
				}

			}
		}
		return realPath;
	}

	public static long getSessionId() {
		return sessionId;
	}

	@Override
	protected void initData() {
		SharedPreferences pref = getSharedPreferences("setting", MODE_PRIVATE);
		inputMethodHeight = pref.getInt("inputMethodHeight", 0);
		if (inputMethodHeight > 0) {
			setWidgetHeight(pictureView, inputMethodHeight);
			setWidgetHeight(faceView, inputMethodHeight);
		}
		ChatBusiness.init(this);
		mp3Recorder = new MP3Recorder();
		mToast = Toast.makeText(self, "", Toast.LENGTH_SHORT);
		titleRightImageButton.setVisibility(View.VISIBLE);
		titleLeftImageButton.setVisibility(View.VISIBLE);
		shootingLayout.setVisibility(View.GONE);
		titleRightImageButton.setImageResource(R.drawable.back);
		titleLeftImageButton.setImageResource(R.drawable.team_logo);
		mEditText.clearFocus();

		// Missing extras become 0, so a chat opened with no session id starts with sessionId 0
		// until the first send supplies one.
		sessionId = getIntent().getLongExtra("sessionId", 0);
		ownerId = getIntent().getLongExtra("ownerId", 0);
		sessionName = getIntent().getStringExtra("sessionName");
		ownerType = TeamType.getTeamType(getIntent().getStringExtra("ownerType"));
		// A non-zero message id makes setMoreAction jump to that message instead of loading unread
		// ones.
		searchMessageId = getIntent().getLongExtra("messageId", 0);

		boolean isNeedCloseNotification = getIntent().getBooleanExtra("isNeedCloseNotification", false);
		if (isNeedCloseNotification) {
			new NotificationUtil(self).clearNotification();
		}
		// Only a discussion whose stored session has no last message gets the header.
		// createChatItem removes it again when a message is added.
		if (ownerType == TeamType.Discussion) {
			SessionDBService sessionService = new SessionDBService(self, UserContext.getUserBean(self).getUserId());
			SessionBean sessionBean = sessionService.queryByUserId(ownerId, ownerType);
			if (sessionBean != null && sessionBean.getLastMessageId() == 0) {
				mListView.addHeaderView(newDisCussionView);
			}
		}
		titleCenterTextView.setText(sessionName);
		mAdapter = new TeamChatAdapter(this);
		mListView.setAdapter(mAdapter);
		// Loading more at the bottom is turned off; older messages come from pull-to-refresh.
		mListView.setPullLoadEnable(false);
		facePager.setAdapter(pagerAdapter);
		loadPagerViews();
	}

	@Override
	protected void initElement() {
		listLayout = (ResizeLayout) findViewById(R.id.listLayout);
		titleCenterTextView = (TextView) findViewById(R.id.titleCenterTextView);
		titleRightImageButton = (ImageButton) findViewById(R.id.titleRightImageButton);
		titleLeftImageButton = (ImageButton) findViewById(R.id.titleLeftImageButton);
		mListView = (XListView) findViewById(R.id.mListView);
		mEditText = (EditText) findViewById(R.id.mEditText);
		sendButton = (Button) findViewById(R.id.sendButton);
		voiceButton = (ImageButton) findViewById(R.id.voiceButton);
		voiceLayout = findViewById(R.id.voiceLayout);
		selectPictureButton = (ImageButton) findViewById(R.id.selectPictureButton);
		selectFaceButton = (ImageButton) findViewById(R.id.selectFaceButton);
		pictureLayout = (RelativeLayout) findViewById(R.id.pictureLayout);
		videoLayout = (RelativeLayout) findViewById(R.id.videoLayout);
		cameraLayout = (RelativeLayout) findViewById(R.id.cameraLayout);
		shootingLayout = (RelativeLayout) findViewById(R.id.shootingLayout);
		linearLayoutTitle = (LinearLayout) findViewById(R.id.linearLayoutTitle);
		linearLayoutBottom = (LinearLayout) findViewById(R.id.linearLayoutBottom);
		pictureView = findViewById(R.id.pictureView);
		facePager = (MViewPager) findViewById(R.id.facePager);
		faceView = findViewById(R.id.faceView);
		pointLayout = (LinearLayout) findViewById(R.id.pointLayout);
		recordPopLayout = findViewById(R.id.recordPopLayout);
		preloadingLayout = findViewById(R.id.preloadingLayout);
		recorcingLayout = findViewById(R.id.recorcingLayout);
		tooShortLayout = findViewById(R.id.tooShortLayout);
		cancelLayout = findViewById(R.id.cancelLayout);
		volumeImageView = (ImageView) findViewById(R.id.volumeImageView);
		recordButton = (Button) findViewById(R.id.recordButton);
		newDisCussionView = LayoutInflater.from(self).inflate(R.layout.header_layout, null);
	}

	/**
	 * True once the current recording is over, whether by release, the time limit, the poll limit
	 * or pause. It also stops the poll task from rescheduling itself.
	 */
	boolean isStopRecord;
	/**
	 * Every 300 ms reads the recorder's volume into the level image. maxVoice counts these ticks;
	 * at 600 ticks (600 × 300 ms = 180 s) the recording is marked stopped, so polling ends.
	 */
	Runnable mPollTask = new Runnable() {
		public void run() {
			maxVoice++;
			if (maxVoice >= 600) {
				isStopRecord = true;
			}
			int amp = mp3Recorder.getRealVolume();
			updateDisplay_2(amp);
			if (!isStopRecord) {
				mHandler.postDelayed(mPollTask, 300);
			}
		}
	};

	/**
	 * 录音
	 */
	final void start(String name) {
		// The tick counter restarts so the too-short check on release counts only this recording's
		// ticks.
		maxVoice = 0;
		mp3Recorder.start(name);
		mHandler.postDelayed(mPollTask, 300);
	}

	MP3Recorder mp3Recorder;

	/**
	 * Maps the volume to one of six images in steps of three: 0 to 2 shows image 01, 3 to 5 image
	 * 02, up to 12 to 14 image 05. Any other value, including 15 and above, shows image 06.
	 */
	final void updateDisplay_2(int signalEMA) {
		switch (signalEMA) {
		case 0:
		case 1:
		case 2:
			volumeImageView.setImageResource(R.drawable.record_animate_01);
			break;
		case 3:
		case 4:
		case 5:
			volumeImageView.setImageResource(R.drawable.record_animate_02);
			break;
		case 6:
		case 7:
		case 8:
			volumeImageView.setImageResource(R.drawable.record_animate_03);
			break;
		case 9:
		case 10:
		case 11:
			volumeImageView.setImageResource(R.drawable.record_animate_04);
			break;
		case 12:
		case 13:
		case 14:
			volumeImageView.setImageResource(R.drawable.record_animate_05);
			break;
		default:
			volumeImageView.setImageResource(R.drawable.record_animate_06);
			break;
		}
	}

	/**
	 * 停止录音
	 */
	final void stop() {
		// The poll task is removed first so no volume is read after the recorder has stopped, and
		// the level image is reset for the next recording.
		mHandler.removeCallbacks(mPollTask);
		mp3Recorder.stop();
		volumeImageView.setImageResource(R.drawable.record_animate_01);
	}

	/**
	 * Number of volume poll ticks of the current recording, read by the too-short check.
	 */
	int maxVoice = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			String filePath = "";
			switch (requestCode) {
			case 113:
				// picture picked from the gallery
				filePath = getRealPathFromURI(data.getData());
				MLog.v("filePath:" + filePath);
				if (StringUtil.isNullOrEmpty(filePath)) {
					showToastForLong(R.string.alert_nofound_file);
				} else {
					AsyncTask_Upload async = new AsyncTask_Upload(filePath);
					async.execute(new String[] {});
				}
				break;
			case 112:
				// photo taken with the camera
				filePath = savePath;
				if (StringUtil.isNullOrEmpty(filePath)) {
					showToastForLong(R.string.alert_nofound_file);
				} else {
					AsyncTask_Upload asyncTaskSendPicture = new AsyncTask_Upload(filePath);
					asyncTaskSendPicture.execute(new String[] {});
				}
				break;
			case 114:
				filePath = getRealPathFromURI(data.getData());
				MLog.v("filePath:" + filePath);
				if (StringUtil.isNullOrEmpty(filePath)) {
					showToastForLong(R.string.alert_nofound_file);
				} else {
					ChatBean videoBean = createChatItem(MediaTypeEnum.Video, filePath);
					AsyncTaskSendFile asyncTaskSendFile = new AsyncTaskSendFile(videoBean);
					asyncTaskSendFile.execute(new Integer[] {});

				}
				break;
			case 115:
				// As with the camera photo, the video is read from savePath and not from the
				// returned Intent.
				filePath = savePath;
				if (StringUtil.isNullOrEmpty(filePath)) {
					showToastForLong(R.string.alert_nofound_file);
				} else {
					ChatBean videoBean = createChatItem(MediaTypeEnum.Video, filePath);
					AsyncTaskSendFile asyncTaskSendFile = new AsyncTaskSendFile(videoBean);
					asyncTaskSendFile.execute(new Integer[] {});
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Id of a message to jump to, read from the launching Intent; 0 means none.
	 */
	private long searchMessageId;

	@Override
	public void onBackPressed() {
		if (faceView.getVisibility() == View.VISIBLE) {
			faceView.setVisibility(View.GONE);
		} else if (pictureView.getVisibility() == View.VISIBLE) {
			pictureView.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
			// 回到前台
			Intent intent = new Intent(self, HomeActivity.class);
			startActivity(intent);
		}

	}

	@Override
	protected void onDestroy() {
		sessionId = 0;
		ownerId = 0;
		ownerType = null;
		SoundMeter.getInstance().stopPlayAudio();
		AnimationUtil.getInstance().stop();
		super.onDestroy();
	}

	/**
	 * True between onPause and onResume. voiceHandler checks it so that a recording scheduled
	 * during the preload does not start while paused.
	 */
	boolean isPause;
	/**
	 * Countdown warning before the recording limit: arg1 is the seconds left, and each message
	 * schedules the next with arg1 one lower until 0.
	 */
	Handler timeReordHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Example: the press posts arg1 10 after 50 s, so toasts count 10 down to 1 at
				// seconds 50 to 59, and arg1 0 at 60 s cancels the toast.
				if (msg.arg1 == 0) {
					mToast.cancel();
				} else {
					mToast.setText("您的录音还有" + msg.arg1 + "秒结束");
					mToast.setDuration(100);
					mToast.show();
					// Cancelled after 800 ms so each toast is gone before the next second's one.
					timeReordHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mToast.cancel();
						}
					}, 800);
					Message next = new Message();
					next.what = 0;
					next.arg1 = msg.arg1 - 1;
					timeReordHandler.sendMessageDelayed(next, 1000);
				}
				break;
			}
		};
	};

	/**
	 * Fires one second after the press. Unless the screen is paused it switches the popup from
	 * preloading to recording and starts the recorder on voicePath. Releasing earlier removes the
	 * message, so no recording starts.
	 */
	Handler voiceHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!isPause) {
				preloadingLayout.setVisibility(View.INVISIBLE);
				recorcingLayout.setVisibility(View.VISIBLE);
				// The popup position is what the move handler compares with to detect cancel.
				recorcingLayout.getLocationOnScreen(site);
				start(voicePath);
			}
		};
	};

	/**
	 * Screen x and y of the recording view, filled by getLocationOnScreen when recording begins.
	 */
	int[] site = new int[2];

	/**
	 * Resends a pending message from the send database. It takes the first entry queryChatList
	 * returns for this owner over all dates up to now and removes that pending entry before
	 * resending. If the entry is not in the list (indexOf uses ChatBean equality), it posts
	 * mHandler 2 to run again.
	 */
	class AsyncTaskSendFileByCache extends BaseAsyncTask {
		public AsyncTaskSendFileByCache(Context context) {
			super(context);
		}

		@Override
		protected void doInBackground() {
			MessageSendDBService service = new MessageSendDBService(self, UserContext.getUserBean(self).getUserId());
			List<ChatBean> pending = service.queryChatList(ownerId, ownerType, new Date(0), new Date());
			ChatBean entity = pending == null ? null : pending.get(0);
			if (entity != null) {
				service.deleteById(ownerId, ownerType);
				int index = mList.indexOf(entity);
				if (index == -1) {
					mHandler.sendEmptyMessage(2);
				} else {
					// An Audio entry is resent only if its recorded file is still on disk; other
					// types are resent without that check.
					switch (entity.getAttachments().get(0).getMediaType()) {
					case Audio:
						File file = new File(entity.getAttachments().get(0).getMediaUrl());
						if (file.exists()) {
							new AsyncTaskSendFile(entity).execute();
						}
						break;
					default:
						new AsyncTaskSendFile(entity).execute();
						break;
					}
				}
			}

		}

		@Override
		protected void onPostExecute(Void Result) {
		}
	}

	/**
	 * 具体发送大文件任务
	 */
	class AsyncTaskSendFile extends BaseAsyncTask {

		/**
		 * The message to send, as built by createChatItem or marked Loading again by the resend
		 * dialog.
		 */
		ChatBean mChatBean;

		public AsyncTaskSendFile(ChatBean chatBean) {
			super(TeamChatActivity.this);
			mChatBean = chatBean;
		}

		@Override
		protected void doInBackground() {
			// Owner and team type come from the bean rather than the static fields, so the
			// upload is saved under its own conversation even if the screen has since switched.
			// The locals shadow the outer ownerId and ownerType names.
			long ownerId = mChatBean.getOwnerId();
			TeamType ownerType = mChatBean.getTeamType();
			// The upload returns the message with its outcome, and the owner and team type are
			// copied onto it so the update below stores it under the right conversation.
			ChatBean result = ChatBusiness.singleton().fileUpload(mChatBean);
			result.setOwnerId(ownerId);
			result.setTeamType(ownerType);
			// The row saved by createChatItem is rewritten with the outcome.
			MessageSendDBService service = new MessageSendDBService(self, UserContext.getUserBean(self).getUserId());
			service.update(result, ownerId, ownerType);

			// The list entry equal to the result is replaced so the adapter shows the new status.
			int index = mList.indexOf(result);
			changeListByCache(result, index);

		}

		@Override
		protected void onPostExecute(Void Result) {
			// A chat opened without a session gets the one the server made for the first message.
			if (sessionId == 0 && mChatBean.getSessionId() != 0 && mChatBean.getOwnerId() == ownerId) {
				setSessionId(mChatBean.getSessionId());
			}
			// The adapter is refreshed and any running pull-to-refresh or load-more indicator is
			// stopped.
			mAdapter.setMessages(mList);
			mAdapter.notifyDataSetChanged();
			mListView.stopRefresh();
			mListView.stopLoadMore();
		}
	}

	/**
	 * Sends a text message; the file task sends text as well as attachments.
	 */
	class AsyncTaskSendMessage extends AsyncTaskSendFile {
		/**
		 * Adds nothing to AsyncTaskSendFile.
		 */
		public AsyncTaskSendMessage(ChatBean chatBean) {
			super(chatBean);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MLog.v("onPause");
		isPause = true;
		if (recordPopLayout.getVisibility() == View.VISIBLE) {
			isStopRecord = true;
			mHandler.removeMessages(0);
			timeReordHandler.removeMessages(0);
			stop();
			recordPopLayout.setVisibility(View.INVISIBLE);
			File file = new File(voicePath);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPause = false;
		MLog.v("onResume");
		stop();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_teamchat);
	}

	/**
	 * 刷新记录
	 */
	public void updateChatInfo() {
		AsyncTaskGetUnReadMessage asyncTaskGetUnReadMessage = new AsyncTaskGetUnReadMessage(sessionId);
		asyncTaskGetUnReadMessage.execute(new Integer[] {});
	}

	@Override
	protected void setListeners() {
		// 键盘事件
		listLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				// A height change of more than 200 px counts as the keyboard. Growth means it
				// closed, which also closes the panels and voice mode: for example 600 to 1100
				// gives +500.
				int change = h - oldh;
				if (Math.abs(change) > 200) {
					if (change > 0) {
						pictureView.setVisibility(View.GONE);
						faceView.setVisibility(View.GONE);
						voiceLayout.setVisibility(View.GONE);
						voiceButton.setImageResource(R.drawable.team_voice);
					}
				}
				// With both panels closed, a height change is the keyboard, so its height is
				// measured again.
				if (faceView.getVisibility() == View.GONE && pictureView.getVisibility() == View.GONE && h != oldh) {
					getInputMethodHeight();
				}
			}
		});
		// 录音
		voiceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Voice mode swaps the text bar for the record layout and discards the typed
				// draft.
				linearLayoutBottom.setVisibility(View.GONE);
				voiceLayout.setVisibility(View.VISIBLE);
				mEditText.clearFocus();

				setEditTextBody("");
				pictureView.setVisibility(View.GONE);
				faceView.setVisibility(View.GONE);
				KeyBoardUtil.setKeyBoardInvisible(self, mEditText);
			}
		});
		// 拍摄视频
		videoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the shooting overlay and swaps the title for the video-taking text;
				// tapping the overlay restores the conversation title.
				shootingLayout.setVisibility(View.VISIBLE);
				titleRightImageButton.setVisibility(View.GONE);
				titleLeftImageButton.setVisibility(View.GONE);
				titleCenterTextView.setText(getResources().getString(R.string.video_taking));
			}
		});

		shootingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shootingLayout.setVisibility(View.GONE);
				titleRightImageButton.setVisibility(View.VISIBLE);
				titleLeftImageButton.setVisibility(View.VISIBLE);
				titleCenterTextView.setText(sessionName);
			}
		});
		titleRightImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The right title button shows the back image and closes the chat.
				finish();
			}
		});

		titleLeftImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the chat details for the same conversation with request code 10001, which
				// onActivityResult ignores.
				Intent intent = new Intent(self, ChatDetailsActivity.class);
				intent.putExtra("sessionId", sessionId);
				intent.putExtra("ownerType", ownerType.getValue());
				intent.putExtra("ownerId", ownerId);
				intent.putExtra("sessionName", sessionName);
				startActivityForResult(intent, 10001);
			}
		});
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed text only decides whether to send, and createChatItem reads the
				// untrimmed box, so "  hi " is sent as "  hi ".
				String body = mEditText.getText().toString().trim();

				if (!body.equals("")) {
					ChatBean message = createChatItem(MediaTypeEnum.Text, body);
					setEditTextBody("");
					AsyncTaskSendFile asyncTaskSendFile = new AsyncTaskSendFile(message);
					asyncTaskSendFile.execute(new Integer[] {});
				}
			}
		});
		selectFaceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the face panel and returns from voice mode to the text bar. When shown,
				// the panel takes the measured keyboard height if one is known, and the picture
				// panel is closed.
				linearLayoutBottom.setVisibility(View.VISIBLE);
				voiceLayout.setVisibility(View.GONE);

				voiceButton.setImageResource(R.drawable.team_voice);
				if (faceView.getVisibility() == View.GONE) {
					if (inputMethodHeight > 0) {
						setWidgetHeight(faceView, inputMethodHeight);
					}

					pictureView.setVisibility(View.GONE);
					faceView.setVisibility(View.VISIBLE);
					mEditText.requestFocus();
					KeyBoardUtil.setKeyBoardVisible(self, mEditText);
				} else {
					faceView.setVisibility(View.GONE);
				}
			}
		});
		selectPictureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the picture panel the same way. Before the keyboard has been measured
				// the panel takes the list height minus 50 px.
				linearLayoutBottom.setVisibility(View.VISIBLE);
				voiceLayout.setVisibility(View.GONE);

				voiceButton.setImageResource(R.drawable.team_voice);
				if (pictureView.getVisibility() == View.GONE) {
					if (inputMethodHeight == 0) {
						setWidgetHeight(pictureView, mListView.getMeasuredHeight() - 50);
					} else {
						setWidgetHeight(pictureView, inputMethodHeight);
					}
					faceView.setVisibility(View.GONE);
					pictureView.setVisibility(View.VISIBLE);
					mEditText.requestFocus();
					if (inputMethodHeight == 0) {
						KeyBoardUtil.setKeyBoardVisible(self, mEditText);
					} else {
						if (inputMethodHeight == 0) {
							setWidgetHeight(pictureView, mListView.getMeasuredHeight() - 50);
						} else {
							setWidgetHeight(pictureView, inputMethodHeight);
						}
					}
				} else {
					pictureView.setVisibility(View.GONE);
				}
			}
		});
		pictureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Opens the gallery; the result arrives in onActivityResult as 113.
				startIntent(113);
			}
		});
		cameraLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the camera; the result arrives as 112 with the photo at savePath.
				startIntent(112);
			}
		});
		mEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the box re-measures the keyboard height and closes both panels so the
				// keyboard takes their place.
				getInputMethodHeight();
				pictureView.setVisibility(View.GONE);
				faceView.setVisibility(View.GONE);
				// Transcript mode ALWAYS_SCROLL keeps the list scrolled to the newest message.
				if (mList.size() > 0) {
					mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				}
			}
		});
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				// Any non-blank text swaps the face button for the send button, and clearing the
				// text swaps them back.
				if (text != null && !text.toString().trim().equals("")) {
					sendButton.setVisibility(View.VISIBLE);
					selectFaceButton.setVisibility(View.GONE);
				} else {
					sendButton.setVisibility(View.GONE);
					selectFaceButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
		facePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// One page dot per face page; the dot for the selected page gets the highlighted
				// image.
				for (int i = 0; i < mNumberViews.size(); i++) {
					if (i == position)
						mNumberViews.get(i).setImageResource(R.drawable.chat_page_normal_normal);
					else
						mNumberViews.get(i).setImageResource(R.drawable.chat_page_normal);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pictureView.setVisibility(View.GONE);
				faceView.setVisibility(View.GONE);
			}
		});
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the list brings back the text bar hidden by voice mode. Returning false
				// lets the list still scroll and handle clicks.
				if (linearLayoutBottom.getVisibility() == View.GONE) {
					linearLayoutBottom.setVisibility(View.VISIBLE);
				}
				// Lifting the finger on the list closes the panels and the keyboard.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					faceView.setVisibility(View.GONE);
					pictureView.setVisibility(View.GONE);
					KeyBoardUtil.setKeyBoardInvisible(self, mEditText);
				}
				return false;
			}
		});
		mListView.setXListViewListener(new XListViewListener() {
			/**
			 * Pull-to-refresh loads older messages, using the list size as the offset of the
			 * messages already shown.
			 */
			@Override
			public void onRefresh() {
				new AsyncTaskGetOldMessage(sessionId, mList.size(), false).execute(new Integer[] {});
			}

			@Override
			public void onLoadMore() {
				setMoreAction();
			}
		});
		recordButton.setOnTouchListener(new View.OnTouchListener() {
			/**
			 * Press time, and whether the finger is over the popup (release then discards).
			 */
			long startTime;
			boolean isCancel;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// With low SD space only the press reports the error, and no recording starts.
				if (SDDataUtil.getSDFreeSize() < 5L) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						showToastForLong("SD卡已满！");
					}
					return true;
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					MLog.v("recordButton DOWN");
					// Playing audio is stopped so it does not mix with the new recording.
					SoundMeter.getInstance().stopPlayAudio();
					AnimationUtil.getInstance().stop();
					// A new press starts uncancelled, with a fresh start time, and an audio file
					// path is chosen for each press.
					isCancel = false;
					startTime = System.currentTimeMillis();
					isStopRecord = false;
					recordButton.setPressed(true);
					recordPopLayout.setVisibility(View.VISIBLE);
					preloadingLayout.setVisibility(View.VISIBLE);
					recorcingLayout.setVisibility(View.GONE);
					tooShortLayout.setVisibility(View.GONE);
					cancelLayout.setVisibility(View.GONE);

					voicePath = SDDataUtil.getAudioPath(self);
					// The recorder starts 1 s after the press (voiceHandler). The limit stops and
					// sends at 61 s (mHandler 0), after a 10-second countdown from 50 s.
					voiceHandler.removeMessages(0);
					voiceHandler.sendEmptyMessageDelayed(0, 1000);
					mHandler.sendEmptyMessageDelayed(0, 61000);
					Message countdown = new Message();
					countdown.what = 0;
					countdown.arg1 = 10;
					// arg1 10 is the number of seconds left when the countdown starts.
					timeReordHandler.sendMessageDelayed(countdown, 50000);
					break;
				case MotionEvent.ACTION_MOVE:
					// During the 1 s preload, moves have no effect on the cancel state.
					if (preloadingLayout.getVisibility() == View.VISIBLE) {
						recorcingLayout.setVisibility(View.INVISIBLE);
					} else if (!isStopRecord) {
						float x = event.getRawX();
						float y = event.getRawY();
						// site holds the popup's screen position, taken when recording began;
						// moving onto the popup cancels the recording.
						if (x > site[0] && x < site[0] + recordPopLayout.getWidth() && y > site[1] && y < site[1] + recordPopLayout.getHeight()) {
							recorcingLayout.setVisibility(View.INVISIBLE);
							tooShortLayout.setVisibility(View.GONE);
							cancelLayout.setVisibility(View.VISIBLE);
							isCancel = true;
						} else {
							isCancel = false;
							recorcingLayout.setVisibility(View.VISIBLE);
							cancelLayout.setVisibility(View.INVISIBLE);
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					MLog.v("onTouch ACTION_UP");
					recordButton.setPressed(false);
					voiceHandler.removeMessages(0);
					// If the time limit already stopped and sent the recording, release only hides
					// the popup and clears the pending timers.
					if (isStopRecord) {
						recordPopLayout.setVisibility(View.INVISIBLE);
						mHandler.removeMessages(0);
						timeReordHandler.removeMessages(0);
						break;
					}
					isStopRecord = true;
					// Recording starts one second after the press.
					float recordSeconds = (System.currentTimeMillis() - startTime - 1000) / 1000f;
					stop();
					mHandler.removeMessages(0);
					timeReordHandler.removeMessages(0);
					File file = new File(voicePath);
					// A recording counts as too short under 0.3 s, if the file is under 10240
					// bytes (1024 * 10), or if three or fewer poll ticks ran (about 0.9 s). Such a
					// recording is not sent; the notice is hidden again after 300 ms.
					if (recordSeconds < 0.3 || file.length() < 1024 * 10 || maxVoice <= 3) {
						recorcingLayout.setVisibility(View.INVISIBLE);
						// A too-short release over the cancel area shows no too-short notice; it
						// only hides the popup.
						if (cancelLayout.getVisibility() != View.VISIBLE) {
							tooShortLayout.setVisibility(View.VISIBLE);
							preloadingLayout.setVisibility(View.INVISIBLE);
						}
						mHandler.sendEmptyMessageDelayed(3, 300);
						if (file.exists()) {
							file.delete();
						}
					} else {
						recordPopLayout.setVisibility(View.INVISIBLE);
						// Released over the cancel area, the recording is deleted instead of sent.
						if (!isCancel) {
							if (file.exists()) {
								ChatBean audioBean = createChatItem(MediaTypeEnum.Audio, voicePath);
								AsyncTaskSendFile asyncTaskSendFile = new AsyncTaskSendFile(audioBean);
								asyncTaskSendFile.execute(new Integer[] {});
							} else {
								showToastForLong(R.string.tap_audio_error);
							}
						} else if (file.exists()) {
							file.delete();
						}
					}
					break;

				default:
					// Any other action, such as a cancel, shows the popup.
					recordPopLayout.setVisibility(View.VISIBLE);
					break;
				}
				return true;
			}
		});
	}

	@Override
	protected void setMoreAction() {
		if (searchMessageId != 0) {
			AsyncTaskToMessageById asyncTaskToMessageById = new AsyncTaskToMessageById(sessionId, searchMessageId);
			asyncTaskToMessageById.execute(new Integer[] {});
		} else {
			showLoading();
			AsyncTaskGetUnReadMessage asyncTaskGetUnReadMessage = new AsyncTaskGetUnReadMessage(sessionId);
			asyncTaskGetUnReadMessage.execute(new Integer[] {});
		}
	}

	private View newDisCussionView;

	/**
	 * @param sessionId
	 *            会话ID
	 */
	public void setSessionId(long sessionId) {
		// Stores the session in the static field and tells the server the session's messages were
		// read.
		TeamChatActivity.sessionId = sessionId;
		AsyncTaskSendMessageRead asyncTaskSendMessageRead = new AsyncTaskSendMessageRead(sessionId);
		asyncTaskSendMessageRead.execute(new Integer[] {});
	}

	/**
	 * @param view
	 *            对象
	 * @param height
	 *            高
	 */
	public void setWidgetHeight(View view, int height) {
		// The view must already have layout params, as views taken from the layout do.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = height;
		view.setLayoutParams(params);
	}

	Dialog resendDialog;

	/**
	 * @param chatInfo
	 *            对象
	 * @param mediaType
	 *            类型
	 */
	public void showResendMessageDialog(final ChatBean chatInfo, final MediaTypeEnum mediaType) {
		// A full-screen translucent dialog with resend and delete; tapping anywhere outside the
		// buttons dismisses it.
		resendDialog = new Dialog(self, android.R.style.Theme_Translucent_NoTitleBar);
		View view = LayoutInflater.from(self).inflate(R.layout.resend_sms_layout, null);
		Button resendButton = (Button) view.findViewById(R.id.resendButton);
		Button deleteButton = (Button) view.findViewById(R.id.deleteButton);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resendDialog.dismiss();
			}
		});

		// Resend sends the message again; the send task handles text as well as attachments.
		// Delete also removes the message from the list and the send database.
		resendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resendDialog.dismiss();
				// Marking the message and its attachments Loading before the resend shows it as
				// sending again.
				chatInfo.setMessageStatusType(MessageStatusType.Loading);
				for (AttachmentBean attachment : chatInfo.getAttachments()) {
					attachment.setMessageStatusType(MessageStatusType.Loading);
				}
				mAdapter.setMessages(mList);
				new AsyncTaskSendFile(chatInfo).execute(new Integer[] {});
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resendDialog.dismiss();
				// Only Image and Audio messages have local cache files to delete. The pending
				// record of this message is then removed.
				switch (mediaType) {
				case Image:
					new AsyncTaskDeleteFile(chatInfo).execute();
					break;
				case Audio:
					new AsyncTaskDeleteFile(chatInfo).execute();
					break;
				default:
					break;
				}
				MessageSendDBService service = new MessageSendDBService(self, UserContext.getUserBean(self).getUserId());
				// The pending row is found by the current conversation and the message's creation
				// time, set in createChatItem.
				service.deleteById(ownerId, ownerType, chatInfo.getDateCreated());
				mList.remove(chatInfo);
				mAdapter.setMessages(mList);
				mAdapter.notifyDataSetChanged();
			}
		});

		resendDialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		resendDialog.show();
	}

	/**
	 * Deletes a message's cached files: media and any thumbnail for Image, media only for Audio,
	 * and nothing for other types.
	 */
	class AsyncTaskDeleteFile extends AsyncTask<String, String, String> {

		ChatBean chatInfo;

		public AsyncTaskDeleteFile(ChatBean chatInfo) {
			this.chatInfo = chatInfo;
		}

		@Override
		protected String doInBackground(String... params) {

			AttachmentBean attachment = chatInfo.getAttachments().get(0);
			switch (attachment.getMediaType()) {
			case Image:
				SDDataUtil.deleteCacheFile(attachment.getMediaUrl());
				if (!StringUtil.isNullOrEmpty(attachment.getThumbnailUrl())) {
					SDDataUtil.deleteCacheFile(attachment.getThumbnailUrl());
				}
				break;
			case Audio:
				SDDataUtil.deleteCacheFile(attachment.getMediaUrl());
				break;
			default:
				break;
			}
			return "";
		}

		@Override
		protected void onPostExecute(String Result) {
		}
	}

	private void loadPagerViews() {
		// Splits the emoji list into pages of 20, each ending with a null cell that the grid
		// treats as the delete key. Example: 45 faces give pages of 20, 20 and 5, that is 21, 21
		// and 6 cells. Each page also gets one indicator dot, and the first dot starts selected.
		List<FaceModel> dataList = NewEmotionUtil.getEmotionUtils(self);

		viewPagerList.clear();
		pointLayout.removeAllViews();
		List<FaceModel> groupDataList = null;
		for (int i = 0; i < dataList.size(); i++) {
			// At indexes 0, 20, 40 and so on the page being filled is closed with its null cell
			// and a new grid and dot are created.
			if (i % 20 == 0) {
				if (groupDataList != null) {
					groupDataList.add(null);
					mFaceList.add(groupDataList);
				}
				groupDataList = new ArrayList<FaceModel>();
				MGridView gridView = (MGridView) LayoutInflater.from(self).inflate(R.layout.face_pager_view, null);
				viewPagerList.add(gridView);
				ImageView pointImageView = (ImageView) LayoutInflater.from(self).inflate(R.layout.face_number_view, null);
				mNumberViews.add(pointImageView);
				pointLayout.addView(pointImageView);
			}
			groupDataList.add(dataList.get(i));
			// The final page gets its null cell here and is added to mFaceList after the loop.
			if (i == dataList.size() - 1) {
				groupDataList.add(null);
			}
		}

		mNumberViews.get(0).setImageResource(R.drawable.chat_page_normal_normal);
		mFaceList.add(groupDataList);
		pagerAdapter.notifyDataSetChanged();

	}

	final void setEditTextBody(String body) {
		// A null body is ignored; otherwise the cursor is placed at the end of the new text.
		if (body != null) {
			mEditText.setText(body);
			mEditText.setSelection(body.length());
		}
	}

	final void startIntent(int requestCode) {
		// A nearly full SD card refuses to start a capture.
		if (SDDataUtil.getSDFreeSize() < 5L) {
			showToastForLong("SD卡已满！");
			return;
		}
		switch (requestCode) {
		case 113:
			Intent pictureIntent = new Intent();
			pictureIntent.setType("image/*");
			pictureIntent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(pictureIntent, 113);
			break;
		case 112:
			savePath = SDDataUtil.getPicturePath(self);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra("output", Uri.fromFile(new File(savePath)));
			startActivityForResult(intent, 112);
			break;
		default:
			break;
		}
	}

	class AsyncTaskGetUnReadMessage extends AsyncTask<Integer, Integer, List<ChatBean>> {

		/**
		 * Captured when the task is created, so switching conversations later does not change
		 * which session is read.
		 */
		private long sessionId;

		public AsyncTaskGetUnReadMessage(long sessionId) {
			this.sessionId = sessionId;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the fetch, so the list already shows the cache when
			// server results arrive.
			super.onPreExecute();
			// The cache is loaded first (on the UI thread, as it fills the list), then unread
			// messages from the server are appended after it.
			updateListByCache();
		}

		@Override
		protected List<ChatBean> doInBackground(Integer... params) {
			// Unread messages for the session, fetched from the server on a worker thread.
			return ChatBusiness.singleton().getUnReadMessageBySessionId(sessionId);
		}

		@Override
		protected void onPostExecute(List<ChatBean> unreadMessages) {
			closeLoading();
			if (unreadMessages != null && unreadMessages.size() > 0) {
				ArrayList<ChatBean> list = new ArrayList<ChatBean>();
				list.addAll(unreadMessages);
				if (list != null || list.size() > 0) {
					MessageDBService messageService = new MessageDBService(self, UserContext.getUserBean(self).getUserId());
					for (int i = 0; i < list.size(); i++) {
						ChatBean tempChatBean = list.get(i);
						MLog.v("getMessageId:" + tempChatBean.getMessageId());
						MLog.v("getBody:" + tempChatBean.getBody());
						// A message already stored (pushed earlier) is shown from the cache;
						// new ones are stored and appended.
						if (!messageService.messageExist(tempChatBean.getMessageId())) {
							messageService.save(tempChatBean);
							createChatItem(tempChatBean);
						}
					}
					// After the loop the list is refreshed and moved to its newest message.
					mAdapter.setMessages(mList);
					mAdapter.notifyDataSetChanged();
					mListView.setSelection(mList.size());
				} else {
					mList.clear();
					mAdapter.setMessages(mList);
					mAdapter.notifyDataSetChanged();
				}
			} else {
				// An empty or null server result leaves the cached list as it is.
				mAdapter.setMessages(mList);
				mAdapter.notifyDataSetChanged();
			}
			// The session is now read.
			if (sessionId != 0) {
				new AsyncTaskSendMessageRead(sessionId).execute(new Integer[] {});
			}
		}
	}

	public void updateListByCache() {
		// Rebuilds the list from storage: the first page of stored messages plus pending ones
		// dated from the first stored message up to now, sorted together. Example: stored messages
		// from 10:00 to 10:09 with pending ones at 9:55 and 10:05 include only the 10:05 one. With
		// nothing stored the start is time 0, so every pending message is included.
		mList.clear();
		MessageDBService messageService = new MessageDBService(self, UserContext.getUserBean(self).getUserId());
		// The list was just cleared, so the offset is 0 and this reads the first page of 10.
		List<ChatBean> listByIdOrderByDate = messageService.getListByIdOrderByDate(sessionId, 10, mList.size());
		MessageSendDBService service = new MessageSendDBService(self, UserContext.getUserBean(self).getUserId());

		Date startDate = new Date(0);
		if (listByIdOrderByDate != null && listByIdOrderByDate.size() > 0) {
			startDate = (listByIdOrderByDate.get(0)).getDateCreated();
		}
		Date endDate = new Date();

		List<ChatBean> chatList = service.queryChatList(ownerId, ownerType, startDate, endDate);

		if (chatList != null && chatList.size() > 0) {
			if (listByIdOrderByDate == null) {
				listByIdOrderByDate = new ArrayList<ChatBean>();
			}
			listByIdOrderByDate.addAll(chatList);
			ChatBean chatBean = new ChatBean();
			// A ChatBean instance serves as the Comparator, so the merged order is whatever its
			// compare defines.
			Collections.sort(listByIdOrderByDate, chatBean);
		}

		// If both sources are empty, the list stays cleared and the adapter is not given the empty
		// list here.
		if (listByIdOrderByDate != null && listByIdOrderByDate.size() != 0) {
			mList.clear();
			mList.addAll(listByIdOrderByDate);

			mAdapter.setMessages(mList);
			mListView.setSelection(mList.size());
		}

	}

	class AsyncTaskSendMessageRead extends AsyncTask<Integer, Integer, Boolean> {

		private long sessionId;

		public AsyncTaskSendMessageRead(long sessionId) {
			this.sessionId = sessionId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			Response response = ChatBusiness.singleton().messageRead(sessionId);
			if (response.getIsSuccess()) {
				return true;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean Result) {
		}
	}

	class AsyncTaskToMessageById extends BaseAsyncTask {

		private long sessionId;

		private long messageId;

		private List<ChatBean> list;

		public AsyncTaskToMessageById(long sessionId, long messageId) {
			super(TeamChatActivity.this);
			this.sessionId = sessionId;
			this.messageId = messageId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void doInBackground() {

			// Loads the stored messages from messageId on and replaces the list only when some
			// are returned.
			list = new MessageDBService(self, UserContext.getUserBean(self).getUserId()).getListByMessageId(sessionId, messageId);
		}

		@Override
		protected void onPostExecute(Void Result) {
			if (list != null) {

				if (list.size() > 0) {
					mList.clear();
					mList.addAll(list);
					mAdapter.setMessages(mList);
					// Scrolls to the end of the loaded messages.
					mListView.setSelection(list.size());
				}
			}
		}
	}

	/**
	 * Loads up to 10 stored messages older than the ones shown (offset = how many are shown) and
	 * puts them above the list. With scrollToEnd the list then shows its newest message,
	 * otherwise the first previously shown message stays in view.
	 */
	class AsyncTaskGetOldMessage extends AsyncTask<Integer, Void, List<ChatBean>> {

		private long sessionId;

		private int offset;

		private boolean scrollToEnd;

		public AsyncTaskGetOldMessage(long sessionId, int offset, boolean scrollToEnd) {
			this.sessionId = sessionId;
			this.offset = offset;
			this.scrollToEnd = scrollToEnd;
		}

		@Override
		protected List<ChatBean> doInBackground(Integer... params) {
			return new MessageDBService(self, UserContext.getUserBean(self).getUserId()).getListByIdOrderByDate(sessionId, pageSize, offset);
		}

		@Override
		protected void onPostExecute(List<ChatBean> list) {
			mListView.stopRefresh();
			if (list != null && list.size() > 0) {
				mList.addAll(0, list);
				mAdapter.setMessages(mList);
				// Example: with 12 shown and 10 older loaded, the older ones take positions 0 to 9
				// and selecting 10 keeps the first previously shown message in view.
				mListView.setSelection(scrollToEnd ? mList.size() : list.size());
			}
		}
	}

	class AsyncTask_Upload extends AsyncTask<String, String, String> {

		private String filePath;

		public AsyncTask_Upload(String filePath) {
			this.filePath = filePath;
		}

		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... arg0) {

			long userId = UserContext.getUserBean(context).getUserId();
			// Compresses the image to a temp file (JPEG data under a .png name) named after the
			// user id, limited by 204800 (1024 * 200) bytes. Each upload overwrites that same file.
			File file = BitmapUtil.compressToFile(filePath, SDDataUtil.getCacheFolder(context) + "/temp_" + userId + ".png", 1024 * 200);
			// The upload target comes from UrlHandle, and the file is posted under the field name
			// "chatImage" with no other parameters.
			String uploadURL = UrlHandle.getByFileUpload(context);

			ArrayList<TypedNameValuePair> params = new ArrayList<TypedNameValuePair>();
			byte[] bis = NetworkUtil.postFileByPushAttachment(getApplicationContext(), UserContext.getUserBean(context).getToken(), file.getPath(), uploadURL, "chatImage", params);
			if (bis != null && bis.length > 0) {
				String result = null;
				try {
					// The first three bytes of the response are dropped before the rest is decoded
					// as UTF-8 JSON.
					result = new String(bis, 3, bis.length - 3, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if (!StringUtil.isNullOrEmpty(result)) {
					FileObject fileObject = null;
					try {
						fileObject = new Gson().fromJson(result, FileObject.class);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					// Only a parsed response with state 1 creates the Image message, using the
					// returned file URL; onPostExecute creates and sends it on the UI thread.
					if (fileObject != null && fileObject.getState() == 1) {
						return fileObject.getFileUrl();
					}
				}

			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {

		}

		@Override
		protected void onPostExecute(String result) {
			closeLoading();
			if (result == null) {
				// Any failure (no response, unparsable JSON or a state other than 1) ends here
				// with a try-again toast and no message is created.
				showToastForShort(R.string.alert_operation_tryagain);
			} else {
				AsyncTaskSendFile asyncTaskSendFile = new AsyncTaskSendFile(createChatItem(MediaTypeEnum.Image, result));
				asyncTaskSendFile.execute(new Integer[] {});
			}
		}
	}

	public void updateChatActivity(Intent intent) {
		// Switches the already open screen to another conversation. The static fields and the
		// title are replaced and notifications cleared. The header is added only if the list has
		// none, so it is never doubled. The list is rebuilt because AsyncTaskGetUnReadMessage
		// clears and reloads it from the cache first.
		sessionId = intent.getLongExtra("sessionId", 0);
		ownerId = intent.getLongExtra("ownerId", 0);
		sessionName = intent.getStringExtra("sessionName");
		ownerType = TeamType.getTeamType(intent.getStringExtra("ownerType"));

		new NotificationUtil(self).clearNotification();

		if (ownerType == TeamType.Discussion) {
			SessionDBService sessionService = new SessionDBService(self, UserContext.getUserBean(self).getUserId());
			SessionBean sessionBean = sessionService.queryByUserId(ownerId, ownerType);
			if (sessionBean != null && sessionBean.getLastMessageId() == 0 && mListView.getHeaderViewsCount() == 0) {
				mListView.addHeaderView(newDisCussionView);
			}
		}
		titleCenterTextView.setText(sessionName);
		showLoading();
		AsyncTaskGetUnReadMessage asyncTaskGetUnReadMessage = new AsyncTaskGetUnReadMessage(sessionId);
		asyncTaskGetUnReadMessage.execute(new Integer[] {});
	}

	public void changeListByCache(ChatBean chat, int pos) {
		// pos must be a valid index into mList.
		mList.set(pos, chat);
	}

	public void updateName(String newName) {
		// The new name is also the title restored when the shooting overlay closes.
		this.sessionName = newName;
		titleCenterTextView.setText(sessionName);
	}

}
