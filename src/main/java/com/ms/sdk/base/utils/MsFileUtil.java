/*
 * Reads and writes text files at paths relative to the app's private files directory, e.g.
 * "a/b.json" lands under getFilesDir(). Reading decodes UTF-8, and both results come from
 * FileIOUtils.
 */
package com.ms.sdk.base.utils;

import android.content.Context;

import com.ms.sdk.utils.FileIOUtils;

import java.io.File;

/**
 * Text files under the application's files directory.
 */
public class MsFileUtil {

    public static String readMsFile2String(Context context, String relativePath) {
        return FileIOUtils.readFile2String(new File(context.getFilesDir(), relativePath), "utf-8");
    }

    public static boolean saveFileFromString(Context context, String relativePath, String content) {
        return FileIOUtils.writeFileFromString(new File(context.getFilesDir(), relativePath).getPath(), content);
    }
}
