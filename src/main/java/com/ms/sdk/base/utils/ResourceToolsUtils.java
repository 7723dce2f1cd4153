/*
 * Finds resource ids by name and type in the application's package through ApplicationCache's
 * context, so ApplicationCache.init must run first. Each getter is identifier called with one
 * resource type.
 */
package com.ms.sdk.base.utils;

import android.content.Context;

/**
 * Resource ids by name in the application package.
 */
public class ResourceToolsUtils {

    private static int identifier(String name, String type) {
        Context context = ApplicationCache.get();
        // getIdentifier returns 0 when no resource has that name and type.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getid(String name) {
        return identifier(name, "id");
    }

    public static int getLayout(String name) {
        return identifier(name, "layout");
    }

    public static int getDrawable(String name) {
        return identifier(name, "drawable");
    }

    public static int getStyle(String name) {
        return identifier(name, "style");
    }

    public static int getColor(String name) {
        return identifier(name, "color");
    }

    public static int getMipmap(String name) {
        return identifier(name, "mipmap");
    }

    public static int getStringId(String name) {
        return identifier(name, "string");
    }

    public static String getString(String name) {
        return getString(getStringId(name));
    }

    public static String getString(int id) {
        // An id of 0, from a missing name, makes getString throw Resources.NotFoundException.
        return ApplicationCache.get().getString(id);
    }
}
