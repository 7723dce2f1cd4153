/*
 * Returns the real display size as a two-element array of width then height, always in portrait
 * order, and caches it. getRealSize gives the full display including system bars. The two helpers
 * swap the axes when the device is not in portrait. For example, a 2340x1080 reading in landscape
 * becomes {1080, 2340}, the same result as portrait.
 */
package com.ms.sdk.plugin.dlog.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

/**
 * 屏幕分辨率
 */

public class DensityUtil {

    private static DensityUtil mInstance;

    private volatile int[] mScreenSize = null;

    private DensityUtil() {
    }

    public static DensityUtil getInstance() {
        if (mInstance != null) {
            return mInstance;
        }
        synchronized (DensityUtil.class) {
            if (mInstance == null)
                mInstance = new DensityUtil();
        }
        return mInstance;
    }

    public int[] getScreenSize(Context context) {
        // The first result is kept for every later call, even if the orientation or context
        // changes.
        if (mScreenSize != null) {
            return mScreenSize;
        }
        int[] screenSize = new int[2];
        try {
            Configuration configuration = context.getResources().getConfiguration();
            int orientation = configuration.orientation;
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            int width = point.x;
            int height = point.y;
            screenSize[0] = getWidth(width, height, orientation);
            screenSize[1] = getHeight(width, height, orientation);
            mScreenSize = screenSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenSize;
    }

    private int getHeight(int width, int height, int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return height;
        } else {
            return width;
        }
    }

    private int getWidth(int width, int height, int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return width;
        } else {
            return height;
        }
    }
}
