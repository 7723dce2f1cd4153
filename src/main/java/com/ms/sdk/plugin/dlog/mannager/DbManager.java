package com.ms.sdk.plugin.dlog.mannager;

import com.ms.sdk.plugin.dlog.db.action.HeartBeatAction;
import com.ms.sdk.plugin.dlog.db.action.ReportAction;
import com.ms.sdk.plugin.dlog.modle.ReportDataBean;

import java.util.List;
import java.util.Map;

/**
 * Entry to the dlog tables; the actions open the database on first use.
 */
public class DbManager {

    private static final DbManager INSTANCE = new DbManager();

    private final ReportAction mReportAction = new ReportAction(null);
    private final HeartBeatAction mHeartBeatAction = new HeartBeatAction(null);

    public static DbManager getInstance() {
        return INSTANCE;
    }

    public synchronized ReportDataBean reportAdd(ReportDataBean bean) {
        return mReportAction.add(bean);
    }

    public synchronized List<ReportDataBean> reportGet(int size) {
        return mReportAction.get(size);
    }

    public synchronized void reportDelete(List<ReportDataBean> beans) {
        mReportAction.delete(beans);
    }

    public synchronized void heartBeatAdd(String id, String content) {
        mHeartBeatAction.add(id, content);
    }

    public synchronized Map<String, String> heartBeatGet(String excludeId, int size) {
        return mHeartBeatAction.get(excludeId, size);
    }

    public synchronized void heartBeatDelete(Map<String, String> rows) {
        mHeartBeatAction.delete(rows);
    }
}
