/*
 * Posts work to the main thread through one Handler bound to the main Looper, so callers on any
 * thread can use it.
 */
package com.ms.sdk.base.utils;

import android.os.Handler;
import android.os.Looper;

public class MsThreadUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void postMainThread(Runnable runnable) {
        MAIN.post(runnable);
    }

    public static void postDelayedMainThread(Runnable runnable, long delayMillis) {
        MAIN.postDelayed(runnable, delayMillis);
    }
}
