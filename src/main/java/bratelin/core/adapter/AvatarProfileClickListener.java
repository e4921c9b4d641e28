/*
 * Opens the contact details screen for the user captured at construction, passing that user's id
 * as the "userId" extra. The activity is reached through the AvatarLoadListener that built this
 * listener and its adapter.
 */
package bratelin.core.adapter;

import android.content.Intent;
import android.view.View;

import bratelin.core.bean.UserBean;
import bratelin.core.ui.ContactsDetailActivity;

class AvatarProfileClickListener implements View.OnClickListener {
	private final UserBean userBean;

	final AvatarLoadListener loader;

	AvatarProfileClickListener(final AvatarLoadListener loader,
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
