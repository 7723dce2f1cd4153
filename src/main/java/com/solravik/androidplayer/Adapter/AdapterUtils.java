/*
 * Picks one Device handler from the build manufacturer and forwards window adaptation and cutout
 * offset queries to it. The single instance is built eagerly in a static field, so checkDevice
 * runs once per process and callers reach it through getInstance. Every branch of checkDevice
 * leaves a non-null handler, so the null guards in the getters only matter if that changes.
 */
package com.solravik.androidplayer.Adapter;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.solravik.androidplayer.Adapter.Device.Device;
import com.solravik.androidplayer.Adapter.Device.HuaweiDevice;
import com.solravik.androidplayer.Adapter.Device.OppoDevice;
import com.solravik.androidplayer.Adapter.Device.VivoDevice;
import com.solravik.androidplayer.Adapter.Device.XiaomiDevice;

public class AdapterUtils {
    public static final String TAG = "AdapterUtils";

    private Device device;

    private static AdapterUtils instance = new AdapterUtils();

    public static AdapterUtils getInstance() {
        return instance;
    }

    private AdapterUtils() {
        device = null;
        checkDevice();
    }

    private void checkDevice() {
        device = null;
        // The name is upper-cased and matched with contains, so a value such as "Xiaomi" matches
        // "XIAOMI"; the first matching brand wins.
        String manufacturer = Build.MANUFACTURER.toUpperCase();
        Log.i(TAG, "当前设备:" + manufacturer);

        if (manufacturer.contains("HUAWEI")) {
            device = new HuaweiDevice();
        } else if (manufacturer.contains("XIAOMI")) {
            device = new XiaomiDevice();
        } else if (manufacturer.contains("OPPO")) {
            device = new OppoDevice();
        } else if (manufacturer.contains("VIVO")) {
            device = new VivoDevice();
        } else if (device == null) {
            Log.w(TAG, "适配中找不到此设备");
            device = new Device();
        }
    }

    /**
     * Changes the window only through the chosen handler; with no handler it returns without
     * touching the activity.
     */
    public void adapter(Activity activity) {
        if (device == null) {
            return;
        }
        device.adapter(activity);
    }

    /**
     * screenPosition is passed through unchanged; only brand hooks used below Android P read it.
     */
    public int getTopOffset(Activity activity, int screenPosition) {
        if (device == null) {
            Log.e(TAG, "设备为空,使用默认值0");
        }
        return device == null ? 0 : device.getTopOffset(activity, screenPosition);
    }

    public int getBottomOffset(Activity activity, int screenPosition) {
        if (device == null) {
            Log.e(TAG, "设备为空,使用默认值0");
        }
        return device == null ? 0 : device.getBottomOffset(activity, screenPosition);
    }

    public int getLeftOffset(Activity activity, int screenPosition) {
        if (device == null) {
            Log.e(TAG, "设备为空,使用默认值0");
        }
        return device == null ? 0 : device.getLeftOffset(activity, screenPosition);
    }

    public int getRightOffset(Activity activity, int screenPosition) {
        if (device == null) {
            Log.e(TAG, "设备为空,使用默认值0");
        }
        return device == null ? 0 : device.getRightOffset(activity, screenPosition);
    }

}
