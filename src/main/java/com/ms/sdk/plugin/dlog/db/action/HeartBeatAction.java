/*
 * Stores heartbeat payloads in a SQLite table keyed by a text id, so they can be read back in
 * batches and removed once handled. Each operation first makes sure a database handle exists,
 * taking it from the shared DataBase singleton when none was passed in. Any exception is logged
 * and swallowed, so callers see an empty or partial result rather than an error.
 */
package com.ms.sdk.plugin.dlog.db.action;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.ms.sdk.base.db.BaseTable;
import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.utils.ApplicationCache;
import com.ms.sdk.plugin.dlog.db.action.base.DataBase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 心跳记录表
 */
public class HeartBeatAction extends BaseTable {

	private static final String TAG = "DLOG:HeartBeatAction";

	public static class Table implements BaseColumns {
		public static final String TABLE_NAME = "heartBeat";

		//心跳上报时间ID(整数型)
		public static final String HEART_BEAT_ID = "heart_beat_id";

		//上报数据内容
		public static final String CONTENT = "heart_beat_content";

		public static final String[] PROJECTION = new String[] { HEART_BEAT_ID, CONTENT };
	}

	public HeartBeatAction(SQLiteDatabase db) {
		super(db);
	}

	@Override
	protected String getTableName() {
		return HeartBeatAction.Table.TABLE_NAME;
	}

	/**
	 * The text primary key keeps ids unique, and add relies on that to overwrite an existing row.
	 */
	public static String createTable() {
		final String COMMA_SEP = ",";
		final String SQL_CREATE_ENTRIES =
				"CREATE TABLE IF NOT EXISTS " + HeartBeatAction.Table.TABLE_NAME + " (" +
						HeartBeatAction.Table.HEART_BEAT_ID + " TEXT PRIMARY KEY" + COMMA_SEP +
						HeartBeatAction.Table.CONTENT + " TEXT" +
						");";
		return SQL_CREATE_ENTRIES;
	}

	/**
	 * Inserting with CONFLICT_REPLACE means a second add with the same id replaces the stored
	 * content instead of failing.
	 */
	public void add(String id, String content) {
		try {

			if(!checkDB()) {
				return;
			}

			ContentValues contentValues = new ContentValues();
			contentValues.put(HeartBeatAction.Table.HEART_BEAT_ID, id);
			contentValues.put(HeartBeatAction.Table.CONTENT, content);
			mDB.insertWithOnConflict(HeartBeatAction.Table.TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			MSLog.d(TAG, e.toString());
		}
	}

	/**
	 * Returns at most size rows whose id differs from the given one, as id to content. size
	 * becomes the SQL LIMIT, so 0 yields no rows. No sort order is given, so which rows come back
	 * is up to SQLite.
	 */
	public Map get(String id, int size) {

		Map datas = new HashMap<String, String>();
		Cursor cursor = null;
		try {

			if(!checkDB()) {
				return datas;
			}
			cursor = mDB.query(
					HeartBeatAction.Table.TABLE_NAME,   // The table to query
					HeartBeatAction.Table.PROJECTION,               // The array of columns to return (pass null to get all)
					HeartBeatAction.Table.HEART_BEAT_ID + " !=? ",                 // The columns for the WHERE clause
					new String[]{id},                   // The values for the WHERE clause
					null,           // don't group the rows
					null,            // don't filter by row groups
					null,               // The sort order
					String.valueOf(size)
			);

			if(cursor != null){
				while (cursor.moveToNext()) {
					String _id = cursor.getString(0);
					String logs = cursor.getString(1);
					datas.put(_id, logs);
				}
			}

			return datas;
		} catch (Exception e) {
			MSLog.d(TAG, e.toString());
			// On an exception the rows read before it are still returned.
			return datas;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Deletes one row per key of the map and ignores the values, so a map returned by get can be
	 * passed back once its entries are handled. An exception stops the loop at that key and leaves
	 * later rows in place.
	 */
	public void delete(Map<String, String> datas) {
		try {

			if(!checkDB()) {
				return;
			}

			Iterator<String> iter = datas.keySet().iterator();
			while (iter.hasNext()) {
				String _id = iter.next();
				String selection = HeartBeatAction.Table.HEART_BEAT_ID + "=?";
				String[] selectionArgs = {_id};

				// Specify arguments in placeholder order.
				// Issue SQL statement.
				mDB.delete(HeartBeatAction.Table.TABLE_NAME, selection, selectionArgs);
			}
		} catch (Exception e) {
			MSLog.d(TAG, e.toString());
		}
	}

	/**
	 * 检查数据库
	 *
	 * @return 数据库是否可用
	 */
	private boolean checkDB() {
		// Fetched lazily, so an instance built with a null handle can still work once the shared
		// database opens.
		if (mDB == null) {
			mDB = DataBase.getInstance(ApplicationCache.get()).getDatabase(ApplicationCache.get());
		}

		return (mDB != null);
	}
}
