/*
 * One object is built per permission name from a platform grant result and a rationale flag;
 * toString prints all three fields for logging.
 */
package com.zenvidex.library.nuuid.permission.request;

import android.content.pm.PackageManager;

/**
 * 一项权限的申请结果
 */
public class Permission {
    public String name;
    public boolean granted;
    public boolean shouldShowRequestPermissionRationale;

    public static Permission builder(String name, int grantResult, boolean shouldShowRationale) {
        Permission p = new Permission();
        p.name = name;
        // Any result other than PERMISSION_GRANTED gives false.
        p.granted = grantResult == PackageManager.PERMISSION_GRANTED;
        p.shouldShowRequestPermissionRationale = shouldShowRationale;
        return p;
    }

    @Override
    public String toString() {
        return name + " granted=" + granted + " rationale=" + shouldShowRequestPermissionRationale;
    }
}
