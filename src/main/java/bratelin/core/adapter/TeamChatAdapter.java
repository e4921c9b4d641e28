/*
 * Binds a team chat's messages to list rows. Each row has a date header and a left or right text
 * bubble, chosen by comparing the sender with the logged-in user. It also has a container into
 * which image, voice and video views are inflated fresh for each attachment. setMessages marks
 * which rows show a time and replaces the list. getView reads messages by position, and the
 * attachment builders index back into the same list by position and attachment index. Listener
 * classes receive this adapter to reach the activity, the loader and the list.
 */
package bratelin.core.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bratelin.core.R;
import bratelin.core.bean.ChatBean;
import bratelin.core.bean.UserBean;
import bratelin.core.ui.TeamChatActivity;
import bratelin.core.user.UserCache;
import bratelin.core.util.AnimationUtil;
import bratelin.core.util.DateUtil;
import bratelin.core.util.HttpDownLoadUtil;
import bratelin.core.util.SDDataUtil;
import bratelin.core.util.SoundMeter;
import bratelin.core.util.StringUtil;
import bratelin.core.util.UserContext;
import bratelin.core.util.http.UrlUtil;
import bratelin.core.util.image.AsyncImageLoader;
import bratelin.core.view.imageview.CustomShapeImageView;

import java.util.ArrayList;
import java.util.List;

public class TeamChatAdapter extends BaseAdapter {
	/**
	 * Package-visible, like maxImageWidth, imageLoader and messages. The listener classes in this
	 * package are constructed with this adapter and can read these fields.
	 */
	TeamChatActivity activity;
	private LayoutInflater inflater;
	/**
	 * Caps image and text widths and is the base for voice bubble widths.
	 */
	int maxImageWidth;
	AsyncImageLoader imageLoader;
	List<ChatBean> messages;

	public TeamChatAdapter(TeamChatActivity activity) {
		// Integer division runs first: a 1080-pixel-wide display gives 1080 / 3 = 360, times 2 =
		// 720; a 1081-wide display also gives 720.
		maxImageWidth = activity.getWindowManager().getDefaultDisplay()
				.getWidth() / 3 * 2;
		this.messages = new ArrayList<ChatBean>();
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		imageLoader = new AsyncImageLoader(activity);
		imageLoader.setImageType(0);
		// The shared SoundMeter instance gets a completion listener bound to this adapter.
		SoundMeter.getInstance().setOnCompletionListener(
				new AudioCompletionListener(this));

	}

	/**
	 * Builds a new image attachment view for attachment index of the message at position; nothing
	 * is recycled. isSelf picks the outgoing or incoming layout and allows loading from a local
	 * file.
	 */
	private View createImageView(boolean isSelf, final int position,
			final int index) {
		View imageContainer = null;
		if (isSelf) {
			imageContainer = inflater.inflate(R.layout.sm_chat_picture_from_me, null);
		} else {
			imageContainer = inflater.inflate(R.layout.sm_chat_picture_from_other,
					null);
		}
		final CustomShapeImageView avatar = (CustomShapeImageView) imageContainer
				.findViewById(R.id.chat_content_avatar);
		final ImageView photoImage = (ImageView) imageContainer
				.findViewById(R.id.image);
		final ImageView status = (ImageView) imageContainer
				.findViewById(R.id.chat_content_status);
		// Limits the picture to maxImageWidth, for example 720 on a 1080-wide display.
		photoImage.setMaxWidth(maxImageWidth);
		// Status icon: Finish hides it, Error shows the failure icon, Loading animates it and
		// UnRead shows the unread icon. Any other value leaves the icon as inflated.
		switch (messages.get(position).getAttachments().get(index)
				.getMessageStatusType()) {
		case Finish: {

			status.setVisibility(View.GONE);
			break;
		}
		case Error: {

			status.setVisibility(View.VISIBLE);
			status.setImageResource(R.drawable.smf_view_chat_status_failure);
			break;
		}
		case Loading: {

			status.setVisibility(View.VISIBLE);
			AnimationUtil.getInstance().startLoading(status);
			break;

		}
		case UnRead: {
			status.setVisibility(View.VISIBLE);
			status.setImageResource(R.drawable.smf_message_unread);
			break;
		}

		default:
			break;
		}

		// Own images are loaded from the local path stored in the attachment, while received ones
		// go through UrlUtil to build a full remote URL. An own image sent from the picture panel
		// holds the uploaded URL instead, so it is loaded like a received one.
		final boolean isLocal = isSelf && SDDataUtil.ExistsFile(messages.get(position)
				.getAttachments().get(index).getMediaUrl());
		if (isLocal) {
			imageLoader.loadLoaclBitmap(activity, true, messages.get(position)
					.getAttachments().get(index).getMediaUrl(), photoImage,
					Bitmap.CompressFormat.JPEG);

		} else {
			imageLoader.loadBitmap(
					activity,
					true,
					UrlUtil.GetFullUrl(activity, messages.get(position)
							.getAttachments().get(index).getMediaUrl()),
					photoImage, Bitmap.CompressFormat.JPEG);
		}

		// Listeners get position and index rather than the attachment itself. isLocal tells the
		// image click which source the picture came from.
		status.setOnClickListener(new ResendImageClickListener(this, position,
				index));
		photoImage.setOnClickListener(new ChatImageClickListener(this, isLocal,
				position, index));
		// Each builder points the shared cache's load listener at its own avatar before looking up
		// the sender.
		UserCache userCache = UserCache.getInstance(activity);
		userCache.setUserLoadListener(new ReceivedAvatarLoadListener(this, avatar));

		UserBean userBean = userCache.getUser(messages.get(position)
				.getSenderId());
		// When the sender is not cached yet the avatar stays unloaded and has no click handler
		// until the sender loads and the list rebinds.
		if (userBean != null) {
			String url = userBean.getAvatarUrl();
			imageLoader.loadBitmap(activity, false,
					UrlUtil.GetFullUrl(activity, url), avatar,
					Bitmap.CompressFormat.JPEG);
			avatar.setOnClickListener(new UserProfileClickListener(this, userBean));
		}

		return imageContainer;
	}

	/**
	 * Builds a new voice attachment view. Its bubble width depends on the recording length for own
	 * messages. For received messages it starts fetching the audio into the local cache.
	 */
	private View createVoiceView(boolean isSelf, final int position,
			final int index) {

		View voiceContainer = null;
		if (isSelf) {
			voiceContainer = inflater.inflate(R.layout.sm_chat_voice_from_me,
					null);
		} else {
			voiceContainer = inflater.inflate(
					R.layout.sm_chat_voice_from_other, null);
		}

		CustomShapeImageView avatar = (CustomShapeImageView) voiceContainer
				.findViewById(R.id.chat_content_avatar);
		View bubbleLayout = voiceContainer
				.findViewById(R.id.messageBubble);
		final TextView voiceTime = (TextView) voiceContainer
				.findViewById(R.id.txtVoiceTime);
		final ImageView status = (ImageView) voiceContainer
				.findViewById(R.id.chat_content_status);
		final ImageView voiceImg = (ImageView) voiceContainer
				.findViewById(R.id.ivVoicePlayer);
		switch (messages.get(position).getAttachments().get(index)
				.getMessageStatusType()) {
		case Finish: {

			status.setVisibility(View.GONE);
			break;
		}
		case Error: {

			status.setVisibility(View.VISIBLE);
			status.setImageResource(R.drawable.smf_view_chat_status_failure);
			break;
		}
		case Loading: {

			status.setVisibility(View.VISIBLE);
			AnimationUtil.getInstance().startLoading(status);
			break;

		}
		case UnRead: {
			status.setVisibility(View.VISIBLE);
			status.setImageResource(R.drawable.smf_message_unread);
			break;
		}
		default:
			break;
		}

		// The retry listener gets the status, duration text and bubble views so it can update them
		// directly.
		status.setOnClickListener(new AttachmentRetryListener(this, position, index,
				isSelf, status, voiceTime, bubbleLayout));

		// Default width is a quarter of maxImageWidth (180 when it is 720). Own messages overwrite
		// it below.
		bubbleLayout.getLayoutParams().width = maxImageWidth / 4;
		if (isSelf) {

			// If SoundMeter's current path is this file, the playing animation is restored, so a
			// rebind during playback keeps showing it.
			if (SoundMeter
					.getInstance()
					.getPath()
					.equals(messages.get(position).getAttachments().get(index)
							.getMediaUrl())) {
				AnimationUtil.getInstance().start(voiceImg,
						R.drawable.smf_animplay3);
			}

			// The duration read from the file is raised to at least 1. It is written back into the
			// attachment so other code reading voiceTime sees the same value.
			int length = SoundMeter.getInstance().getAudioDuration(
					messages.get(position).getAttachments().get(index)
							.getMediaUrl());
			if (length < 1) {
				length = 1;
			}
			voiceTime.setText(length + "'");
			messages.get(position).getAttachments().get(index)
					.setVoiceTime(length);
			// Bubble width grows with length toward maxImageWidth. With maxImageWidth 720, minus
			// is -720/4*3 = -540. For length 1: 720 - 540 / 1.0706 ≈ 215. For length 10: 720 - 540
			// * 0.506 ≈ 447.
			double minus = -maxImageWidth / 4 * 3;
			int voiceWidth = (int) (maxImageWidth + minus
					* Math.pow(1.0706, -length));

			// Keeps the width at or below maxImageWidth, for instance when the power term rounds
			// down to zero for very long recordings.
			if (voiceWidth >= maxImageWidth) {
				bubbleLayout.getLayoutParams().width = maxImageWidth;

			} else {
				bubbleLayout.getLayoutParams().width = voiceWidth;
			}
			bubbleLayout.setOnClickListener(new VoicePlayClickListener(this,
					position, index, voiceImg, isSelf));

		} else {

			// Received audio lives in the video cache directory under a name derived from its
			// remote path. That same path is compared with the player's path and is the download
			// target.
			String filePath = messages.get(position).getAttachments().get(index)
					.getMediaUrl();

			String cachePath = SDDataUtil.getVideoCachePath(activity)
					+ StringUtil.getSdFileName(filePath);
			System.out.println(cachePath);
			if (!StringUtil.isNullOrEmpty(cachePath)) {
				if (SoundMeter.getInstance().getPath().equals(cachePath)
						&& SDDataUtil.ExistsFile(cachePath)) {
					AnimationUtil.getInstance().start(voiceImg,
							R.drawable.smf_animplay2);
				}
			}

			// A download of the remote file into that cache path starts every time this view is
			// built. VoiceDownloadCallback receives the status, duration text and bubble to
			// update.
			HttpDownLoadUtil httpDownLoadUtil = new HttpDownLoadUtil();
			httpDownLoadUtil.downFile(UrlUtil.GetFullUrl(activity, messages.get(position).getAttachments().get(index).getMediaUrl()),
					SDDataUtil.getVideoCachePath(activity) + StringUtil.getSdFileName(messages
									.get(position).getAttachments()
                            .get(index).getMediaUrl()), new VoiceDownloadCallback(this,position,index,status,voiceTime,bubbleLayout));

			bubbleLayout.setOnClickListener(new VoiceClickListener(this,
					position, index, status, voiceImg, isSelf));
		}
		UserCache userCache = UserCache.getInstance(activity);
		userCache
				.setUserLoadListener(new ReceivedAvatarLoadListener(this, avatar));

		UserBean userBean = userCache.getUser(messages.get(position)
				.getSenderId());
		if (userBean != null) {
			String url = userBean.getAvatarUrl();
			imageLoader.loadBitmap(activity, false,
					UrlUtil.GetFullUrl(activity, url), avatar,
					Bitmap.CompressFormat.JPEG);
			// Voice avatars use ContactAvatarClickListener, while the image and video builders use
			// UserProfileClickListener.
			avatar.setOnClickListener(new ContactAvatarClickListener(this, userBean));
		}


		return voiceContainer;
	}



	/**
	 * Builds a new video attachment view. It uses the same status handling as images and shows a
	 * thumbnail taken from a local file when one exists.
	 */
	private View createVideoView(boolean isSelf, final int position,
			final int index) {

		View videoContainer = null;
		if (isSelf) {
			videoContainer = inflater
					.inflate(R.layout.sm_chat_video_from_me, null);
		} else {
			videoContainer = inflater.inflate(R.layout.sm_chat_video_from_other,
					null);
		}
		final CustomShapeImageView avatar = (CustomShapeImageView) videoContainer
				.findViewById(R.id.chat_content_avatar);
		final ImageView thumbImage = (ImageView) videoContainer
				.findViewById(R.id.image);
		final ImageView status = (ImageView) videoContainer
				.findViewById(R.id.chat_content_status);
		thumbImage.setMaxWidth(maxImageWidth);

		switch (messages.get(position).getAttachments().get(index)
				.getMessageStatusType()) {
		case Finish: {

			status.setVisibility(View.GONE);
			break;
		}
		case Error: {

			status.setVisibility(View.VISIBLE);
			status.setImageResource(R.drawable.smf_view_chat_status_failure);
			break;
		}
		case Loading: {

			status.setVisibility(View.VISIBLE);
			AnimationUtil.getInstance().startLoading(status);
			break;

		}
		case UnRead: {
			status.setVisibility(View.VISIBLE);
			status.setImageResource(R.drawable.smf_message_unread);
			break;
		}
		default:
			break;
		}
		// Both the status icon and the thumbnail get listeners carrying position, index, isSelf
		// and the views they may change.
		status.setOnClickListener(new VideoClickListener(this, position, index,
				isSelf, status, thumbImage));
		thumbImage.setOnClickListener(new VideoPlayClickListener(this, isSelf, position, index,status,thumbImage));


		UserCache userCache = UserCache.getInstance(activity);
		userCache
				.setUserLoadListener(new ReceivedAvatarLoadListener(this, avatar));

		UserBean userBean = userCache.getUser(messages.get(position)
				.getSenderId());
		if (userBean != null) {
			String url = userBean.getAvatarUrl();
			imageLoader.loadBitmap(activity, false,
					UrlUtil.GetFullUrl(activity, url), avatar,
					Bitmap.CompressFormat.JPEG);
			avatar.setOnClickListener(new UserProfileClickListener(this, userBean));
		}

		// Own videos use the stored media path directly. Received ones use the cached copy named
		// after the remote path.
		String path;
		if (isSelf) {
			path = messages.get(position).getAttachments().get(index)
					.getMediaUrl();

		} else {
			path = SDDataUtil.getVideoCachePath(activity)
					+ StringUtil.getSdFileName(messages.get(position)
							.getAttachments().get(index).getMediaUrl());

		}

		// Without a local file the thumbnail is cleared rather than left empty-handed, so nothing
		// from another attachment lingers.
		if (SDDataUtil.ExistsFile(path)) {
			imageLoader.loadVideoBitmap(activity, path,thumbImage);
		} else {
			thumbImage.setImageDrawable(null);
		}

		return videoContainer;
	}



	/**
	 * Marks which messages show a time header, then replaces the adapter's list. A header appears
	 * when a message is more than 60 seconds after the last one that showed a header, not the
	 * previous message. Example: 0:00, 0:50, 1:30, 2:00 show, hide, show, hide. An exact 60-second
	 * gap hides the header. The caller's beans are modified in place.
	 */
	public void setMessages(List<ChatBean> messages) {

		// Starting at 0 makes the first message show its time for any real creation date.
		long dateCreated = 0;
		for (int i = 0; i < messages.size(); i++) {
			if (messages.get(i).getDateCreated().getTime() - dateCreated > 60 * 1000) {
				dateCreated = messages.get(i).getDateCreated().getTime();
				messages.get(i).setShowTime(true);

			} else {
				messages.get(i).setShowTime(false);
			}
		}
		// The list is copied, so the caller's list can change later without affecting the rows
		// until setMessages runs again.
		this.messages.clear();
		this.messages.addAll(messages);

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Binds one message row. Reused rows keep their holder, so bubbles and the container are
	 * hidden first and each branch turns back on only what it uses.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ChatBean message = messages.get(position);

		MessageViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sm_chat_message, null);
			holder = new MessageViewHolder(this);
			holder.dateText = (TextView) convertView
					.findViewById(R.id.chat_content_date);
			holder.leftBubble = convertView
					.findViewById(R.id.chat_content_left_messageBubble);
			holder.leftAvatar = (CustomShapeImageView) convertView
					.findViewById(R.id.chat_content_left_avatar);
			holder.leftBody = (TextView) convertView
					.findViewById(R.id.chat_content_left_message_body);
			holder.leftStatus = (ImageView) convertView
					.findViewById(R.id.chat_content_left_status);
			holder.rightBubble = convertView
					.findViewById(R.id.chat_content_right_messageBubble);
			holder.rightAvatar = (CustomShapeImageView) convertView
					.findViewById(R.id.chat_content_right_avatar);
			holder.rightBody = (TextView) convertView
					.findViewById(R.id.chat_content_right_message_body);
			holder.attachmentContainer = (LinearLayout) convertView
					.findViewById(R.id.ll_container);
			holder.rightStatus = (ImageView) convertView
					.findViewById(R.id.chat_content_right_status);
			convertView.setTag(holder);
		} else {
			holder = (MessageViewHolder) convertView.getTag();
		}

		// The date text is set even when hidden, so it is already correct when a later bind shows
		// it.
		if (message.isShowTime()) {
			holder.dateText.setVisibility(View.VISIBLE);
		} else {
			holder.dateText.setVisibility(View.GONE);
		}
		holder.dateText.setText(DateUtil.toFriendlyDate(message.getDateCreated()));

		// Resets a recycled row so no bubble or attachment from the previous message stays
		// visible.
		holder.rightBubble.setVisibility(View.GONE);
		holder.leftBubble.setVisibility(View.GONE);
		holder.attachmentContainer.setVisibility(View.GONE);
		if (message.getMessageId() == -1)// 系统消息
		{
			holder.dateText.setVisibility(View.GONE);
			// The system message is placed in the attachment container; the check below skips
			// clearing it.
			holder.attachmentContainer.setVisibility(View.VISIBLE);
			holder.attachmentContainer.removeAllViews();
			View systemMessage = LayoutInflater.from(activity).inflate(
					R.layout.sm_chat_message_system, null);
			TextView bodyText = (TextView) systemMessage
					.findViewById(R.id.chat_message_system_body);
			bodyText.setText(message.getBody());
			holder.attachmentContainer.addView(systemMessage);
		} else if (message.getSenderId() == UserContext.getUserBean(activity)
				.getUserId()) {
			// Own messages use the right bubble with the logged-in user's avatar.
			holder.rightBody.setMaxWidth(maxImageWidth);
			holder.rightBubble.setVisibility(View.VISIBLE);

			// The placeholder comes first, so a recycled row does not briefly show another avatar.
			holder.rightAvatar.setImageResource(R.drawable.smf_defaultavatar);
			imageLoader.loadBitmap(
					activity,
					false,
					UrlUtil.GetFullUrl(activity, UserContext.getUserBean(
							activity).getAvatarUrl()), holder.rightAvatar,
					Bitmap.CompressFormat.JPEG);
			holder.rightAvatar
					.setOnClickListener(new SelfProfileClickListener(this));
			// Text status has no UnRead case, unlike attachments. Finish hides the icon, Error
			// shows failure and Loading animates it.
			switch (message.getMessageStatusType()) {
			case Finish: {

				holder.rightStatus.setVisibility(View.GONE);
				break;
			}
			case Error: {

				holder.rightStatus.setVisibility(View.VISIBLE);
				holder.rightStatus
						.setImageResource(R.drawable.smf_view_chat_status_failure);
				break;
			}
			case Loading: {

				holder.rightStatus.setVisibility(View.VISIBLE);
				AnimationUtil.getInstance().startLoading(holder.rightStatus);
				break;

			}

			default:
				break;
			}

			// The status icon carries the message in its tag, and the resend listener is built
			// with only the adapter.
			holder.rightStatus.setTag(message);
			holder.rightStatus.setOnClickListener(new ResendTextClickListener(this));
			// An empty or null body hides the right bubble, which leaves room for attachment-only
			// messages.
			if (StringUtil.isNullOrEmpty(message.getBody())) {
				holder.rightBubble.setVisibility(View.GONE);
			} else {
				holder.rightBody.setText(StringUtil.replaceStringToFace(
						activity, message.getBody()));
				holder.rightBody
						.setOnLongClickListener(new CopyTextLongClickListener(this,
								message));
			}
		} else {
			// Other senders use the left bubble, with the same status handling as own messages.
			switch (message.getMessageStatusType()) {
			case Finish: {

				holder.leftStatus.setVisibility(View.GONE);
				break;
			}
			case Error: {

				holder.leftStatus.setVisibility(View.VISIBLE);
				holder.leftStatus
						.setImageResource(R.drawable.smf_view_chat_status_failure);
				break;
			}
			case Loading: {

				holder.leftStatus.setVisibility(View.VISIBLE);
				AnimationUtil.getInstance().startLoading(holder.leftStatus);
				break;

			}

			default:
				break;
			}
			holder.leftBubble.setVisibility(View.VISIBLE);

			// The placeholder comes first, so a recycled row does not keep the previous sender's
			// picture.
			holder.leftAvatar.setImageResource(R.drawable.smf_defaultavatar);
			if (StringUtil.isNullOrEmpty(message.getBody())) {
				holder.leftBubble.setVisibility(View.GONE);
			} else {
				holder.leftBody.setMaxWidth(maxImageWidth);
				holder.leftBody.setText(StringUtil.replaceStringToFace(activity,
						message.getBody()));
				holder.leftBody
						.setOnLongClickListener(new CopyTextLongClickListener(this,
								message));
			}
			// A recycled row must not keep the previous sender's click.
			holder.leftAvatar.setOnClickListener(null);
			// Avatar and click are set only when the sender is already in UserCache.
			UserBean userInfo = UserCache.getInstance(activity).getUser(
					message.getSenderId());
			if (userInfo != null) {
				String url = userInfo.getAvatarUrl();
				imageLoader.loadBitmap(activity, false,
						UrlUtil.GetFullUrl(activity, url), holder.leftAvatar,
						Bitmap.CompressFormat.JPEG);
				holder.leftAvatar
						.setOnClickListener(new UserAvatarClickListener(this,
								userInfo));
			}

		}

		// Attachment views are built per attachment in order and appended. Messages without
		// attachments leave the container hidden, unless it holds a system message.
		if (message.getAttachments() != null
				&& message.getAttachments().size() > 0) {

			// For a system message the container was already cleared and holds its view, so
			// clearing again would remove it.
			if (message.getMessageId() != -1)
				holder.attachmentContainer.removeAllViews();
			holder.attachmentContainer.setVisibility(View.VISIBLE);
			View attachmentView = null;
			// Each builder gets isSelf from comparing sender and logged-in user, plus the row
			// position and attachment index. Unknown media types add nothing.
			for (int j = 0; j < message.getAttachments().size(); j++) {
				switch (message.getAttachments().get(j).getMediaType()) {
				case Image: {
					attachmentView = createImageView(
							message.getSenderId() == UserContext.getUserBean(
									activity).getUserId(), position, j);
					break;
				}
				case Video: {
					attachmentView = createVideoView(
							message.getSenderId() == UserContext.getUserBean(
									activity).getUserId(), position, j);

					break;
				}
				case Audio: {
					attachmentView = createVoiceView(
							message.getSenderId() == UserContext.getUserBean(
									activity).getUserId(), position, j);

					break;

				}

				default:
					attachmentView = null;
					break;
				}
				if (attachmentView != null) {
					holder.attachmentContainer.addView(attachmentView);
				}
			}

		}

		return convertView;
	}

}
