/*
 * Lets page JavaScript pick a gallery image; the fragment's onActivityResult handles request 1000
 * and passes the image's file path to setSelectedImg.
 */
package bratelin.core.fragment;

import android.content.Intent;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;

class MediaStoreInterface {
	final WebViewFragment fragment;

	MediaStoreInterface(WebViewFragment fragment) {
		this.fragment = fragment;
	}

	@JavascriptInterface
	public void getImage() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		fragment.startActivityForResult(intent, 1000);
	}
}
