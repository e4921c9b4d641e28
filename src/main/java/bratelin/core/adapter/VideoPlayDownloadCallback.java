/*
 * Completion handler for a video download started from a chat row. It works only on the adapter's
 * message list, located by position and index, so it can be built either from a
 * VideoPlayClickListener or directly from the adapter. A null path marks the attachment Error and
 * shows the failure icon. A non-null path marks it Finish, hides the icon, sets a thumbnail from
 * the file and opens the file in a video player. In both cases the message is updated in the
 * database and the row refreshed.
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
import bratelin.core.util.UserContext;
import bratelin.core.util.VideoThumbNailUtil;

import java.io.File;

class VideoPlayDownloadCallback implements FinishedCallback {

	private final int index;
	final VideoPlayClickListener parent;
	/**
	 * adapter is set by both constructors, while parent is null when the callback is built from
	 * the adapter, so onFinshed may dereference only adapter.
	 */
	final TeamChatAdapter adapter;
	private final int position;
	private final ImageView thumbImageView;
	private final ImageView playStatusIcon;

	VideoPlayDownloadCallback(final VideoPlayClickListener parent,
			final int position, final int index,
			final ImageView playStatusIcon, final ImageView thumbImageView) {
		this.parent = parent;
		this.adapter = parent.adapter;
		this.position = position;
		this.index = index;
		this.thumbImageView = thumbImageView;
		this.playStatusIcon = playStatusIcon;
	}

	/**
	 * Used by the error-state retry, which has no play listener; only the adapter is needed.
	 */
	VideoPlayDownloadCallback(final TeamChatAdapter adapter,
			final int position, final int index,
			final ImageView playStatusIcon, final ImageView thumbImageView) {
		this.parent = null;
		this.adapter = adapter;
		this.position = position;
		this.index = index;
		this.thumbImageView = thumbImageView;
		this.playStatusIcon = playStatusIcon;
	}

	@Override
	public void onFinshed(String filePath) {
		if (filePath == null) {
			MessageDBService mds = new MessageDBService(
					adapter.activity, UserContext.getUserBean(
							adapter.activity).getUserId());
			this.adapter.messages.get(position).getAttachments()
					.get(index).setMessageStatusType(MessageStatusType.Error);
			mds.update(this.adapter.messages.get(position));

			playStatusIcon.setVisibility(View.VISIBLE);
			playStatusIcon
					.setImageResource(R.drawable.smf_view_chat_status_failure);

			this.adapter.activity.changeListByCache(
					this.adapter.messages.get(position), position);
		} else {
			MessageDBService mds = new MessageDBService(
					adapter.activity, UserContext.getUserBean(
							adapter.activity).getUserId());
			this.adapter.messages.get(position).getAttachments()
					.get(index).setMessageStatusType(MessageStatusType.Finish);
			// The Finish status is saved and the row refreshed before the player is launched.
			mds.update(this.adapter.messages.get(position));

			playStatusIcon.setVisibility(View.GONE);

			this.adapter.activity.changeListByCache(
					this.adapter.messages.get(position), position);

			Bitmap videoThumb = VideoThumbNailUtil.getVideoThumbnail(
					this.adapter.activity.getContentResolver(), filePath);
			// The thumbnail is taken from the downloaded file itself and set on the view captured
			// when the download began.
			thumbImageView.setImageBitmap(videoThumb);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.fromFile(new File(filePath));
			intent.setDataAndType(uri, "video/*");
			adapter.activity.startActivity(intent);
		}
	}

}
