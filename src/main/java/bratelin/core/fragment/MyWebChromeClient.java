package bratelin.core.fragment;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class MyWebChromeClient extends WebChromeClient {
	final WebViewFragment webViewFragment;

	MyWebChromeClient(WebViewFragment webViewFragment) {
		this.webViewFragment = webViewFragment;
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		openFileChooser(uploadMsg, "");
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
		// Only one chooser is open at a time; while a callback is pending, later requests are
		// ignored.
		if (webViewFragment.mUploadMessage == null) {
			webViewFragment.mUploadMessage = uploadMsg;

			// Cleared so no earlier camera Uri is read; createDefaultOpenableIntent sets a new
			// one.
			webViewFragment.photoUri = null;
			Intent intent = webViewFragment.createDefaultOpenableIntent();
			// Request code 500 is answered in WebViewFragment.onActivityResult, which then clears
			// mUploadMessage.
			webViewFragment.startActivityForResult(intent, 500);
		}
	}

	// The form the WebView of Android 5.0 and later calls; the same chooser answers it as Uri[].
	@Override
	public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
			FileChooserParams fileChooserParams) {
		openFileChooser(new ValueCallback<Uri>() {
			@Override
			public void onReceiveValue(Uri value) {
				// A cancelled choice passes null rather than an empty array.
				filePathCallback.onReceiveValue(value == null ? null : new Uri[] { value });
			}
		});
		return true;
	}

	// Not in the public WebChromeClient API: the WebView of Android 4.1-4.4 calls it by name.
	@JavascriptInterface
	public void openFileChooser(ValueCallback<Uri> uploadMsg,
			String acceptType, String capture) {
		// 给webview提供一个读取图片文件的接口
		openFileChooser(uploadMsg, acceptType);
	}
}
