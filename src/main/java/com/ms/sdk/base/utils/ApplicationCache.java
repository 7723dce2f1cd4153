package com.ms.sdk.base.utils;

import android.content.Context;

/**
 * The application context for the SDK, set once by MSLDSDK.App.attachBaseContext.
 */
public class ApplicationCache {

    private static Context context;

    public static void init(Context ctx) {
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
    }

    public static Context get() {
        return context;
    }
}
