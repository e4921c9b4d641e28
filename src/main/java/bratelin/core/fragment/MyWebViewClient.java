/*
 * Handles page events for the fragment's WebView. After each load it saves the page's cookies
 * through CookieUtil and closes the loading view. On a load error it shows a dialog with the
 * failing URL, it refuses pages whose certificate fails, and it keeps every link inside the same
 * WebView.
 */
package bratelin.core.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import bratelin.core.util.StringUtil;
import bratelin.core.util.http.CookieUtil;

class MyWebViewClient extends WebViewClient {
	final WebViewFragment fragment;

	MyWebViewClient(WebViewFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPageFinished(WebView view, String url) {

		// Later loads return to the normal cache mode, whichever mode initWebView chose for the
		// first page.
		fragment.mWebView.getSettings().setCacheMode(
				WebSettings.LOAD_DEFAULT);
		String cookie = CookieManager.getInstance().getCookie(url); // 获取cookie
		Log.e("webview", "Cookies = "
				+ (StringUtil.isNullOrEmpty(cookie) ? "empty" : "received"));
		if (!StringUtil.isNullOrEmpty(cookie)) {
			CookieUtil.setCookie(fragment.self, cookie);
		}
		fragment.self.closeLoading();
		super.onPageFinished(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {

		new AlertDialog.Builder(fragment.self)
				.setTitle(failingUrl).setMessage(description)
				.setPositiveButton("ok", null).show();
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@SuppressLint("NewApi")
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		handler.cancel(); // 证书校验失败时不再加载
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		return super.shouldInterceptRequest(view, url);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		fragment.mWebView.loadUrl(url);
		// Returning true tells WebView the load is already handled, since it was started on the
		// line above.
		return true;
	}
}
