/*
 * Package-manager and display helpers: checks whether a package is installed, fingerprints its
 * signing certificate, and converts dp to pixels.
 */
package com.ixlavik.zenvidex.utilities.basic.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

public class ContextUtil {

    public static boolean isApplicationInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws for an unknown package instead of returning null, so the catch
            // is what yields false.
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * MD5 of the package's first signing certificate in lower-case hex, "" when there is none.
     */
    public static String md5Sign(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            byte[] digest = MessageDigest.getInstance("MD5").digest(info.signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two hex digits with a leading zero, so the 16-byte MD5 gives
                // 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the cast rounds to nearest; for example 5 dp at density 1.5 gives 7.5
        // + 0.5 = 8.0, cast to 8.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
