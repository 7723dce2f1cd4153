/*
 * Keeps one process-wide DataBase holding a single writable SQLiteDatabase opened through
 * DatabaseOpenHelper. The first getInstance call creates the instance and opens the database only
 * when it is given a non-null context. getDatabase tries to open the database again while the
 * handle is still null.
 */
package com.ms.sdk.plugin.payment.db.action.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DataBase {
    private DatabaseOpenHelper mDatabaseOpenHelper;
    private static DataBase mInstance = null;
    public SQLiteDatabase mSQLiteDatabase = null;

    private DataBase() {
    }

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
