package bratelin.core.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import bratelin.core.R;

/**
 * ListView with pull-to-refresh at the top and load-more at the bottom. The refresh header is the
 * list's first header view, so getHeaderViewsCount() includes it. Pulling the header further than
 * its content height and releasing calls onRefresh; pulling the footer up by more than
 * PULL_LOAD_MORE_DELTA, or tapping it, calls onLoadMore. stopRefresh/stopLoadMore end them.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Tells computeScroll which view the single Scroller moves: the header's height or the
	 * footer's bottom margin.
	 */
	private static final int SCROLLBACK_HEADER = 0;
	private static final int SCROLLBACK_FOOTER = 1;
	private static final int SCROLL_DURATION = 400;
	// Footer pull distance in pixels that arms load-more.
	private static final int PULL_LOAD_MORE_DELTA = 50;
	// Finger movement is divided by this, so the header and footer follow at a slower pace.
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * -1 means no gesture is under way; it is reset on up or cancel.
	 */
	private float lastY = -1;
	private Scroller scroller;
	private int scrollBack;
	private AbsListView.OnScrollListener scrollListener;
	private XListViewListener listViewListener;

	private XListViewHeader headerView;
	/**
	 * The header's content (xlistview_header_content) and its height, recorded once after layout by
	 * HeaderHeightListener. The header is armed for refresh when pulled beyond this height.
	 */
	View contentView;
	/**
	 * Stays 0 until the first layout, so until then any visible header height counts as pulled far
	 * enough.
	 */
	int contentHeight;
	private boolean enablePullRefresh = true;
	private boolean pullRefreshing = false;

	private XListViewFooter footerView;
	private boolean enablePullLoad;
	private boolean pullLoading;
	private boolean isFooterReady = false;
	/**
	 * Comes from onScroll and counts the header and footer rows, so the position totalItemCount -
	 * 1 is the footer once setAdapter has added it.
	 */
	private int totalItemCount;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());
		// Scroll events come here first and are passed on to the caller's listener.
		super.setOnScrollListener(this);

		// Added in the constructor, so the header comes before any setAdapter call and is always
		// position 0.
		headerView = new XListViewHeader(context);
		contentView = headerView.findViewById(R.id.xlistview_header_content);
		addHeaderView(headerView);

		footerView = new XListViewFooter(context);
		// Load-more is off until setPullLoadEnable(true).
		footerView.hideContent();

		// The header content's height is only known after layout.
		getViewTreeObserver().addOnGlobalLayoutListener(new HeaderHeightListener(this));
	}

	/**
	 * The footer is added here, once, so it stays the last row after any footers the caller added.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!isFooterReady) {
			isFooterReady = true;
			addFooterView(footerView);
		}
		super.setAdapter(adapter);
	}

	/**
	 * With refresh off, the header's content is hidden and pulling down does nothing.
	 */
	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		if (contentView != null) {
			contentView.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * With load-more on, the footer shows its hint and a tap on it loads more.
	 */
	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		if (!enablePullLoad) {
			footerView.hideContent();
			footerView.setOnClickListener(null);
		} else {
			// Re-enabling drops a running load-more, so a tap or a pull can start a new one.
			pullLoading = false;
			footerView.showContent();
			footerView.setState(0);
			footerView.setOnClickListener(new FooterClickListener(this));
		}
	}

	/**
	 * Ends a refresh: the header slides back up.
	 */
	public void stopRefresh() {
		// Does nothing unless a refresh runs, so a second call changes nothing.
		if (pullRefreshing) {
			pullRefreshing = false;
			resetHeaderHeight();
		}
	}

	/**
	 * Ends a load-more: the footer shows its normal hint again.
	 */
	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
			footerView.setState(0);
		}
	}

	public void setXListViewListener(XListViewListener listener) {
		listViewListener = listener;
	}

	/**
	 * The caller's listener is only stored. The list's own listener stays this object, which
	 * passes each event on.
	 */
	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		scrollListener = l;
	}

	/**
	 * State 2 and pullLoading are set before onLoadMore, so a stopLoadMore called from inside the
	 * callback takes effect.
	 */
	void startLoadMore() {
		pullLoading = true;
		footerView.setState(2);
		if (listViewListener != null) {
			listViewListener.onLoadMore();
		}
	}

	/**
	 * delta is already divided by OFFSET_RADIO. The header state is 1 above contentHeight and 0
	 * below it; it stays at 2 while refreshing.
	 */
	private void updateHeaderHeight(float delta) {
		headerView.setVisiableHeight((int) delta + headerView.getVisiableHeight());
		if (!pullRefreshing) {
			headerView.setState(headerView.getVisiableHeight() > contentHeight ? 1 : 0);
		}
		// Keeps the list at the top while the header grows.
		setSelection(0);
	}

	/**
	 * Slides the header to 0, or to its content height while a refresh is running.
	 */
	private void resetHeaderHeight() {
		// Example: while refreshing with contentHeight 60 and height 150, it scrolls by -90 to 60;
		// without a refresh it scrolls to 0.
		int height = headerView.getVisiableHeight();
		if (height == 0) {
			return;
		}
		// During a refresh, a header at or below its content height is left where it is.
		if (pullRefreshing && height <= contentHeight) {
			return;
		}
		int finalHeight = 0;
		if (pullRefreshing && height > contentHeight) {
			finalHeight = contentHeight;
		}
		scrollBack = SCROLLBACK_HEADER;
		scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		// A positive delta means the finger moved up, because the caller negates deltaY.
		int height = footerView.getBottomMargin() + (int) delta;
		if (!pullLoading) {
			footerView.setState(height > PULL_LOAD_MORE_DELTA ? 1 : 0);
		}
		footerView.setBottomMargin(height);
	}

	/**
	 * Slides from the current margin to 0: a margin of 80 scrolls by -80 over 400 ms.
	 */
	private void resetFooterHeight() {
		int bottomMargin = footerView.getBottomMargin();
		if (bottomMargin > 0) {
			scrollBack = SCROLLBACK_FOOTER;
			scroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If a move comes before any down, it supplies the starting Y, so its delta is 0.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Only while the header row is visible. Once the header shows, an upward move may
			// shrink it too.
			if (enablePullRefresh && getFirstVisiblePosition() == 0
					&& (headerView.getVisiableHeight() > 0 || deltaY > 0)) {
				// Example: a 36 px downward move grows the header by 20 px.
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (enablePullLoad && getLastVisiblePosition() == totalItemCount - 1
					&& (footerView.getBottomMargin() > 0 || deltaY < 0)) {
				// deltaY is negative for an upward move, hence the sign change: a 90 px move up
				// adds 50 px of margin.
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// Up or cancel: start what the pull armed, then slide back.
			lastY = -1;
			// When all rows fit on screen, both this branch and the footer branch run on the same
			// up.
			if (getFirstVisiblePosition() == 0) {
				// A refresh starts only if none is running; the header then settles at
				// contentHeight rather than 0.
				if (enablePullRefresh && !pullRefreshing && headerView.getVisiableHeight() > contentHeight) {
					pullRefreshing = true;
					headerView.setState(2);
					if (listViewListener != null) {
						listViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == totalItemCount - 1) {
				if (enablePullLoad && !pullLoading && footerView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// ListView gets every event too, so normal scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// Each frame applies the current Y and asks for another frame until the scroll ends.
		if (scroller.computeScrollOffset()) {
			if (scrollBack == SCROLLBACK_HEADER) {
				headerView.setVisiableHeight(scroller.getCurrY());
			} else {
				footerView.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
		// An OnXScrollListener is also told when scrolling stops with the last row in view.
		if (scrollState == SCROLL_STATE_IDLE && scrollListener instanceof OnXScrollListener
				&& getLastVisiblePosition() == totalItemCount - 1) {
			((OnXScrollListener) scrollListener).onScrollToEnd(view);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Kept for the pull checks, which compare it with the last visible position.
		this.totalItemCount = totalItemCount;
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
