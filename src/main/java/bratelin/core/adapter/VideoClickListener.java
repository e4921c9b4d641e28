/*
 * Retries a video attachment that is in the Error state; in any other state a click does nothing.
 * The message is found by row position and attachment index in the adapter's shared message list.
 * Its status is persisted through MessageDBService, and changeListByCache refreshes the row after
 * each status change. A received retry downloads into the video cache and hands the outcome to a
 * VideoPlayDownloadCallback, which records the final status and opens the video in a player on
 * success.
 */
package bratelin.core.adapter;

import android.view.View;
import android.widget.ImageView;

import bratelin.core.dao.MessageDBService;
import bratelin.core.tunynetenum.MediaTypeEnum;
import bratelin.core.tunynetenum.MessageStatusType;
import bratelin.core.util.AnimationUtil;
import bratelin.core.util.HttpDownLoadUtil;
import bratelin.core.util.SDDataUtil;
import bratelin.core.util.StringUtil;
import bratelin.core.util.UserContext;
import bratelin.core.util.http.UrlUtil;

class VideoClickListener implements View.OnClickListener {

	final TeamChatAdapter adapter;
	/**
	 * position is the message's row in the adapter's list and index is the attachment within it.
	 * Both are used again at click time, so the list must still hold that message there.
	 */
	private final int index;
	private final boolean isSend;
	private final ImageView playStatusIcon;
	private final ImageView thumbImageView;
	private final int position;

	VideoClickListener(final TeamChatAdapter adapter,
			final int position,
			final int index,
			final boolean isSend, final ImageView playStatusIcon,
			final ImageView thumbImageView) {
		this.adapter = adapter;
		this.position = position;
		this.index = index;
		this.isSend = isSend;
		this.playStatusIcon = playStatusIcon;
		this.thumbImageView = thumbImageView;
	}

	/**
	 * 视频出错时：发送的弹出重发对话框，接收的重新下载
	 */
	@Override
	public void onClick(View v) {
		if (this.adapter.messages.get(position).getAttachments().get(index)
				.getMessageStatusType() == MessageStatusType.Error) {
			if (isSend) {
				adapter.activity.showResendMessageDialog(
						this.adapter.messages.get(this.position),
						MediaTypeEnum.Video);
			} else {
				MessageDBService mds = new MessageDBService(
						this.adapter.activity, UserContext.getUserBean(
								this.adapter.activity).getUserId());
				// The attachment is marked Loading and saved before the download begins, so the
				// refreshed row and the database both show the retry in progress.
				this.adapter.messages.get(position).getAttachments()
						.get(index)
						.setMessageStatusType(MessageStatusType.Loading);
				mds.update(this.adapter.messages.get(position));

				playStatusIcon.setVisibility(View.VISIBLE);
				AnimationUtil.getInstance().startLoading(playStatusIcon);

				this.adapter.activity.changeListByCache(
						this.adapter.messages.get(position), position);

				// The cache file name comes from the media URL, which matches where
				// VideoPlayClickListener looks for a received video before downloading it.
				String cachePath = SDDataUtil
						.getVideoCachePath(this.adapter.activity)
						+ StringUtil.getSdFileName(this.adapter.messages
								.get(position).getAttachments().get(index)
								.getMediaUrl());
				HttpDownLoadUtil httpDownLoadUtil = new HttpDownLoadUtil();
				httpDownLoadUtil.downFile(
						UrlUtil.GetFullUrl(
								adapter.activity,
								this.adapter.messages.get(position)
										.getAttachments().get(index)
										.getMediaUrl()), cachePath,
						new VideoPlayDownloadCallback(adapter, this.position,
								this.index, playStatusIcon, thumbImageView));
			}
		}
	}

}
