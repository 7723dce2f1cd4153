/*
 * Holds two executors created when the class loads; tasks on the single pool run one at a time, in
 * submission order.
 */
package com.ms.sdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared background pools: one single-thread pool and one IO pool.
 */
public final class ThreadUtils {

    private static final ExecutorService SINGLE_POOL = Executors.newSingleThreadExecutor();
    /**
     * Starts a new thread for each concurrent task and reuses idle ones.
     */
    private static final ExecutorService IO_POOL = Executors.newCachedThreadPool();

    public static ExecutorService getSinglePool() {
        return SINGLE_POOL;
    }

    public static ExecutorService getIoPool() {
        return IO_POOL;
    }
}
