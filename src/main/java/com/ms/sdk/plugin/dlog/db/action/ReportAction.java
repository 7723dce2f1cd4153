/*
 * Queues report payloads in a SQLite table with an auto-incremented integer id, so they can be
 * read in batches and deleted by id after upload. Like the heartbeat table, it gets its handle
 * lazily from the DataBase singleton and logs and swallows exceptions.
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
import com.ms.sdk.plugin.dlog.modle.ReportDataBean;
import com.ms.sdk.plugin.dlog.utils.ContextCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 上报记录表
 */
public class ReportAction extends BaseTable {

	private static final String TAG = "DLOG:ReportAction";

	public static class Table implements BaseColumns {
		public static final String TABLE_NAME = "reportData";

		//上报数据ID(整数型)
		public static final String ID = "report_id";

		//上报数据内容
		public static final String CONTENT = "report_content";

		//上报数据内容状态：（0未上报 1：已上报）
		public static final String STATE = "report_state";

		public static final String[] PROJECTION = new String[] { ID, CONTENT, STATE };
	}

	public ReportAction(SQLiteDatabase db) {
		super(db);
	}

	@Override
	protected String getTableName() {
		return Table.TABLE_NAME;
	}

	public static String createTable() {
		final String COMMA_SEP = ",";
		// The state column defaults to 0 and add never sets it, so every row inserted here starts
		// at 0.
		final String SQL_CREATE_ENTRIES =
				"CREATE TABLE IF NOT EXISTS " + Table.TABLE_NAME + " (" +
						Table.ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + COMMA_SEP +
						Table.CONTENT + " TEXT" + COMMA_SEP +
						Table.STATE + " INTEGER DEFAULT 0" +
						");";
		return SQL_CREATE_ENTRIES;
	}

	/**
	 * Returns null only when no database is available; otherwise it returns the same bean, with
	 * its id set to the new row id when the insert succeeds. insert returns -1 on failure, which
	 * leaves the id as it was. The row id is narrowed to int.
	 */
	public ReportDataBean add(ReportDataBean bean) {
		try {

			if(!checkDB()) {
				return null;
			}

			ContentValues values = new ContentValues();
			values.put(Table.CONTENT, bean.getContent());

			long result = mDB.insert(Table.TABLE_NAME, null, values);
			if (result > -1) {
				bean.set_id((int)result);
			}

			return bean;

		} catch (Exception e) {
			MSLog.d(TAG, e.toString());
		}

		return bean;
	}

	/**
	 * Reads up to size rows in no set order. Only id and content go into the beans; the state
	 * column is fetched but not read.
	 */
	public List<ReportDataBean> get(int size) {

		Cursor cursor = null;
		List<ReportDataBean> datas = new ArrayList<ReportDataBean>();

		try {

			if(!checkDB()) {
				return datas;
			}

			cursor = mDB.query(
					Table.TABLE_NAME,   // The table to query
					Table.PROJECTION,               // The array of columns to return (pass null to get all)
					null,            // The columns for the WHERE clause
					null,                   // The values for the WHERE clause
					null,           // don't group the rows
					null,            // don't filter by row groups
					null,               // The sort order
					String.valueOf(size)
			);

			if(cursor != null){
				while (cursor.moveToNext()) {
					int _id = cursor.getInt(0);
					String content = cursor.getString(1);
					datas.add(new ReportDataBean(_id, content));
				}

			}

			return datas;
		} catch (Exception e) {
			MSLog.d(TAG, e.toString());
			return datas;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public void delete(List<ReportDataBean> datas) {
		try {

			if(!checkDB()) {
				return;
			}

			// Rows are matched by id only; content is not compared. An exception stops the loop
			// and leaves the rows of later beans in the table.
			for (ReportDataBean bean : datas) {
				String[] args = { String.valueOf(bean.get_id()) };
				mDB.delete(Table.TABLE_NAME, Table.ID + "=?", args);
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
		if (mDB == null) {
			// Unlike HeartBeatAction, the context passed to getDatabase comes from ContextCache;
			// it is used only if the database must be opened now.
			mDB = DataBase.getInstance(ApplicationCache.get()).getDatabase(ContextCache.get());
		}

		return (mDB != null);
	}
}
