/*
 * Plays a voice attachment from its local cache file when tapped; if that file is absent, a tap
 * does nothing. The cache path comes from the attachment's media URL. The first play of an UnRead
 * attachment marks it Finish, saves the message, hides the status view and refreshes the row.
 * Playback goes through the shared SoundMeter player, and AnimationUtil animates the voice icon
 * for the clip's stored length.
 */
package bratelin.core.adapter;

import bratelin.core.R;
import android.view.View;
import android.widget.ImageView;

import bratelin.core.dao.MessageDBService;
import bratelin.core.tunynetenum.MessageStatusType;
import bratelin.core.util.AnimationUtil;
import bratelin.core.util.SDDataUtil;
import bratelin.core.util.SoundMeter;
import bratelin.core.util.StringUtil;
import bratelin.core.util.UserContext;

class VoiceClickListener implements View.OnClickListener {
	private final ImageView voicePlayView;
	private final int position;
	private final ImageView voiceStatusView;
	final TeamChatAdapter adapter;
	private final int index;
	private final boolean isSend;

	VoiceClickListener(final TeamChatAdapter adapter,
			final int position,
			final int index,
			ImageView voiceStatusView, ImageView voicePlayView,
			final boolean isSend) {
		this.adapter = adapter;
		this.position = position;
		this.index = index;
		this.voiceStatusView = voiceStatusView;
		this.voicePlayView = voicePlayView;
		this.isSend = isSend;
	}

	@Override
	public void onClick(View v) {
		String url = this.adapter.messages.get(position).getAttachments()
				.get(index).getMediaUrl();
		final String cachePath = SDDataUtil.getVideoCachePath(this.adapter.activity)
				+ StringUtil.getSdFileName(url);
		if (SDDataUtil.ExistsFile(cachePath)) {
			if (this.adapter.messages.get(position).getAttachments().get(index)
					.getMessageStatusType() == MessageStatusType.UnRead) {
				MessageDBService mds = new MessageDBService(
						this.adapter.activity, UserContext.getUserBean(
								this.adapter.activity).getUserId());
				this.adapter.messages.get(position).getAttachments()
						.get(index)
						.setMessageStatusType(MessageStatusType.Finish);
				mds.update(this.adapter.messages.get(position));

				voiceStatusView.setVisibility(View.GONE);
				AnimationUtil.getInstance().startLoading(voiceStatusView);

				this.adapter.activity.changeListByCache(
						this.adapter.messages.get(position), position);
			}
			// Only one clip plays at a time: any playing clip and its animation are stopped first.
			if (SoundMeter.getInstance().isAudioPlaying()) {
				SoundMeter.getInstance().stopPlayAudio();
				AnimationUtil.getInstance().stop();
				// Tapping the clip that is already playing leaves it stopped, so a second tap acts
				// as a stop, while tapping a different clip starts that clip instead.
				if (SoundMeter.getInstance().getPath().equals(cachePath)) {
				} else {
					SoundMeter.getInstance().playAudioFile(cachePath);
					// The stored voice time is multiplied by 1000 to set the animation length, so
					// 5 becomes 5000. isSend picks the right- or left-facing animation.
					AnimationUtil.getInstance().start(
							voicePlayView,
							this.adapter.messages.get(position)
									.getAttachments().get(index)
									.getVoiceTime() * 1000,
							isSend ? R.drawable.voice_from_right
									: R.drawable.voice_from_left);
				}
			} else {
				SoundMeter.getInstance().playAudioFile(cachePath);
				AnimationUtil.getInstance().start(
						voicePlayView,
						this.adapter.messages.get(position).getAttachments()
								.get(index).getVoiceTime() * 1000,
						isSend ? R.drawable.voice_from_right
								: R.drawable.voice_from_left);
			}
		}
	}

}
