/*
 * Starts the contact details activity for the user it was created with. The user's id travels in
 * the "userId" extra, and the adapter's activity both builds and starts the intent.
 */
package bratelin.core.adapter;

import android.content.Intent;
import android.view.View;

import bratelin.core.bean.UserBean;
import bratelin.core.ui.ContactsDetailActivity;

class UserProfileClickListener implements View.OnClickListener {
	private final UserBean user;

	final TeamChatAdapter adapter;

	UserProfileClickListener(final TeamChatAdapter adapter, final UserBean user) {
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
