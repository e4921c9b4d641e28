/*
 * Handles a tap on a voice attachment in a TeamChatAdapter row, but only when that attachment's
 * status is Error. For the user's own message it hands the whole message to the activity's resend
 * dialog. For a received one it marks the attachment Loading, saves the message, starts a loading
 * animation, refreshes the row and begins a download whose result goes to VoiceDownloadCallback.
 * The message and attachment are looked up by index on each click, so the adapter's list must
 * still hold the same message at that position.
 */
package bratelin.core.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bratelin.core.dao.MessageDBService;
import bratelin.core.tunynetenum.MediaTypeEnum;
import bratelin.core.tunynetenum.MessageStatusType;
import bratelin.core.util.AnimationUtil;
import bratelin.core.util.HttpDownLoadUtil;
import bratelin.core.util.SDDataUtil;
import bratelin.core.util.StringUtil;
import bratelin.core.util.UserContext;
import bratelin.core.util.http.UrlUtil;
import bratelin.socket.bean.AttachmentBean;

/**
 * Keeps the row position and attachment index plus the row's icon, duration text and bubble views;
 * the last three are handed on to the download callback.
 */
class AttachmentRetryListener implements View.OnClickListener {
    private final ImageView  iconView;
    private final TextView   textView;
    private final boolean    isSelf;
    private final int        position;
    private final int        attachmentIndex;
    private final View       loadingView;
    final TeamChatAdapter adapter;

    AttachmentRetryListener(TeamChatAdapter adapter, int position, int attachmentIndex, boolean isSelf, ImageView iconView, TextView textView, View loadingView) {
        this.adapter = adapter;
        this.position = position;
        this.attachmentIndex = attachmentIndex;
        this.isSelf = isSelf;
        this.iconView = iconView;
        this.textView = textView;
        this.loadingView = loadingView;
    }

    @Override
    public void onClick(View view) {
        // 出错时：重发消息或重新下载附件
        AttachmentBean mediaBean = adapter.messages.get(position).getAttachments().get(attachmentIndex);
        // Taps on attachments in any other status are ignored; the status is read at click time,
        // not when the listener was created.
        if (mediaBean.getMessageStatusType() == MessageStatusType.Error) {
            // A failed voice attachment the user sent offers a resend of the whole message instead
            // of downloading again.
            if (isSelf) {
                adapter.activity.showResendMessageDialog(adapter.messages.get(position), MediaTypeEnum.Audio);
            } else {
                // Database access is opened under the current user's id taken from UserContext.
                MessageDBService db = new MessageDBService(adapter.activity, UserContext.getUserBean(adapter.activity).getUserId());
                // The attachment is marked Loading and saved before the download starts;
                // VoiceDownloadCallback treats only Loading as a download to finish, so this order
                // matters.
                mediaBean.setMessageStatusType(MessageStatusType.Loading);
                db.update(adapter.messages.get(position));
                iconView.setVisibility(View.VISIBLE);
                AnimationUtil.getInstance().startLoading(iconView);
                // Passes the message, now in the Loading state, and its position back to the
                // activity so the list can redraw that row.
                adapter.activity.changeListByCache(adapter.messages.get(position), position);
                HttpDownLoadUtil httpDownLoadUtil = new HttpDownLoadUtil();
                // The remote URL is made absolute with UrlUtil, and the local target is the video
                // cache directory plus a file name built from the same media URL.
                httpDownLoadUtil.downFile(UrlUtil.GetFullUrl(adapter.activity, adapter.messages.get(position).getAttachments().get(attachmentIndex).getMediaUrl()),
                        SDDataUtil.getVideoCachePath(adapter.activity) + StringUtil.getSdFileName(adapter.messages.get(position).getAttachments().get(attachmentIndex).getMediaUrl()),
                        new VoiceDownloadCallback(adapter, position, attachmentIndex, iconView, textView, loadingView));
            }
        }
    }
}
