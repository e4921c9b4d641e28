/*
 * Lets page JavaScript show a short Android toast with its text, using the fragment's activity as
 * context.
 */
package bratelin.core.fragment;

import android.webkit.JavascriptInterface;
import android.widget.Toast;

class ToastInterface {
	final WebViewFragment fragment;

	ToastInterface(WebViewFragment fragment) {
		this.fragment = fragment;
	}

	@JavascriptInterface
	public void showToast(String message) {
		Toast.makeText(fragment.self, message, Toast.LENGTH_SHORT).show();
	}
}
