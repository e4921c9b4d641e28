package bratelin.core.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 
 * @function 读取本地图片
 */
public class PictureHelper {

	/**
	 * 非全图加载时，图片较长的边缩小到不超过这个像素数
	 */
	private static final int MAX_SIDE = 320;

	/**
	 * 读取本地图片文件
	 * @param path 文件路径
	 * @param isFull true：按原图加载；false：按2的幂缩小加载
	 * @param format 压缩格式（读取时用不到，与FileCache.putBitmap保存时的格式对应）
	 * @return Bitmap，文件不存在或无法解码时为null
	 */
	public static Bitmap getImage(String path, boolean isFull, Bitmap.CompressFormat format) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		if (isFull) {
			return BitmapFactory.decodeFile(path);
		}
		return decodeFile(path, MAX_SIDE);
	}

	/**
	 * 按2的幂缩小读取图片，使较长的边不超过maxSide
	 * @param path 文件路径
	 * @param maxSide 较长的边的最大像素数
	 * @return Bitmap，无法解码时为null
	 */
	public static Bitmap decodeFile(String path, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the width and height, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// E.g. 1280x960 with maxSide 320: 1280, 640, then 320 stops the loop, giving sampleSize 4
		// and 320x240. If the bounds cannot be read, the sizes are negative and sampleSize stays
		// 1.
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > maxSide) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
