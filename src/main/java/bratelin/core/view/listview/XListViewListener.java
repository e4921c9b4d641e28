/*
 * Callbacks for a refresh request and a request to load more items.
 */
package bratelin.core.view.listview;

public interface XListViewListener {
	void onRefresh();
	void onLoadMore();
}
