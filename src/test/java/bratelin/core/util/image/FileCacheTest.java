/*
 * Checks that FileCache stores a bitmap in a file named after its URL. Writing the same URL a
 * second time must still succeed and leave the file in place.
 */
package bratelin.core.util.image;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pictures kept on disk by URL. */
@RunWith(RobolectricTestRunner.class)
public class FileCacheTest {

	@Test
	public void savingAPictureAgainKeepsItsFile() {
		FileCache cache = new FileCache(RuntimeEnvironment.getApplication());
		Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		String url = "http://localhost:8086/files/avatar-3.png";
		assertTrue(cache.putBitmap(url, picture, Bitmap.CompressFormat.PNG));
		// A second put over an existing file must also return true.
		assertTrue(cache.putBitmap(url, picture, Bitmap.CompressFormat.PNG));
		assertTrue(cache.getFile(url).exists());
	}
}
