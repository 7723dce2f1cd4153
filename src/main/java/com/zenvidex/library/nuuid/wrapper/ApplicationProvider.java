/*
 * Keeps whatever context inject receives in a static field, replacing any earlier one.
 */
package com.zenvidex.library.nuuid.wrapper;

import android.content.Context;

/**
 * 保存应用Context
 */
public class ApplicationProvider {
    private static Context sContext;

    public static void inject(Context appContext) {
        sContext = appContext;
    }
}
