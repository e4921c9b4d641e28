package bratelin.core.fragment;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

class MyWebChromeClient extends WebChromeClient {
	final WebViewFragment webViewFragment;

	MyWebChromeClient(WebViewFragment webViewFragment) {
		this.webViewFragment = webViewFragment;
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		openFileChooser(uploadMsg, "");
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
		if (webViewFragment.mUploadMessage == null) {
			webViewFragment.mUploadMessage = uploadMsg;

			webViewFragment.photoUri = null;
			Intent intent = webViewFragment.createDefaultOpenableIntent();
			webViewFragment.startActivityForResult(intent, 500);
		}
	}

	@Override
	@JavascriptInterface
	public void openFileChooser(ValueCallback<Uri> uploadMsg,
			String acceptType, String capture) {
		// 给webview提供一个读取图片文件的接口
		openFileChooser(uploadMsg, acceptType);
	}
}
