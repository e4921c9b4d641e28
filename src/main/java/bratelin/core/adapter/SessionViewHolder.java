/*
 * Caches the subviews of one session row so SessionAdapter looks them up once per inflated view;
 * it is stored as the row's tag and keeps a reference to its owning adapter.
 */
package bratelin.core.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import bratelin.core.view.imageview.CustomShapeImageView;

class SessionViewHolder {
    TextView           lastMessageView;
    TextView           nameView;
    CustomShapeImageView avatarView;
    TextView           timeView;
    ImageView          unreadIcon;
    final SessionAdapter adapter;

    SessionViewHolder(SessionAdapter adapter) {
        this.adapter = adapter;
    }
}
