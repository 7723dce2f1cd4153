/*
 * Process-wide holder of the Activity the SDK works with. getActivity returns null until
 * setActivity is first called.
 */
package com.ms.sdk.core;

import android.app.Activity;

/**
 * Holds the Activity the SDK currently works with.
 */
public class _SdkCore {
    private static final _SdkCore INSTANCE = new _SdkCore();
    private Activity activity;

    public static _SdkCore get() {
        return INSTANCE;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
