/*
 * Thin wrappers over android.util.Log at verbose, info and error level, tagged either with the
 * fixed tag or with a class's simple name.
 */
package bratelin.core.util;

import android.util.Log;

/**
 * 日志工具类，输出到 android.util.Log
 */
public class MLog {

	/**
	 * 默认日志标签
	 */
	private static final String TAG = "bratelin";

	public static void v(String msg) {
		// String.valueOf turns a null message into "null" before it reaches Log.
		Log.v(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	/**
	 * @param cls
	 *            以类名作为日志标签
	 */
	public static void v(Class<?> cls, String msg) {
		Log.v(cls.getSimpleName(), String.valueOf(msg));
	}

	/**
	 * @param cls
	 *            以类名作为日志标签
	 */
	public static void e(Class<?> cls, String msg) {
		Log.e(cls.getSimpleName(), String.valueOf(msg));
	}
}
