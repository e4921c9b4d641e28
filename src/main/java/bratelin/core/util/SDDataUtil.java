/*
 * Path getters run folder, which calls mkdirs, so each returned directory exists if creation
 * succeeded. The getters differ mainly in whether a trailing slash is appended. The remaining
 * methods copy asset trees, write streams and bitmaps, resolve MIME types and delete files,
 * reporting failure by return value rather than by exception.
 */
package bratelin.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import bratelin.core.mime.MimeTypes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SD卡文件工具类。应用的文件都放在应用的外部存储目录（Context.getExternalFilesDir）下，
 * 外部存储不可用时放在应用内部的files目录下；缓存放在应用的缓存目录下。
 * 目录不存在时会先创建。
 */
public class SDDataUtil {

	/**
	 * 获取图片缓存目录，以"/"结尾，可直接拼接文件名
	 */
	public static String getPictureCachePath(Context context) {
		// Built on getCacheFolder, so the picture cache lives under the external cache directory
		// or, failing that, the internal one.
		return folder(new File(getCacheFolder(context)), "picture") + "/";
	}

	/**
	 * 获取语音、视频缓存目录，以"/"结尾，可直接拼接文件名
	 */
	public static String getVideoCachePath(Context context) {
		return folder(new File(getCacheFolder(context)), "video") + "/";
	}

	/**
	 * 获取新拍照片的保存路径（完整文件路径，以当前时间命名）
	 */
	public static String getPicturePath(Context context) {
		// Named by System.currentTimeMillis, so two calls within the same millisecond return the
		// same path.
		return folder(getRoot(context), "picture") + "/" + System.currentTimeMillis() + ".jpg";
	}

	/**
	 * 获取录音文件目录（不以"/"结尾）
	 */
	public static String getVoiceFolder(Context context) {
		return folder(getRoot(context), "voice");
	}

	/**
	 * 获取新录音的保存路径（完整文件路径，以当前时间命名）
	 */
	public static String getAudioPath(Context context) {
		return getVoiceFolder(context) + "/" + System.currentTimeMillis() + ".mp3";
	}

	/**
	 * 获取应用缓存目录（不以"/"结尾）
	 */
	public static String getCacheFolder(Context context) {
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		// mkdirs returns false when the directory already exists. The result is ignored, and the
		// path is returned either way.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/**
	 * 获取WebView的缓存目录
	 */
	public static String getWebViewCachePath(Context context) {
		return folder(new File(getCacheFolder(context)), "webview");
	}

	/**
	 * 获取应用的文件根目录（不以"/"结尾）
	 */
	public static String GetFileDir(Context context) {
		return getRoot(context).getAbsolutePath();
	}

	/**
	 * 获取下载文件目录，以"/"结尾，可直接拼接文件名
	 */
	public static String getDownloadsPath(Context context) {
		return folder(getRoot(context), "downloads") + "/";
	}

	/**
	 * 获取网页JS文件目录（assets/ionic复制到此处）
	 */
	public static String getJSPath(Context context) {
		return folder(getRoot(context), "ionic");
	}

	/**
	 * 外部存储（SD卡）是否可用
	 */
	public static boolean ExistsSdCard() {
		// True only in the MEDIA_MOUNTED state, so a read-only mount counts as unavailable.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 文件是否存在
	 */
	public static boolean ExistsFile(File file) {
		return file != null && file.exists();
	}

	/**
	 * 文件是否存在
	 */
	public static boolean ExistsFile(String path) {
		return !StringUtil.isNullOrEmpty(path) && new File(path).exists();
	}

	/**
	 * 把assets中的目录（含子目录）复制到指定目录
	 * 
	 * @param assetDir
	 *            assets中的目录，如 "ionic"
	 * @param destPath
	 *            目标目录
	 * @param context
	 *            Context
	 * @return 全部文件都复制成功返回true
	 */
	public static boolean CopyAssets(String assetDir, String destPath, Context context) {
		boolean copied = true;
		try {
			String[] names = context.getAssets().list(assetDir);
			new File(destPath).mkdirs();
			for (String name : names) {
				String assetPath = assetDir + "/" + name;
				String destFile = new File(destPath, name).getAbsolutePath();
				String[] children = context.getAssets().list(assetPath);
				// An asset path with children is treated as a directory and copied recursively,
				// while an empty asset directory is treated as a file.
				if (children != null && children.length > 0) {
					// &= keeps copying after a failure but remembers it in the result.
					copied &= CopyAssets(assetPath, destFile, context);
				} else {
					// An IOException from open is not caught per file, so it ends the whole copy
					// with false.
					try (InputStream in = context.getAssets().open(assetPath)) {
						copied &= write2SDFromInput(destFile, in);
					}
				}
			}
			return copied;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 按扩展名获取文件的MIME类型，未知的扩展名返回任意类型
	 */
	public static String getMIMEType(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		if (dot < 0) {
			return "*/*";
		}
		// The extension is everything after the last dot, lower-cased: "photo.JPG" gives "jpg",
		// and "a.tar.gz" gives "gz".
		String extension = name.substring(dot + 1).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		if (type == null) {
			// Fallback for extensions the platform map does not know.
			type = MimeTypes.mimeTypes.get(extension);
		}
		return type == null ? "*/*" : type;
	}

	/**
	 * 把输入流写入文件（输入流由调用者关闭）
	 * 
	 * @param path
	 *            文件路径，上级目录不存在时会创建
	 * @param input
	 *            输入流
	 * @return 写入成功返回true
	 */
	public static boolean write2SDFromInput(String path, InputStream input) {
		File file = new File(path);
		// The parent directory is created so that a path under a new folder can be written.
		file.getParentFile().mkdirs();
		try (OutputStream output = new FileOutputStream(file)) {
			byte[] buffer = new byte[4 * 1024];
			int length;
			// Copies in 4 KB chunks until read returns -1. On an IOException, the partly written
			// file stays on disk.
			while ((length = input.read(buffer)) != -1) {
				output.write(buffer, 0, length);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 保存图片到文件
	 * 
	 * @param file
	 *            文件，上级目录不存在时会创建
	 * @param bitmap
	 *            图片
	 * @param format
	 *            压缩格式
	 * @return 保存成功返回true
	 */
	public static boolean SaveBitmap(File file, Bitmap bitmap, CompressFormat format) {
		file.getParentFile().mkdirs();
		try (OutputStream output = new FileOutputStream(file)) {
			// Quality is 100, which PNG ignores. The method returns whether compress succeeded.
			return bitmap.compress(format, 100, output);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 保存图片到文件
	 * 
	 * @param path
	 *            文件路径
	 */
	public static boolean SaveBitmap(String path, Bitmap bitmap, CompressFormat format) {
		return SaveBitmap(new File(path), bitmap, format);
	}

	/**
	 * 删除文件（不存在时什么也不做）
	 */
	public static void DeleteFile(File file) {
		if (file != null && file.exists()) {
			// The result of delete is ignored.
			file.delete();
		}
	}

	/**
	 * 删除文件（不存在时什么也不做）
	 */
	public static void DeleteFile(String path) {
		if (!StringUtil.isNullOrEmpty(path)) {
			DeleteFile(new File(path));
		}
	}

	/**
	 * 删除未发送消息的本地文件（图片、录音）
	 * 
	 * @param path
	 *            本地文件路径
	 */
	public static void deleteCacheFile(String path) {
		DeleteFile(path);
	}

	/**
	 * 获取外部存储（SD卡）的剩余空间
	 * 
	 * @return 剩余空间，单位MB
	 */
	public static long getSDFreeSize() {
		// Integer division truncates, so 1,572,864 free bytes gives 1 MB. This measures the
		// primary external storage, not the app directory.
		return Environment.getExternalStorageDirectory().getUsableSpace() / 1024 / 1024;
	}

	/**
	 * 应用的文件根目录：外部存储目录，不可用时为内部files目录
	 */
	private static File getRoot(Context context) {
		File dir = context.getExternalFilesDir(null);
		// getExternalFilesDir returns null when shared storage is unavailable.
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return dir;
	}

	/**
	 * 创建（如需要）并返回 parent 下的子目录路径
	 */
	private static String folder(File parent, String name) {
		File dir = new File(parent, name);
		dir.mkdirs();
		// No trailing slash is added; callers that want one append it.
		return dir.getAbsolutePath();
	}
}
