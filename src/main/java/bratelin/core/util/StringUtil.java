/*
 * Static string helpers: null or empty checks, capitalising, trimming a repeated character from
 * either end, turning a file URL into a stable cache file name, and replacing [name] tokens with
 * emoticon images. getSdFileName cuts any query and directory from the URL only to find a short
 * alphanumeric extension, then appends it to the MD5 of the whole URL. The emoticon replacement
 * scans with FACE_PATTERN, looks each bracketed name up through NewEmotionUtil.getFaceBitmap and
 * spans the image over the whole token, at 28 dp or 18 dp depending on which public method is
 * called.
 */
package bratelin.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串处理工具类
 */
public class StringUtil {

	/**
	 * 表情文字的格式，如 [微笑]
	 */
	private static final Pattern FACE_PATTERN = Pattern.compile("\\[([^\\[\\]]+)\\]");

	/**
	 * 判断字符串是否为null或空字符串（不去除空格）
	 * 
	 * @param s
	 *            字符串
	 * @return 为null或长度为0时返回true
	 */
	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * 首字母大写，如 userId 转为 UserId
	 * 
	 * @param s
	 *            字符串
	 */
	public static String FirstLetterToUpperCase(String s) {
		if (isNullOrEmpty(s)) {
			return s;
		}
		// A one-character string works too: "a" gives "A", because substring(1) is then empty.
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	/**
	 * 去掉字符串末尾所有的指定字符，如 trimEnd("a//", '/') 为 "a"
	 * 
	 * @param s
	 *            字符串
	 * @param c
	 *            要去掉的字符
	 */
	public static String trimEnd(String s, char c) {
		if (s == null) {
			return null;
		}
		int end = s.length();
		// end > 0 stops the loop at the start, so a string made only of c, such as "///", becomes
		// empty.
		while (end > 0 && s.charAt(end - 1) == c) {
			end--;
		}
		return s.substring(0, end);
	}

	/**
	 * 去掉字符串开头所有的指定字符，如 trimStart("&a=1", '&') 为 "a=1"
	 * 
	 * @param s
	 *            字符串
	 * @param c
	 *            要去掉的字符
	 */
	public static String trimStart(String s, char c) {
		if (s == null) {
			return null;
		}
		int start = 0;
		// The length check stops at the end, so "&&&" with '&' becomes empty.
		while (start < s.length() && s.charAt(start) == c) {
			start++;
		}
		return s.substring(start);
	}

	/**
	 * 由文件链接得到SD卡缓存文件名：链接的MD5值，加上链接中文件的扩展名（如有）。
	 * 同一链接总是得到同一文件名，可直接拼在缓存目录之后。
	 * 
	 * @param url
	 *            文件链接或路径
	 * @return 文件名，如 0cc175b9c0f1b6a831c399e269772661.mp3
	 */
	public static String getSdFileName(String url) {
		if (isNullOrEmpty(url)) {
			// Empty or null input gives an empty name rather than a hash.
			return "";
		}
		String name = url;
		// The query is dropped only to find the extension; the hash below still uses the full url,
		// so "a.mp3?x=1" and "a.mp3?x=2" give different names that both end in ".mp3".
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		// lastIndexOf returns -1 when there is no slash, so adding 1 keeps the whole name.
		name = name.substring(name.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		String extension = "";
		// The extension is kept only when at most five letters or digits follow the last dot:
		// "a.mp3" gives ".mp3", "a.tar.gz" gives ".gz", while "a.backup" (six after the dot) and
		// "a." give none.
		if (dot >= 0 && name.length() - dot <= 6
				&& name.substring(dot + 1).matches("[A-Za-z0-9]+")) {
			// Lower-cased, so "A.MP3" ends in ".mp3".
			extension = name.substring(dot).toLowerCase();
		}
		return md5(url) + extension;
	}

	/**
	 * 把文字中的 [表情含义] 替换为表情图片（聊天内容大小）
	 * 
	 * @param context
	 *            Context
	 * @param text
	 *            文字
	 */
	public static CharSequence replaceStringToFace(Context context, String text) {
		return replaceStringToFace(context, text, 28);
	}

	/**
	 * 把文字中的 [表情含义] 替换为表情图片（会话列表中的小图）
	 * 
	 * @param context
	 *            Context
	 * @param text
	 *            文字
	 */
	public static CharSequence replaceStringToFaceSmall(Context context, String text) {
		return replaceStringToFace(context, text, 18);
	}

	/**
	 * 把文字中表情列表里有的 [表情含义] 换成边长为 sizeDp 的图片，其余文字不变
	 */
	private static CharSequence replaceStringToFace(Context context, String text, int sizeDp) {
		if (isNullOrEmpty(text)) {
			return "";
		}
		SpannableString spannable = new SpannableString(text);
		// Converts dp to pixels, rounded: 18 dp at density 1.5 is 27 + 0.5, which truncates to 27,
		// and 28 dp at density 2 is 56.
		int size = (int) (sizeDp * context.getResources().getDisplayMetrics().density + 0.5f);
		Matcher matcher = FACE_PATTERN.matcher(text);
		// A name with no image leaves its token as plain text; the pattern allows no brackets
		// inside a token, so "[[a]" matches only "[a]".
		while (matcher.find()) {
			Bitmap face = NewEmotionUtil.getFaceBitmap(context, matcher.group(1));
			if (face != null) {
				// Scaled to a size-by-size square whatever the face's own proportions are.
				Bitmap scaled = Bitmap.createScaledBitmap(face, size, size, true);
				// The span covers the brackets as well, so the whole [name] token is drawn as one
				// image.
				spannable.setSpan(new ImageSpan(context, scaled), matcher.start(), matcher.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	/**
	 * 字符串的MD5值（32位小写十六进制）
	 */
	private static String md5(String s) {
		try {
			// UTF-8 makes the same url give the same hash on every device, whatever the default
			// charset is.
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0 to 255 so %02x prints exactly two digits;
				// the byte -1 becomes "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// The Java platform requires MD5 and UTF-8 to be present, so these are rethrown
			// unchecked.
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
