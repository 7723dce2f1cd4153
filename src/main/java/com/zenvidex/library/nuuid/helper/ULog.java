/*
 * Thin pass-throughs to android.util.Log at info and debug level.
 */
package com.zenvidex.library.nuuid.helper;

import android.util.Log;

public class ULog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
