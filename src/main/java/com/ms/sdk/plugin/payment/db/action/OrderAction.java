/*
 * Stores orders whose payment status is being polled, in an SQLite table keyed by order number and
 * tagged with a user id. Each row tracks the current polling strategy, a strategy-4 query counter,
 * and the creation and last query times. Callers add an order, read orders by user or by order
 * number, move an order to another strategy, and delete it. Every public method first calls
 * checkDB, which fetches the database from the shared DataBase when the inherited handle is null.
 * If no database is available, the method returns without a result: nothing, an empty list or
 * null.
 */
package com.ms.sdk.plugin.payment.db.action;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.ms.sdk.base.custom.report.sdklog.SdkLogInfo;
import com.ms.sdk.base.custom.report.sdklog.SdkLogUtils;
import com.ms.sdk.base.db.BaseTable;
import com.ms.sdk.base.utils.ApplicationCache;
import com.ms.sdk.plugin.payment.db.action.base.DataBase;
import com.ms.sdk.plugin.payment.logic.polling.task.base.BasePollingTask;
import com.ms.sdk.plugin.payment.model.QueryOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单查询轮询表
 */
public class OrderAction extends BaseTable {

    /**
     * Column names for the polling table. PROJECTION fixes the order in which getAllOrder and
     * getOrder read the columns by index 0 to 4, so reordering it breaks both readers.
     */
    public static class Table implements BaseColumns {
        public static final String TABLE_NAME = "orderQuery";

        public static final String PROJECTION[] = {
                Table.ORDER_NO, Table.CURRENT_STRATEGY, Table.STRATEGY4_QUERY_COUNT, Table.CREAT_TIME,
                Table.LAST_QUERY_TIME};

        public static final String USER_ID = "user";
        public static final String ORDER_NO = "orderNo";
        public static final String CURRENT_STRATEGY = "currentStrategy";
        public static final String STRATEGY4_QUERY_COUNT = "strategy4QueryCount";
        public static final String CREAT_TIME = "creatTime";
        public static final String LAST_QUERY_TIME = "lastQueryTime";
    }

    public OrderAction(SQLiteDatabase sqLiteDatabase) {
        super(sqLiteDatabase);
    }

    @Override
    protected String getTableName() {
        return Table.TABLE_NAME;
    }

    /**
     * orderNo is the primary key, so each order number has at most one row. A row inserted by
     * addOrder takes its strategy of 1, its strategy-4 count of 0 and its last query time of 0
     * from these defaults.
     */
    public static String createTable() {
        return "CREATE TABLE IF NOT EXISTS " + Table.TABLE_NAME + " ("
                + Table.USER_ID + " TEXT user,"
                + Table.ORDER_NO + " TEXT PRIMARY KEY,"
                + Table.CURRENT_STRATEGY + " INTEGER DEFAULT 1,"
                + Table.STRATEGY4_QUERY_COUNT + " INTEGER DEFAULT 0,"
                + Table.CREAT_TIME + " DATETIME DEFAULT 0,"
                + Table.LAST_QUERY_TIME + " DATETIME DEFAULT 0);";
    }

    /**
     * 添加必要字段 UserId OrderNo CreatTime
     *
     * @param userId
     * @param orderNo
     * @param creatTime
     */
    public void addOrder(String userId, String orderNo, long creatTime) {
        if (false == checkDB()) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put(Table.USER_ID, userId);
        values.put(Table.ORDER_NO, orderNo);
        values.put(Table.CREAT_TIME, creatTime);

        // CONFLICT_IGNORE leaves an existing row with the same orderNo untouched, so adding an
        // order again does not reset its polling progress. Android returns -1 both when a row is
        // ignored and when a real error occurs, which is why the failure log names both cases.
        long ret = mDB.insertWithOnConflict(Table.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        if (-1 == ret) {
            SdkLogUtils.info(new SdkLogInfo("mssdk_pay", "insert_order", "fail", "conflictAlgorithm or an error occurred"));
        } else {
            SdkLogUtils.info(new SdkLogInfo("mssdk_pay", "insert_order", "success", "user:" + userId + ";orderNo:" + orderNo));
        }
    }

    /**
     * 通过ID获得所有订单
     *
     * @param userId
     */
    public List<QueryOrder> getAllOrder(String userId) {
        List<QueryOrder> orders = new ArrayList<>();
        if (false == checkDB()) {
            return orders;
        }

        // Only rows for the given user are read. An unavailable database or no matching rows gives
        // an empty list, never null.
        Cursor cursor = mDB.query(Table.TABLE_NAME, Table.PROJECTION, Table.USER_ID + "=?", new String[]{userId}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                QueryOrder orderNo = new QueryOrder();
                orderNo.orderId = cursor.getString(0);
                orderNo.currentStrategy = cursor.getInt(1);
                orderNo.strategy4QueryCount = cursor.getInt(2);
                orderNo.creatTime = cursor.getLong(3);
                orderNo.lastQueryTime = cursor.getLong(4);
                orders.add(orderNo);
            }
            cursor.close();
        }

        return orders;
    }

    /**
     * 通过订单编号查询一条记录
     *
     * @param orderNo
     * @return
     */
    public QueryOrder getOrder(String orderNo) {
        if (false == checkDB()) {
            return null;
        }

        QueryOrder orderNoData = null;
        // Because orderNo is the primary key, the loop sees at most one row. Null is returned when
        // the database is unavailable or the order is unknown.
        Cursor cursor = mDB.query(Table.TABLE_NAME, Table.PROJECTION, Table.ORDER_NO + "=?", new String[]{orderNo}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                orderNoData = new QueryOrder();
                orderNoData.orderId = cursor.getString(0);
                orderNoData.currentStrategy = cursor.getInt(1);
                orderNoData.strategy4QueryCount = cursor.getInt(2);
                orderNoData.creatTime = cursor.getLong(3);
                orderNoData.lastQueryTime = cursor.getLong(4);
            }
            cursor.close();
        }

        return orderNoData;
    }

    /**
     * 更新查询策略
     *
     * @param orderNo
     * @param currentStrategy
     */
    public void updataQueryOrderStrategy(String orderNo, int currentStrategy) {
        if (false == checkDB()) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put(Table.CURRENT_STRATEGY, currentStrategy);

        // Only the strategy column changes. An unknown orderNo updates zero rows and is not
        // reported.
        mDB.update(Table.TABLE_NAME, values, Table.ORDER_NO + "= ?", new String[]{orderNo});
    }

    /**
     * 更新查询策略到第四步骤
     *
     * @param orderNo
     * @param strategy4QueryCount
     * @param lastQueryTime
     */
    public void updataQueryOrderStrategy4(String orderNo, int strategy4QueryCount, long lastQueryTime) {
        if (false == checkDB()) {
            return;
        }

        ContentValues values = new ContentValues();
        // The strategy, the counter and the timestamp are written in one update, so anyone reading
        // the row sees all three change together.
        values.put(Table.CURRENT_STRATEGY, BasePollingTask.POLLING_STRATEGY_4);
        values.put(Table.STRATEGY4_QUERY_COUNT, strategy4QueryCount);
        values.put(Table.LAST_QUERY_TIME, lastQueryTime);

        mDB.update(Table.TABLE_NAME, values, Table.ORDER_NO + "= ?", new String[]{orderNo});
    }

    /**
     * 删除指定订单
     *
     * @param orderNo
     */
    public void deleteOrder(String orderNo) {
        if (false == checkDB()) {
            return;
        }

        // String.valueOf turns a null orderNo into the text null, so the delete then matches only
        // a row with that literal key.
        mDB.delete(Table.TABLE_NAME, Table.ORDER_NO + "=?", new String[]{String.valueOf(orderNo)});
    }

    /**
     * 检测db可用情况进行补档
     *
     * @return
     */
    private boolean checkDB() {
        // When the inherited mDB is null, the shared DataBase is asked for a database using the
        // application context from ApplicationCache. A false result makes each public method
        // return early without touching SQLite.
        if (mDB == null) {
            mDB = DataBase.getInstance(ApplicationCache.get()).getDatabase(ApplicationCache.get());
        }

        return mDB != null;
    }
}
