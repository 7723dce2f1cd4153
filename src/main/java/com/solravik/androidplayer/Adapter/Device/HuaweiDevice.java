/*
 * Supplies Huawei's pre-Android P notch check and top offset by loading
 * com.huawei.android.util.HwNotchSizeUtil through the activity's class loader and calling its
 * static methods by reflection. Both lookups catch any failure, such as the class being absent,
 * and fall back to false or 0.
 */
package com.solravik.androidplayer.Adapter.Device;

import android.app.Activity;
import android.util.Log;

import com.solravik.androidplayer.Adapter.AdapterUtils;

import java.lang.reflect.Method;

public class HuaweiDevice extends Device {

    @Override
    protected boolean checkNotchBeforeAndroidP(Activity activity) {
        boolean ret = false;

        try {
            ClassLoader classLoader = activity.getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method hasNotchInScreen = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The method is static, so the Class object passed as receiver is ignored; the boxed
            // Boolean result is unboxed into ret.
            ret = (boolean) hasNotchInScreen.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            Log.e(AdapterUtils.TAG, "检测华为设备是否是Notch设备异常，" + e.toString());
        }
        return ret;
    }

    @Override
    protected int getTopOffsetBeforeAndroidP(Activity activity, int screenPosition) {
        int result = 0;

        try {
            ClassLoader classLoader = activity.getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method getNotchSize = HwNotchSizeUtil.getMethod("getNotchSize");
            int array[] = (int[])getNotchSize.invoke(HwNotchSizeUtil);

            // Only a two-element array is accepted and its second element becomes the top offset;
            // null or any other length leaves 0.
            if (array!= null && array.length == 2) {
                result = array[1];
            }
        } catch (Exception e) {
            Log.e(AdapterUtils.TAG, "获取华为设备的TopOffet异常，" + e.toString());
        }

        return result;
    }

}
