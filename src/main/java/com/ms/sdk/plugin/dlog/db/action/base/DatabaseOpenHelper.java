/*
 * Opens ms_dlog.db at version 1; onCreate runs only when the file doesn't exist yet, and creates
 * the report and heartbeat tables from SQL supplied by the action classes.
 */
package com.ms.sdk.plugin.dlog.db.action.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ms.sdk.plugin.dlog.db.action.HeartBeatAction;
import com.ms.sdk.plugin.dlog.db.action.ReportAction;

/**
 * The dlog database: stored events and heartbeats.
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

    public DatabaseOpenHelper(Context context) {
        super(context, "ms_dlog.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ReportAction.createTable());
        db.execSQL(HeartBeatAction.createTable());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
