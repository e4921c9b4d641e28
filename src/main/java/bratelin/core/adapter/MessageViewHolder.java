/*
 * Caches the views of one chat message row: date header, left and right bubbles with avatar, body
 * and status, and the attachment container. TeamChatAdapter.getView stores it in the row's tag for
 * reuse.
 */
package bratelin.core.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bratelin.core.view.imageview.CustomShapeImageView;

class MessageViewHolder {
    TextView dateText;
    View leftBubble;
    View rightBubble;
    CustomShapeImageView leftAvatar;
    TextView leftBody;
    ImageView leftStatus;
    ImageView rightStatus;
    CustomShapeImageView rightAvatar;
    TextView rightBody;
    LinearLayout attachmentContainer;

    final TeamChatAdapter adapter;

    MessageViewHolder(TeamChatAdapter adapter) {
        this.adapter = adapter;
    }
}
