/*
 * Sends HTTP GET and POST requests for the app. They go either through
 * HttpURLConnection/HttpsURLConnection wrapped in the project's URLConnection type, or through the
 * Apache DefaultHttpClient, which returns the body as a string. Every request reads the cookie
 * string from CookieUtil and sends it when it is non-empty, and several responses write Set-Cookie
 * data back into CookieUtil, so that stored cookie is state shared across all calls. The multipart
 * methods build the body by hand around the class-wide BOUNDARY, while postRequest lets
 * MultipartEntity build it. Before an https URL is opened through HttpsURLConnection, setHttpsAble
 * installs process-wide defaults built from the nested MyTrustManager and MyHostnameVerifier,
 * which delegate to the platform defaults.
 */
package bratelin.core.util.http;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;

import bratelin.core.bean.KeyValuePair;
import bratelin.core.bean.MessageDataBean;
import bratelin.core.mime.MimeTypes;
import bratelin.core.mime.TypedNameValuePair;
import bratelin.core.util.MLog;
import bratelin.core.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

	/**
	 * Computed once when the class loads, from the current time in milliseconds, and shared by
	 * every multipart request. With a time of 123 the header reads boundary=--123, and each part
	 * line starts with ----123 because the body adds another "--" in front.
	 */
	private static final String BOUNDARY = "--" + new Date().getTime();

	/**
	 * Sends an in-memory byte array as a hand-built multipart/form-data POST: one text part per
	 * pair, then a file part only when data is non-empty, then the closing delimiter. Pair values
	 * go through string concatenation, so a null Value is sent as the text null. A null pairs list
	 * throws inside the try, and the call ends with the placeholder connection from the finally
	 * block.
	 */
	public static URLConnection PostData(Context context, String url,
			List<KeyValuePair<String, ?>> pairs, byte[] data,
			String filename, String name, String mimeType) {

		HttpURLConnection urlConn = null;
		URLConnection conn = null;
		try {
			URL u = new URL(url);
			System.out.println("Url=>"+url);
			
			// Only "http" and "https" are handled; any other protocol skips both branches, leaves
			// conn null, and the method returns the no-response connection (code 999).
			if (u.getProtocol().equals("http")) {
				urlConn = (HttpURLConnection) u.openConnection();

				urlConn.setRequestMethod("POST");
				// Connect timeout in milliseconds, 8 seconds here, fixed rather than taken from
				// WaitTime.
				urlConn.setConnectTimeout(8 * 1000);
				urlConn.setRequestProperty("Content-type",
						"multipart/form-data;boundary=" + BOUNDARY);
				// The stored cookie string is attached only when non-empty, so a request made
				// before any cookie is stored carries no Cookie header.
				String cookie = CookieUtil.getCookie(context);
				if (!StringUtil.isNullOrEmpty(cookie)) {
					urlConn.setRequestProperty("Cookie", cookie);
				}
				// Must be set before getOutputStream, which otherwise throws ProtocolException on
				// an HttpURLConnection.
				urlConn.setDoOutput(true);

				OutputStream os = urlConn.getOutputStream();

				for (KeyValuePair<String, ?> pair : pairs) {
					// Each text part is "--" + BOUNDARY, a Content-Disposition line naming
					// pair.Key, a blank line, the value and CRLF; for pair (k, v) that is
					// ----<boundary>, CRLF, Content-Disposition:form-data;name="k", two CRLFs, v,
					// CRLF.
					os.write(("--" + BOUNDARY
							+ "\r\nContent-Disposition:form-data;name=\"" + pair.Key + "\"\r\n\r\n"
							+ pair.Value + "\r\n").getBytes("utf-8"));
				}

				// An empty array is treated like null: no file part is written, and only the text
				// parts and the closing delimiter are sent.
				if (data != null && data.length > 0) {
					os.write(("--" + BOUNDARY
							+ "\r\nContent-Disposition:form-data;name=\""
							+ name + "\";filename=\"" + filename
							+ "\"\r\nContent-Type:" + mimeType + "\r\n\r\n")
							.getBytes("utf-8"));
					// The raw bytes follow the part header directly; the CRLF that ends this part
					// is the one that opens the closing delimiter written next.
					os.write(data, 0, data.length);
				}

				// Closing delimiter: CRLF, "--" + BOUNDARY and a trailing "--". It is written even
				// when no text or file part was sent.
				os.write(("\r\n--" + BOUNDARY + "--").getBytes("utf-8"));
				os.flush();
				os.close();

				// Reading the header fields is what completes the exchange after the body stream
				// is closed, so the response headers are available from here on.
				Map<String, List<String>> map = urlConn.getHeaderFields();
				// Header keys are walked from index 1 until the first null key. map.get then
				// yields every value sent under that name, so the loop stops after the first
				// Set-Cookie key it meets. Only a value that equals one of the two listed strings
				// exactly is passed to CookieUtil.setCookie.
				for (int i = 1;; i++) {
					String fieldName = urlConn.getHeaderFieldKey(i);
					if (fieldName == null) {
						break;
					}
					if (fieldName.equalsIgnoreCase("Set-Cookie")) {
						List<String> cookies = map.get(fieldName);
						if (cookies != null && cookies.size() > 0) {
							for (String v : cookies) {
								if (v.equals("spb.AnonymousId")
										|| v.equals(".ASPXAUTH")) {
									CookieUtil.setCookie(context, v);
								}
							}
						}
						break;
					}
				}
				// conn wraps the open connection; the response code and body printed next are read
				// through that wrapper.
				conn = new URLConnection(context, urlConn);
				System.out.println("ResponseCode=>"+conn.getResponseCode());
				System.out.println("Body=>"+conn.getBody());
			}else if(u.getProtocol().equals("https")){
				// Installs the process-wide HTTPS defaults before this connection is opened, so
				// the new connection picks up the socket factory and verifier set there.
				setHttpsAble();
				
				// Apart from the HttpsURLConnection type, this branch repeats the http branch step
				// for step, including the multipart layout and the cookie handling.
				HttpsURLConnection httpsConn = (HttpsURLConnection) u.openConnection();

				httpsConn.setRequestMethod("POST");
				httpsConn.setConnectTimeout(8 * 1000);

				httpsConn.setRequestProperty("Content-type","multipart/form-data;boundary=" + BOUNDARY);
				String cookie = CookieUtil.getCookie(context);
				if (!StringUtil.isNullOrEmpty(cookie)) {
					httpsConn.setRequestProperty("Cookie", cookie);
				}
				httpsConn.setDoOutput(true);

				OutputStream os = httpsConn.getOutputStream();

				for (KeyValuePair<String, ?> pair : pairs) {
					os.write(("--" + BOUNDARY
							+ "\r\nContent-Disposition:form-data;name=\"" + pair.Key + "\"\r\n\r\n"
							+ pair.Value + "\r\n").getBytes("utf-8"));
				}

				if (data != null && data.length > 0) {
					os.write(("--" + BOUNDARY
							+ "\r\nContent-Disposition:form-data;name=\""
							+ name + "\";filename=\"" + filename
							+ "\"\r\nContent-Type:" + mimeType + "\r\n\r\n")
							.getBytes("utf-8"));
					os.write(data, 0, data.length);
				}

				os.write(("\r\n--" + BOUNDARY + "--").getBytes("utf-8"));
				os.flush();
				os.close();

				Map<String, List<String>> map = httpsConn.getHeaderFields();
				for (int i = 1;; i++) {
					String fieldName = httpsConn.getHeaderFieldKey(i);
					if (fieldName == null) {
						break;
					}
					if (fieldName.equalsIgnoreCase("Set-Cookie")) {
						List<String> cookies = map.get(fieldName);
						if (cookies != null && cookies.size() > 0) {
							for (String v : cookies) {
								if (v.equals("spb.AnonymousId")
										|| v.equals(".ASPXAUTH")) {
									CookieUtil.setCookie(context, v);
								}
							}
						}
						break;
					}
				}
				conn = new URLConnection(context, httpsConn);
				System.out.println("ResponseCode=>"+conn.getResponseCode());
				System.out.println("Body=>"+conn.getBody());
			}
		}catch (MalformedURLException eMalformedURL) {
			// Error mapping: a malformed URL gives code 901, and any IOException during connect,
			// write or response reading gives 902, both with an empty body. Other exceptions leave
			// conn null for the finally block.
			System.out.println("不能连接到URL："+url);
			conn = new URLConnection("", 901);
			eMalformedURL.printStackTrace();

		} catch (IOException eIO) {
			System.out.println("连接到URL抛出异 信息："+url);
			conn = new URLConnection("", 902);
			
			eIO.printStackTrace();

		}catch (Exception ee) {
			System.out.println("最基本的错误类："+url);
			ee.printStackTrace();
		}finally {
			// Runs after every catch as well, so whenever this method returns, it returns a
			// non-null connection.
			if (conn == null) {
				conn = URLConnection.GetNoReturnURLConnection();
			}
		}

		return conn;
	}
	/**
	 * Same multipart layout as PostData, but the file part is streamed from disk and its filename
	 * is file.getName(). Writes go through a BufferedOutputStream that is flushed after each text
	 * part and after the file header.
	 */
	public static URLConnection PostFile(Context context, String url,
			List<KeyValuePair<String, ?>> pairs, File file,
			String name, String mimeType) {

		HttpURLConnection urlConn = null;
		URLConnection conn = null;
		try {
			URL u = new URL(url);
			System.out.println("Url=>"+url);
			
			if (u.getProtocol().equals("http")) {
				urlConn = (HttpURLConnection) u.openConnection();

				urlConn.setRequestMethod("POST");
				urlConn.setConnectTimeout(8 * 1000);

				urlConn.setRequestProperty("Content-type","multipart/form-data;boundary=" + BOUNDARY);
				String cookie = CookieUtil.getCookie(context);
				if (!StringUtil.isNullOrEmpty(cookie)) {
					urlConn.setRequestProperty("Cookie", cookie);
				}
				urlConn.setDoOutput(true);

				OutputStream os = urlConn.getOutputStream();

				// Closing bos flushes any remaining buffered bytes and also closes os beneath it,
				// which is why os is never closed directly in this method.
				BufferedOutputStream bos = new BufferedOutputStream(os);
				
				for (KeyValuePair<String, ?> pair : pairs) {
					bos.write(("--" + BOUNDARY
							+ "\r\nContent-Disposition:form-data;name=\"" + pair.Key + "\"\r\n\r\n"
							+ pair.Value + "\r\n").getBytes("utf-8"));
					bos.flush();
				}

				// A null or nonexistent file skips the file part; the request still goes out with
				// only the text parts and the closing delimiter.
				if (file != null && file.exists()) {
					bos.write(("--" + BOUNDARY
							+ "\r\nContent-Disposition:form-data;name=\""
							+ name + "\";filename=\"" + file.getName()
							+ "\"\r\nContent-Type:" + mimeType + "\r\n\r\n")
							.getBytes("utf-8"));
					bos.flush();
					
					BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
					// Copy buffer of 102400 bytes (100 KB). A read may fill less than that, so
					// only len bytes are written each time.
					byte[] buff = new byte[1024 * 100];
					while (true) {
						int len = bis.read(buff);
						// read returns -1 only at end of file. Because the buffer length is
						// non-zero, a read never returns 0, so the loop always makes progress.
						if (len == -1) {
							bos.flush();
							break;
						}
						bos.write(buff, 0, len);
					}
				}

				bos.write(("\r\n--" + BOUNDARY + "--").getBytes("utf-8"));
				bos.close();

				Map<String, List<String>> map = urlConn.getHeaderFields();
				for (int i = 1;; i++) {
					String fieldName = urlConn.getHeaderFieldKey(i);
					if (fieldName == null) {
						break;
					}
					if (fieldName.equalsIgnoreCase("Set-Cookie")) {
						List<String> cookies = map.get(fieldName);
						if (cookies != null && cookies.size() > 0) {
							for (String v : cookies) {
								if (v.equals("spb.AnonymousId")
										|| v.equals(".ASPXAUTH")) {
									CookieUtil.setCookie(context, v);
								}
							}
						}
						break;
					}
				}
				conn = new URLConnection(context, urlConn);
				System.out.println("ResponseCode=>"+conn.getResponseCode());
				System.out.println("Body=>"+conn.getBody());
			}else if(u.getProtocol().equals("https")){
				setHttpsAble();
				
				HttpsURLConnection httpsConn = (HttpsURLConnection) u.openConnection();

				httpsConn.setRequestMethod("POST");
				httpsConn.setConnectTimeout(8 * 1000);

				httpsConn.setRequestProperty("Content-type","multipart/form-data;boundary=" + BOUNDARY);
				String cookie = CookieUtil.getCookie(context);
				if (!StringUtil.isNullOrEmpty(cookie)) {
					httpsConn.setRequestProperty("Cookie", cookie);
				}
				httpsConn.setDoOutput(true);

				OutputStream os = httpsConn.getOutputStream();

				BufferedOutputStream bos = new BufferedOutputStream(os);
				
				for (KeyValuePair<String, ?> pair : pairs) {
					bos.write(("--" + BOUNDARY
							+ "\r\nContent-Disposition:form-data;name=\"" + pair.Key + "\"\r\n\r\n"
							+ pair.Value + "\r\n").getBytes("utf-8"));
					bos.flush();
				}

				if (file != null && file.exists()) {
					bos.write(("--" + BOUNDARY
							+ "\r\nContent-Disposition:form-data;name=\""
							+ name + "\";filename=\"" + file.getName()
							+ "\"\r\nContent-Type:" + mimeType + "\r\n\r\n")
							.getBytes("utf-8"));
					bos.flush();
					
					BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
					byte[] buff = new byte[1024 * 100];
					while (true) {
						int len = bis.read(buff);
						if (len == -1) {
							bos.flush();
							break;
						}
						bos.write(buff, 0, len);
					}
				}

				bos.write(("\r\n--" + BOUNDARY + "--").getBytes("utf-8"));
				bos.close();
				
				Map<String, List<String>> map = httpsConn.getHeaderFields();
				for (int i = 1;; i++) {
					String fieldName = httpsConn.getHeaderFieldKey(i);
					if (fieldName == null) {
						break;
					}
					if (fieldName.equalsIgnoreCase("Set-Cookie")) {
						List<String> cookies = map.get(fieldName);
						if (cookies != null && cookies.size() > 0) {
							for (String v : cookies) {
								if (v.equals("spb.AnonymousId")
										|| v.equals(".ASPXAUTH")) {
									CookieUtil.setCookie(context, v);
								}
							}
						}
						break;
					}
				}
				conn = new URLConnection(context, httpsConn);
				System.out.println("ResponseCode=>"+conn.getResponseCode());
				System.out.println("Body=>"+conn.getBody());
			}
		} catch (MalformedURLException eMalformedURL) {
			System.out.println("不能连接到URL："+url);
			conn = new URLConnection("", 901);
			eMalformedURL.printStackTrace();

		} catch (IOException eIO) {
			System.out.println("连接到URL抛出异 信息："+url);
			conn = new URLConnection("", 902);
			
			eIO.printStackTrace();

		}catch (Exception ee) {
			System.out.println("最基本的错误类："+url);
			ee.printStackTrace();
		}catch (OutOfMemoryError  e) {
			// OutOfMemoryError is not an Exception, so it needs its own catch. It leaves conn
			// null, and the finally block supplies the placeholder connection.
			System.out.println("内存溢出："+url);
			e.printStackTrace();
		}finally {
			if (conn == null) {
				conn = URLConnection.GetNoReturnURLConnection();
			}
		}

		return conn;
	}
	
	/**
	 * Variant that takes the text fields as a map, always adds two fields of its own, and streams
	 * the file in 1024-byte chunks, flushing after each chunk. It logs the URL and every field
	 * through MLog, and it does not print the response code or body, unlike the list-based
	 * overload.
	 */
	public static URLConnection PostFile(Context context, String url,
			Map<String,String> textMap, File file,
			String name, String mimeType) {
		HttpURLConnection urlConn = null;
		URLConnection conn = null;
		try {
			URL u = new URL(url);
			MLog.v(url);
			
			if (u.getProtocol().equals("http")) {
				urlConn = (HttpURLConnection) u.openConnection();
				urlConn.setRequestMethod("POST");
				urlConn.setConnectTimeout(8 * 1000);

				urlConn.setRequestProperty("Content-type","multipart/form-data;boundary=" + BOUNDARY);
				String cookie = CookieUtil.getCookie(context);
				if (!StringUtil.isNullOrEmpty(cookie)) {
					urlConn.setRequestProperty("Cookie", cookie);
				}
				urlConn.setDoOutput(true);

				OutputStream os = urlConn.getOutputStream();

				// A null map is replaced by a new HashMap. A non-null map belongs to the caller
				// and is modified in place, so after the call it still holds the two keys added
				// below.
				if(textMap == null){
					textMap = new HashMap<String,String>();
				}
				// These puts overwrite any caller entries with the same keys. With a HashMap, the
				// text parts go out in the map's iteration order rather than in insertion order.
				textMap.put("source", Build.BRAND + " " + Build.MODEL);
				textMap.put("PostWay", "Android");
				Iterator<String> it =textMap.keySet().iterator();
				 while(it.hasNext()){
					 String key = it.next();
					 String value = textMap.get(key);
					 MLog.v(key);
					 MLog.v(value);
					os.write(("--" + BOUNDARY
							+ "\r\nContent-Disposition:form-data;name=\"" + key + "\"\r\n\r\n"
							+ value + "\r\n").getBytes("utf-8"));
				}
				if (file != null && file.exists()) {
					os.write(("--" + BOUNDARY
							+ "\r\nContent-Disposition:form-data;name=\""
							+ name + "\";filename=\"" + file.getName()
							+ "\"\r\nContent-Type:" + mimeType + "\r\n\r\n")
							.getBytes("utf-8"));
					// Reads up to 1024 bytes at a time while j counts chunks; for example, a
					// 2500-byte file read as 1024, 1024 and 452 bytes prints 1, 2 and 3.
					DataInputStream in = new DataInputStream(new FileInputStream(file)); 
					int bytes = 0; 
					byte[] bufferOut = new byte[1024]; 
					long j=0; 
					while ((bytes = in.read(bufferOut)) != -1) 
					{ 
					os.write(bufferOut, 0, bytes);
					System.out.println(++j); 
					os.flush(); 
					} 
				}
				os.write(("\r\n--" + BOUNDARY + "--").getBytes("utf-8"));
				os.flush();
				os.close();

				Map<String, List<String>> map = urlConn.getHeaderFields();
				for (int i = 1;; i++) {
					String fieldName = urlConn.getHeaderFieldKey(i);
					if (fieldName == null) {
						break;
					}
					if (fieldName.equalsIgnoreCase("Set-Cookie")) {
						List<String> cookies = map.get(fieldName);
						if (cookies != null && cookies.size() > 0) {
							for (String v : cookies) {
								if (v.equals("spb.AnonymousId")
										|| v.equals(".ASPXAUTH")) {
									CookieUtil.setCookie(context, v);
								}
							}
						}
						break;
					}
				}
				conn = new URLConnection(context, urlConn);
			} else if(u.getProtocol().equals("https")){
				// Same steps as the http branch, run on an HttpsURLConnection after the HTTPS
				// defaults are installed.
				setHttpsAble();
				
				HttpsURLConnection httpsConn = (HttpsURLConnection) u.openConnection();

				httpsConn.setRequestMethod("POST");
				httpsConn.setConnectTimeout(8 * 1000);

				httpsConn.setRequestProperty("Content-type","multipart/form-data;boundary=" + BOUNDARY);
				String cookie = CookieUtil.getCookie(context);
				if (!StringUtil.isNullOrEmpty(cookie)) {
					httpsConn.setRequestProperty("Cookie", cookie);
				}
				httpsConn.setDoOutput(true);

				OutputStream os = httpsConn.getOutputStream();

				// The map is replaced or modified here exactly as in the http branch, including
				// the overwrite of the two added keys.
				if(textMap == null){
					textMap = new HashMap<String,String>();
				}
				textMap.put("source", Build.BRAND + " " + Build.MODEL);
				textMap.put("PostWay", "Android");
				Iterator<String> it =textMap.keySet().iterator();
				 while(it.hasNext()){
					 String key = it.next();
					 String value = textMap.get(key);
					 MLog.v(key);
					 MLog.v(value);
					os.write(("--" + BOUNDARY
							+ "\r\nContent-Disposition:form-data;name=\"" + key + "\"\r\n\r\n"
							+ value + "\r\n").getBytes("utf-8"));
				}
				if (file != null && file.exists()) {
					os.write(("--" + BOUNDARY
							+ "\r\nContent-Disposition:form-data;name=\""
							+ name + "\";filename=\"" + file.getName()
							+ "\"\r\nContent-Type:" + mimeType + "\r\n\r\n")
							.getBytes("utf-8"));
					DataInputStream in = new DataInputStream(new FileInputStream(file)); 
					int bytes = 0; 
					byte[] bufferOut = new byte[1024]; 
					long j=0; 
					while ((bytes = in.read(bufferOut)) != -1) 
					{ 
					os.write(bufferOut, 0, bytes);
					System.out.println(++j); 
					os.flush(); 
					} 
				}
				os.write(("\r\n--" + BOUNDARY + "--").getBytes("utf-8"));
				os.flush();
				os.close();

				Map<String, List<String>> map = httpsConn.getHeaderFields();
				for (int i = 1;; i++) {
					String fieldName = httpsConn.getHeaderFieldKey(i);
					if (fieldName == null) {
						break;
					}
					if (fieldName.equalsIgnoreCase("Set-Cookie")) {
						List<String> cookies = map.get(fieldName);
						if (cookies != null && cookies.size() > 0) {
							for (String v : cookies) {
								if (v.equals("spb.AnonymousId")
										|| v.equals(".ASPXAUTH")) {
									CookieUtil.setCookie(context, v);
								}
							}
						}
						break;
					}
				}
				conn = new URLConnection(context, httpsConn);
			}
		} catch (MalformedURLException eMalformedURL) {
			System.out.println("不能连接到URL："+url);
			conn = new URLConnection("", 901);
			eMalformedURL.printStackTrace();

		} catch (IOException eIO) {
			System.out.println("连接到URL抛出异 信息："+url);
			conn = new URLConnection("", 902);
			
			eIO.printStackTrace();

		}catch (Exception ee) {
			System.out.println("最基本的错误类："+url);
			ee.printStackTrace();
		}finally {
			if (conn == null) {
				conn = URLConnection.GetNoReturnURLConnection();
			}
		}

		return conn;
	}
	
	/**
	 * Plain GET with no query pairs and the WaitTime.Short connect timeout of 8 seconds.
	 */
	public static URLConnection get(Context context, String url){
		return get(context,url,null,WaitTime.Short);
	}
	public static URLConnection get(Context context, String url,List<KeyValuePair<String, ?>> pairs){
		return get(context,url,pairs,WaitTime.Short);
	}
	
	/**
	 * Returns the wrapped connection for http and https URLs. For any other protocol, or when an
	 * exception is thrown, it returns null, so callers must check for null, unlike PostData,
	 * PostFile and post.
	 */
	public static URLConnection get(Context context, String url,List<? extends KeyValuePair> pairs,WaitTime waitTime) {

		HttpURLConnection urlConn = null;
		URLConnection conn = null;
		
		StringBuffer sb = new StringBuffer();
		// Pairs whose Key or Value is null are skipped. Values are URL-encoded as UTF-8 from
		// toString() (a space becomes +), keys are appended as they are, and each pair is prefixed
		// with '&'.
		if(pairs != null){
			for (KeyValuePair<String, ?> item : pairs) {
					if(item.Key==null || item.Value == null){
						continue;
					}
				try {
					sb.append("&" + item.Key + "=" + URLEncoder.encode(item.Value.toString(),"UTF-8"));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			}
		}
		String param = sb.toString();
		if(!StringUtil.isNullOrEmpty(param)){
			if(url.indexOf('?') > 0){
				url = StringUtil.trimEnd(url, '&')+'&'+StringUtil.trimStart(param, '&');
			}else{
				url = StringUtil.trimEnd(url, '&')+'?'+StringUtil.trimStart(param, '&');
			}
		}
			try {
				
				URL u = new URL(url);
				System.out.println("Url=>"+url);
				if (u.getProtocol().equals("http")) {
					urlConn = (HttpURLConnection) u.openConnection();
	
					urlConn.setRequestMethod("GET");
	
					// WaitTime values are seconds: Short gives 8000 ms and Long gives 16000 ms.
					// Only the connect timeout is taken from it.
					urlConn.setConnectTimeout(waitTime.Value() * 1000);

					urlConn.setRequestProperty("Content-type", "text/html;charset=utf-8");
	
					String cookie = CookieUtil.getCookie(context);
					if (!StringUtil.isNullOrEmpty(cookie)) {
						urlConn.setRequestProperty("Cookie", cookie);
					}
					conn = new URLConnection(context, urlConn);
					System.out.println("ResponseCode=>"+conn.getResponseCode());
					System.out.println("Body=>"+conn.getBody());
					return conn == null ? URLConnection.GetNoReturnURLConnection() : conn;
				}else if(u.getProtocol().equals("https")){
					setHttpsAble();
					HttpsURLConnection httpsConn = (HttpsURLConnection) u.openConnection();
					// doInput already defaults to true on a URLConnection; apart from that line,
					// this branch matches the http one.
					httpsConn.setDoInput(true);
					httpsConn.setRequestMethod("GET");
	
					httpsConn.setConnectTimeout(waitTime.Value() * 1000);
		
					httpsConn.setRequestProperty("Content-type", "text/html;charset=utf-8");
	
					String cookie = CookieUtil.getCookie(context);
					if (!StringUtil.isNullOrEmpty(cookie)) {
						httpsConn.setRequestProperty("Cookie", cookie);
					}
					conn = new URLConnection(context, httpsConn);
					System.out.println("ResponseCode=>"+conn.getResponseCode());
					System.out.println("Body=>"+conn.getBody());
					return conn == null ? URLConnection.GetNoReturnURLConnection() : conn;
				}
			}catch (Exception ee) {
				// Any failure, including a malformed URL, is only printed; control falls through
				// to the final return null.
				ee.printStackTrace();
			}
		return null;
	}

	/**
	 * Deserializes the body with Gson into classOfT only when the response code is 200. Any other
	 * code, a null connection or a Gson exception leaves the result null.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T get(Context context, String url, List<KeyValuePair<String, ?>> pairs, Class<T> classOfT){
		T t = null;
		URLConnection conn = get(context, url, pairs, WaitTime.Short);
		if (conn != null && conn.getResponseCode() == 200) {
			Gson gson = new Gson();
			try {
				t = gson.fromJson(conn.getBody(), classOfT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			
		return t;
	}
	
	/**
	 * Same as the Class overload but takes a reflective Type, such as one describing a generic
	 * list. T is inferred at the call site, so nothing checks that it matches typeOfT.
	 */
	public static <T> T get(Context context, String url, List<? extends KeyValuePair> pairs, Type typeOfT){
		T t = null;
		URLConnection conn = get(context, url, pairs, WaitTime.Short);
		if (conn != null && conn.getResponseCode() == 200) {
			Gson gson = new Gson();
			try {
				t = gson.fromJson(conn.getBody(), typeOfT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			
		return t;
	}


	/**
	 * GET through the Apache DefaultHttpClient that returns the body string on status 200, and
	 * null on any other status or failure. Unlike get, both keys and values are URL-encoded, null
	 * pairs are not skipped, and Set-Cookie headers are parsed and stored.
	 */
	public static String getRequest(Context context, String url,List<KeyValuePair<String, ?>> pairs){
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(url);
			// When pairs is non-null, a '?' is always appended and the last character is deleted
			// later. For pairs (a,1),(b,2), url?a=1&b=2& becomes url?a=1&b=2. For an empty list,
			// the deleted character is the '?' itself, leaving url unchanged. A null Key or Value
			// throws, and the outer catch turns that into null.
			if(pairs != null){
				sb.append("?");
				for (int i=0; i<pairs.size();i++) {
					KeyValuePair<String,?> item = pairs.get(i);
					sb.append(URLEncoder.encode(item.Key, "UTF-8")).append('=').append(URLEncoder.encode(item.Value.toString(),"UTF-8"));
					sb.append('&');
				}
				sb.delete(sb.length()-1, sb.length());
			}
			Log.i("getRequest=>", sb.toString());
			
			// Connect and socket timeouts of 10000 ms each. params goes to the https client and is
			// also attached to the request below.
			BasicHttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			HttpConnectionParams.setSoTimeout(params, 10000);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			if(url.startsWith("https://")){
				MLog.v("GET=>Https");
				// For https URLs the client comes from HttpsHelper.initHttpClient with the same
				// params; setHttpsAble plays no part on this path.
				httpClient =  HttpsHelper.initHttpClient(params);
			}
			
			HttpGet httpGet = new HttpGet(sb.toString());
			httpGet.addHeader("Content-Type", "text/xml");
			httpGet.setParams(params);
			String cookie = CookieUtil.getCookie(context);
			if (!StringUtil.isNullOrEmpty(cookie)) {
				MLog.i("设置cookie");
				httpGet.setHeader("cookie", cookie);
				httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY);
			}
			
			HttpResponse response;
			try {
				response = httpClient.execute(httpGet);
			} catch (UnknownHostException e) {
				// Both rewrapped exceptions end in the outer catch, so they produce null like any
				// other failure.
				throw new Exception("Unable to access "
						+ e.getLocalizedMessage());
			} catch (SocketException e) {
				throw new Exception(e.getLocalizedMessage());
			}
			// Only status 200 returns a body. Any other status, including other 2xx codes, falls
			// through to return null without storing cookies.
			int statusCode = response.getStatusLine().getStatusCode();
			MLog.i(""+statusCode);
			if (statusCode == 200) {
				String body = EntityUtils.toString(response.getEntity());
				MLog.i("http:>"+body);
				Header[] headers = response.getHeaders("Set-Cookie");
				headers.toString();
	        	if (headers != null) {
	    			for (int i = 0; i < headers.length; i++) {
		                Header header = headers[i];
		                String value = header.getValue();
		                // Every ';'-separated segment of every Set-Cookie header is stored as
		                // key=value, so attributes are stored too: sid=abc; path=/ stores both
		                // sid=abc and path=/. Splitting on '=' keeps only the text up to the
		                // second '=', so t=a=b becomes t=a, and a segment with no '=' is stored as
		                // key=.
		                String[] values = value.split(";");
		                for(int j=0;j<values.length;j++){
		                	String[] cookVal = values[j].split("=");
		                	String key = cookVal[0].trim();
		                	String val = cookVal.length>1?cookVal[1].trim():"";
		                	String cookie_add = key+"="+val;
		                	CookieUtil.setCookie(context, cookie_add);
		                	MLog.i("存储cookie:"+key);
		                }
	    			}
	    		}               
				return body;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Form-encoded POST. Each value is URL-encoded as UTF-8, as in get; keys are written as they
	 * are.
	 */
	public static URLConnection post(Context context, String url,List<KeyValuePair<String, ?>> pairs ,WaitTime waitTime){
		HttpURLConnection urlConn = null;
		URLConnection conn = null;
		StringBuffer sb = new StringBuffer();
		if(pairs != null){
			for (KeyValuePair<String, ?> item : pairs) {
				try {
					sb.append("&" + item.Key + "=" + URLEncoder.encode(String.valueOf(item.Value), "UTF-8"));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				System.out.println("item.Key=>"+item.Key);
				System.out.println("item.Value=>"+item.Value);
			}
		}
			try {
				
				URL u = new URL(url);
				System.out.println("Url=>"+url);
				
				if (u.getProtocol().equals("http")) {
					urlConn = (HttpURLConnection) u.openConnection();

					urlConn.setRequestMethod("POST");
	
					urlConn.setConnectTimeout(waitTime.Value() * 1000);
					urlConn.setRequestProperty("Content-type",
							"application/x-www-form-urlencoded");
					String cookie = CookieUtil.getCookie(context);
					if (!StringUtil.isNullOrEmpty(cookie)) {
						urlConn.setRequestProperty("Cookie", cookie);
					}

					// With null or empty pairs, setDoOutput is never set and no body is written.
					// The exchange still happens when the header fields are read below.
					if (!StringUtil.isNullOrEmpty(sb.toString())) {
						urlConn.setDoOutput(true);
						OutputStream os = urlConn.getOutputStream();
						// Pairs (a, "x&y") and (b, null) build &a=x%26y&b=null. String.valueOf
						// sends a null value as the text null, and the encoded '&' inside a value
						// cannot split a field.
						os.write(StringUtil.trimStart(sb.toString(), '&').getBytes("utf-8"));
						os.flush();
						os.close();
					}

					Map<String, List<String>> map = urlConn.getHeaderFields();
					for (int i = 1;; i++) {
						String fieldName = urlConn.getHeaderFieldKey(i);
						if (fieldName == null) {
							break;
						}
						if (fieldName.equalsIgnoreCase("Set-Cookie")) {
							List<String> cookies = map.get(fieldName);
							if (cookies != null && cookies.size() > 0) {
								for (String v : cookies) {
									if (v.equals("spb.AnonymousId")
											|| v.equals(".ASPXAUTH")) {
										CookieUtil.setCookie(context, v);
									}
								}
							}
							break;
						}
					}
					conn = new URLConnection(context, urlConn);
					System.out.println("ResponseCode=>"+conn.getResponseCode());
					System.out.println("Body=>"+conn.getBody());
				}else if(u.getProtocol().equals("https")){
					setHttpsAble();
					HttpsURLConnection httpsConn = (HttpsURLConnection) u.openConnection();
					httpsConn.setDoInput(true);
					httpsConn.setRequestMethod("POST");
	
					httpsConn.setConnectTimeout(waitTime.Value() * 1000);
					httpsConn.setRequestProperty("Content-type",
							"application/x-www-form-urlencoded");
					String cookie = CookieUtil.getCookie(context);
					if (!StringUtil.isNullOrEmpty(cookie)) {
						httpsConn.setRequestProperty("Cookie", cookie);
					}
	
					if (!StringUtil.isNullOrEmpty(sb.toString())) {
						httpsConn.setDoOutput(true);
						// connect() is called explicitly before the body is written;
						// getOutputStream would otherwise connect implicitly.
						httpsConn.connect();
						OutputStream os = httpsConn.getOutputStream();
						os.write(StringUtil.trimStart(sb.toString(), '&').getBytes("utf-8"));
						os.flush();
						os.close();
					}
	
					Map<String, List<String>> map = httpsConn.getHeaderFields();
					for (int i = 1;; i++) {
						String fieldName = httpsConn.getHeaderFieldKey(i);
						if (fieldName == null) {
							break;
						}
						if (fieldName.equalsIgnoreCase("Set-Cookie")) {
							List<String> cookies = map.get(fieldName);
							if (cookies != null && cookies.size() > 0) {
								for (String v : cookies) {
									if (v.equals("spb.AnonymousId")
											|| v.equals(".ASPXAUTH")) {
										CookieUtil.setCookie(context, v);
									}
								}
							}
							break;
						}
					}
					conn = new URLConnection(context, httpsConn);
					System.out.println("ResponseCode=>"+conn.getResponseCode());
					System.out.println("Body=>"+conn.getBody());
				}
			} catch (MalformedURLException eMalformedURL) {
				System.out.println("不能连接到URL："+url);
				conn = new URLConnection("", 901);
				eMalformedURL.printStackTrace();

			} catch (IOException eIO) {
				System.out.println("连接到URL抛出异 信息："+url);
				conn = new URLConnection("", 902);
				
				eIO.printStackTrace();

			}catch (Exception ee) {
				System.out.println("最基本的错误类："+url);
				ee.printStackTrace();
			}finally{
				if (conn == null)
				{
				    conn = URLConnection.GetNoReturnURLConnection();
				}
			}

		return conn;
	}

	/**
	 * Delegates to the postRequest overload without a Handler.
	 */
	public static String post(Context context, String url,List<TypedNameValuePair> pairs){
		return postRequest(context, url, pairs);
	}
	
	/**
	 * Multipart POST built by the Apache MultipartEntity and run on a DefaultHttpClient. It
	 * returns the body on status 200 and null otherwise. Text parts use the platform default
	 * charset; TYPE_OTHER items are file paths sent as FileBody parts.
	 */
	public static String postRequest(Context context, String url,List<TypedNameValuePair> pairs){
		try {
			MLog.i("Post请求URL->"+url);
			HttpPost httpPost = new HttpPost(url);
			// The overridden writeTo wraps the output in a FilterOutputStream that logs the length
			// of each array written. FilterOutputStream's write(byte[], int, int) forwards those
			// bytes one at a time to write(int).
			MultipartEntity multi = new MultipartEntity(){
				@Override
				public void writeTo(OutputStream outstream) throws IOException {
	                super.writeTo(new FilterOutputStream(outstream) {
	
	                @Override
	                public void write(byte[] b, int off, int len) throws IOException {
	                    super.write(b, off, len);
	                    System.out.println("MultipartEntity----length=>"+len);
	                }
	            });
			}};
			boolean isPost = false;
			// A null pairs list throws at pairs.size(), and a null name or value throws at trim();
			// both end in the generic catch and return null.
			for (int i=0; i<pairs.size();i++) {
				TypedNameValuePair item = pairs.get(i);
				int type = item.getType();
				String key = item.getName().trim();
				String val = item.getValue().trim();
				MLog.i("上传参数type->"+type+"\n上传参数key->"+key+"\n上传参数value->"+val);
				if(type == TypedNameValuePair.TYPE_OTHER){
					// The extension is the text after the last '.'. Replacing '.' with ',' and
					// splitting on ',' turns /sdcard/a.b.jpg into [/sdcard/a, b, jpg], giving jpg.
					// A ',' in the path also acts as a separator, and the result is looked up as
					// it is in MimeTypes.mimeTypes.
					String fileType = val.replace(".",",").split(",")[val.replace(".",",").split(",").length-1];
					String contentType = MimeTypes.mimeTypes.get(fileType);
					System.out.println(fileType);
					multi.addPart(key, new FileBody(new File(val), contentType));
					// Any file part sets this flag, and then cookies are not copied from the
					// client's store after the response.
					isPost = true;
				}else {
					multi.addPart(key, new StringBody(val, Charset.defaultCharset()));
				}
			}
			httpPost.setEntity(multi);
			String cookie = CookieUtil.getCookie(context);
			if (!StringUtil.isNullOrEmpty(cookie)) {
				MLog.i("上传参数cookie");
				httpPost.setHeader("cookie", cookie);
			}
			
			BasicHttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			HttpConnectionParams.setSoTimeout(params, 10000);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			if(url.startsWith("https://")){
				MLog.v("Post=>Https");
				httpClient =  HttpsHelper.initHttpClient(params);
			}
			HttpResponse response = httpClient.execute(httpPost);
			int statusCode = response.getStatusLine().getStatusCode();
			MLog.i("HttpStatus:>"+statusCode);
			if (statusCode == 200) {
				String body = ""+ EntityUtils.toString(response.getEntity());
				MLog.i("返回数据->"+body);
				if(!isPost){
					// Copies every cookie in the client's store into CookieUtil as name=value;
					// cookie attributes such as path or expiry are not kept.
					List<Cookie> cookies = httpClient.getCookieStore().getCookies();
					if(cookies!=null&&cookies.size()>0){
	                	for(int i=0;i<cookies.size();i++){
	                		Cookie clientCookie = cookies.get(i);
	                		MLog.i("cookieKey:"+clientCookie.getName());
	                		String cookiePair = clientCookie.getName()+"="+clientCookie.getValue();
	                		CookieUtil.setCookie(context, cookiePair);
		                	MLog.i("存储cookie:"+clientCookie.getName());
	                	}
	                }
				}              
				return body;
			}
		} catch (IllegalArgumentException e) {
			// Any IllegalArgumentException thrown inside the try returns a JSON-serialized
			// MessageDataBean with status false instead of null. Callers can therefore receive
			// either a response body or this failure object as the string.
			e.printStackTrace();
			MessageDataBean<String> msg = new MessageDataBean<String>();
			msg.setMessage("您的附件类型暂不支持发送");
			msg.setStatus(false);
			return new Gson().toJson(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same request as the three-argument postRequest, plus a watchdog: message what=0 is posted to
	 * handler with a 15-second delay before the entity is built. Each array the entity writes
	 * removes pending what=0 messages, and so does the return of execute. The handler therefore
	 * receives it only if no body bytes are written within 15 seconds. Nothing removes it when an
	 * exception ends the call first, and a null handler throws at once and yields null.
	 */
	public static String postRequest(Context context, String url,List<TypedNameValuePair> pairs,final Handler handler){
		try {
			MLog.i("Post请求URL->"+url);
			HttpPost httpPost = new HttpPost(url);
			handler.sendEmptyMessageDelayed(0, 15*1000);
			MultipartEntity multi = new MultipartEntity(){
				@Override
				public void writeTo(OutputStream outstream) throws IOException {
					super.writeTo(new FilterOutputStream(outstream) {
						
						@Override
						public void write(byte[] b, int off, int len) throws IOException {
							super.write(b, off, len);
							System.out.println("MultipartEntity----length=>"+len);
							// Runs for every chunk written. After the first write the message is
							// gone, and it is never posted again.
							handler.removeMessages(0);
						}
					});
				}};
				boolean isPost = false;
				for (int i=0; i<pairs.size();i++) {
					TypedNameValuePair item = pairs.get(i);
					int type = item.getType();
					String key = item.getName().trim();
					String val = item.getValue().trim();
					MLog.i("上传参数type->"+type+"\n上传参数key->"+key+"\n上传参数value->"+val);
					if(type == TypedNameValuePair.TYPE_OTHER){
						String fileType = val.replace(".",",").split(",")[val.replace(".",",").split(",").length-1];
						String contentType = MimeTypes.mimeTypes.get(fileType);
						System.out.println(fileType);
						multi.addPart(key, new FileBody(new File(val), contentType));
						isPost = true;
					}else {
						multi.addPart(key, new StringBody(val, Charset.defaultCharset()));
					}
				}
				httpPost.setEntity(multi);
				String cookie = CookieUtil.getCookie(context);
				if (!StringUtil.isNullOrEmpty(cookie)) {
					MLog.i("上传参数cookie");
					httpPost.setHeader("cookie", cookie);
				}
				
				BasicHttpParams params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(params, 10000);
				HttpConnectionParams.setSoTimeout(params, 10000);
				DefaultHttpClient httpClient = new DefaultHttpClient();
				if(url.startsWith("https://")){
					MLog.v("Post=>Https");
					httpClient =  HttpsHelper.initHttpClient(params);
				}
				HttpResponse response = httpClient.execute(httpPost);
				int statusCode = response.getStatusLine().getStatusCode();
				MLog.i("HttpStatus:>"+statusCode);
				// Removed as soon as execute returns, whatever the status code.
				handler.removeMessages(0);
				if (statusCode == 200) {
					String body = ""+ EntityUtils.toString(response.getEntity());
					MLog.i("返回数据->"+body);
					if(!isPost){
						List<Cookie> cookies = httpClient.getCookieStore().getCookies();
						if(cookies!=null&&cookies.size()>0){
		                	for(int i=0;i<cookies.size();i++){
		                		Cookie clientCookie = cookies.get(i);
		                		MLog.i("cookieKey:"+clientCookie.getName());
		                		String cookiePair = clientCookie.getName()+"="+clientCookie.getValue();
		                		CookieUtil.setCookie(context, cookiePair);
			                	MLog.i("存储cookie:"+clientCookie.getName());
		                	}
		                }
					}              
					return body;
				}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			MessageDataBean<String> msg = new MessageDataBean<String>();
			msg.setMessage("您的附件类型暂不支持发送");
			msg.setStatus(false);
			return new Gson().toJson(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
    /**
     * Builds a TLS SSLContext around a new MyTrustManager and installs its socket factory,
     * together with a MyHostnameVerifier, as defaults for every HttpsURLConnection created later
     * in the process, including connections opened elsewhere. It runs again before each https
     * request in this class, replacing the defaults with new equivalent objects each time. On
     * failure the exception is printed and the previous defaults stay in place.
     */
    public static void setHttpsAble() {               
         try {               
              SSLContext sslContext = SSLContext.getInstance("TLS");               
              sslContext.init(null, new TrustManager[] { new MyTrustManager() },               
                        new SecureRandom());                                                   
              HttpsURLConnection.setDefaultSSLSocketFactory(sslContext                        
                        .getSocketFactory());               
              HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());               
         } catch (NoSuchAlgorithmException e) {               
              e.printStackTrace();               
         } catch (KeyManagementException e) {               
              e.printStackTrace();               
         }               
    }

	/**
	 * Connect-timeout choices in seconds, multiplied by 1000 by get and post. The second
	 * constructor argument is a display label returned by GetName.
	 */
	public enum WaitTime {
		
		Long(16,"长"),
		Short(8,"短");
		
		private int _value;
		private String _name="";
		
		private WaitTime(int value,String name)
		{
			_value = value;
			_name = name; 
		}
		
		public int Value(){return _value;}
		
		public String GetName(){return _name;}
		
		/**
		 * Maps 8 to Short and 16 to Long; any other value, such as 10, falls back to Short.
		 */
		public static WaitTime GetWaitTime(int value)
		{
			WaitTime waitTime = WaitTime.Short;
			switch (value) 
			{
				case 8:
					waitTime = WaitTime.Short;
					break;
				case 16:
					waitTime = WaitTime.Long;
					break;
			}
			return waitTime;
		}
	}

	/**
	 * Delegates client and server chain checks to the platform's default X509 trust manager,
	 * looked up once per instance at construction. If none is found, both checks throw
	 * CertificateException and getAcceptedIssuers returns an empty array.
	 */
	public static class MyTrustManager implements X509TrustManager {

		private final X509TrustManager defaultTrustManager = findDefaultTrustManager();

		// the platform trust manager, which checks chains against the system's trusted CAs
		private static X509TrustManager findDefaultTrustManager() {
			try {
				TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				factory.init((KeyStore) null);
				for (TrustManager manager : factory.getTrustManagers()) {
					if (manager instanceof X509TrustManager) {
						// The first X509TrustManager the factory reports is the one used.
						return (X509TrustManager) manager;
					}
				}
			} catch (GeneralSecurityException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			if (defaultTrustManager == null) {
				throw new CertificateException("No default trust manager");
			}
			defaultTrustManager.checkClientTrusted(chain, authType);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return defaultTrustManager == null ? new X509Certificate[0] : defaultTrustManager.getAcceptedIssuers();
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			if (defaultTrustManager == null) {
				throw new CertificateException("No default trust manager");
			}
			defaultTrustManager.checkServerTrusted(chain, authType);
		}
	}

	/**
	 * Every hostname check returns exactly what the captured default verifier decides for the same
	 * hostname and session.
	 */
	public static class MyHostnameVerifier implements HostnameVerifier {

		// captured when the class is first used, before setHttpsAble replaces the default verifier
		private static final HostnameVerifier DEFAULT_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

		@Override
		public boolean verify(String hostname, SSLSession session) {
			return DEFAULT_VERIFIER.verify(hostname, session);
		}
	}
}
