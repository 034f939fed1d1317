/*
 * Stores the chat friend list and chat messages in a local SQLite database. Every row is tagged
 * with the owner id from getOwner, and every query and update is filtered by it. getInstance hands
 * out one shared instance per application context. All public methods are synchronized on that
 * instance, so reads and the check-then-write in putOrUpdateFriend do not interleave within the
 * process. Friend rows carry a new_friend flag and last_msg_time for ordering; message rows carry
 * an unread flag, and setMessagesRead clears both for a friend.
 */
package com.fendetra.shaking.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fendetra.shaking.utils.UserInfoPreUtil;
import com.fendetra.shaking.vo.chatvo.ChatFriendVo;
import com.fendetra.shaking.vo.chatvo.MessageVo;

import java.util.ArrayList;
import java.util.Date;

/**
 * 本地聊天数据（SQLite）：聊天好友与聊天消息。
 * 每条记录带有所属用户（owner = 当前登录用户id），换账号登录时互不可见。
 */
public class DataManager {

	private static final String DB_NAME = "yoyo_chat.db";
	private static final int DB_VERSION = 1;

	private static final String TABLE_FRIEND = "chat_friend";
	private static final String TABLE_MESSAGE = "chat_message";

	private static DataManager instance;

	private final Context context;
	private final DbHelper dbHelper;

	private DataManager(Context context) {
		this.context = context;
		this.dbHelper = new DbHelper(context);
	}

	/**
	 * Resolves the application context, falling back to the given one if it is null, and compares
	 * it by reference with the one the instance holds. A different context replaces the instance
	 * and its helper.
	 */
	public static synchronized DataManager getInstance(Context context) {
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// 应用进程内application context不变；换了（如测试中重建应用）时重新打开数据库
		if (instance == null || instance.context != appContext) {
			instance = new DataManager(appContext);
		}
		return instance;
	}

	/**
	 * Creates both tables on first open. UNIQUE(owner, userid) allows one friend row per user per
	 * owner, and the index on (owner, friend_id) covers the filter every message query uses.
	 */
	private static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_FRIEND + " ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "owner TEXT NOT NULL,"
					+ "userid TEXT NOT NULL,"
					+ "nickname TEXT,"
					+ "city_1 TEXT,"
					+ "city_2 TEXT,"
					+ "avatar_url TEXT,"
					+ "photo TEXT,"
					+ "age TEXT,"
					+ "sex TEXT,"
					+ "level TEXT,"
					+ "new_friend INTEGER NOT NULL DEFAULT 0,"
					+ "black TEXT,"
					+ "report TEXT,"
					+ "last_msg_time INTEGER,"
					+ "UNIQUE(owner, userid))");
			db.execSQL("CREATE TABLE " + TABLE_MESSAGE + " ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "owner TEXT NOT NULL,"
					+ "friend_id TEXT,"
					+ "from_id TEXT,"
					+ "to_id TEXT,"
					+ "content TEXT,"
					+ "timestamp INTEGER,"
					+ "recv_time INTEGER,"
					+ "direction INTEGER NOT NULL DEFAULT 0,"
					+ "unread INTEGER NOT NULL DEFAULT 0)");
			db.execSQL("CREATE INDEX idx_message_owner_friend ON " + TABLE_MESSAGE + " (owner, friend_id)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * 当前登录用户的id；未登录时为空串
	 */
	private String getOwner() {
		return UserInfoPreUtil.getInstance(context).getSpUserAccessId();
	}

	/******************************** 好友 *******************************************/

	public synchronized boolean isFriendExit(String userid) {
		if (userid == null) {
			return false;
		}
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.query(TABLE_FRIEND, new String[] { "_id" }, "owner=? AND userid=?",
				new String[] { getOwner(), userid }, null, null, null);
		try {
			// moveToFirst is true when at least one row matched; only _id is fetched because
			// existence is all that is needed.
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	/**
	 * 好友已存在时更新（只写入vo中不为null的字段），不存在时新增
	 */
	public synchronized void putOrUpdateFriend(ChatFriendVo friend) {
		if (friend == null || friend.getUserid() == null) {
			return;
		}
		// The existence check and the write run under the same lock, so two callers cannot both
		// take the insert path for the same friend, which the UNIQUE constraint would reject.
		if (isFriendExit(friend.getUserid())) {
			updateFriend(friend);
		} else {
			ContentValues values = friendValues(friend);
			values.put("owner", getOwner());
			values.put("userid", friend.getUserid());
			values.put("new_friend", friend.isNewFriend() ? 1 : 0);
			// A new friend with no last message time gets the current time, so it sorts at the top
			// of getChatFriendList.
			if (!values.containsKey("last_msg_time")) {
				values.put("last_msg_time", System.currentTimeMillis());
			}
			dbHelper.getWritableDatabase().insert(TABLE_FRIEND, null, values);
		}
	}

	/**
	 * 仅在好友已存在时更新（只写入vo中不为null的字段）
	 */
	public synchronized void updateFriendIfExist(ChatFriendVo friend) {
		if (friend == null || friend.getUserid() == null) {
			return;
		}
		if (isFriendExit(friend.getUserid())) {
			updateFriend(friend);
		}
	}

	/**
	 * 更新好友的关注关系（0未关注 1已关注 2互相关注）
	 */
	public synchronized void updateFriendFocusIfExist(String userid, int level) {
		if (userid == null) {
			return;
		}
		ContentValues values = new ContentValues();
		// Stored as text, so level 2 is written as "2". If no row matches, the update changes
		// nothing, which is what keeps this limited to existing friends.
		values.put("level", String.valueOf(level));
		dbHelper.getWritableDatabase().update(TABLE_FRIEND, values, "owner=? AND userid=?",
				new String[] { getOwner(), userid });
	}

	private void updateFriend(ChatFriendVo friend) {
		ContentValues values = friendValues(friend);
		// 新朋友标记只能由这里置上，清除由看过消息的界面负责
		if (friend.isNewFriend()) {
			values.put("new_friend", 1);
		}
		// Skipped when the vo had no non-null fields and no new-friend flag, because
		// SQLiteDatabase.update rejects empty values.
		if (values.size() > 0) {
			dbHelper.getWritableDatabase().update(TABLE_FRIEND, values, "owner=? AND userid=?",
					new String[] { getOwner(), friend.getUserid() });
		}
	}

	private ContentValues friendValues(ChatFriendVo friend) {
		ContentValues values = new ContentValues();
		putIfNotNull(values, "nickname", friend.getNickname());
		putIfNotNull(values, "city_1", friend.getCity_1());
		putIfNotNull(values, "city_2", friend.getCity_2());
		putIfNotNull(values, "avatar_url", friend.getAvatarUrl());
		putIfNotNull(values, "photo", friend.getPhoto());
		putIfNotNull(values, "age", friend.getAge());
		putIfNotNull(values, "sex", friend.getSex());
		putIfNotNull(values, "level", friend.getLevel());
		putIfNotNull(values, "black", friend.getBlack());
		putIfNotNull(values, "report", friend.getReport());
		// Stored as epoch milliseconds, matching how getChatFriendList reads it back with new
		// Date(long).
		if (friend.getLastMsgTime() != null) {
			values.put("last_msg_time", friend.getLastMsgTime().getTime());
		}
		return values;
	}

	private static void putIfNotNull(ContentValues values, String key, String value) {
		if (value != null) {
			values.put(key, value);
		}
	}

	/**
	 * 全部聊天好友，最近有消息的在前
	 */
	public synchronized ArrayList<ChatFriendVo> getChatFriendList() {
		ArrayList<ChatFriendVo> list = new ArrayList<ChatFriendVo>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Newest last_msg_time comes first, and rows with equal times fall back to the most
		// recently inserted. A NULL time sorts last because SQLite orders NULL below all values.
		Cursor c = db.query(TABLE_FRIEND,
				new String[] { "userid", "nickname", "city_1", "city_2", "avatar_url", "photo", "age", "sex",
						"level", "new_friend", "black", "report", "last_msg_time" },
				"owner=?", new String[] { getOwner() }, null, null, "last_msg_time DESC, _id DESC");
		try {
			while (c.moveToNext()) {
				ChatFriendVo friend = new ChatFriendVo();
				// Cursor indexes follow the projection order above; adding or moving a column
				// means updating both places.
				friend.setUserid(c.getString(0));
				friend.setNickname(c.getString(1));
				friend.setCity_1(c.getString(2));
				friend.setCity_2(c.getString(3));
				friend.setAvatarUrl(c.getString(4));
				friend.setPhoto(c.getString(5));
				friend.setAge(c.getString(6));
				friend.setSex(c.getString(7));
				friend.setLevel(c.getString(8));
				friend.setNewFriend(c.getInt(9) == 1);
				friend.setBlack(c.getString(10));
				friend.setReport(c.getString(11));
				friend.setLastMsgTime(c.isNull(12) ? null : new Date(c.getLong(12)));
				list.add(friend);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * 删除好友及与其的全部消息
	 */
	public synchronized void deleteFriend(String userid) {
		if (userid == null) {
			return;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String[] args = new String[] { getOwner(), userid };
		// Both deletes share the same owner and id arguments: messages are matched by friend_id,
		// and the friend row by userid.
		db.delete(TABLE_MESSAGE, "owner=? AND friend_id=?", args);
		db.delete(TABLE_FRIEND, "owner=? AND userid=?", args);
	}

	/******************************** 消息 *******************************************/

	/**
	 * 与某好友的全部消息，按时间先后排列
	 */
	public synchronized ArrayList<MessageVo> getMessageList(String friendId) {
		ArrayList<MessageVo> list = new ArrayList<MessageVo>();
		if (friendId == null) {
			return list;
		}
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.query(TABLE_MESSAGE, MESSAGE_COLUMNS, "owner=? AND friend_id=?",
				new String[] { getOwner(), friendId }, null, null, "timestamp ASC, _id ASC");
		try {
			while (c.moveToNext()) {
				list.add(readMessage(c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * 与某好友的最后一条消息；没有时返回null
	 */
	public synchronized MessageVo getLastMessage(String friendId) {
		if (friendId == null) {
			return null;
		}
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.query(TABLE_MESSAGE, MESSAGE_COLUMNS, "owner=? AND friend_id=?",
				new String[] { getOwner(), friendId }, null, null, "timestamp DESC, _id DESC", "1");
		try {
			return c.moveToFirst() ? readMessage(c) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * 与某好友的未读消息条数
	 */
	public synchronized int getUnreadMsgCount(String friendId) {
		if (friendId == null) {
			return 0;
		}
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// COUNT(*) yields a single row whose value is 0 when nothing matches.
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_MESSAGE + " WHERE owner=? AND friend_id=? AND unread=1",
				new String[] { getOwner(), friendId });
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/**
	 * 把与某好友的消息全部标为已读，并清除新朋友标记
	 */
	public synchronized void setMessagesRead(String friendId) {
		if (friendId == null) {
			return;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String[] args = new String[] { getOwner(), friendId };
		ContentValues values = new ContentValues();
		values.put("unread", 0);
		// Only rows still marked unread are rewritten. The same args then clear new_friend on the
		// friend row, so both the unread count and the new-friend flag drop to zero for this
		// friend.
		db.update(TABLE_MESSAGE, values, "owner=? AND friend_id=? AND unread=1", args);
		ContentValues friendValues = new ContentValues();
		friendValues.put("new_friend", 0);
		db.update(TABLE_FRIEND, friendValues, "owner=? AND userid=?", args);
	}

	/**
	 * The order here must match the indexes read in readMessage.
	 */
	private static final String[] MESSAGE_COLUMNS = new String[] { "content", "timestamp", "recv_time", "direction",
			"from_id", "to_id", "unread" };

	private static MessageVo readMessage(Cursor c) {
		MessageVo mo = new MessageVo();
		mo.setContent(c.getString(0));
		mo.setTimestamp(c.isNull(1) ? null : new Date(c.getLong(1)));
		mo.setRecvTime(c.isNull(2) ? null : new Date(c.getLong(2)));
		mo.setDirection(c.getInt(3));
		mo.setFromId(c.getString(4));
		mo.setToId(c.getString(5));
		mo.setUnread(c.getInt(6) == 1);
		return mo;
	}

	/**
	 * 保存一条消息。direction 1 为收到的消息（好友为发送者），否则为发出的消息（好友为接收者）
	 */
	public synchronized void putMessage(MessageVo message) {
		if (message == null) {
			return;
		}
		// A received message (direction 1) from A to B is filed under A; any other direction files
		// it under the recipient.
		String friendId = message.getDirection() == 1 ? message.getFromId() : message.getToId();
		// Timestamp falls back to recvTime, and recvTime falls back to now, so neither stored
		// column is ever NULL. A message with neither time set stores the current time in both.
		Date timestamp = message.getTimestamp() != null ? message.getTimestamp() : message.getRecvTime();
		Date recvTime = message.getRecvTime() != null ? message.getRecvTime() : new Date();

		ContentValues values = new ContentValues();
		values.put("owner", getOwner());
		values.put("friend_id", friendId);
		values.put("from_id", message.getFromId());
		values.put("to_id", message.getToId());
		values.put("content", message.getContent());
		values.put("timestamp", timestamp != null ? timestamp.getTime() : recvTime.getTime());
		values.put("recv_time", recvTime.getTime());
		values.put("direction", message.getDirection());
		values.put("unread", message.isUnread() ? 1 : 0);
		// Only the message row is written; the friend row and its last_msg_time are left unchanged
		// here.
		dbHelper.getWritableDatabase().insert(TABLE_MESSAGE, null, values);
	}

	/**
	 * 当前用户所有未读消息的条数
	 */
	public synchronized int getTotalUnreadMsgCount() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Counts across every friend of the current owner, which equals the sum of
		// getUnreadMsgCount over all friend ids.
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_MESSAGE + " WHERE owner=? AND unread=1",
				new String[] { getOwner() });
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}
}
