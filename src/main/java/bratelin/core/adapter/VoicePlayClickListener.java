/*
 * Starts or stops voice playback for one attachment through the shared SoundMeter and drives the
 * matching bubble animation through AnimationUtil. Tapping the clip that is playing stops it.
 * Tapping any other clip while one plays stops that one and starts this one.
 */
package bratelin.core.adapter;

import bratelin.core.R;
import android.view.View;
import android.widget.ImageView;

import bratelin.core.util.AnimationUtil;
import bratelin.core.util.SoundMeter;

class VoicePlayClickListener implements View.OnClickListener {
    private final int       position;
    private final int       attachmentIndex;
    private final ImageView iconView;
    private final boolean   isMine;
    final TeamChatAdapter adapter;

    VoicePlayClickListener(TeamChatAdapter adapter, int position, int attachmentIndex, ImageView iconView,
            boolean isMine) {
        this.adapter = adapter;
        this.position = position;
        this.attachmentIndex = attachmentIndex;
        this.iconView = iconView;
        this.isMine = isMine;
    }

    @Override
    public void onClick(View v) {
        // The attachment's media URL is passed to SoundMeter as the file to play.
        String filePath = this.adapter.messages.get(position).getAttachments().get(attachmentIndex).getMediaUrl();
        if (SoundMeter.getInstance().isAudioPlaying()) {
            SoundMeter.getInstance().stopPlayAudio();
            AnimationUtil.getInstance().stop();
            // Playback switches only when SoundMeter's path differs from this attachment's, so a
            // second tap on the same clip just stops it.
            if (!SoundMeter.getInstance().getPath().equals(filePath)) {
                SoundMeter.getInstance().playAudioFile(filePath);
                // The animation runs for the stored voice time in milliseconds, e.g. 5 seconds
                // gives 5000; its drawable faces right for the user's own messages and left for
                // others.
                AnimationUtil.getInstance().start(iconView, this.adapter.messages.get(position).getAttachments().get(attachmentIndex).getVoiceTime() * 1000, isMine ? R.drawable.voice_from_right : R.drawable.voice_from_left);
            }
        } else {
            SoundMeter.getInstance().playAudioFile(filePath);
            AnimationUtil.getInstance().start(iconView, this.adapter.messages.get(position).getAttachments().get(attachmentIndex).getVoiceTime() * 1000, isMine ? R.drawable.voice_from_right : R.drawable.voice_from_left);
        }
    }
}
