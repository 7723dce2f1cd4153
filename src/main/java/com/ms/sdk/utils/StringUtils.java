/*
 * Null-tolerant string helpers: an emptiness check for any CharSequence and a null-to-empty
 * conversion.
 */
package com.ms.sdk.utils;

public final class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /** The string, or "" for null. */
    public static String getValidString(String s) {
        return s == null ? "" : s;
    }
}
