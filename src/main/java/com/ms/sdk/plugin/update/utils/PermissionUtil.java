/*
 * Tells whether the package manager reports the given permission as granted to this app's own
 * package.
 */
package com.ms.sdk.plugin.update.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtil {
    public static boolean checkPermission(Context context, String permission) {
        return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }
}
