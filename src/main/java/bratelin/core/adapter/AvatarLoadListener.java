/*
 * Handles the result of a user lookup for a chat row. When the user is known, it loads that user's
 * avatar into the row's image view and sets a click on the avatar that opens the user's contact
 * details, through AvatarProfileClickListener.
 */
package bratelin.core.adapter;

import android.graphics.Bitmap;

import bratelin.core.bean.UserBean;
import bratelin.core.callback.UserLoadCallback;
import bratelin.core.util.http.UrlUtil;
import bratelin.core.view.imageview.CustomShapeImageView;

class AvatarLoadListener implements UserLoadCallback {
	final TeamChatAdapter adapter;
	private final CustomShapeImageView avatarView;

	AvatarLoadListener(final TeamChatAdapter adapter,
			final CustomShapeImageView avatarView) {
		this.adapter = adapter;
		this.avatarView = avatarView;
	}

	@Override
	public void onUserLoad(UserBean userBean) {
		// A null user leaves both the image and any earlier click handler as they were.
		if (userBean != null) {
			String url = userBean.getAvatarUrl();
			adapter.imageLoader.loadBitmap(this.adapter.activity, false,
					UrlUtil.GetFullUrl(adapter.activity, url), avatarView,
					Bitmap.CompressFormat.JPEG);
			avatarView.setOnClickListener(new AvatarProfileClickListener(this,
					userBean));
		}

	}

}
