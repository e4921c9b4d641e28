package bratelin.core.fragment;

import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.widget.ImageView;

import bratelin.core.R;

class PageChangeListener implements OnPageChangeListener {
	final WebViewFragment fragment;

	PageChangeListener(WebViewFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		for (ImageView numberView : fragment.mNumberViews) {
			numberView.setImageResource(R.drawable.page_gray);
		}
		((ImageView) fragment.mNumberViews.get(arg0))
				.setImageResource(R.drawable.page_now);
	}
}
