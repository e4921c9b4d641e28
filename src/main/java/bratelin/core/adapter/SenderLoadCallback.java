package bratelin.core.adapter;

import android.widget.TextView;

import bratelin.core.bean.UserBean;
import bratelin.core.view.imageview.CustomShapeImageView;

/**
 * Refreshes the owning MixAdapter once the UserCache loads a sender, so every chat row rebinds and
 * fills in its sender's name and avatar from the cache.
 */
class SenderLoadCallback implements bratelin.core.callback.UserLoadCallback {
    private final TextView                   nameText;
    private final CustomShapeImageView       avatarImage;
    final MixAdapter adapter;

    SenderLoadCallback(MixAdapter adapter, TextView nameText, CustomShapeImageView avatarImage) {
        this.adapter = adapter;
        this.nameText = nameText;
        this.avatarImage = avatarImage;
    }

    @Override
    public void onUserLoad(UserBean user) {
        // A null user leaves the rows with their placeholder avatar and empty name.
        if (user != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
