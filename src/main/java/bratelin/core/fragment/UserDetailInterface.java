/*
 * Lets page JavaScript open ContactsDetailActivity for a user, passing the id as the long extra
 * userId.
 */
package bratelin.core.fragment;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import bratelin.core.ui.ContactsDetailActivity;

class UserDetailInterface {
	final WebViewFragment fragment;

	UserDetailInterface(WebViewFragment fragment) {
		this.fragment = fragment;
	}

	@JavascriptInterface
	public void openActivity(long userId) {
		Intent intent = new Intent(fragment.self, ContactsDetailActivity.class);
		intent.putExtra("userId", userId);
		fragment.startActivity(intent);
	}
}
