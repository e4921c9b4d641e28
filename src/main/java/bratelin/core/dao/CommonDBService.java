/*
 * Stores string values under string keys in the common table of a database opened through
 * DataBaseOpenHelper. Each write runs in a transaction that is marked successful and then ended.
 */
package bratelin.core.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import bratelin.core.db.DataBaseOpenHelper;

public class CommonDBService {
	private DataBaseOpenHelper dbOpenHelper;

	public CommonDBService(Context context) {
		dbOpenHelper = new DataBaseOpenHelper(context);
	}

	public void delete(String key) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.beginTransaction();
		db.execSQL("delete from  common where key in (?)",
				new String[] { key });
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public String query(String key) {
		// Returns the value column of the first matching row, or an empty string when the key is
		// absent.
		String value = "";
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from common where key=?",
				new String[] { key });
		if (cursor.moveToFirst()) {
			value = cursor.getString(cursor.getColumnIndex("value"));
		}
		cursor.close();
		return value;
	}

	public synchronized void save(String key, String value) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.beginTransaction();
		// Always inserts a new row; no existing row with the same key is removed first.
		db.execSQL("insert into common(key,value)values(?,?)",
				new Object[] { key, value });
		db.setTransactionSuccessful();
		db.endTransaction();
	}

}
