/*
 * Click handler that opens the contact details screen for the user it was built with, sending the
 * user id as the "userId" extra. The activity is reached through a ReceivedAvatarLoadListener's
 * adapter.
 */
package bratelin.core.adapter;

import android.content.Intent;
import android.view.View;

import bratelin.core.bean.UserBean;
import bratelin.core.ui.ContactsDetailActivity;

class ReceivedAvatarClickListener implements View.OnClickListener {
	private final UserBean userBean;
	final ReceivedAvatarLoadListener loader;

	ReceivedAvatarClickListener(final ReceivedAvatarLoadListener loader,
			final UserBean userBean) {
		this.loader = loader;
		this.userBean = userBean;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this.loader.adapter.activity,
				ContactsDetailActivity.class);
		intent.putExtra("userId", userBean.getUserId());
		this.loader.adapter.activity.startActivity(intent);

	}
}
