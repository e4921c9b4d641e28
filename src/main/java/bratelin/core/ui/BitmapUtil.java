package bratelin.core.ui;

import android.graphics.Bitmap;

import bratelin.core.util.image.PictureHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image helpers for the chat screen.
 */
public class BitmapUtil {
	/**
	 * Longest side, in pixels, an image is decoded to before it is compressed.
	 */
	private static final int MAX_SIDE = 1280;

	/**
	 * Writes srcPath to destPath as a JPEG of at most maxBytes: the image is decoded at a size
	 * whose longest side is at most MAX_SIDE, then the quality is lowered in steps of 10, and
	 * once quality 10 is still too large the image is halved and tried again. Returns the
	 * written file, or null when the source cannot be decoded or the file cannot be written.
	 */
	public static File compressToFile(String srcPath, String destPath, int maxBytes) {
		Bitmap bitmap = PictureHelper.decodeFile(srcPath, MAX_SIDE);
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Each pass resets the buffer and encodes again, so out holds only the latest attempt.
		// Quality goes from 90 down to 10 in eight steps, and only then does halving begin, still
		// at quality 10.
		while (out.size() > maxBytes) {
			out.reset();
			if (quality > 10) {
				quality -= 10;
			} else if (bitmap.getWidth() > 1 && bitmap.getHeight() > 1) {
				Bitmap smaller = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
				// The previous bitmap is recycled as soon as it is replaced, so only one copy is
				// held.
				bitmap.recycle();
				bitmap = smaller;
			} else {
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
				break;
			}
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		bitmap.recycle();
		File file = new File(destPath);
		// The stream is closed even when the write fails.
		try (FileOutputStream fos = new FileOutputStream(file)) {
			out.writeTo(fos);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return file;
	}
}
