/*
 * Click handler that starts the contact details activity for a fixed user, passing that user's id
 * as the "userId" extra. The adapter's activity both builds the intent and starts it.
 */
package bratelin.core.adapter;

import android.content.Intent;
import android.view.View;

import bratelin.core.bean.UserBean;
import bratelin.core.ui.ContactsDetailActivity;

class ContactAvatarClickListener implements View.OnClickListener {
	private final UserBean userBean;

	final TeamChatAdapter adapter;

	ContactAvatarClickListener(final TeamChatAdapter adapter,
			final UserBean userBean) {
		this.adapter = adapter;
		this.userBean = userBean;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this.adapter.activity,
				ContactsDetailActivity.class);
		intent.putExtra("userId", userBean.getUserId());
		this.adapter.activity.startActivity(intent);

	}

}
