/*
 * Writes an event's pipe-joined text under the tag SdkLog, visible only while MSLog's switch is
 * on.
 */
package com.ms.sdk.base.custom.report.sdklog;

import com.ms.sdk.base.log.MSLog;

public class SdkLogUtils {

    private static final String TAG = "SdkLog";

    public static void info(SdkLogInfo info) {
        MSLog.i(TAG, String.valueOf(info));
    }
}
