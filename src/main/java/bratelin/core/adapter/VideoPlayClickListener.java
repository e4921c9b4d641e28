/*
 * Plays a video attachment when it is tapped, downloading it first if no local file exists. A sent
 * video is looked for at its media URL taken as a local path, and a received one at a video-cache
 * path derived from that URL. An UnRead attachment moves to Finish when the file is present, or to
 * Loading when a download starts. The change is persisted through MessageDBService and the row
 * refreshed with changeListByCache. Downloads report to a VideoPlayDownloadCallback, which sets
 * the final status and starts playback.
 */
package bratelin.core.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import bratelin.core.dao.MessageDBService;
import bratelin.core.tunynetenum.MessageStatusType;
import bratelin.core.util.AnimationUtil;
import bratelin.core.util.HttpDownLoadUtil;
import bratelin.core.util.SDDataUtil;
import bratelin.core.util.StringUtil;
import bratelin.core.util.UserContext;
import bratelin.core.util.http.UrlUtil;

import java.io.File;

class VideoPlayClickListener implements View.OnClickListener {

	final TeamChatAdapter adapter;
	private final int index;
	private final boolean isSend;
	private final ImageView playStatusIcon;
	private final ImageView thumbImageView;
	private final int position;

	VideoPlayClickListener(final TeamChatAdapter adapter,
			final boolean isSend,
			final int position,
			final int index,
			final ImageView playStatusIcon,
			final ImageView thumbImageView) {
		this.adapter = adapter;
		this.isSend = isSend;
		this.position = position;
		this.index = index;
		this.playStatusIcon = playStatusIcon;
		this.thumbImageView = thumbImageView;
	}

	@Override
	public void onClick(View v) {
		String filePath = "";
		if (isSend) {
			filePath = this.adapter.messages.get(this.position).getAttachments()
					.get(index).getMediaUrl();
		} else {
			filePath = SDDataUtil.getVideoCachePath(this.adapter.activity)
					+ StringUtil.getSdFileName(this.adapter.messages
							.get(this.position).getAttachments().get(index)
							.getMediaUrl());
		}
		// When the file exists, the video plays straight away. Only the first play of an UnRead
		// video also updates its status and hides the play icon.
		if (SDDataUtil.ExistsFile(filePath)) {
			if (this.adapter.messages.get(position).getAttachments().get(index)
					.getMessageStatusType() == MessageStatusType.UnRead) {
				MessageDBService mds = new MessageDBService(
						this.adapter.activity, UserContext.getUserBean(
								this.adapter.activity).getUserId());
				this.adapter.messages.get(position).getAttachments()
						.get(index)
						.setMessageStatusType(MessageStatusType.Finish);
				mds.update(this.adapter.messages.get(position));

				playStatusIcon.setVisibility(View.GONE);

				this.adapter.activity.changeListByCache(
						this.adapter.messages.get(position), position);
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri data = Uri.fromFile(new File(filePath));
			intent.setDataAndType(data, "video/*");
			adapter.activity.startActivity(intent);
		} else {
			// Attachments in states other than UnRead still download, but keep their status and
			// icon until the callback updates them.
			if (this.adapter.messages.get(position).getAttachments().get(index)
					.getMessageStatusType() == MessageStatusType.UnRead) {
				MessageDBService mds = new MessageDBService(
						this.adapter.activity, UserContext.getUserBean(
								this.adapter.activity).getUserId());
				this.adapter.messages.get(position).getAttachments()
						.get(index)
						.setMessageStatusType(MessageStatusType.Loading);
				mds.update(this.adapter.messages.get(position));

				playStatusIcon.setVisibility(View.VISIBLE);
				AnimationUtil.getInstance().startLoading(playStatusIcon);

				this.adapter.activity.changeListByCache(
						this.adapter.messages.get(position), position);
			}
			// The download target is the same filePath checked above, so after a successful
			// download a later tap finds the file and plays it without downloading again.
			HttpDownLoadUtil httpDownLoadUtil = new HttpDownLoadUtil();
			httpDownLoadUtil.downFile(
					UrlUtil.GetFullUrl(
							adapter.activity,
							this.adapter.messages.get(position)
									.getAttachments().get(index).getMediaUrl()),
					filePath, new VideoPlayDownloadCallback(this, this.position,
							this.index, playStatusIcon, this.thumbImageView));
		}
	}
}
