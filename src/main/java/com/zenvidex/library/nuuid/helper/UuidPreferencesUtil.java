/*
 * Every call reopens the private preferences file zenvidex_nuuid from the given context; Android
 * caches the SharedPreferences object per name, so the repeated lookup stays cheap.
 */
package com.zenvidex.library.nuuid.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 设备id模块自己的SharedPreferences
 */
public class UuidPreferencesUtil {
    private static final String NAME = "zenvidex_nuuid";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key) {
        // A missing string is null, not "", and UuidWrapper tests it with TextUtils.isEmpty.
        return sp(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        // apply() returns before the write reaches disk.
        sp(context).edit().putString(key, value).apply();
    }
}
