package com.ms.sdk.utils;

import android.graphics.Bitmap;

import com.ms.sdk.base.utils.ApplicationCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Byte entries kept as files under the app's cache dir, one file per key.
 */
public final class CacheDiskUtils {

    private static final CacheDiskUtils INSTANCE = new CacheDiskUtils();

    public static CacheDiskUtils getInstance() {
        return INSTANCE;
    }

    private File file(String key) {
        File dir = new File(ApplicationCache.get().getCacheDir(), "cacheUtils");
        dir.mkdirs();
        return new File(dir, key);
    }

    public void put(String key, byte[] value) {
        try (OutputStream out = new FileOutputStream(file(key))) {
            out.write(value);
        } catch (IOException ignored) {
        }
    }

    /** Null when the key has no entry or it is not an image. */
    public Bitmap getBitmap(String key) {
        File f = file(key);
        if (!f.isFile()) {
            return null;
        }
        try {
            return ImageUtils.bytes2Bitmap(Files.readAllBytes(f.toPath()));
        } catch (IOException e) {
            return null;
        }
    }
}
