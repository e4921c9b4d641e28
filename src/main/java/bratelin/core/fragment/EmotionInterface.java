/*
 * Opens the emotion panel for page JavaScript through the fragment's handler, because bridge calls
 * arrive off the UI thread.
 */
package bratelin.core.fragment;

import android.webkit.JavascriptInterface;

class EmotionInterface {
	final WebViewFragment fragment;

	EmotionInterface(WebViewFragment fragment) {
		this.fragment = fragment;
	}

	@JavascriptInterface
	public void openEmoPanel() {
		fragment.mHandler
				.post(new EmotionPanelRunnable(this));
	}
}
