/*
 * Reports a pre-Android P notch from the system feature named in the code and, for such devices, a
 * fixed top offset.
 */
package com.solravik.androidplayer.Adapter.Device;

import android.app.Activity;
import android.util.Log;

import com.solravik.androidplayer.Adapter.AdapterUtils;

public class OppoDevice extends Device {
    @Override
    protected boolean checkNotchBeforeAndroidP(Activity activity) {
        boolean ret = false;

        try {
            // hasSystemFeature returns false when the feature is not declared, so Device's isNotch
            // guard then yields 0 for every offset.
            ret = activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Exception e) {
            Log.e(AdapterUtils.TAG, "检测Oppo设备是否是Notch设备异常!" + e.toString());
        }
        return ret;
    }

    @Override
    protected int getTopOffsetBeforeAndroidP(Activity activity, int screenPosition) {
        // 固定的顶部偏移值
        return 80;
    }
}
