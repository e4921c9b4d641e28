/*
 * Opens ContactsDetailActivity from the adapter's activity when tapped, passing the id of the user
 * captured at construction as the "userId" intent extra.
 */
package bratelin.core.adapter;

import android.content.Intent;
import android.view.View;

import bratelin.core.bean.UserBean;
import bratelin.core.ui.ContactsDetailActivity;

class ContactDetailClickListener implements View.OnClickListener {
    private final UserBean user;
    final TeamChatAdapter adapter;

    ContactDetailClickListener(TeamChatAdapter adapter, UserBean user) {
        this.adapter = adapter;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.activity, ContactsDetailActivity.class);
        intent.putExtra("userId", this.user.getUserId());
        adapter.activity.startActivity(intent);
    }
}
