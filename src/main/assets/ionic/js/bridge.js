/*
 * Bridge between the web pages and the app. The app copies this bundle to its JS path
 * (JSUtil.getJSPath()) and calls the functions below; the pages call the app through the
 * objects it adds to the WebView (MediaStore, Camera, UserDetail, BottomMenu, Emotion, Toast, JSUtil).
 */
(function (w) {
	var bridge = w.bridge = w.bridge || {};

	/* Page handlers; a page replaces them with its own. */
	bridge.onEmoticon = function (text) {
		var el = document.activeElement;
		if (el && (el.tagName === 'TEXTAREA' || el.tagName === 'INPUT')) {
			el.value += text;
		}
	};
	bridge.onImage = function (path) {
		var img = document.getElementById('selectedImg');
		if (img) {
			img.src = 'file://' + path;
		}
	};

	/* Called by the app: the face chosen in the emoticon panel, as "[meaning]". */
	w.selectEmoticonCallback = function (text) {
		bridge.onEmoticon(text);
	};
	/* Called by the app: the local path of the picture chosen or taken. */
	w.setSelectedImg = function (path) {
		bridge.onImage(path);
	};
	/* Called by the app when Back is pressed. */
	w.pageGoBack = function () {
		w.history.back();
	};

	bridge.toast = function (text) {
		if (w.Toast) {
			w.Toast.showToast(text);
		}
	};
})(window);
