/*
 * Stores chat messages and pending notices in one SQLite table and reads them back as
 * SocketMessage objects. Writes go through saveSocketMessage, which ignores a repeated server
 * messageId. Reads narrow rows by type list: chat queries use CHAT_TYPES and notice queries use
 * APPLY_TYPES. getInstance hands out one shared instance per application context.
 */
package com.chat.ourtownchat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.chat.ourtownchat.SocketMessage;
import com.chat.ourtownchat.http.HttpUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 本地保存的聊天消息与通知（表 socket_message）
 */
public class DbService extends SQLiteOpenHelper {
	private static final String TABLE = "socket_message";
	// 聊天消息类型
	private static final String CHAT_TYPES = "type IN ('message','image','voice')";
	// 待处理的申请/邀请通知类型
	private static final String APPLY_TYPES = "type IN ('relation_apply','group_apply','group_invite')";

	private static DbService instance;
	private final Context context;

	public static synchronized DbService getInstance(Context context) {
		Context app = context.getApplicationContext();
		// Recreated when called with a different application context, so the helper does not hold
		// an old one.
		if (instance == null || instance.context != app) {
			instance = new DbService(app);
		}
		return instance;
	}

	private DbService(Context context) {
		super(context, "ourtownchat.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " messageId TEXT UNIQUE, type TEXT, content TEXT, sender TEXT, receiver TEXT,"
				+ " groupId TEXT, faceOfSender TEXT, nameOfSender TEXT, timestamp INTEGER, status INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops every stored message and notice before recreating the table.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/**
	 * 保存消息，已保存过的messageId忽略（离线消息与推送可能重复）
	 */
	public void saveSocketMessage(SocketMessage msg) {
		ContentValues values = new ContentValues();
		values.put("messageId", msg.getMessageId());
		values.put("type", msg.getType());
		values.put("content", msg.getContent());
		values.put("sender", msg.getSender());
		values.put("receiver", msg.getReceiver());
		values.put("groupId", msg.getGroup());
		values.put("faceOfSender", msg.getFaceOfSender());
		values.put("nameOfSender", msg.getNameOfSender());
		values.put("timestamp", msg.getTimestamp());
		values.put("status", msg.getStatus());
		// CONFLICT_IGNORE skips a row whose messageId is already stored and returns -1, leaving
		// the object's id unchanged. SQLite lets many NULL values share a UNIQUE column, so
		// locally sent messages without a messageId still insert.
		long id = getWritableDatabase().insertWithOnConflict(TABLE, null, values,
				SQLiteDatabase.CONFLICT_IGNORE);
		if (id != -1) {
			msg.setId(id);
		}
	}

	public void updateSocketMessageStatus(SocketMessage msg) {
		ContentValues values = new ContentValues();
		values.put("status", msg.getStatus());
		getWritableDatabase().update(TABLE, values, "_id=?", new String[] { "" + msg.getId() });
	}

	/**
	 * 删除同一人对同一对象的同类旧申请/邀请，新的一条随后保存
	 */
	public void deleteApplySocketMessage(SocketMessage msg) {
		// ifnull(groupId,'') together with nullToEmpty lets a stored NULL group match a null
		// field, since a plain comparison with NULL never matches in SQL.
		getWritableDatabase().delete(TABLE, APPLY_TYPES
				+ " AND type=? AND sender=? AND receiver=? AND ifnull(groupId,'')=?",
				new String[] { msg.getType(), nullToEmpty(msg.getSender()), nullToEmpty(msg.getReceiver()), nullToEmpty(msg.getGroup()) });
	}

	public void deleteSocketMessage(SocketMessage msg) {
		// A null messageId becomes '' here and so matches no row whose id is NULL.
		getWritableDatabase().delete(TABLE, "messageId=?", new String[] { nullToEmpty(msg.getMessageId()) });
	}

	/**
	 * 发给userId的待处理通知，新的在前
	 */
	public List<SocketMessage> getNoticeMessages(String userId) {
		return query(APPLY_TYPES + " AND receiver=?", new String[] { userId }, "timestamp DESC", null);
	}

	/**
	 * 会话消息（按时间正序）。older为true时取time之前的一页(time为0取最新一页)，否则取time之后的全部
	 * group为true时other为群id，否则为对方userId
	 */
	public List<SocketMessage> getChatMessages(String me, String other, boolean group, long time,
			boolean older) {
		// Direct chats match both directions between me and other and exclude rows that have any
		// group id.
		String where = CHAT_TYPES + (group ? " AND groupId=?"
				: " AND ifnull(groupId,'')='' AND ((sender=? AND receiver=?) OR (sender=? AND receiver=?))");
		ArrayList<String> args = new ArrayList<String>();
		if (group) {
			args.add(other);
		} else {
			Collections.addAll(args, me, other, other, me);
		}
		// Only older with time 0 skips the time filter, which gives the newest page. Example:
		// older false with time T returns every row after T, ascending. Older true with time T
		// returns the pageCount rows just before T, read newest first and then reversed to oldest
		// first.
		if (time != 0 || !older) {
			where += older ? " AND timestamp<?" : " AND timestamp>?";
			args.add("" + time);
		}
		String[] a = args.toArray(new String[args.size()]);
		if (!older) {
			return query(where, a, "timestamp ASC", null);
		}
		List<SocketMessage> list = query(where, a, "timestamp DESC", "" + HttpUtil.pageCount);
		Collections.reverse(list);
		return list;
	}

	private List<SocketMessage> query(String where, String[] args, String order, String limit) {
		List<SocketMessage> list = new ArrayList<SocketMessage>();
		// The cursor is closed in finally, so a failed column read does not leave it open.
		Cursor c = getReadableDatabase().query(TABLE, null, where, args, null, null, order, limit);
		try {
			while (c.moveToNext()) {
				SocketMessage m = new SocketMessage();
				m.setId(c.getLong(c.getColumnIndex("_id")));
				m.setMessageId(c.getString(c.getColumnIndex("messageId")));
				m.setType(c.getString(c.getColumnIndex("type")));
				m.setContent(c.getString(c.getColumnIndex("content")));
				m.setSender(c.getString(c.getColumnIndex("sender")));
				m.setReceiver(c.getString(c.getColumnIndex("receiver")));
				m.setGroup(c.getString(c.getColumnIndex("groupId")));
				m.setFaceOfSender(c.getString(c.getColumnIndex("faceOfSender")));
				m.setNameOfSender(c.getString(c.getColumnIndex("nameOfSender")));
				m.setTimestamp(c.getLong(c.getColumnIndex("timestamp")));
				m.setStatus(c.getInt(c.getColumnIndex("status")));
				list.add(m);
			}
		} finally {
			c.close();
		}
		return list;
	}

	private static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}
}
