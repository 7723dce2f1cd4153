/*
 * buildConfig configures with a builder and callback and returns an IPermissionInit, so
 * applyPermission(context) can be chained.
 */
package com.zenvidex.library.nuuid.permission;

import android.content.Context;

import com.zenvidex.library.nuuid.UuidCallback;
import com.zenvidex.library.nuuid.wrapper.UuidBuilder;

public interface IPermissionInit {
    IPermissionInit buildConfig(Context context, UuidBuilder builder, UuidCallback callback);

    void applyPermission(Context context);
}
