package bratelin.core.fragment;

import bratelin.core.util.SDDataUtil;

class JsUtilInterface {
	final WebViewFragment fragment;

	JsUtilInterface(WebViewFragment fragment) {
		this.fragment = fragment;
	}

	public String getJSPath() {
		return SDDataUtil.getJSPath(fragment.self);
	}

}
