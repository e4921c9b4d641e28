package bratelin.core.adapter;

import android.graphics.Bitmap;

import bratelin.core.bean.UserBean;
import bratelin.core.callback.UserLoadCallback;
import bratelin.core.util.http.UrlUtil;
import bratelin.core.view.imageview.CustomShapeImageView;

/**
 * Loads a received message's sender avatar and wires a click that opens that sender's contact
 * details.
 */
class ReceivedAvatarLoadListener implements UserLoadCallback {
	final TeamChatAdapter adapter;
	private final CustomShapeImageView headerImage;

	ReceivedAvatarLoadListener(final TeamChatAdapter adapter,
			final CustomShapeImageView headerImage) {
		this.adapter = adapter;
		this.headerImage = headerImage;
	}

	@Override
	public void onUserLoad(UserBean userBean) {
		// If the user is null, the avatar keeps its previous image and click handler.
		if (userBean != null) {
			String url = userBean.getAvatarUrl();
			adapter.imageLoader.loadBitmap(adapter.activity, false,
					UrlUtil.GetFullUrl(adapter.activity, url), headerImage,
					Bitmap.CompressFormat.JPEG);
			headerImage.setOnClickListener(new ReceivedAvatarClickListener(
					this, userBean));
		}
	}

}
