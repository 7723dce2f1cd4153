package com.ms.sdk.utils;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public final class UriUtils {

    /** The query parameters of the uri (first value of each name). */
    public static Map<String, String> uri2Map(Uri uri) {
        Map<String, String> map = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            map.put(name, uri.getQueryParameter(name));
        }
        return map;
    }
}
