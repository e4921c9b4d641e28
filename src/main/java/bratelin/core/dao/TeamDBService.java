/*
 * Keeps one user's teams in the team table as Gson JSON, with name and description copied into
 * columns so that keyword search can match them. save only inserts ids not yet stored and never
 * rewrites an existing row, so later changes to a saved team are not recorded. Both list queries
 * return null, not an empty list, when no row matches.
 */
package bratelin.core.dao;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;

import bratelin.core.bean.TeamDetailBean;
import bratelin.core.db.DataBaseOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 团队数据层
 * 
 */
public class TeamDBService {
	private DataBaseOpenHelper dbOpenHelper;

	public TeamDBService(Context context, long nowUserId) {
		dbOpenHelper = DataBaseOpenHelper.getInstance(context, nowUserId);
	}

	public void clearById(long teamId) {
		dbOpenHelper.delete("team", "id=? ", new String[] { teamId + "" });
	}

	public List<TeamDetailBean> getAllTeam() {
		Cursor cursor = dbOpenHelper.rawQuery("select * from team", null);
		List<TeamDetailBean> list = null;
		// Null when the table is empty, so callers must check before iterating.
		if (cursor.moveToFirst()) {
			list = new ArrayList<TeamDetailBean>();
			do {
				String gson = cursor.getString(cursor.getColumnIndex("gson"));
				list.add(new Gson().fromJson(gson, TeamDetailBean.class));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}

	/**
	 * 判断团队表ID是否存在
	 * 
	 * @param id
	 *            团队ID
	 * @return true：存在<br>
	 *         false：不存在
	 */
	public boolean teamExist(long id) {
		boolean flag = false;
		Cursor cursor = dbOpenHelper.rawQuery("select * from team where id=?", new String[] { id + "" });
		if (cursor.moveToFirst()) {
			flag = true;
			cursor.close();
		} else {
			cursor.close();
		}
		return flag;
	}

	/**
	 * 根据关键字查找团队
	 * 
	 * @param key
	 *            关键字
	 */
	public List<TeamDetailBean> queryTeamByKey(String key) {
		// Wraps the key for a substring match: the key "dev" matches any name or description
		// containing "dev" anywhere.
		String pattern = "%" + key + "%";
		Cursor cursor = dbOpenHelper.rawQuery("select * from team where name like ? or description like ?"
				+ "  order by name COLLATE LOCALIZED", new String[] { pattern, pattern });
		List<TeamDetailBean> list = null;
		if (cursor.moveToFirst()) {
			list = new ArrayList<TeamDetailBean>();
			do {
				list.add(new Gson().fromJson(cursor.getString(cursor.getColumnIndex("gson")), TeamDetailBean.class));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}

	public void save(TeamDetailBean teamDetailPacket) {
		if (!teamExist(teamDetailPacket.getId())) {
			dbOpenHelper.execSQL("insert into team(id,name,description,gson)values(?,?,?,?)",
					new Object[] { teamDetailPacket.getId(), teamDetailPacket.getName(),
							teamDetailPacket.getDescription(), new Gson().toJson(teamDetailPacket) });
		}
	}
}
