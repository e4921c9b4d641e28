/*
 * Gives page JavaScript the script folder path from SDDataUtil; the fragment registers it as
 * JSUtil only below KitKat.
 */
package bratelin.core.fragment;

import android.webkit.JavascriptInterface;

import bratelin.core.util.SDDataUtil;

class JsUtilInterface {
	final WebViewFragment fragment;

	JsUtilInterface(WebViewFragment fragment) {
		this.fragment = fragment;
	}

	@JavascriptInterface
	public String getJSPath() {
		return SDDataUtil.getJSPath(fragment.self);
	}

}
