package com.ms.sdk.plugin.policy.report;

import com.ms.sdk.base.custom.report.sdklog.SdkLogInfo;
import com.ms.sdk.base.custom.report.sdklog.SdkLogUtils;

/**
 * Reports a policy event through the SDK event log.
 */
public class DlogReport {

    public static void report(String eventId, String eventParam, String value, String extra) {
        SdkLogUtils.info(new SdkLogInfo(eventId, eventParam, value, extra));
    }
}
