package bratelin.core.util.image;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.FileNotFoundException;

/**
 * 
 * @function 图片内存缓存，最多占用可用内存的1/8，超出时先移除最久未用的图片
 */
public class RAMCache {

	/**
	 * maxMemory/8 is in bytes, matching sizeOf; e.g. a 256 MB heap gives 32 MB. Shared across the
	 * process.
	 */
	private static final LruCache<String, Bitmap> sBitmapCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};

	/**
	 * 缓存图片（bitmap为null时不缓存）
	 * @param url 图片链接或路径
	 * @param bitmap 图片
	 */
	public static void putBitmap(String url, Bitmap bitmap) {
		// LruCache rejects null keys and values, so both are checked.
		if (url != null && bitmap != null) {
			sBitmapCache.put(url, bitmap);
		}
	}

	/**
	 * 获取缓存的图片
	 * @param url 图片链接或路径
	 * @return Bitmap，没有缓存时为null
	 */
	public static Bitmap getBitmap(String url) {
		return url == null ? null : sBitmapCache.get(url);
	}

	/**
	 * 移除缓存的图片
	 * @param url 图片链接或路径
	 */
	public static void removeBitmap(String url) {
		if (url != null) {
			sBitmapCache.remove(url);
		}
	}

	/**
	 * 清空内存中的图片缓存
	 * @throws FileNotFoundException 不会抛出；调用者与删除缓存文件一起放在catch(FileNotFoundException)中
	 */
	public static void clearBitmapCache() throws FileNotFoundException {
		sBitmapCache.evictAll();
	}
}
