/*
 * Receives the looked-up user for one chat row, loads that user's avatar into the row's image view
 * through the adapter's image loader, and attaches a ContactClickListener bound to that user.
 */
package bratelin.core.adapter;

import android.graphics.Bitmap;

import bratelin.core.bean.UserBean;
import bratelin.core.callback.UserLoadCallback;
import bratelin.core.util.http.UrlUtil;
import bratelin.core.view.imageview.CustomShapeImageView;

class ChatAvatarLoadListener implements UserLoadCallback {
	final TeamChatAdapter adapter;
	private final CustomShapeImageView avatarView;

	ChatAvatarLoadListener(TeamChatAdapter adapter, CustomShapeImageView avatarView) {
		this.adapter = adapter;
		this.avatarView = avatarView;
	}

	@Override
	public void onUserLoad(UserBean user) {
		// A null user leaves the view as it was, with no image request and no click listener.
		if (user != null) {
			final String avatarUrl = user.getAvatarUrl();
			adapter.imageLoader.loadBitmap(adapter.activity, false,
					UrlUtil.GetFullUrl(adapter.activity, avatarUrl)
					, avatarView, Bitmap.CompressFormat.JPEG);
			avatarView.setOnClickListener(new ContactClickListener(this, user));
		}
	}
}
