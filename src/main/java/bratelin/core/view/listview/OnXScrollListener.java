/*
 * A scroll listener contract with one extra callback for when scrolling reaches the end.
 */
package bratelin.core.view.listview;

import android.view.View;
import android.widget.AbsListView;

public interface OnXScrollListener extends AbsListView.OnScrollListener {
    void onScrollToEnd(View view);
}
