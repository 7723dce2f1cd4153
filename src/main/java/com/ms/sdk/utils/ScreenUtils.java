/*
 * Compares the application's current configuration orientation with the landscape and portrait
 * constants.
 */
package com.ms.sdk.utils;

import android.content.res.Configuration;

import com.ms.sdk.base.utils.ApplicationCache;

public final class ScreenUtils {

    public static boolean isLandscape() {
        return orientation() == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait() {
        return orientation() == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Read on every call, so a rotation shows at once; any other value, such as
     * ORIENTATION_UNDEFINED, makes both checks false.
     */
    private static int orientation() {
        return ApplicationCache.get().getResources().getConfiguration().orientation;
    }
}
