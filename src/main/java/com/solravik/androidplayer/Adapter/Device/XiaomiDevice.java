/*
 * Adapts Xiaomi windows to notched screens before Android P. It reads the ro.miui.notch system
 * property to decide whether a notch exists, and calls Window.addExtraFlags by reflection so
 * drawing can extend into the notch. Each edge offset goes through getNotchHeight, which consults
 * checkOSNotchOpen (the force_black global setting) to choose the platform notch_height or
 * status_bar_height dimension. Every reflective, settings or resource call is wrapped, so a
 * failure only logs and returns the starting value.
 */
package com.solravik.androidplayer.Adapter.Device;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;

import com.solravik.androidplayer.Adapter.AdapterUtils;

import java.lang.reflect.Method;

public class XiaomiDevice extends Device {
    /**
     * Three bits ORed into one mask, so they are applied in a single addExtraFlags call.
     */
    private static final int EXPAND_INTO_NOTCH_FLAGS = 0x00000100 | 0x00000200 | 0x00000400;

    @Override
    protected void adapterBeforeAndroidP(Activity activity) {
        try {
            Method method = Window.class.getMethod("addExtraFlags", int.class);//Miui style to expand the drawing area
            // If Window has no public addExtraFlags(int), getMethod throws and the window is left
            // unchanged, with only a log line.
            method.invoke(activity.getWindow(), EXPAND_INTO_NOTCH_FLAGS);
        } catch (Exception e) {
            Log.e(AdapterUtils.TAG, "小米适配刘海异常，addExtraFlags not found.");
        }
    }

    @Override
    protected boolean checkNotchBeforeAndroidP(Activity activity) {
        boolean ret = false;
        try {
            ClassLoader cl = activity.getClassLoader();
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            //参数类型
            Class[] typeArgs = new Class[1];
            typeArgs[0] = String.class;
            //参数
            Object[] valueArgs = new Object[1];
            valueArgs[0] = "ro.miui.notch";
            Method get = SystemProperties.getMethod("get", typeArgs);
            // The property value is compared as a string, and only exactly "1" counts as a notch.
            // A null result throws inside the try, and the catch leaves ret false.
            String isNotch = (String) get.invoke(SystemProperties, valueArgs);
            if (isNotch.compareTo("1") == 0) {
                ret = true;
            }
        } catch (Exception e) {
            Log.e(AdapterUtils.TAG, "判断小米是否是Notch设备出现异常，" + e.toString());
        }
        return ret;
    }

    @Override
    public boolean checkOSNotchOpen(Activity activity) {
        // Starts true, so an absent setting (read as 0 by the getInt default) or a failed read
        // reports the notch area as in use.
        boolean isOpen = true;
        try {
            // force_black为1时，系统隐藏了刘海区域
            int force = Settings.Global.getInt(activity.getContentResolver(), "force_black", 0);
            if (force == 1) {
                isOpen = false;
            }
        } catch (Exception e) {
            Log.e(AdapterUtils.TAG, "检测小米设备的刘海屏是否启用时出现异常！" + e.toString());
        }
        return isOpen;
    }

    // screenPosition：1上、2下、3左、4右
    @Override
    protected int getTopOffsetBeforeAndroidP(Activity activity, int screenPosition) {
        // Only the edge named by screenPosition gets a size; the other edges get 0. For example,
        // position 3 gives a left offset, and top, bottom and right are 0.
        return screenPosition == 1 ? getNotchHeight(activity) : 0;
    }

    @Override
    protected int getBottomOffsetBeforeAndroidP(Activity activity, int screenPosition) {
        return screenPosition == 2 ? getNotchHeight(activity) : 0;
    }

    @Override
    protected int getLeftOffsetBeforeAndroidP(Activity activity, int screenPosition) {
        return screenPosition == 3 ? getNotchHeight(activity) : 0;
    }

    @Override
    protected int getRightOffsetBeforeAndroidP(Activity activity, int screenPosition) {
        return screenPosition == 4 ? getNotchHeight(activity) : 0;
    }

    /**
     * Returns a size in pixels: notch_height while the notch area is in use, otherwise
     * status_bar_height. For example, with force_black set to 1, checkOSNotchOpen is false and the
     * status bar height is returned.
     */
    private int getNotchHeight(Activity activity) {
        int val = 0;
        try {
            if (checkOSNotchOpen(activity)) {
                int resourceId = activity.getResources().getIdentifier("notch_height", "dimen", "android");
                // getIdentifier returns 0 when the android package has no such dimen, so the size
                // falls back to 0 instead of looking up an invalid id.
                val = resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
            } else {
                int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
                val = resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
            }
        } catch (Exception e) {
            Log.e(AdapterUtils.TAG, "获取小米TopOffset出现异常，" + e.toString());
        }
        return val;
    }
}
