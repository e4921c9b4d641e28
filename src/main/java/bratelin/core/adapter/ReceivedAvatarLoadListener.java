package bratelin.core.adapter;

import bratelin.core.bean.UserBean;
import bratelin.core.callback.UserLoadCallback;
import bratelin.core.view.imageview.CustomShapeImageView;

/**
 * Refreshes the chat list once a received message's sender loads, so its rows rebind with that
 * sender's avatar and a click that opens the sender's contact details.
 */
class ReceivedAvatarLoadListener implements UserLoadCallback {
	final TeamChatAdapter adapter;
	private final CustomShapeImageView avatarView;

	ReceivedAvatarLoadListener(final TeamChatAdapter adapter,
			final CustomShapeImageView avatarView) {
		this.adapter = adapter;
		this.avatarView = avatarView;
	}

	@Override
	public void onUserLoad(UserBean userBean) {
		// If the user is null, the avatars keep their previous image and click handler.
		if (userBean != null) {
			adapter.notifyDataSetChanged();
		}
	}

}
