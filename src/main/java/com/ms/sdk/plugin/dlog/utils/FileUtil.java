package com.ms.sdk.plugin.dlog.utils;

import com.ms.sdk.utils.ResourceUtils;

import android.content.Context;

public class FileUtil {
    /** The text of an asset, "" when it is missing. */
    public static String readFile(Context context, String relativePath) {
        String text = ResourceUtils.readAssets2String(context, relativePath);
        return text == null ? "" : text;
    }
}
