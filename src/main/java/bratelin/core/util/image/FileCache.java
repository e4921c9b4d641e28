/*
 * Stores downloaded bitmaps as files in the picture cache directory, one per URL, and reads them
 * back through PictureHelper, copying hits into RAMCache. An LruCache keyed by URL tracks the byte
 * size of files written by putBitmap on this instance and deletes a file once its entry is evicted
 * or removed.
 */
package bratelin.core.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import bratelin.core.util.SDDataUtil;

import java.io.File;

/**
 * 
 * @function 将图片缓存到SD卡，并且控制大小
 */
public class FileCache {

	private File mCacheDir;

	// 最大缓存数20M
	private final int MAX_CACHE_SIZE = 20971520;

	/**
	 * sizeOf returns the file length, so the 20971520 limit (20 × 1024 × 1024) counts bytes on
	 * disk.
	 */
	private final LruCache<String, Long> sFileCache = new LruCache<String, Long>(MAX_CACHE_SIZE) {
		@Override
		public int sizeOf(String key, Long length) {
			return length.intValue();
		}

		@Override
		protected void entryRemoved(boolean evicted, String key, Long oldValue, Long newValue) {
			File file = getFile(key);
			// A null newValue means eviction or removal rather than replacement, and only then is
			// the file deleted.
			if (file != null && newValue == null)
				file.delete();
		}
	};

	private BitmapFactory.Options sBitmapOptions;

	Context context;

	public FileCache(Context context) {
		sBitmapOptions = new BitmapFactory.Options();
		sBitmapOptions.inPurgeable = true;
		this.context = context;
		mCacheDir = new File(SDDataUtil.getPictureCachePath(context));
	}

	/**
	 * 获取BitMap
	 * @param url 图片链接
	 * @param isFull 是否全部加载
	 * @param format 压缩格式
	 * @return Bitmap
     */
	public Bitmap getBitmap(final String url, final boolean isFull, Bitmap.CompressFormat format){
		File file = getFile(url);
		if (file == null)
			return null;
		Bitmap bitmap = PictureHelper.getImage(file.getAbsolutePath(), isFull, format);
		if (bitmap != null) {
			RAMCache.putBitmap(url, bitmap);
		} else {

			return null;
		}
		return bitmap;
	}

	public File getFile(String url) {
		String filename = url.replace("/", "").replace(":", "").replace("?", "");
		return new File(mCacheDir, filename);
	}

	/**
	 * 保存图片到文件
	 * @param url 路径
	 * @param bitmap 文件
	 * @param format 压缩格式
	 * @return true：保存成功，反之保存失败
     */
	public boolean putBitmap(String url, Bitmap bitmap, Bitmap.CompressFormat format) {
		try {
			if (SDDataUtil.SaveBitmap(getFile(url), bitmap, format)) {
				synchronized (sFileCache) {
					// Only a successful save records the size, letting the LRU evict older files
					// once the total passes the limit.
					sFileCache.put(url, getFile(url).length());
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
