/*
 * Click handler that launches the contact details screen for a user fixed at construction, passing
 * its id as the "userId" extra. The adapter's activity serves as both context and launcher.
 */
package bratelin.core.adapter;

import android.content.Intent;
import android.view.View;

import bratelin.core.bean.UserBean;
import bratelin.core.ui.ContactsDetailActivity;

class UserAvatarClickListener implements View.OnClickListener {
	private final UserBean user;
	final TeamChatAdapter adapter;

	UserAvatarClickListener(final TeamChatAdapter adapter, final UserBean user) {
		this.adapter = adapter;
		this.user = user;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this.adapter.activity,
				ContactsDetailActivity.class);
		intent.putExtra("userId", user.getUserId());
		this.adapter.activity.startActivity(intent);
	}

}
