/*
 * A one-shot layout listener: after the next global layout it copies contentView's measured height
 * into XListView.contentHeight, then unregisters itself.
 */
package bratelin.core.view.listview;

import android.view.ViewTreeObserver;

class HeaderHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final XListView listView;

	HeaderHeightListener(XListView listView) {
		this.listView = listView;
	}

	@Override
	public void onGlobalLayout() {
		listView.contentHeight = listView.contentView.getHeight();
		// Removing the listener here means later layouts never overwrite contentHeight again.
		listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}
}
