/*
 * Singleton writer of dlog events: each enqueue stores one row, then calls whichever listener was
 * set last, on the caller's thread.
 */
package com.ms.sdk.plugin.dlog.queue.report;

import com.ms.sdk.plugin.dlog.mannager.DbManager;
import com.ms.sdk.plugin.dlog.modle.ReportDataBean;

/**
 * Write side of the dlog queue: stores an event and tells the listener (ReportQueue).
 */
public class ReadyQueue {

    public interface ReadListener {
        void enqueueNotify();
    }

    private static final ReadyQueue INSTANCE = new ReadyQueue();
    /**
     * Volatile so that a listener set on one thread is seen by enqueue on another; while it is
     * null, rows are stored without any notice.
     */
    private volatile ReadListener mReadListener;

    public static ReadyQueue getInstance() {
        return INSTANCE;
    }

    public void setReadListener(ReadListener listener) {
        mReadListener = listener;
    }

    public void enqueue(String content) {
        DbManager.getInstance().reportAdd(new ReportDataBean(content));
        if (mReadListener != null) {
            mReadListener.enqueueNotify();
        }
    }
}
