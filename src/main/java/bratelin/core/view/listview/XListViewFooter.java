/*
 * A list footer that inflates its own layout and exposes three controls. It can collapse or
 * restore the inner content's height, and set that content's bottom margin. It can also switch
 * between a text hint and a progress indicator by a numeric state. The content, progress and hint
 * views are looked up once in initView, and every later method works on them through their
 * LinearLayout parameters.
 */
package bratelin.core.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import bratelin.core.R;

public class XListViewFooter extends LinearLayout {
	private Context context;
	private View contentView;
	private View loadingView;
	private TextView hintText;

	public XListViewFooter(Context context) {
		super(context);
		initView(context);
	}

	public XListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		LinearLayout moreView = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.xlistview_footer, null);
		addView(moreView);
		// Width fills the parent and height wraps, so the footer spans the list and is only as
		// tall as its inflated content.
		moreView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		contentView = moreView.findViewById(R.id.xlistview_footer_content);
		loadingView = moreView.findViewById(R.id.xlistview_footer_progressbar);
		hintText = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
	}

	/**
	 * Setting the height to 0 makes the content take no space while the footer itself stays in the
	 * view tree; showContent restores WRAP_CONTENT.
	 */
	public void hideContent() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView.getLayoutParams();
		lp.height = 0;
		contentView.setLayoutParams(lp);
	}

	public void showContent() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		contentView.setLayoutParams(lp);
	}

	/**
	 * This reads the margin from the content's layout params, so it returns the last value set
	 * even before a new layout pass.
	 */
	public int getBottomMargin() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView.getLayoutParams();
		return lp.bottomMargin;
	}

	public void setBottomMargin(int height) {
		// Negative heights are ignored and the previous margin stays; 0 is accepted and removes
		// the margin.
		if (height < 0)
			return;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView.getLayoutParams();
		lp.bottomMargin = height;
		contentView.setLayoutParams(lp);
	}
	public void setNoDataTap(String str) {
		hintText.setText(str);
	}
	/**
	 * All indicators are hidden first, so exactly one is visible afterwards. State 1 shows the
	 * release hint, state 2 shows only the progress view, and any other value, such as 0, shows
	 * the pull hint.
	 */
	public void setState(int state) {
		hintText.setVisibility(View.INVISIBLE);
		loadingView.setVisibility(View.INVISIBLE);
		hintText.setVisibility(View.INVISIBLE);
		if (state == 1) {
			hintText.setVisibility(View.VISIBLE);
			hintText.setText(R.string.pull_to_refresh_release_label);
		} else if (state == 2) {
			loadingView.setVisibility(View.VISIBLE);
		} else {
			hintText.setVisibility(View.VISIBLE);
			hintText.setText(R.string.pull_to_refresh_footer_pull_label);
		}
	}
}
