package bratelin.core.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager for the emotion panels, usable as a layout tag.
 */
public class MViewPager extends ViewPager {

	public MViewPager(Context context) {
		super(context);
	}

	/**
	 * Used when the pager is inflated from a layout file.
	 */
	public MViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
