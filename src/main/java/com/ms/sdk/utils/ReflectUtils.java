package com.ms.sdk.utils;

public final class ReflectUtils {

    /** Loads the class; throws when it is absent. */
    public static Class<?> reflect(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
