/*
 * Caches users for the current account in the user table, one Gson JSON row per userId. save calls
 * userExist first to choose between update and insert, all under this instance's lock. getUserBean
 * returns null for an unknown id.
 */
package bratelin.core.dao;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;

import bratelin.core.bean.UserBean;
import bratelin.core.db.DataBaseOpenHelper;

public class UserDBService {
	private DataBaseOpenHelper dbOpenHelper;

	public UserDBService(Context context, long nowUserId) {
		dbOpenHelper = DataBaseOpenHelper.getInstance(context, nowUserId);
	}

	public void delete(String... idList) {
		// No ids means no statement. Otherwise there is one placeholder per id, so two ids give
		// "?,?".
		if (idList.length > 0) {
			StringBuffer parameterSQL = new StringBuffer();
			for (int i = 0; i < idList.length; i++) {
				parameterSQL.append('?').append(',');
			}
			parameterSQL.deleteCharAt(parameterSQL.length() - 1);
			dbOpenHelper.execSQL("delete from  user where userId in(" + parameterSQL.toString() + ")", idList);
		}
	}

	/**
	 * 获取用户
	 */
	public UserBean getUserBean(long id) {
		// Null columns selects all of them, but only the gson column is read.
		Cursor cursor = dbOpenHelper.query("user", null, "userId=?", new String[] { "" + id }, null, null, null);
		UserBean userBean = null;
		if (cursor.moveToFirst()) {
			userBean = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("gson")), UserBean.class);
		}
		cursor.close();
		return userBean;
	}

	/**
	 * The lock is this UserDBService object, so separate instances over the same database don't
	 * exclude each other.
	 */
	public synchronized void save(UserBean userBean) {
		if (userExist(userBean.getUserId())) {
			update(userBean);
		} else {
			dbOpenHelper.execSQL("insert into user(userId,gson)values(?,?)",
					new Object[] { userBean.getUserId(), new Gson().toJson(userBean) });
		}
	}

	/**
	 * 更新用户信息
	 */
	public void update(UserBean userBean) {
		// Matches no row when the user was never saved, leaving the table unchanged.
		dbOpenHelper.execSQL("update user set gson = ? where userId = ?",
				new Object[] { new Gson().toJson(userBean), userBean.getUserId() });
	}

	/*
	 * flag = true：该用户已经存在 flag = false ：该用户不存在
	 */
	public boolean userExist(long id) {
		boolean flag = false;
		Cursor cursor = dbOpenHelper.rawQuery("select * from user where userId=?", new String[] { id + "" });
		if (cursor.moveToFirst()) {
			flag = true;
			cursor.close();
		} else {
			cursor.close();
		}
		return flag;
	}
}
