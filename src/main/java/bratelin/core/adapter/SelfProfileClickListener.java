/*
 * Click handler that opens the contact details screen for the current user from UserContext. The
 * user is looked up at click time rather than at construction, so the click reflects whoever is
 * current when tapped.
 */
package bratelin.core.adapter;

import android.content.Intent;
import android.view.View;

import bratelin.core.ui.ContactsDetailActivity;
import bratelin.core.util.UserContext;

class SelfProfileClickListener implements View.OnClickListener {
	final TeamChatAdapter adapter;

	SelfProfileClickListener(final TeamChatAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this.adapter.activity,
				ContactsDetailActivity.class);
		intent.putExtra("userId",
				UserContext.getUserBean(this.adapter.activity).getUserId());
		this.adapter.activity.startActivity(intent);
	}
}
