package bratelin.core.fragment;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;

import bratelin.core.util.SDDataUtil;

import java.io.File;

class CameraInterface {
	final WebViewFragment fragment;

	CameraInterface(WebViewFragment fragment) {
		this.fragment = fragment;
	}

	@JavascriptInterface
	public void getImage() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 指定调用相机拍照后照片的储存路径
		String filepath = SDDataUtil.getPicturePath(fragment.self);
		// Kept as a file URL so that, when request 1001 returns, onActivityResult can pass it to
		// the page's setSelectedImg.
		fragment.imagePath = "file://" + filepath;
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filepath)));
		// Request code 1001 is matched in WebViewFragment.onActivityResult.
		fragment.startActivityForResult(intent, 1001);
	}
}
