/*
 * Listener that receives the Bitmap produced by a picture activity result.
 */
package bratelin.core.callback;

import android.graphics.Bitmap;

public interface PictureCallback {

	void onPictureActivityResult(Bitmap bitmap);
}
