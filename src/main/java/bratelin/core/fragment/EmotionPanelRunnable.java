package bratelin.core.fragment;

import android.view.View;

class EmotionPanelRunnable implements Runnable {
	final EmotionInterface emotionInterface;

	EmotionPanelRunnable(EmotionInterface emotionInterface) {
		this.emotionInterface = emotionInterface;
	}

	@Override
	public void run() {
		emotionInterface.fragment.facePager.setVisibility(View.VISIBLE);
		emotionInterface.fragment.pointLayout.setVisibility(View.VISIBLE);
	}
}
