package bratelin.core.ui;

import android.content.Context;

import bratelin.core.mime.TypedNameValuePair;
import bratelin.core.util.MLog;
import bratelin.core.util.StringUtil;
import bratelin.core.util.http.CookieUtil;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Uploads for the chat screen that need the raw reply rather than a decoded string.
 */
public class NetworkUtil {
	/**
	 * Posts filePath as the multipart file part named field, together with a "Token" text part
	 * and one text part per extra param, and returns the raw body of a 200 reply (null on any
	 * other status or on failure).
	 */
	public static byte[] postFileByPushAttachment(Context context, String token, String filePath, String url, String field,
			ArrayList<TypedNameValuePair> params) {
		try {
			MLog.v("postFileByPushAttachment=>" + url);
			HttpPost httpPost = new HttpPost(url);
			MultipartEntity multi = new MultipartEntity();
			// The file part is always labelled image/jpeg, whatever the file holds.
			multi.addPart(field, new FileBody(new File(filePath), "image/jpeg"));
			// A null token is sent as an empty string.
			multi.addPart("Token", new StringBody(token == null ? "" : token, Charset.forName("UTF-8")));
			for (TypedNameValuePair param : params) {
				// Each param is sent as a UTF-8 text part under its name.
				multi.addPart(param.getName(), new StringBody(param.getValue(), Charset.forName("UTF-8")));
			}
			httpPost.setEntity(multi);
			String cookie = CookieUtil.getCookie(context);
			if (!StringUtil.isNullOrEmpty(cookie)) {
				// The cookie header is sent only when a cookie is stored.
				httpPost.setHeader("cookie", cookie);
			}
			BasicHttpParams httpParams = new BasicHttpParams();
			// The timeouts are 10 s to connect and 30 s to wait for data.
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			HttpConnectionParams.setSoTimeout(httpParams, 30000);
			httpPost.setParams(httpParams);
			// A new client is created for every call.
			HttpResponse response = new DefaultHttpClient().execute(httpPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toByteArray(response.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
