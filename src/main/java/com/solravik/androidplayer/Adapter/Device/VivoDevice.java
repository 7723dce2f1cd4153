/*
 * Detects a notch on Vivo devices before Android P by calling the system class
 * android.util.FtFeature through reflection. Detection and the top offset are overridden here, and
 * the rest of the notch handling comes from Device.
 */
package com.solravik.androidplayer.Adapter.Device;

import android.app.Activity;
import android.util.Log;

import com.solravik.androidplayer.Adapter.AdapterUtils;

import java.lang.reflect.Method;

public class VivoDevice extends Device {

    private static final int VIVO_NOTCH = 0x00000020;//是否有刘海
    private static final int VIVO_FILLET = 0x00000008;//是否有圆角

    @Override
    protected boolean checkNotchBeforeAndroidP(Activity activity) {
        boolean ret = false;
        try {
            ClassLoader cl = activity.getClassLoader();
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            Method isFeatureSupport = ftFeature.getMethod("isFeatureSupport", int.class);
            // isFeatureSupport is invoked with the Class object as receiver, so it is treated as a
            // static method. The boxed result is unboxed to boolean, and any failure, such as a
            // device without FtFeature, is logged and leaves false.
            ret = (boolean) (isFeatureSupport.invoke(ftFeature, VIVO_NOTCH));
        } catch (Exception e) {
            Log.e(AdapterUtils.TAG, "检测Vivo设备是否是Notch设备异常，" + e.toString());
        }
        return ret;
    }

    @Override
    protected int getTopOffsetBeforeAndroidP(Activity activity, int screenPosition) {
        return VIVO_NOTCH;
    }
}
