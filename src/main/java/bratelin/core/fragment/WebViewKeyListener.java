/*
 * Turns the back key into the page's own pageGoBack() call while the bottom menu is hidden and the
 * WebView has history. It acts on key release and otherwise returns false, so back works as usual.
 */
package bratelin.core.fragment;

import android.view.KeyEvent;
import android.view.View;

class WebViewKeyListener implements View.OnKeyListener {
	final WebViewFragment fragment;

	WebViewKeyListener(WebViewFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean isConsumed = false;
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			break;
		case KeyEvent.ACTION_UP:
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
					&& fragment.mWebView != null && !fragment.isMenuShow) {
				if (fragment.mWebView.canGoBack()) {
					fragment.mWebView.loadUrl("javascript:pageGoBack()");
					isConsumed = true;
				}
			}
			break;
		default:
		}
		return isConsumed;
	}

}
