package com.ms.sdk.base.utils;

import com.ms.sdk.base.gson.custom.MSGson;

import java.util.Map;

public class Map2JsonUtil {

    public static String mapToJsonStr(Map map) {
        return MSGson.newGson().toJson(map);
    }
}
