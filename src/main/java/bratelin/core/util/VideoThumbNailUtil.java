/*
 * Makes a small thumbnail from a frame of a video file with ThumbnailUtils; the ContentResolver
 * argument is not used.
 */
package bratelin.core.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

/**
 * 视频缩略图
 */
public class VideoThumbNailUtil {

	/**
	 * 从视频文件中取一帧作为缩略图
	 * 
	 * @param cr
	 *            ContentResolver（缩略图直接从文件生成，不查询媒体库）
	 * @param path
	 *            视频文件路径
	 * @return 缩略图，无法读取时为null
	 */
	public static Bitmap getVideoThumbnail(ContentResolver cr, String path) {
		// MINI_KIND asks for the larger of the two thumbnail sizes rather than MICRO_KIND.
		return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
	}
}
