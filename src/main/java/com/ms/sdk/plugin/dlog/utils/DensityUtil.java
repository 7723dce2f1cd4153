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

    private volatile int[] mDensity = null;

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
        if (mDensity != null) {
            return mDensity;
        }
        int[] density = new int[2];
        try {
            Configuration mConfiguration = context.getResources().getConfiguration();
            int ori = mConfiguration.orientation;
            WindowManager manager1 = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = manager1.getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            int mWidth = point.x;
            int mHeight = point.y;
            density[0] = getWidth(mWidth, mHeight, ori);
            density[1] = getHeight(mWidth, mHeight, ori);
            mDensity = density;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return density;
    }

    private int getHeight(int mWidth, int mHeight, int ori) {
        if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return mHeight;
        } else {
            return mWidth;
        }
    }

    private int getWidth(int mWidth, int mHeight, int ori) {
        if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return mWidth;
        } else {
            return mHeight;
        }
    }
}
