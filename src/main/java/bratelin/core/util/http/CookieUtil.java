package bratelin.core.util.http;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import bratelin.core.util.MLog;
import bratelin.core.util.StringUtil;

/**
 * cookie管理类
 * 
 */
public class CookieUtil {
	/**
	 * Writes an empty string rather than removing the key, so checkCookieIsNullOrEmpty reports
	 * true afterwards, but the cookieTimeOut stamp is left as it was.
	 */
	public static void clear(Context c){
		Editor editor = c.getSharedPreferences("setting", Activity.MODE_PRIVATE).edit();
		editor.putString("cookie", "");
		editor.commit();
	}
	
	/**
	 * Each ";"-separated piece is passed separately without its surrounding spaces, so only a
	 * piece that itself starts with "__FormsAuthentication" gets stored; a null string throws.
	 */
	public static void loadCookies(Context c, String cookies){
		String[] cookieArray = cookies.split(";");
		for (String piece : cookieArray) {
			setCookie(c, piece.trim());
		}
	}
	
	/**
	 * cookie是否为null或空
	 * @param c
	 * @return
	 */
	public static boolean checkCookieIsNullOrEmpty(Context c){
		String cookie = c.getSharedPreferences("setting", Activity.MODE_PRIVATE).getString("cookie", "");
		return StringUtil.isNullOrEmpty(cookie);
	}
	
	/**
	 * cookie是否超时1周
	 * @param c
	 * @return
	 */
	public static boolean checkCookieIsTimeOut(Context c){
		SharedPreferences sp = c.getSharedPreferences("setting", Activity.MODE_PRIVATE);
		long lastUpdate = sp.getLong("cookieTimeOut", 0);
		long pass = System.currentTimeMillis() - lastUpdate;
		MLog.e("Cookie未更新时长=》" + pass);
		// One week in milliseconds is 604800000, which still fits in int, so the product does not
		// overflow.
		return pass > 7 * 24 * 60 * 60 * 1000;
	}
	
	private static String loadCookieFromDB(Context c){
		SharedPreferences sp = c.getSharedPreferences("setting", Activity.MODE_PRIVATE);
		String cookie = sp.getString("cookie", "");
		System.out.println("loadCookieFromDB==>"+cookie);
		return cookie;
	}
	
	/**
	 * The whole header string is stored, not just the matching item, and only when one item starts
	 * with "__FormsAuthentication"; any other cookie is dropped and the old value kept.
	 */
	private static void saveCookieToDB(Context c, String cookie){
		MLog.e("Cookie进行更新=》" + cookie);
		if(StringUtil.isNullOrEmpty(cookie)) return;
		String[] items = cookie.split(";");
		if(items != null && items.length > 0){
			for (String item : items) {
				// Starts-with matching is case-sensitive; the space after a "; " is skipped, so
				// "a=1; __FormsAuthentication=..." matches too.
				if (item.trim().startsWith("__FormsAuthentication")) {
					Editor editor = c.getSharedPreferences("setting", Activity.MODE_PRIVATE).edit();
					editor.putLong("cookieTimeOut", System.currentTimeMillis());
					editor.putString("cookie", cookie);
					editor.commit();
				}
			}
		}
	}

	public static String getCookie(Context c){
		return loadCookieFromDB(c);
	}
	
	public static String GetMarkName(){
		return "HttpCookie";
	}
	
	public static void setCookie(Context c, String cookie){
		saveCookieToDB(c, cookie);
	}
}
