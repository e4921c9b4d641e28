/*
 * Builds an Apache DefaultHttpClient whose connection manager serves plain http on port 80 and
 * https on port 443 and can be shared between threads.
 */
package bratelin.core.util.http;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * 支持https的HttpClient
 */
public class HttpsHelper {

	/**
	 * 创建可访问http和https的HttpClient；https使用标准的SSL套接字工厂（系统信任的证书、校验主机名）
	 * 
	 * @param params
	 *            连接参数（超时等）
	 * @return DefaultHttpClient
	 */
	public static DefaultHttpClient initHttpClient(HttpParams params) {
		SchemeRegistry registry = new SchemeRegistry();
		// These ports are used when a request URL names none.
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// ThreadSafeClientConnManager pools connections so one client can carry concurrent
		// requests; the same params go to both the manager and the client.
		ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);
		return new DefaultHttpClient(manager, params);
	}
}
