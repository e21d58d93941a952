/*
 * SQLite helper for the database zxdb at schema version 6, holding device readings in EnvData and
 * chat messages in chatData. Any version change drops both tables and recreates them, so stored
 * rows are lost. Writes open a writable database on each call. Queries that return a Cursor leave
 * closing it to the caller, while the count methods read their result themselves. beginTransaction
 * and endTransaction share one field and must be called in that order, as a pair.
 */
package com.renritix.monster.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renritix.monster.bean.Chat;
import com.renritix.monster.bean.DeviceInfo;

public class ZhuxinDB extends SQLiteOpenHelper {
	// 数据库名
	private static final String DB = "zxdb";

	// 版本号
	private static final int VERSIONCode = 6;

	/**
	 * Set only by beginTransaction; calling endTransaction first dereferences a null field.
	 */
	private SQLiteDatabase dbTransaction;

	private Context mContext;

	public ZhuxinDB(Context context) {
		super(context, DB, null, VERSIONCode);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// No primary key or uniqueness; addEnvData stores the insertion time in id, and deviceId
		// is the key used for lookups and deletes.
		String sql = "create table EnvData(id long, userName text,deviceId text,envType  integer,dataValue long, measureTime text, status integer)";
		db.execSQL(sql);
		sql = "create table chatData(id long,sendUser text,chatUser text,chatPhone text,userName text,chatIconUrl text,type integer,content text,isUpload integer,isRead integer,createDate long)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs for any version change, for example from 5 to 6, and discards all device and chat
		// rows before onCreate rebuilds the tables.
		String sql = "drop table if exists EnvData";
		db.execSQL(sql);
		sql = "drop table if exists chatData";
		db.execSQL(sql);
		onCreate(db);
	}

	/**
	 * 开启事物
	 */
	public void beginTransaction() {
		dbTransaction = this.getWritableDatabase();
		dbTransaction.beginTransaction();// 开始事务
	}

	/**
	 * 结束事物
	 */
	public void endTransaction() {
		// Marks success without any condition, so everything written since beginTransaction is
		// committed.
		dbTransaction.setTransactionSuccessful();// 设置事务为成功状态
		dbTransaction.endTransaction();// 结束事务
	}

	/**
	 * A null chat is ignored; id and isUpload are not set, so new rows hold null in those columns.
	 */
	public void addChat(Chat chat) {
		if (chat != null) {

			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("sendUser", chat.getSendUser());
			values.put("chatUser", chat.getChatUser());
			values.put("chatPhone", chat.getChatPhone());
			values.put("userName", chat.getUserName());
			values.put("chatIconUrl", chat.getChatIconUrl());
			values.put("type", chat.getType());
			values.put("content", chat.getContent());
			values.put("isRead", chat.getIsRead());
			values.put("createDate", chat.getCreateDate());
			db.insert("chatData", null, values);
		}
	}

	public int updateChat_upload(Chat ct) {
		SQLiteDatabase db = this.getWritableDatabase();
		// The numeric createDate is concatenated into the WHERE clause, so every row with that
		// same timestamp gets the new isUpload value.
		String where = "createDate=" + ct.getCreateDate();
		ContentValues cv = new ContentValues();
		cv.put("isUpload", ct.getIsUpload());
		return db.update("chatData", cv, where, null);
	}

	public int updateChat_IsRead(Chat ct) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = "chatPhone=?";
		// Matches on chatPhone alone, so every message in that conversation receives the same
		// isRead value.
		String[] whereArgs = { String.valueOf(ct.getChatPhone()) };
		ContentValues cv = new ContentValues();
		cv.put("isRead", ct.getIsRead());
		return db.update("chatData", cv, where, whereArgs);
	}

	public int selectNotReadCountByChatUser(String phone) {
		SQLiteDatabase db = this.getReadableDatabase();
		// Filters by userName although the parameter is called phone; isRead = 0 counts unread
		// rows. A count query yields exactly one row, which is why the single moveToNext before
		// getInt(0) suffices.
		String sql = "select count(1) from chatData where userName = ? and isRead = 0";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(phone) });
		cursor.moveToNext();
		return cursor.getInt(0);
	}

	public int deleteChat(Chat ed) {
		int flag = 0;
		if (ed != null) {
			SQLiteDatabase db = this.getWritableDatabase();

			String where = "createDate=?";
			// Deletes every row sharing this createDate; the return value is the number of rows
			// removed, or 0 for a null chat.
			String[] whereArgs = { ed.getCreateDate() + "" };
			flag = db.delete("chatData", where, whereArgs);
		}

		return flag;
	}

	public Cursor selectChatByChatUser(Chat chat) {
		SQLiteDatabase db = this.getReadableDatabase();
		// Picks messages where the given phone is either the conversation partner or the sender,
		// limited to one local user name and sorted oldest first.
		String sql = "select * from chatData where (chatPhone = ? or sendUser = ?)  and userName = ? order by createDate asc";
		String chatPhone = String.valueOf(chat.getChatPhone());
		Cursor cursor = db.rawQuery(sql, new String[] { chatPhone, chatPhone, String.valueOf(chat.getUserName()) });
		return cursor;
	}

	/*
	 * 根据用户名查聊天记录
	 */
	public Cursor selectFamilyChatRecorderByChatUser(String UserName) {
		SQLiteDatabase db = this.getReadableDatabase();
		// Grouping by chatPhone yields one row per conversation partner, and those rows are sorted
		// newest first.
		String sql = "select * from chatData where userName = ? group by chatPhone order by createDate desc";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(UserName) });
		return cursor;
	}

	/**
	 * 根据设备id,查询数据库是否存在相同数据
	 * @param accountId
	 * @param deviceId
	 * @return
	 */
	public int selectDevicesById(String accountId, String deviceId) {
		SQLiteDatabase db = this.getReadableDatabase();
		// Only deviceId takes part in the query; accountId is not used, and the result is the
		// number of matching rows.
		String sql = "select 1 from EnvData where deviceId=?";
		Cursor cursor = db.rawQuery(sql, new String[] { deviceId });
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * 插入设备,已存在时删除该设备
	 * @param ed
	 */
	public void addEnvData(DeviceInfo ed) {
		if (ed != null) {
			// An empty or null device ID is replaced by the nickname on the passed object itself,
			// and that value becomes the lookup key.
			if (ed.getDeviceId() == null || "".equals(ed.getDeviceId())) {
				ed.setDeviceId(ed.getDeviceNickName());
			}
			// Acts as a toggle: calling twice with the same deviceId inserts the row on the first
			// call and deletes it on the second.
			if (selectDevicesById(ed.getDeviceNickName(), ed.getDeviceId()) > 0) {
				deleteDevice(ed);
			} else {
				SQLiteDatabase db = this.getWritableDatabase();

				ContentValues values = new ContentValues();
				// A millisecond timestamp, so sorting by id ascending returns devices in insertion
				// order.
				values.put("id", System.currentTimeMillis());
				values.put("userName", ed.getDeviceNickName());
				values.put("deviceId", ed.getDeviceId());
				values.put("envType", ed.getEnvType());
				values.put("dataValue", ed.getDataValue());
				values.put("measureTime", ed.getMeasureTime());
				values.put("status", ed.getStatus());
				db.insert("EnvData", null, values);
			}
		}
	}

	/**
	 * 删除设备
	 * @param ed
	 * @return
	 */
	public int deleteDevice(DeviceInfo ed) {
		int flag = 0;
		if (ed != null) {
			if (ed.getDeviceId() == null || "".equals(ed.getDeviceId())) {
				ed.setDeviceId(ed.getDeviceNickName());
			}
			
			SQLiteDatabase db = this.getWritableDatabase();
			String where = "deviceId=?";
			String[] whereArgs = { ed.getDeviceId() };
			flag = db.delete("EnvData", where, whereArgs);
		}

		return flag;
	}

	/**
	 * 查询所有设备数据
	 * @param deviceId
	 * @return
	 */
	public Cursor selectDevicesByDeviceId(String deviceId) {
		SQLiteDatabase db = this.getReadableDatabase();
		// The deviceId parameter is ignored; every EnvData row is returned, oldest id first.
		String sql = "select * from EnvData order by id asc";
		Cursor cursor = db.rawQuery(sql, null);
		return cursor;
	}

	
}
