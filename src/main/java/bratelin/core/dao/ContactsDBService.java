/*
 * Caches contacts for one user in the contacts table of the database that
 * DataBaseOpenHelper.getInstance returns for that context and user id. Each row keeps the whole
 * UserBean as Gson JSON in the gson column. The id, name (true name) and groups (organization)
 * columns beside it serve only for lookup, filtering and ordering. Every read rebuilds beans from
 * the JSON, so returned objects reflect what was last saved, not those separate columns.
 */
package bratelin.core.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import bratelin.core.bean.UserBean;
import bratelin.core.db.DataBaseOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class ContactsDBService {
	private DataBaseOpenHelper dbOpenHelper;

	public ContactsDBService(Context context,long userId) {
		dbOpenHelper =DataBaseOpenHelper.getInstance(context,userId);
	}

	public void clear() {
		dbOpenHelper.delete("contacts", null,null);
	}

	public long getCount() {
		long count = 0;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select count(*) from contacts",
				null);
		if (cursor.moveToNext()) {
			count = cursor.getLong(0);
			cursor.close();
		} else {
			cursor.close();
		}
		return count;
	}

	public List<UserBean> getDataByGroup() {
		List<UserBean> list = new ArrayList<UserBean>();
		// Groups by organization, so the result holds one bean per distinct groups value; this
		// query does not fix which contact in a group SQLite returns.
		Cursor cursor = dbOpenHelper
				.rawQuery(
						"select * from contacts group by groups COLLATE LOCALIZED",
						null);
		while (cursor.moveToNext()) {
			UserBean bean = new Gson().fromJson(cursor.getString(cursor
					.getColumnIndex("gson")), UserBean.class);
			list.add(bean);
		}
		cursor.close();
		return list;
	}

	public List<UserBean> getDataByGroup(String groups) {
		List<UserBean> list = new ArrayList<UserBean>();
		// Matches one organization exactly, since the single placeholder inside in (...) binds one
		// value, and sorts that organization's members by true name.
		Cursor cursor = dbOpenHelper
				.rawQuery(
						"select * from contacts where groups in (?)  order by name COLLATE LOCALIZED",
						new String[] { groups });
		while (cursor.moveToNext()) {
			UserBean bean = new Gson().fromJson(cursor.getString(cursor
					.getColumnIndex("gson")), UserBean.class);
			list.add(bean);
		}
		cursor.close();
		return list;
	}

	public List<UserBean> getScrollData() {
		List<UserBean> list = new ArrayList<UserBean>();
		Cursor cursor = dbOpenHelper
				.rawQuery(
						"select * from contacts order by name COLLATE LOCALIZED",
						null);
		while (cursor.moveToNext()) {
			UserBean bean = new Gson().fromJson(cursor.getString(cursor
					.getColumnIndex("gson")), UserBean.class);
			list.add(bean);
		}
		cursor.close();
		return list;
	}

	public UserBean getUserBean(long id) {
		UserBean bean = null;
		Cursor cursor = dbOpenHelper.query("contacts", null, "id=?",
				new String[] { id + "" }, null, null, null);
		if (cursor.moveToFirst()) {
			bean = new Gson().fromJson(cursor.getString(cursor
					.getColumnIndex("gson")), UserBean.class);
		}
		cursor.close();
		return bean;
	}

	public List<UserBean> queryUserByKey(String key) {
		// Stays null when nothing matches, unlike getDataByGroup and getScrollData, which return
		// an empty list.
		List<UserBean> list = null;
		Cursor cursor = dbOpenHelper
				.rawQuery(
						"select * from contacts where  name like ?  order by name COLLATE LOCALIZED",
						new String[] { "%" + key + "%" });
		if (cursor.moveToFirst()) {
			list = new ArrayList<UserBean>();
			do {
				UserBean bean = new Gson().fromJson(cursor.getString(cursor
						.getColumnIndex("gson")), UserBean.class);
				list.add(bean);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}

	public synchronized void save(UserBean bean) {
		// Upsert keyed by user id: an existing row is rewritten by update, otherwise a new row is
		// inserted. The lock is this instance's monitor, so two ContactsDBService objects do not
		// exclude each other.
		if (userExist(bean.getUserId())) {
			update(bean);
		} else {
			dbOpenHelper.execSQL(
					"insert into contacts(id,name,groups,gson)values(?,?,?,?)",
					new Object[] { bean.getUserId(), bean.getTrueName(),
							bean.getOrganization(), new Gson().toJson(bean) });
		}
	}

	public void update(UserBean bean) {
		dbOpenHelper
				.execSQL(
						"update contacts set gson = ?,name = ?,groups=?  where id = ?",
						new Object[] { new Gson().toJson(bean),
								bean.getTrueName(), bean.getOrganization(),
								bean.getUserId() });
	}

	public boolean userExist(long id) {
		boolean result = true;
		Cursor cursor = dbOpenHelper.rawQuery("select * from contacts where id=?",
				new String[] { "" + id });
		if (cursor.moveToFirst()) {
			cursor.close();
			return result;
		} else {
			result = false;
			cursor.close();
			return result;
		}
	}

}
