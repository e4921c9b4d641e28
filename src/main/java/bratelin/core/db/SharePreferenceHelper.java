/*
 * Hands out one stateless helper that opens the private "common" preferences file and wipes it
 * whenever the stored version marker is below 3.
 */
package bratelin.core.db;

import android.content.Context;
import android.content.SharedPreferences;

/***
 * sharePreferenceHelper
 */
public class SharePreferenceHelper {
	private static SharePreferenceHelper self;

	private SharePreferenceHelper() {
	}

	public static SharePreferenceHelper getInstance() {
		if (self == null) {
			self = new SharePreferenceHelper();
		}
		return self;
	}


	/** 保存的版本号低于3时，清空sp并写入新的版本号 **/
	public SharedPreferences getSharedPreferences(Context context) {
		SharedPreferences sh = context.getSharedPreferences("common",
				Context.MODE_PRIVATE);
		// A missing version key reads as 0, so a new file is also cleared and stamped.
		int version = sh.getInt("version", 0);
		if (version < 3) {
			SharedPreferences.Editor editor = sh.edit();
			editor.clear();
			editor.commit();
			// 更新版本号
			editor.putInt("version", 3);
			editor.commit();
		}
		return sh;
	}
}
