/*
 * Stops the shared AnimationUtil animation when a MediaPlayer finishes, so the voice bubble
 * animation ends with its audio.
 */
package bratelin.core.adapter;

import android.media.MediaPlayer;

import bratelin.core.util.AnimationUtil;

class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
    final TeamChatAdapter adapter;

    AudioCompletionListener(TeamChatAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        AnimationUtil.getInstance().stop();
    }
}
