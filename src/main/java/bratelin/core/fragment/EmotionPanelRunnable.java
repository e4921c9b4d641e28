/*
 * Shows the emotion pager and its page dots, after making this fragment the static
 * WebViewFragment.webViewFragment so the chosen emotion goes back to the page that asked.
 */
package bratelin.core.fragment;

import android.view.View;

class EmotionPanelRunnable implements Runnable {
	final EmotionInterface emotionInterface;

	EmotionPanelRunnable(EmotionInterface emotionInterface) {
		this.emotionInterface = emotionInterface;
	}

	@Override
	public void run() {
		// 选中的表情交给打开面板的网页（FaceClickListener回调webViewFragment）
		WebViewFragment.webViewFragment = emotionInterface.fragment;
		emotionInterface.fragment.facePager.setVisibility(View.VISIBLE);
		emotionInterface.fragment.pointLayout.setVisibility(View.VISIBLE);
	}
}
