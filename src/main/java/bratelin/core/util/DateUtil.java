/*
 * Converts dates between strings, display text and a millisecond scale shared with a .NET peer.
 * The two parsers read text as GMT and return null when the text doesn't match their pattern, and
 * getContactsDate also returns null on empty input. toFriendlyDate picks a shorter pattern the
 * closer the date is to now, and calibrateLocalDate shifts a server time by a difference saved in
 * preferences.
 */
package bratelin.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日期转换工具类
 * 
 * 
 */
public class DateUtil {
	/**
	 * 因为.net和java的时间误差  
	 */
	private final static long offset=621355968000000000L/10000;
	
	/**
	 * 获取服务器时间，按GMT时间解析
	 * 
	 * @param dateString
	 *            服务器时间字符串 如：2009/03/10 07:09:42
	 */
	public static Date getContactsDate(String dateString) {
		Date date = null;
		if (StringUtil.isNullOrEmpty(dateString)) {
			return date;
		}
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy/MM/dd HH:mm:ss");// 加上时间
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		// Parsing with a ParsePosition returns null instead of throwing, e.g. for "2009-03-10
		// 07:09:42", whose dashes don't match the slashes.
		return simpleDateFormat.parse(dateString, new ParsePosition(0));
	}

	/**
	 * 获取时间，将ISO8601格式时间按GMT时间解析
	 * 
	 * @param dateString
	 *            需要解析的字符串 如:2009-03-10T07:09:42.593Z
	 */
	public static Date getDate(String dateString) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");// 加上时间
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		return simpleDateFormat.parse(dateString, new ParsePosition(0));
	}

	/**
	 * 把时间转ISO8601格式的显示方式（GMT时区）。
	 * 
	 * @return
	 */
	public static String setDate(Date date) {
		// yyyy-MM-dd'T'HH:mm:ss.SSSZ
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		// With GMT the Z letter prints a numeric zone, e.g. 2009-03-10T07:09:42.593+0000.
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		return simpleDateFormat.format(date);
	}

	/**
	 * 日期格式化所需要调用的方法
	 * 
	 * @param date
	 * @return
	 */
	public static String toFriendlyDate(Date date) {
		Date CurrentDate = new Date();
		SimpleDateFormat sdf;
		// The deprecated getters read the default time zone. A date in another year shows
		// yyyy-MM-dd, one from an earlier day this year shows MM-dd HH:mm, and one from today
		// shows only HH:mm.
		if (date.getYear() != CurrentDate.getYear()) {
			sdf = new SimpleDateFormat("yyyy-MM-dd");
		} else {
			sdf = new SimpleDateFormat("MM-dd HH:mm");
			if (date.getMonth() == CurrentDate.getMonth()
					&& date.getDate() == CurrentDate.getDate()) {
				sdf = new SimpleDateFormat("HH:mm");
			}
		}

		return sdf.format(date);
	}
	
	/**
	 * 用保存的时间差（RealTime）校准服务器时间
	 * @return
	 */
	public static Date calibrateLocalDate(Context mContext,Date date){
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("setting", Context.MODE_PRIVATE); 
		// RealTime is a millisecond difference added to the server time. It defaults to 0, which
		// leaves the date unchanged, and a saved 5000 moves 12:00:00 to 12:00:05.
		long timePlus=sharedPreferences.getLong("RealTime", 0);
		MLog.v("========开始校准本地时间==========");
		MLog.v("服务器时间："+date.toLocaleString());
		Date dt=new Date(timePlus+date.getTime());
		MLog.v("校准后本地时间："+dt.toLocaleString());
		return dt;
	}
	
	/**
	 * 将.net时间转换为java.date
	 * @param dt 以毫秒为单位存在
	 * @return
	 */
	public static Date getDateTimeByMilliSecond(long dt){
		// Subtracting the fixed offset maps the .NET millisecond count onto Date's epoch
		// milliseconds. getDateTimeMilliSecond adds the same offset back, so the two round-trip
		// exactly.
		return new Date(dt-offset);
	}
	
	/**
	 * 将java.date转换为.net时间
	 * @param date
	 * @return 以毫秒为单位
	 */
	public static long getDateTimeMilliSecond(Date date){
		// A null date gives 0 rather than the offset.
		if(date==null) return 0L;
		return date.getTime()+offset;
	}
}
