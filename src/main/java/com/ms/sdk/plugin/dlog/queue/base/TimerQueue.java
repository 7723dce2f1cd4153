package com.ms.sdk.plugin.dlog.queue.base;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs timerNotify on its own thread when woken. A wake while a run is already waiting keeps that
 * run; sleep drops the waiting run; nextTimer runs at once.
 */
public abstract class TimerQueue {

    private final ScheduledExecutorService mExecutor;
    private ScheduledFuture<?> mPending;

    protected TimerQueue(final String threadName) {
        mExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, threadName);
            t.setDaemon(true);
            return t;
        });
    }

    protected abstract void timerNotify();

    public synchronized void wake(long delayMs) {
        if (mPending == null || mPending.getDelay(TimeUnit.MILLISECONDS) <= 0) {
            mPending = mExecutor.schedule(this::timerNotify, delayMs, TimeUnit.MILLISECONDS);
        }
    }

    public synchronized void sleep() {
        if (mPending != null) {
            mPending.cancel(false);
            mPending = null;
        }
    }

    public synchronized void nextTimer() {
        sleep();
        wake(0);
    }
}
