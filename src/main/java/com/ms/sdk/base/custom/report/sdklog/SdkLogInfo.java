/*
 * Immutable event record. Its toString joins the four fields with pipes.
 */
package com.ms.sdk.base.custom.report.sdklog;

/**
 * One SDK event: id, parameter, parameter value and extra text.
 */
public class SdkLogInfo {

    public final String eventId;
    public final String eventParam;
    public final String eventParamValue;
    public final String extra;

    public SdkLogInfo(String eventId, String eventParam, String eventParamValue, String extra) {
        this.eventId = eventId;
        this.eventParam = eventParam;
        this.eventParamValue = eventParamValue;
        this.extra = extra;
    }

    @Override
    public String toString() {
        // A null field prints as null; for example (a, b, null, "") gives a|b|null|.
        return eventId + "|" + eventParam + "|" + eventParamValue + "|" + extra;
    }
}
