/*
 * Stores string values by key for one user in the user_common table. save is synchronized, so the
 * existence check and the insert or update that follows run under this service's lock. user_common
 * has no key constraint, so keeping one row per key depends on writes going through save.
 */
package bratelin.core.dao;

import android.content.Context;
import android.database.Cursor;

import bratelin.core.db.DataBaseOpenHelper;

/**
 * 通用内容
 * 
 */
public class UserCommonDBService {
	private DataBaseOpenHelper dbOpenHelper;

	public UserCommonDBService(Context context, long nowUserId) {
		dbOpenHelper = DataBaseOpenHelper.getInstance(context, nowUserId);
	}

	public boolean exist(String key) {
		boolean flag = false;
		Cursor cursor = dbOpenHelper.rawQuery("select * from user_common where key=?", new String[] { key });
		if (cursor.moveToFirst()) {
			flag = true;
			cursor.close();
		} else {
			cursor.close();
		}
		return flag;
	}

	public synchronized void save(String key, String json) {
		if (exist(key)) {
			update(key, json);
		} else {
			dbOpenHelper.execSQL("insert into user_common(key,value)values(?,?)", new Object[] { key, json });
		}
	}

	public void update(String key, String json) {
		// Changes no rows when the key is absent.
		dbOpenHelper.execSQL("update user_common set value = ? where key = ?", new Object[] { json, key });
	}
}
