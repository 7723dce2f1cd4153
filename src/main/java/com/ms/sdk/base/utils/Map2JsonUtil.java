package com.ms.sdk.base.utils;

import org.json.JSONObject;

import java.util.Map;

public class Map2JsonUtil {

    /** Through org.json, so JSONArray and JSONObject values stay arrays and objects. */
    public static String mapToJsonStr(Map map) {
        return new JSONObject(map).toString();
    }
}
