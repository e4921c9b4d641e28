/*
 * Download completion handler for a video attachment, reached through a VideoClickListener whose
 * adapter supplies the activity and message list. A null path marks the attachment Error, saves
 * the message, shows the failure icon and refreshes the row. Any other path marks it Finish, saves
 * and refreshes the message, hides the status icon, sets a thumbnail from the downloaded file and
 * opens the file in a video player.
 */
package bratelin.core.adapter;

import bratelin.core.R;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import bratelin.core.callback.FinishedCallback;
import bratelin.core.dao.MessageDBService;
import bratelin.core.tunynetenum.MessageStatusType;
import bratelin.core.util.AnimationUtil;
import bratelin.core.util.UserContext;
import bratelin.core.util.VideoThumbNailUtil;

import java.io.File;

class VideoDownloadCallback implements FinishedCallback {

	private final int index;
	final VideoClickListener parent;
	private final int position;
	private final ImageView thumbImageView;
	private final ImageView playStatusIcon;

	/**
	 * position and index locate the attachment in the adapter's message list. They are read on
	 * completion, so the list must still hold that message at that row.
	 */
	VideoDownloadCallback(final VideoClickListener parent,
			final int position,
			final int index,
			final ImageView playStatusIcon,
			final ImageView thumbImageView) {
		this.parent = parent;
		this.position = position;
		this.index = index;
		this.thumbImageView = thumbImageView;
		this.playStatusIcon = playStatusIcon;
	}

	@Override
	public void onFinshed(String filePath) {
		// A null file path is the only failure signal checked here; any non-null path is treated
		// as a playable file.
		if (filePath == null) {
			MessageDBService mds = new MessageDBService(
					parent.adapter.activity, UserContext.getUserBean(
							parent.adapter.activity).getUserId());
			this.parent.adapter.messages.get(position).getAttachments()
					.get(index).setMessageStatusType(MessageStatusType.Error);
			mds.save(this.parent.adapter.messages.get(position));

			playStatusIcon.setVisibility(View.VISIBLE);
			playStatusIcon
					.setImageResource(R.drawable.smf_view_chat_status_failure);

			this.parent.adapter.activity.changeListByCache(
					this.parent.adapter.messages.get(position), position);
		} else {
			MessageDBService mds = new MessageDBService(
					parent.adapter.activity, UserContext.getUserBean(
							parent.adapter.activity).getUserId());
			this.parent.adapter.messages.get(position).getAttachments()
					.get(index).setMessageStatusType(MessageStatusType.Finish);
			mds.save(this.parent.adapter.messages.get(position));

			playStatusIcon.setVisibility(View.GONE);
			AnimationUtil.getInstance().startLoading(playStatusIcon);

			this.parent.adapter.activity.changeListByCache(
					this.parent.adapter.messages.get(position), position);

			Bitmap videoThumb = VideoThumbNailUtil.getVideoThumbnail(
					this.parent.adapter.activity.getContentResolver(), filePath);
			thumbImageView.setImageBitmap(videoThumb);
			// The player intent uses a file URI with a generic video MIME type, so the system
			// picks the app.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.fromFile(new File(filePath));
			intent.setDataAndType(uri, "video/*");
			parent.adapter.activity.startActivity(intent);
		}
	}

}
