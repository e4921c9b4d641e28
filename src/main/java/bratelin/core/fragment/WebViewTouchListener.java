/*
 * Hides the emotion pager and its dots when a touch on the WebView ends; returning false leaves
 * the touch to the WebView, so scrolling and taps still work.
 */
package bratelin.core.fragment;

import android.view.MotionEvent;
import android.view.View;

class WebViewTouchListener implements View.OnTouchListener {
	final WebViewFragment fragment;

	WebViewTouchListener(WebViewFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if (fragment.facePager.getVisibility() == View.VISIBLE) {
				fragment.facePager.setVisibility(View.GONE);
				fragment.pointLayout.setVisibility(View.GONE);
			}
			break;
		}
		return false;
	}
}
