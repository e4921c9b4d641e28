/*
 * Persists one user's chat sessions in the session table, storing each SessionBean as Gson JSON
 * alongside copied columns for id, owner, peer user, last-message time and type. Reads decode only
 * the JSON column, and the other columns serve for filtering and ordering. save checks exist
 * first. It then either inserts a full row or calls update, which rewrites only the JSON and date,
 * so the owner, user and type columns keep their first-inserted values.
 */
package bratelin.core.dao;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;

import bratelin.core.bean.SessionBean;
import bratelin.core.db.DataBaseOpenHelper;
import bratelin.core.tunynetenum.TeamType;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话数据层
 * 
 */
public class SessionDBService {
	/**
	 * Taken from DataBaseOpenHelper.getInstance at construction, so this service keeps using that
	 * user's database even if a later getInstance call switches users.
	 */
	private DataBaseOpenHelper dbOpenHelper;

	public SessionDBService(Context context, long nowUserId) {
		dbOpenHelper = DataBaseOpenHelper.getInstance(context, nowUserId);
	}

	public void clear() {
		// The null where clause removes every session row of this user's database.
		dbOpenHelper.delete("session", null, null);
	}

	public void delete(Long... idList) {
		// An empty argument list does nothing; the check also keeps deleteCharAt from running on
		// an empty buffer.
		if (idList.length > 0) {
			StringBuffer parameterSQL = new StringBuffer();
			for (int i = 0; i < idList.length; i++) {
				parameterSQL.append('?').append(',');
			}
			// Drops the trailing comma, so three ids give "?,?,?".
			parameterSQL.deleteCharAt(parameterSQL.length() - 1);
			dbOpenHelper.execSQL("delete from  session where id in(" + parameterSQL.toString() + ")", idList);
		}
	}

	/**
	 * 判断会话表ID是否存在
	 * 
	 * @param sessionId
	 *            会话ID
	 * @return true：存在<br>
	 *         false：不存在
	 */
	public boolean exist(long sessionId) {
		boolean flag = false;
		Cursor cursor = dbOpenHelper.rawQuery("select * from session where id=?", new String[] { sessionId + "" });
		if (cursor.moveToFirst()) {
			flag = true;
			cursor.close();
		} else {
			cursor.close();
		}
		return flag;
	}

	public List<SessionBean> getScrollData() {
		List<SessionBean> listNeedSession = new ArrayList<SessionBean>();
		// Newest first: date holds getLastMessageDate() in milliseconds and is refreshed by every
		// update.
		Cursor cursor = dbOpenHelper.rawQuery("select * from session order by date desc", null);
		while (cursor.moveToNext()) {
			Gson gson = new Gson();
			SessionBean session = gson.fromJson(cursor.getString(cursor.getColumnIndex("gson")), SessionBean.class);
			listNeedSession.add(session);
		}
		cursor.close();
		return listNeedSession;
	}

	public int getUnreadMessageCount() {
		Cursor cursor = dbOpenHelper.rawQuery("select * from session", null);
		int sum = 0;
		while (cursor.moveToNext()) {
			SessionBean session = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("gson")),
					SessionBean.class);
			// Sums over every session. An empty table gives 0, and sessions with 2 and 3 unread
			// give 5.
			sum = sum + session.getUnReadMessageCount();
		}
		cursor.close();
		return sum;
	}

	/**
	 * 根据会话ID查询会话
	 * 
	 * @param sessionId
	 *            会话ID
	 */
	public SessionBean queryBySessionId(long sessionId) {
		// Stays null when no row has this id.
		SessionBean session = null;

		Cursor cursor = dbOpenHelper.rawQuery("select * from session where id = ?",
				new String[] { sessionId + "" });
		if (cursor.moveToFirst()) {
			Gson gson = new Gson();
			session = gson.fromJson(cursor.getString(cursor.getColumnIndex("gson")), SessionBean.class);
		}
		cursor.close();
		return session;
	}

	/**
	 * 根据用户ID和会话类型查找会话
	 * 
	 * @param userId
	 *            用户ID
	 * @param teamType
	 *            会话类型
	 */
	public SessionBean queryByUserId(long userId, TeamType teamType) {
		// Stays null when nothing matches. The type is bound with the same getValue() form that
		// save writes from getOwnerType().
		SessionBean session = null;
		// Either side of the session, of the given type. Only the first matching row is returned.
		Cursor cursor = dbOpenHelper.rawQuery("select * from session where (ownerId = ? or userId = ?) and type = ?  "
				, new String[] { userId + "", userId + "", teamType.getValue() });
		if (cursor.moveToFirst()) {
			Gson gson = new Gson();
			session = gson.fromJson(cursor.getString(cursor.getColumnIndex("gson")), SessionBean.class);
		}
		cursor.close();
		return session;
	}

	public void save(SessionBean session) {
		if (exist(session.getId())) {
			update(session);
		} else {
			// The date column gets milliseconds from getTime(), which getScrollData sorts on.
			dbOpenHelper.execSQL(
					"insert into session(id,ownerId,userId,date,type,gson)values(?,?,?,?,?,?)",
					new Object[] { session.getId(), session.getOwnerId(), session.getUserId(),
							session.getLastMessageDate().getTime(), session.getOwnerType().getValue(),
							new Gson().toJson(session) });
		}
	}

	/**
	 * 更新会话中的gson和date字段
	 */
	public void update(SessionBean session) {
		// The id stays the same while the JSON and date are new. A changed owner, user or type
		// shows in the JSON but not in the columns that queryByUserId filters on.
		dbOpenHelper.execSQL("update session set gson = ?,date = ? where id = ? ",
				new Object[] { new Gson().toJson(session), session.getLastMessageDate().getTime(), session.getId() });
	}
}
