/*
 * Provides shared helpers for SQLite tables keyed by an integer "_id" column: subclasses supply
 * only the table name, and every query and delete here runs against it on the database given to
 * the constructor. Each helper catches exceptions, prints the stack trace and returns 0 or false,
 * so callers cannot tell a failure from an empty result.
 */
package com.ms.sdk.base.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * @ClassName: BaseTable
 * @Description: 数据库基类表
 */
public abstract class BaseTable {
    protected static final String ID = "_id";
    protected SQLiteDatabase mDB;

    public BaseTable(SQLiteDatabase db) {
        mDB = db;
    }

    protected abstract String getTableName();

    /**
     * Returns the largest _id, or 0 if the query fails; on an empty table MAX yields one NULL row,
     * which getInt reads as 0.
     */
    protected int queryNewestId() {
        int id = 0;
        Cursor c = null;
        try {
            String sql = "select max(" + ID + ") as max_id from "
                    + getTableName();
            c = mDB.rawQuery(sql, null);
            if ((c != null) && (c.getCount() > 0)) {
                c.moveToFirst();
                do {
                    id = c.getInt(0);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cursor is closed after the catch, so it is released even when the query threw after
        // returning it.
        if ((c != null) && (!c.isClosed())) {
            c.close();
        }
        return id;
    }

    public boolean isExistsRecord(String selection, String[] selectionArgs) {
        Cursor c = null;
        int countRow = 0;
        try {
            String[] columns = new String[]{ID};
            // Only the _id column is fetched because the row count alone decides the answer: any
            // matching row gives true.
            c = mDB.query(getTableName(), columns, selection, selectionArgs, null, null,
                    null);
            if (c != null) {
                countRow = c.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (c != null && !c.isClosed()) {
            c.close();
        }

        if (countRow > 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean delete(int _id) {
        long result = 0;
        try {
            result = mDB.delete(getTableName(),
                    (new StringBuilder()).append(ID).append(" = ").append(_id)
                            .toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // True only when at least one row was removed; a missing id and an error both give false.
        return (result > 0);
    }

    public boolean deleteAll() {
        long result = 0;
        try {
            result = mDB.delete(getTableName(), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (result > 0);
    }
}
