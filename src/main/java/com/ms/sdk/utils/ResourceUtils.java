/*
 * Opens an asset through the AssetManager and hands the stream to FileIOUtils.readStream for
 * decoding; the shorter overloads default the context to ApplicationCache and the charset to
 * UTF-8.
 */
package com.ms.sdk.utils;

import android.content.Context;

import com.ms.sdk.base.utils.ApplicationCache;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an asset as text; null when it cannot be read.
 */
public final class ResourceUtils {

    public static String readAssets2String(String assetsFilePath) {
        return readAssets2String(ApplicationCache.get(), assetsFilePath, "utf-8");
    }

    public static String readAssets2String(Context context, String assetsFilePath) {
        return readAssets2String(context, assetsFilePath, "utf-8");
    }

    public static String readAssets2String(Context context, String assetsFilePath, String charsetName) {
        // try-with-resources closes the asset stream whether reading returns or throws.
        try (InputStream in = context.getAssets().open(assetsFilePath)) {
            return FileIOUtils.readStream(in, charsetName);
        } catch (IOException e) {
            // A missing asset raises FileNotFoundException, a subclass of IOException, so it also
            // ends here as null.
            return null;
        }
    }
}
