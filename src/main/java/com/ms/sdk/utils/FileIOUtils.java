/*
 * Reads a whole file into a string in a given charset and writes a string to a file as UTF-8,
 * turning each IO failure into null or false; both reads end in readStream.
 */
package com.ms.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Whole-file text reads and writes; null or false on failure.
 */
public final class FileIOUtils {

    public static String readFile2String(String filePath, String charsetName) {
        return readFile2String(new File(filePath), charsetName);
    }

    public static String readFile2String(File file, String charsetName) {
        // A missing path or a directory gives null instead of an exception.
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return readStream(in, charsetName);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean writeFileFromString(String filePath, String content) {
        File file = new File(filePath);
        File parent = file.getParentFile();
        // Missing parent folders are created first; false when content is null or they cannot be
        // made. An existing file is overwritten.
        if (content == null || (parent != null && !parent.isDirectory() && !parent.mkdirs())) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    static String readStream(InputStream in, String charsetName) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        // An unknown charset name throws UnsupportedEncodingException, an IOException, so
        // readFile2String returns null for it.
        return out.toString(charsetName);
    }
}
