/*
 * Opens SQLite databases for the app. The public constructor opens the shared bratelinDB at
 * version 2 with the common table, and the private one opens a per-user database named after the
 * user id with the per-user tables. getInstance keeps one static per-user instance and builds a
 * new one whenever the requested user differs from nowUserId. onCreate runs whichever statement
 * list the constructor chose. Every read and write method locks on the instance before opening the
 * database.
 */
package bratelin.core.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import bratelin.core.util.MLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库帮助类
 * 
 */
public class DataBaseOpenHelper extends SQLiteOpenHelper {
	private static DataBaseOpenHelper dataBaseOpenHelper;
	private static String dbname = "bratelinDB";
	private static int version = 2;
	/**
	 * Raising this makes Android call onUpgrade on each existing per-user database the next time
	 * it is opened.
	 */
	private static int userDbVersion = 21;
	/**
	 * User id of the last per-user instance built; getInstance compares against it.
	 */
	private static long nowUserId = 0;

	/**
	 * 公共的建表语句
	 **/
	private static List<String> commonTableList = new ArrayList<String>();
	static {
		commonTableList
				.add("CREATE TABLE IF NOT EXISTS common (id integer primary key autoincrement, key text, value text)");
	}

	/**
	 * 个人的建表语句
	 **/
	private static List<String> userTableList = new ArrayList<String>();
	static {
		userTableList.add("CREATE TABLE IF NOT EXISTS user (userId integer primary key , gson text)");
		userTableList
				.add("CREATE TABLE IF NOT EXISTS contacts (id integer primary key autoincrement, name text,groups text,gson text)");
		userTableList
				.add("CREATE TABLE IF NOT EXISTS session (id integer primary key ,ownerId integer,userId integer,date number,type text, gson text)");
		userTableList
				.add("CREATE TABLE IF NOT EXISTS chat (messageId integer  primary key ,sessionId integer , body text,date number,gson text)");
		userTableList.add("CREATE TABLE IF NOT EXISTS team (id integer primary key , name text,description text,gson text)");
		userTableList.add("CREATE TABLE IF NOT EXISTS chat_send (ownerId integer,date number , type text,gson text)");
		userTableList.add("CREATE TABLE IF NOT EXISTS user_common (key text,value text)");
		userTableList.add("CREATE TABLE IF NOT EXISTS add_or_remove (sessionId integer primary key , isAdd integer)");
	}

	/**
	 * Filled by the constructor from commonTableList or userTableList; onCreate executes it.
	 */
	private List<String> createTableList;

	public static DataBaseOpenHelper getInstance(Context context, long userId) {
		MLog.v("DataBaseOpenHelper=>" + userId);
		// For example, getInstance(ctx, 5) opens "5DB", and a later getInstance(ctx, 7) builds a
		// new instance on "7DB" and sets nowUserId to 7.
		if (dataBaseOpenHelper == null) {
			dataBaseOpenHelper = new DataBaseOpenHelper(context, userId);
		} else if (nowUserId != userId) {
			// 更换用户了，切换数据库实例
			dataBaseOpenHelper = new DataBaseOpenHelper(context, userId);
		}
		return dataBaseOpenHelper;
	}

	/**
	 * 注销用户
	 */
	public void clear() {
		close();
		// Nulling the static field makes the next getInstance build a fresh instance, even for the
		// same user.
		dataBaseOpenHelper = null;
	}

	public void delete(String table, String whereClause, String[] whereArgs) {
		// Every access locks and uses this instance's own database, so calls made through an old
		// instance still reach the database it was made for.
		synchronized (this) {
			SQLiteDatabase db = getWritableDatabase();
			db.delete(table, whereClause, whereArgs);
		}
	}

	public void execSQL(String sql, Object[] bindArgs) {
		synchronized (this) {
			try {
				SQLiteDatabase db = getWritableDatabase();
				db.execSQL(sql, bindArgs);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : createTableList) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only user_common is dropped. onCreate's IF NOT EXISTS statements then recreate it and
		// leave the other tables and their rows in place.
		db.execSQL("DROP TABLE IF EXISTS user_common");
		onCreate(db);
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy) {
		synchronized (this) {
			SQLiteDatabase db = getReadableDatabase();
			// The lock covers only creating the cursor; the caller reads and closes it afterwards
			// without the lock.
			return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
		}
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		synchronized (this) {
			SQLiteDatabase db = getReadableDatabase();
			return db.rawQuery(sql, selectionArgs);
		}
	}

	public DataBaseOpenHelper(Context context) {
		super(context, dbname, null, version);
		createTableList = new ArrayList<String>();
		createTableList.addAll(commonTableList);
	}

	private DataBaseOpenHelper(Context context, long userId) {
		super(context, userId + "DB", null, userDbVersion);
		nowUserId = userId;
		createTableList = new ArrayList<String>();
		createTableList.addAll(userTableList);
	}
}
