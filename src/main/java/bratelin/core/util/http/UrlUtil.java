/*
 * Builds absolute request URLs by joining a server prefix with a relative path, taking the prefix
 * from a string resource when the "shakehands" preference IsMultiClient is true or unset, and
 * otherwise from the "url" value saved under "setting".
 */
package bratelin.core.util.http;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import bratelin.core.R;
import bratelin.core.util.StringUtil;

public class UrlUtil {
	public static String GetFullUrl(Context c, String relativeUrl){
		SharedPreferences sp = c.getSharedPreferences("shakehands", Activity.MODE_PRIVATE);
		boolean isMultiClient = sp.getBoolean("IsMultiClient", true);
		if(isMultiClient){
			// 多客户端模式使用资源中配置的服务器地址
			String prefix = c.getResources().getString(R.string.url_demo_siteUrl);
			return GetFullUrl(prefix, relativeUrl);
		}
		else{
			sp = c.getSharedPreferences("setting", Activity.MODE_PRIVATE);
			return GetFullUrl(sp.getString("url", ""), relativeUrl);
		}
	}
	
	public static String GetFullUrl(Context c, int relativeResourceId){
		return GetFullUrl(c, c.getResources().getString(relativeResourceId));
	}
	
	private static String GetFullUrl(String urlPrefix, String relativeUrl){
		String fullUrl = urlPrefix;
		if(!StringUtil.isNullOrEmpty(relativeUrl)){
			if(relativeUrl.startsWith("http://") || relativeUrl.startsWith("https://"))
				fullUrl = relativeUrl;
			else
				fullUrl = StringUtil.trimEnd(fullUrl, '/') + "/" + StringUtil.trimStart(relativeUrl, '/');
		}
		return fullUrl;
	}
}
