/*
 * Tracks outgoing chat messages in the chat_send table. Each row holds a ChatBean as JSON plus
 * ownerId, type (a TeamType value string) and date columns. Rows are identified by the triple of
 * owner, type and the bean's creation time in milliseconds, which update and the three-argument
 * deleteById match on. changeChatStatusToError and getLoadingCount both scan every row and inspect
 * the MessageStatusType of the message and its attachments.
 */
package bratelin.core.dao;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;

import bratelin.core.bean.ChatBean;
import bratelin.core.db.DataBaseOpenHelper;
import bratelin.core.tunynetenum.MessageStatusType;
import bratelin.core.tunynetenum.TeamType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageSendDBService {
	private DataBaseOpenHelper dbOpenHelper;

	public MessageSendDBService(Context context, long userId) {
		dbOpenHelper = DataBaseOpenHelper.getInstance(context, userId);
	}

	public void changeChatStatusToError() {
		// Turns every Loading status, on the message or on any attachment, into Error, and writes
		// the bean back under the ownerId and type read from the same row.
		Cursor cursor = dbOpenHelper.rawQuery("select * from chat_send", null);
		if (cursor.moveToFirst()) {
			do {
				ChatBean bean = new Gson().fromJson(cursor.getString(cursor
						.getColumnIndex("gson")), ChatBean.class);
				if (bean != null) {
					if (bean.getMessageStatusType() == MessageStatusType.Loading) {
						bean.setMessageStatusType(MessageStatusType.Error);
						// update finds the row by the bean's own creation time, so the rewrite
						// lands only where that date still matches the stored date column.
						update(bean, cursor.getLong(cursor
								.getColumnIndex("ownerId")), TeamType
								.getTeamType(cursor.getString(cursor
										.getColumnIndex("type"))));
					}
					if (bean.getAttachments() != null
							&& bean.getAttachments().size() > 0) {
						for (int i = 0; i < bean.getAttachments().size(); i++) {
							if (bean.getAttachments().get(i)
									.getMessageStatusType() == MessageStatusType.Loading) {
								bean.getAttachments().get(i)
										.setMessageStatusType(
												MessageStatusType.Error);
							}
							update(bean, cursor.getLong(cursor
									.getColumnIndex("ownerId")), TeamType
									.getTeamType(cursor.getString(cursor
											.getColumnIndex("type"))));
						}

					}
				}

			} while (cursor.moveToNext());
		}
		cursor.close();

	}

	public void clear() {
		dbOpenHelper.delete("chat_send", null, null);
	}

	public void deleteById(long ownerId, TeamType type) {
		dbOpenHelper.delete("chat_send", "ownerId=? and type = ? ",
				new String[] { ownerId + "", type.getValue() });
	}

	public void deleteById(long ownerId, TeamType type, Date date) {
		dbOpenHelper.delete("chat_send", "ownerId=? and type = ? and date = ?",
				new String[] { ownerId + "", type.getValue(),
						date.getTime() + "" });
	}

	public long getLoadingCount() {
		// A row counts once: when the message itself is Loading, or else when its first attachment
		// is Loading; later attachments are not checked.
		int count = 0;
		Cursor cursor = dbOpenHelper.rawQuery("select * from chat_send",
				null);
		if (cursor.moveToNext()) {
			do {
				ChatBean bean = new Gson().fromJson(cursor.getString(cursor
						.getColumnIndex("gson")), ChatBean.class);
				if (bean != null) {
					if (bean.getMessageStatusType() == MessageStatusType.Loading) {
						count++;
					} else if (bean.getAttachments() != null
							&& bean.getAttachments().size() > 0
							&& bean.getAttachments().get(0)
									.getMessageStatusType() == MessageStatusType.Loading) {
						count++;
					}
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return count;
	}

	public List<ChatBean> queryChatList(long ownerId, TeamType type,
			Date afterDate, Date beforeDate) {
		List<ChatBean> list = null;
		// Both date bounds are exclusive: with afterDate 1000 and beforeDate 2000 in milliseconds,
		// only rows dated 1001 to 1999 match. The method returns null when no row matches, and it
		// leaves out rows whose JSON parses to null.
		Cursor cursor = dbOpenHelper
				.rawQuery(
						"select * from chat_send where ownerId=? and type = ? and date<? and date>?  ",
						new String[] { ownerId + "", type.getValue(),
								beforeDate.getTime() + "",
								afterDate.getTime() + "" });
		if (cursor.moveToFirst()) {
			list = new ArrayList<ChatBean>();
			do {
				ChatBean bean = new Gson().fromJson(cursor.getString(cursor
						.getColumnIndex("gson")), ChatBean.class);
				if (bean != null) {
					list.add(bean);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}

	public synchronized void save(ChatBean bean, long ownerId, TeamType type) {
		// Always inserts without an existence check, so saving the same bean twice leaves two rows
		// with the same owner, type and date, and update would then rewrite both.
		dbOpenHelper.execSQL(
				"insert into chat_send(ownerId,date,type,gson)values(?,?,?,?)",
				new Object[] { ownerId, bean.getDateCreated().getTime(),
						type.getValue(), new Gson().toJson(bean) });
	}

	public void update(ChatBean bean, long ownerId, TeamType type) {
		dbOpenHelper
				.execSQL(
						"update chat_send set gson = ? where date = ? and ownerId = ? and type = ? ",
						new Object[] { new Gson().toJson(bean),
								bean.getDateCreated().getTime(), ownerId,
								type.getValue() });
	}

}
