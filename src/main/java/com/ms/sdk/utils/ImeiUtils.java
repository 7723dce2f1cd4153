/*
 * Reads the device id from TelephonyManager, turning a missing service, a null id or any thrown
 * exception into an empty string.
 */
package com.ms.sdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 设备IMEI；没有READ_PHONE_STATE权限或系统不再提供时为""
 */
public final class ImeiUtils {
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }
}
