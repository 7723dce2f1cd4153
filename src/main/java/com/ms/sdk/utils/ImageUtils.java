/*
 * Decodes a byte array into a Bitmap with BitmapFactory, skipping the decoder for null or empty
 * input.
 */
package com.ms.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class ImageUtils {

    /** Null for empty or undecodable bytes. */
    public static Bitmap bytes2Bitmap(byte[] bytes) {
        return bytes == null || bytes.length == 0 ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
