package bratelin.core.adapter;

import android.graphics.Bitmap;
import android.widget.TextView;

import bratelin.core.bean.UserBean;
import bratelin.core.util.http.UrlUtil;
import bratelin.core.view.imageview.CustomShapeImageView;

/**
 * Fills in a chat row's sender name and avatar once the UserCache loads the user, using the owning
 * MixAdapter's loader and context.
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
        // A null user leaves the row with its placeholder avatar and empty name.
        if (user != null) {
            nameText.setText(user.getTrueName());
            adapter.imageLoader.loadBitmap(adapter.context, false, UrlUtil.GetFullUrl(adapter.context, user.getAvatarUrl()), avatarImage, Bitmap.CompressFormat.JPEG);
        }
    }
}
