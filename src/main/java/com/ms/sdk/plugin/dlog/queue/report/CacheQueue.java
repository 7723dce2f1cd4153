package com.ms.sdk.plugin.dlog.queue.report;

import com.ms.sdk.plugin.dlog.mannager.DbManager;
import com.ms.sdk.plugin.dlog.modle.ReportDataBean;

import java.util.List;

/**
 * Read side of the dlog queue: the stored events, oldest rows as SQLite gives them.
 */
public class CacheQueue {

    private static final CacheQueue INSTANCE = new CacheQueue();

    public static CacheQueue getInstance() {
        return INSTANCE;
    }

    public List<ReportDataBean> getReportData(int max) {
        return DbManager.getInstance().reportGet(max);
    }
}
