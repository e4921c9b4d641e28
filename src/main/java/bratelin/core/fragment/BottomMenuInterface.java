/*
 * Lets page JavaScript show or hide the bottom menu: it records the flag on the fragment and
 * broadcasts action_change_bottom with an isShow extra.
 */
package bratelin.core.fragment;

import android.content.Intent;
import android.webkit.JavascriptInterface;

class BottomMenuInterface {
	final WebViewFragment fragment;

	BottomMenuInterface(WebViewFragment fragment) {
		this.fragment = fragment;
	}

	@JavascriptInterface
	public void changeBottomMenu(boolean isShow) {
		fragment.isMenuShow = isShow;
		Intent intent = new Intent("action_change_bottom");
		intent.putExtra("isShow", isShow);
		fragment.self.sendBroadcast(intent);
	}
}
