/*
 * Receives the result of a voice attachment download and writes it back to the TeamChatAdapter
 * message, which it reaches through the owning AttachmentRetryListener. A null path marks the
 * attachment Error, saves it and shows the error icon. A non-null path turns a Loading attachment
 * into UnRead, then reads the audio duration to fill the duration label and size the bubble. Each
 * status change is saved through MessageDBService and pushed to the activity with
 * changeListByCache.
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
import bratelin.socket.bean.AttachmentBean;

class DownloadCallback implements FinishedCallback {
    private final ImageView  iconView;
    private final TextView   durationView;
    private final int        position;
    private final int        attachmentIndex;
    private final View       loadingView;
    final AttachmentRetryListener listener;

    DownloadCallback(AttachmentRetryListener listener, int position, int attachmentIndex, ImageView iconView, TextView durationView, View loadingView) {
        this.listener = listener;
        this.position = position;
        this.attachmentIndex = attachmentIndex;
        this.iconView = iconView;
        this.durationView = durationView;
        this.loadingView = loadingView;
    }

    @Override
    public void onFinshed(String filePath) {
        // A null file path is the failure signal.
        if (filePath == null) {
            MessageDBService db = new MessageDBService(this.listener.adapter.activity, UserContext.getUserBean(this.listener.adapter.activity).getUserId());
            this.listener.adapter.messages.get(position).getAttachments().get(attachmentIndex).setMessageStatusType(MessageStatusType.Error);
            db.update(this.listener.adapter.messages.get(position));
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(R.drawable.error);
            this.listener.adapter.activity.changeListByCache(this.listener.adapter.messages.get(position), position);
        } else {
            AttachmentBean mediaBean = this.listener.adapter.messages.get(position).getAttachments().get(attachmentIndex);
            // Only a Loading attachment is moved to UnRead, so a status already changed elsewhere
            // is not overwritten; the duration and width below are applied either way.
            if (mediaBean.getMessageStatusType() == MessageStatusType.Loading) {
                MessageDBService db = new MessageDBService(this.listener.adapter.activity, UserContext.getUserBean(this.listener.adapter.activity).getUserId());
                this.listener.adapter.messages.get(position).getAttachments().get(attachmentIndex).setMessageStatusType(MessageStatusType.UnRead);
                db.update(this.listener.adapter.messages.get(position));
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(R.drawable.voice_play_right3);
                this.listener.adapter.activity.changeListByCache(this.listener.adapter.messages.get(position), position);
            }
            int duration = SoundMeter.getInstance().getAudioDuration(filePath);
            // Durations under one second, including zero, are shown and stored as 1, e.g. the
            // label reads 1'.
            if (duration < 1) duration = 1;
            durationView.setText(duration + "'");
            // The voice time is set on the in-memory bean after the status was saved above.
            this.listener.adapter.messages.get(position).getAttachments().get(attachmentIndex).setVoiceTime(duration);
            // Bubble width grows with duration toward maxImageWidth. With maxImageWidth 400, minus
            // is -300: 1 second gives -300 × 1.0706^-1 + 400 ≈ 119, 10 seconds ≈ 248, and long
            // clips approach 400. The >= check caps the width at the maximum.
            double minus = -this.listener.adapter.maxImageWidth / 4 * 3;
            int textWidth = (int) (minus * Math.pow(1.0706, 0 - duration) + this.listener.adapter.maxImageWidth);
            if (textWidth >= this.listener.adapter.maxImageWidth) loadingView.getLayoutParams().width = this.listener.adapter.maxImageWidth;
            else loadingView.getLayoutParams().width = textWidth;
        }
    }
}
