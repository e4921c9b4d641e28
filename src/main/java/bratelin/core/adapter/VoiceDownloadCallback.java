/*
 * Completion handler for a voice attachment download, bound to one row's status icon, length label
 * and bubble view. A null path marks the attachment Error, saves the message, shows the failure
 * icon and refreshes the row. On success a Loading attachment becomes UnRead and shows the unread
 * marker. The clip's duration is then read, shown in the label, stored on the attachment and used
 * to set the bubble width.
 */
package bratelin.core.adapter;

import bratelin.core.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bratelin.core.callback.FinishedCallback;
import bratelin.core.dao.MessageDBService;
import bratelin.core.tunynetenum.MessageStatusType;
import bratelin.core.util.SoundMeter;
import bratelin.core.util.UserContext;

class VoiceDownloadCallback implements FinishedCallback {
	private final View voiceContentView;
	private final int position;
	private final TextView voiceLengthView;
	private final ImageView voiceStatusView;

	final TeamChatAdapter adapter;
	private final int index;

	VoiceDownloadCallback(
			final TeamChatAdapter adapter,
			final int position,
			final int index, ImageView voiceStatusView,
			TextView voiceLengthView, View voiceContentView) {
		this.adapter = adapter;
		this.position = position;
		this.index = index;
		this.voiceStatusView = voiceStatusView;
		this.voiceLengthView = voiceLengthView;
		this.voiceContentView = voiceContentView;
	}

	@Override
	public void onFinshed(String destPath) {
		if (destPath == null) {
			MessageDBService mds = new MessageDBService(this.adapter.activity,
					UserContext.getUserBean(this.adapter.activity).getUserId());
			this.adapter.messages.get(position).getAttachments().get(index)
					.setMessageStatusType(MessageStatusType.Error);
			mds.update(this.adapter.messages.get(position));

			voiceStatusView.setVisibility(View.VISIBLE);
			voiceStatusView
					.setImageResource(R.drawable.smf_view_chat_status_failure);

			this.adapter.activity.changeListByCache(
					this.adapter.messages.get(position), position);
		} else {
			// Only Loading changes to UnRead; an attachment already in another state, such as
			// Finish after a play, keeps that state.
			if (this.adapter.messages.get(position).getAttachments().get(index)
					.getMessageStatusType() == MessageStatusType.Loading) {
				MessageDBService mds = new MessageDBService(
						this.adapter.activity, UserContext.getUserBean(
								this.adapter.activity).getUserId());
				this.adapter.messages.get(position).getAttachments()
						.get(index)
						.setMessageStatusType(MessageStatusType.UnRead);
				mds.update(this.adapter.messages.get(position));

				voiceStatusView.setVisibility(View.VISIBLE);
				voiceStatusView.setImageResource(R.drawable.smf_message_unread);

				this.adapter.activity.changeListByCache(
						this.adapter.messages.get(position), position);
			}

			int time = SoundMeter.getInstance().getAudioDuration(
					destPath);
			// Durations below one, including zero, are raised to 1, so the label and width never
			// use a zero length; a 0 result shows as 1'.
			if (time < 1) {
				time = 1;
			}
			voiceLengthView.setText(time + "'");

			// Storing the time on the attachment lets VoiceClickListener set its playback
			// animation length from it.
			this.adapter.messages.get(position).getAttachments().get(index)
					.setVoiceTime(time);
			// 语音条宽度随时长增长，趋近于最大宽度
			double minus = -this.adapter.maxImageWidth / 4 * 3, max = this.adapter.maxImageWidth;
			// The width is max + minus * 1.0706^-time. With max 400: 1s gives about 119, 10s about 248,
			// and long clips approach 400 from below.
			double exactWidth = minus * Math.pow(1.0706, -time) + max;
			// Casting truncates toward zero, so 248.7 becomes 248. The offset was computed with
			// integer division: a maximum of 402 gives -402 / 4 = -100, then -300, not -301.5.
			int width = (int) exactWidth;

			// Clamps the bubble width so it never exceeds maxImageWidth.
			if (width >= this.adapter.maxImageWidth) {
				voiceContentView.getLayoutParams().width = this.adapter.maxImageWidth;
			} else {
				voiceContentView.getLayoutParams().width = width;
			}
		}

	}

}
