package bratelin.core.view.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its image inside a circle (round avatars). The image is drawn as usual
 * into a layer, then everything outside the largest centred circle is masked away.
 */
public class CustomShapeImageView extends ImageView {
	private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private Bitmap mask;

	public CustomShapeImageView(Context context) {
		super(context);
		init();
	}

	public CustomShapeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomShapeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Every constructor calls this, so the paint always masks with DST_IN.
	 */
	private void init() {
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// With no size or no drawable there is nothing to mask, and a bitmap of width or height 0
		// cannot be created.
		if (w == 0 || h == 0 || getDrawable() == null) {
			super.onDraw(canvas);
			return;
		}
		// The layer holds only this view's image, so DST_IN clears pixels of the image and not
		// what lies behind the view.
		int layer = canvas.saveLayer(0, 0, w, h, null);
		super.onDraw(canvas);
		// DST_IN keeps the image only where the mask is opaque.
		canvas.drawBitmap(getMask(w, h), 0, 0, maskPaint);
		canvas.restoreToCount(layer);
	}

	/**
	 * An opaque circle on a transparent bitmap of the view's size, made again when the size
	 * changes.
	 */
	private Bitmap getMask(int w, int h) {
		// Made again only when the size changes. The radius is half the shorter side: 100x60 gives
		// radius 30, centred at (50, 30).
		if (mask == null || mask.getWidth() != w || mask.getHeight() != h) {
			mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(mask);
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			c.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, p);
		}
		return mask;
	}
}
