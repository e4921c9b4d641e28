/*
 * Static map from lowercase file extensions without a dot to MIME types; lookups are
 * case-sensitive, so "JPG" finds nothing.
 */
package bratelin.core.mime;

import java.util.HashMap;
import java.util.Map;

public class MimeTypes {
	public static Map<String, String> mimeTypes = new HashMap<String, String>();

	static {
		mimeTypes.put("jpg", "image/jpeg");
		mimeTypes.put("jpeg", "image/jpeg");
		mimeTypes.put("gif", "image/gif");
		mimeTypes.put("png", "image/png");
		mimeTypes.put("mp3", "audio/mpeg");
		mimeTypes.put("mp4", "video/mp4");
	}
}
