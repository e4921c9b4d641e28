/*
 * Click handler for one contact. It opens ContactsDetailActivity with the user's id under the
 * "userId" extra, and starts it from the activity held by the loader's adapter.
 */
package bratelin.core.adapter;

import android.content.Intent;
import android.view.View;

import bratelin.core.bean.UserBean;
import bratelin.core.ui.ContactsDetailActivity;

class ContactClickListener implements View.OnClickListener {
    private final UserBean user;
    final ChatAvatarLoadListener loader;

    ContactClickListener(ChatAvatarLoadListener loader, UserBean user) {
        this.loader = loader;
        this.user = user;
    }

    @Override
    public void onClick(View v) {

        Intent intent = new Intent(loader.adapter.activity,
                ContactsDetailActivity.class);
        intent.putExtra("userId", user.getUserId());
        loader.adapter.activity.startActivity(intent);
    }
}
