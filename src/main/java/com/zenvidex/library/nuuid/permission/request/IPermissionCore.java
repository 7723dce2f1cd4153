/*
 * Requests permissions from an Activity by request code; results return through
 * onRequestPermissionsResult, and remove drops a code.
 */
package com.zenvidex.library.nuuid.permission.request;

import android.app.Activity;
import android.content.Context;

public interface IPermissionCore {
    void request(Activity context, int requestCode, PermissionCallback callback, String[] permissions);

    void remove(int requestCode);

    void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults);
}
