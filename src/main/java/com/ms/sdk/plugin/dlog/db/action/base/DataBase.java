/*
 * Process-wide holder of one writable SQLite handle opened through DatabaseOpenHelper; a failed
 * open leaves the handle null, and getDatabase tries again.
 */
package com.ms.sdk.plugin.dlog.db.action.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DataBase {

	private DatabaseOpenHelper mDatabaseOpenHelper;
	public SQLiteDatabase mSQLiteDatabase     = null;

	private static DataBase mInstance = null;

	private DataBase() {}

	/**
	 * Only the first call's context is used to open the database; with a null context the instance
	 * is created unopened.
	 */
	public static synchronized DataBase getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DataBase();
			if (context != null) {
				mInstance.openDatabase(context);
			}
		}

		return mInstance;
	}

	private void openDatabase(Context context) {
		try {

			mDatabaseOpenHelper = new DatabaseOpenHelper(context);
			mSQLiteDatabase = mDatabaseOpenHelper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public SQLiteDatabase getDatabase(Context context) {
		if (mSQLiteDatabase == null) {
			mInstance.openDatabase(context);
		}

		return mSQLiteDatabase;
	}
}
