/*
 * Singleton wrapper over ReportAction and HeartBeatAction. Every method is synchronized on the one
 * instance, so an upload's get and delete can't interleave with another thread's add, and each
 * call builds a fresh action object.
 */
package com.ms.sdk.plugin.dlog.mannager;

import com.ms.sdk.plugin.dlog.db.action.HeartBeatAction;
import com.ms.sdk.plugin.dlog.db.action.ReportAction;
import com.ms.sdk.plugin.dlog.modle.ReportDataBean;

import java.util.List;
import java.util.Map;

/**
 * Entry to the dlog tables, one call at a time; the actions take the database from DataBase.
 */
public class DbManager {

    private static final DbManager INSTANCE = new DbManager();

    public static DbManager getInstance() {
        return INSTANCE;
    }

    public synchronized ReportDataBean reportAdd(ReportDataBean bean) {
        return new ReportAction(null).add(bean);
    }

    public synchronized List<ReportDataBean> reportGet(int size) {
        return new ReportAction(null).get(size);
    }

    public synchronized void reportDelete(List<ReportDataBean> beans) {
        new ReportAction(null).delete(beans);
    }

    public synchronized void heartBeatAdd(String id, String content) {
        new HeartBeatAction(null).add(id, content);
    }

    /**
     * HeartBeatManager passes its own session id here and uses the returned map as earlier runs'
     * rows, uploading the values and then deleting the rows.
     */
    public synchronized Map<String, String> heartBeatGet(String excludeId, int size) {
        return new HeartBeatAction(null).get(excludeId, size);
    }

    public synchronized void heartBeatDelete(Map<String, String> rows) {
        new HeartBeatAction(null).delete(rows);
    }
}
