/*
 * Stores chat messages for one user in the chat table. Each row holds a ChatBean as Gson JSON plus
 * messageId, sessionId, body and date columns used for lookup and ordering. Saving skips message
 * ids that are already stored, so changes to a stored message must go through update. The list
 * reads return null rather than an empty list when no row matches.
 */
package bratelin.core.dao;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;

import bratelin.core.bean.ChatBean;
import bratelin.core.db.DataBaseOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class MessageDBService {
	private DataBaseOpenHelper dbOpenHelper;

	public MessageDBService(Context context,long userId) {
		dbOpenHelper =DataBaseOpenHelper.getInstance(context,userId);
	}

	public void clear() {
		dbOpenHelper.delete("chat", null,null);
	}

	public void clearBySessionId(long sessionId) {
		dbOpenHelper.delete("chat", "sessionId=?",new String[]{sessionId+""});
	}
	
	public ChatBean getChatByMessageId(long messageId) {
		ChatBean bean = null;
		Cursor cursor = dbOpenHelper
				.rawQuery("select * from chat where messageId="+messageId,
						null);
		if (cursor.moveToFirst()) {
			bean = new Gson().fromJson(cursor.getString(cursor
					.getColumnIndex("gson")), ChatBean.class);
		}
		cursor.close();
		return bean;
	}
	
	/**
	 * 分页---倒序后
	 */
	public List<ChatBean> getListByIdOrderByDate(long sessionId, int limit,
			int offset) {
		List<ChatBean> list = null;
		// Takes the newest page by descending messageId, then walks the cursor from last to first
		// so the page comes back oldest first. Example: with ids 1 to 10, limit 3 and offset 0,
		// the query selects 10, 9, 8 and the method returns [8, 9, 10]; offset 3 returns [5, 6,
		// 7].
		Cursor cursor = dbOpenHelper
				.rawQuery(
						"select * from chat where sessionId=?  order by messageId desc limit ? offset ? ",
						new String[] { sessionId + "", limit + "", offset+"" });
		if (cursor.moveToLast()) {
			list = new ArrayList<ChatBean>();
			do {
				ChatBean bean = new Gson().fromJson(cursor.getString(cursor
						.getColumnIndex("gson")), ChatBean.class);
				list.add(bean);

			} while (cursor.moveToPrevious());
		}
		cursor.close();
		return list;
	}
	
	/**
	 * 按Id取出list
	 */
	public List<ChatBean> getListByMessageId(long sessionId,long messageId) {
		List<ChatBean> list = null;
		// Keeps the session's messages from messageId onward, sorted by date descending in SQL and
		// then reversed by reading backwards, which gives ascending date order.
		Cursor cursor = dbOpenHelper
				.rawQuery(
						"select * from chat where sessionId=?  and messageId >= ?  order by date  desc ",
						new String[] { sessionId + "", messageId + "" });
		if (cursor.moveToLast()) {
			list = new ArrayList<ChatBean>();
			do {
				ChatBean bean = new Gson().fromJson(cursor.getString(cursor
						.getColumnIndex("gson")), ChatBean.class);
				list.add(bean);

			} while (cursor.moveToPrevious());
		}
		cursor.close();
		return list;
	}
	
	
	public boolean messageExist(long messageId) {
		boolean result = true;
		Cursor cursor = dbOpenHelper.rawQuery("select * from chat where messageId=?",
				new String[] { "" + messageId });
		if (cursor.moveToFirst()) {
			cursor.close();
			return result;
		} else {
			result = false;
			cursor.close();
			return result;
		}
	}
	
	public List<ChatBean> queryMessageByKey(String key) {
		List<ChatBean> list = null;
		// Matches the key against the whole serialized JSON, so it can hit field names or any
		// stored field, not only the message body.
		Cursor cursor = dbOpenHelper.rawQuery(
						"select * from chat where  gson like ? order by date desc",
						new String[] { "%" + key + "%" });
		if (cursor.moveToFirst()) {
			list = new ArrayList<ChatBean>();
			do {
				ChatBean bean = new Gson().fromJson(cursor.getString(cursor
						.getColumnIndex("gson")), ChatBean.class);
				list.add(bean);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}
	
	public synchronized void save(ChatBean bean) {
		// If the message id is already present, this does nothing and the stored row is not
		// refreshed.
		if (!messageExist(bean.getMessageId())) {
			dbOpenHelper.execSQL(
					"insert into chat(messageId,sessionId,body,date,gson)values(?,?,?,?,?)", new Object[] {
							bean.getMessageId(), bean.getSessionId(),
							bean.getBody(), bean.getDateCreated().getTime(),
							new Gson().toJson(bean) });
		}
	}

	public void update(ChatBean bean) {
		// Rewrites only gson and date; the body and sessionId columns keep the values they were
		// inserted with.
		dbOpenHelper
				.execSQL("update chat set gson = ?,date = ? where messageId = ? ",
						new Object[] { new Gson().toJson(bean),
								bean.getDateCreated().getTime(),
								bean.getMessageId() });
	}
	

}
