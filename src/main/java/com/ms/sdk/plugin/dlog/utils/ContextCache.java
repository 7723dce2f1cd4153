package com.ms.sdk.plugin.dlog.utils;

import android.content.Context;

/**
 * The application context dlog works with, set when the dlog provider loads.
 */
public class ContextCache {
    private static Context sContext;

    public static Context get() {
        return sContext;
    }

    public static void set(Context context) {
        sContext = context;
    }
}
