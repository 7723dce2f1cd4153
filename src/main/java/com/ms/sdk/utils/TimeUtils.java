/*
 * Returns wall-clock epoch milliseconds, which move if the system clock changes.
 */
package com.ms.sdk.utils;

public final class TimeUtils {

    public static long getNowMills() {
        return System.currentTimeMillis();
    }
}
