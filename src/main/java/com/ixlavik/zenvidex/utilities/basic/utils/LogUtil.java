/*
 * Direct pass-throughs to android.util.Log with no switch, unlike MSLog, so every call is written.
 */
package com.ixlavik.zenvidex.utilities.basic.utils;

import android.util.Log;

public class LogUtil {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
