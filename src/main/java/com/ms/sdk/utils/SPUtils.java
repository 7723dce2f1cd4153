/*
 * Caches one wrapper per preferences file name, so every caller using the same name shares one
 * private SharedPreferences; writes use apply(), so they reach disk asynchronously.
 */
package com.ms.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ms.sdk.base.utils.ApplicationCache;

import java.util.HashMap;
import java.util.Map;

/**
 * SharedPreferences by file name; getInstance() uses the file "spUtils".
 */
public final class SPUtils {

    /**
     * Read and filled only inside the synchronized getInstance(String); entries are never removed.
     */
    private static final Map<String, SPUtils> INSTANCES = new HashMap<>();
    private final SharedPreferences sp;

    private SPUtils(String name) {
        sp = ApplicationCache.get().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance() {
        return getInstance("spUtils");
    }

    /**
     * Synchronized so two threads asking for the same new name cannot create two wrappers.
     */
    public static synchronized SPUtils getInstance(String name) {
        SPUtils utils = INSTANCES.get(name);
        if (utils == null) {
            utils = new SPUtils(name);
            INSTANCES.put(name, utils);
        }
        return utils;
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return sp.getString(key, defaultValue);
    }

    public long getLong(String key) {
        // -1 stands for an absent key, so a stored -1 cannot be told apart from no value.
        return sp.getLong(key, -1L);
    }

    public void put(String key, String value) {
        // apply() updates the in-memory map at once and writes the file in the background.
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
