/*
 * Converts Chinese characters to pinyin one char at a time, using a shared output format, either
 * as full syllables or as initial letters.
 */
package bratelin.core.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（pinyin4j）。汉字取第一个读音（小写、不带声调，ü写作v），其他字符原样保留。
 */
public class PinYinTools {

	/**
	 * FORMAT is shared by every call, and the static block configures it before any method can
	 * run.
	 */
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * 获取拼音首字母，如 "张三" 为 "zs"，"Tom" 为 "Tom"
	 * 
	 * @param s
	 *            字符串，null视为空字符串
	 */
	public static String getFirst(String s) {
		return convert(s, true);
	}

	/**
	 * 获取全拼，如 "张三" 为 "zhangsan"
	 * 
	 * @param s
	 *            字符串，null视为空字符串
	 */
	public static String getFull(String s) {
		return convert(s, false);
	}

	private static String convert(String s, boolean firstOnly) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// Null means the char has no pinyin (Latin letters, digits, punctuation) or the format
			// was rejected; in either case the char is kept as is.
			if (pinyins == null || pinyins.length == 0) {
				sb.append(c);
			} else if (firstOnly) {
				// Polyphonic characters use only their first reading, and firstOnly keeps just
				// that reading's first letter.
				sb.append(pinyins[0].charAt(0));
			} else {
				sb.append(pinyins[0]);
			}
		}
		return sb.toString();
	}
}
