/*
 * Declares the device-id entry points: inject, apply and start all take a context, a UuidBuilder
 * and a UuidCallback, and permission results come in through onRequestPermissionsResult.
 */
package com.zenvidex.library.nuuid;

import android.content.Context;

import com.zenvidex.library.nuuid.wrapper.UuidBuilder;

/**
 * 设备id获取入口
 */
public interface IUuidInit {
    UuidBuilder build();

    void inject(Context context, UuidBuilder builder, UuidCallback callback);

    void apply(Context context, UuidBuilder builder, UuidCallback callback);

    void start(Context context, UuidBuilder builder, UuidCallback callback);

    void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults);

    boolean isinject(Context context);

    void updateUuid(Context context, String uuid);

    void reinject(Context context);
}
