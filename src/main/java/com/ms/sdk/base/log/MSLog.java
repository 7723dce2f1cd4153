/*
 * Gates Android logging with one process-wide flag. String.valueOf turns a null message into the
 * text null, so every method accepts a null message.
 */
package com.ms.sdk.base.log;

import android.util.Log;

/**
 * SDK log: d/i/w only when the switch is on (MSLDSDK.setDebugEnable), errors always.
 */
public class MSLog {

    /**
     * volatile, so a change made on one thread is seen by logging calls on other threads.
     */
    private static volatile boolean logSwitch = false;

    public static void setLogSwitchState(boolean on) {
        logSwitch = on;
    }

    public static void d(String tag, String msg) {
        if (logSwitch) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (logSwitch) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (logSwitch) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
