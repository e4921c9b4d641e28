package bratelin.core.view;

/**
 * Told when a view's size changes, with the new and the old width and height.
 */
public interface ResizeListener {
	/**
	 * w and h are the new size, oldw and oldh the previous one, in pixels.
	 */
	void OnResize(int w, int h, int oldw, int oldh);
}
