/*
 * Any click on the view it is attached to asks the held XListView to start loading more items.
 */
package bratelin.core.view.listview;

import android.view.View;

class FooterClickListener implements View.OnClickListener {
	final XListView listView;

	FooterClickListener(XListView listView) {
		this.listView = listView;
	}

	@Override
	public void onClick(View v) {
		listView.startLoadMore();
	}
}
