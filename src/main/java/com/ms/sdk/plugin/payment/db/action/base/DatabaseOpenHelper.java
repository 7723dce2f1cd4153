/*
 * Opens ms_sdk_payment.db through SQLiteOpenHelper; the table schema comes from
 * OrderAction.createTable.
 */
package com.ms.sdk.plugin.payment.db.action.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ms.sdk.plugin.payment.db.action.OrderAction;

/**
 * The payment database: one table of orders to poll.
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "ms_sdk_payment.db";
    private static final int DB_VERSION = 1;

    public DatabaseOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created.
        db.execSQL(OrderAction.createTable());
    }

    /**
     * Raising DB_VERSION calls this method, which changes nothing, so existing files keep the
     * table that onCreate first made.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
