/*
 * Routes dlog debug lines to the SDK's shared MSLog debug output.
 */
package com.ms.sdk.plugin.dlog.utils;

import com.ms.sdk.base.log.MSLog;

public class DlogLog {
    public static void d(String tag, String msg) {
        MSLog.d(tag, msg);
    }
}
