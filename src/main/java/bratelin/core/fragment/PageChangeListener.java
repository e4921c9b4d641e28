/*
 * Keeps the emotion pager's dot row in step with the page: on each page change it greys every dot,
 * then marks the dot at the new position. Dots and pages share indexes because loadPagerViews
 * builds them together.
 */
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
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		for (ImageView numberView : fragment.mNumberViews) {
			numberView.setImageResource(R.drawable.page_gray);
		}
		fragment.mNumberViews.get(position)
				.setImageResource(R.drawable.page_now);
	}
}
