/*
 * Wraps one HTTP exchange as a response code plus the whole body text, read from an already
 * configured connection in the constructor, while any Set-Cookie values are passed to
 * CookieUtil.setCookie. After construction only the getters and setters are used.
 */
package bratelin.core.util.http;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class URLConnection {
	private String Body;
	private int ResponseCode;
	
	/**
	 * Returns an empty body with code 999, a number outside the 100–599 range HTTP uses for
	 * statuses.
	 */
	public static URLConnection GetNoReturnURLConnection(){
		return new URLConnection("", 999);
	}
	
	public URLConnection(String Body, int ResponseCode){
		setBody(Body);
		setResponseCode(ResponseCode);
	}
	
	public URLConnection(Context c, HttpURLConnection connection){
		if(connection != null){
			try {
				// The status is stored before the body is read, so when getInputStream throws, as
				// it does for error statuses, the code is kept while Body stays null.
				setResponseCode(connection.getResponseCode());
				InputStream is = connection.getInputStream();  
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));  
				StringBuffer stringBuffer = new StringBuffer();  
				String line = "";  
				// readLine strips line breaks, so a multi-line body comes back joined into a
				// single line.
				while ((line = reader.readLine()) != null) {  
				    stringBuffer.append(line);  
				}
				Map<String, List<String>> headers = connection.getHeaderFields();
				// Index 0 holds the status line, whose key is null, so the scan starts at 1 and
				// the next null key ends it.
				int i = 1;
				while(true){
					String key = connection.getHeaderFieldKey(i);
					if(key == null) break;
					if(key.equalsIgnoreCase("Set-Cookie")){
						List<String> ls = headers.get(key);
						if(ls != null && ls.size() > 0){
							for(String s : ls){
								// Each value of the first Set-Cookie header goes to CookieUtil,
								// which saves the whole value only if one of its pieces starts
								// with "__FormsAuthentication"; a later matching value overwrites
								// an earlier one.
								CookieUtil.setCookie(c, s);
							}
						}
						break;
					}
					i++;
				}
				setBody(stringBuffer.toString());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * HttpsURLConnection extends HttpURLConnection, so this overload is picked for HTTPS and
	 * repeats the same steps.
	 */
	public URLConnection(Context c, HttpsURLConnection connection){
		if(connection != null){
			try {
				setResponseCode(connection.getResponseCode());
				InputStream is = connection.getInputStream();  
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));  
				StringBuffer stringBuffer = new StringBuffer();  
				String line = "";  
				while ((line = reader.readLine()) != null) {  
				    stringBuffer.append(line);  
				} 
				Map<String, List<String>> headers = connection.getHeaderFields();
				int i = 1;
				while(true){
					String key = connection.getHeaderFieldKey(i);
					if(key == null) break;
					if(key.equalsIgnoreCase("Set-Cookie")){
						List<String> ls = headers.get(key);
						if(ls != null && ls.size() > 0){
							for(String s : ls){
								CookieUtil.setCookie(c, s);
							}
						}
						break;
					}
					i++;
				}
				setBody(stringBuffer.toString());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public String getBody() {
		return Body;
	}
	public void setBody(String body) {
		Body = body;
	}
	
	public int getResponseCode() {
		return ResponseCode;
	}
	public void setResponseCode(int responseCode) {
		ResponseCode = responseCode;
	}
}
