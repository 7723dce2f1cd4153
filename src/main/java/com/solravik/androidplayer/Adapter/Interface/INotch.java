/*
 * Contract for notch queries on a device. It reports whether the screen has a notch and whether
 * the system's notch display is enabled. It also gives a pixel offset for each screen edge, chosen
 * by the caller's screenPosition value.
 */
package com.solravik.androidplayer.Adapter.Interface;

import android.app.Activity;

public interface INotch {
    /**
     * 判断该设备是不是Notch设备
     *
     * @param act
     */
    boolean isNotch(Activity act);

    /**
     * Notch手机，系统的方案是否开启
     * @param activity
     * @return
     */
    boolean checkOSNotchOpen(Activity activity);

    /**
     * 获取Notch设备Top的偏移量
     */
    int getTopOffset(Activity act, int screenPosition);

    /**
     * 获取Notch设备Bottom的偏移量
     */
    int getBottomOffset(Activity act, int screenPosition);

    /**
     * 获取Notch设备Left的偏移量
     */
    int getLeftOffset(Activity act, int screenPosition);

    /**
     * 获取Notch设备Right的偏移量
     */
    int getRightOffset(Activity act, int screenPosition);
}
