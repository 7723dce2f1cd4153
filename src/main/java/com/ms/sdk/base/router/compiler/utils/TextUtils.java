/*
 * True for null or zero-length text; whitespace-only text counts as non-empty.
 */
package com.ms.sdk.base.router.compiler.utils;

public class TextUtils {
    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }
}
