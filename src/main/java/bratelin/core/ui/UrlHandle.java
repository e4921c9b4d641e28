package bratelin.core.ui;

import android.content.Context;

import bratelin.core.R;
import bratelin.core.util.http.UrlUtil;

/**
 * Full server addresses used by the chat screen.
 */
public class UrlHandle {
	/**
	 * 聊天图片上传地址
	 */
	public static String getByFileUpload(Context context) {
		// Resolves the address from a string resource on every call; nothing is cached.
		return UrlUtil.GetFullUrl(context, R.string.url_send_attachment_message);
	}
}
