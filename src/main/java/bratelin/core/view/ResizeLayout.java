package bratelin.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that reports its size changes, for example when the soft keyboard shrinks the
 * window.
 */
public class ResizeLayout extends LinearLayout {
	/**
	 * Null means nobody is told; a later set replaces the earlier listener.
	 */
	private ResizeListener mListener;

	/**
	 * The same callback as ResizeListener, under the name the chat screen uses.
	 */
	public interface OnResizeListener extends ResizeListener {
	}

	public ResizeLayout(Context context) {
		super(context);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Takes any ResizeListener, so an OnResizeListener fits as well.
	 */
	public void setOnResizeListener(ResizeListener l) {
		mListener = l;
	}

	/**
	 * Android also calls this on the first layout, with oldw and oldh both 0.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null) {
			mListener.OnResize(w, h, oldw, oldh);
		}
	}
}
