/*
 * Turns the device's ANDROID_ID into a scrambled string, and back, using three in-place passes
 * over a char array. encode picks a block size from the input's hash, then substitutes characters,
 * swaps blocks and reverses each block. It puts the block size in front as a single char. decode
 * reads that char and runs the same passes in the opposite order.
 */
package com.zenvidex.library.nuuid.helper;

import android.content.Context;
import android.provider.Settings;

public class DevicesUtil {
    private static final String TAG = "DevicesUtil";
    private static int BLOCKSIZE_RANGE = 10;
    /**
     * Offset added to the block size so it can be stored as one char; for example, a block size of
     * 7 is stored as char code 55.
     */
    private static int BLOCKSIZE_CHAR = 48;

    public static String getUuidForDevices(Context context) {
        String id = "";
        // Concatenating onto "" turns a null result into the text "null", so the empty check below
        // only catches an actually empty value.
        id += Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        ULog.d(TAG, "getUuidForDevices 1 androidId:" + id);
        if ("".equals(id)) {
            ULog.d(TAG, "获取Uuid为空");
        }
        ULog.d(TAG, "getUuidForDevices 2 id:" + id);
        id = encode(id);
        ULog.d(TAG, "getUuidForDevices 3 id:" + id);
        return id;
    }

    public static String encode(String s) {
        char[] src = s.toCharArray();
        int blockSize = getBlockSize(s);
        exchangeValue(src);
        exchangeBlock(src, blockSize);
        exchangePosition(src, blockSize);
        char[] dest = new char[src.length + 1];
        dest[0] = (char) (blockSize + BLOCKSIZE_CHAR);
        System.arraycopy(src, 0, dest, 1, src.length);
        return String.valueOf(dest);
    }

    public static String decode(String s) {
        char[] src = s.toCharArray();
        // Expects at least one char, the block-size prefix; an empty string makes this array size
        // negative and throws.
        char[] temp = new char[src.length - 1];
        System.arraycopy(src, 1, temp, 0, src.length - 1);
        int blockSize = src[0] - BLOCKSIZE_CHAR;
        exchangePosition(temp, blockSize);
        exchangeBlock(temp, blockSize);
        exchangeValue(temp);
        return String.valueOf(temp);
    }

    private static int getBlockSize(String s) {
        // Yields 2 to 9: the low hash byte (0 to 255) mod 8, plus 2. For example, a low byte of 21
        // gives 21 % 8 = 5, then 7.
        return ((s.hashCode() & 0xff) % (BLOCKSIZE_RANGE - 2)) + 2;
    }

    private static void exchangeValue(char[] src) {
        int srcLen = src.length;
        for (int i = 0; i < srcLen; i++) {
            int value = src[i];
            // Digits below 5 move up five and the rest move down five, so '3' becomes '8' and '8'
            // becomes '3'.
            if (value >= '0' && value <= '9') {
                if (value < '5') {
                    src[i] = (char) (value + 5);
                } else {
                    src[i] = (char) (value - 5);
                }
            } else if (value >= 'A' && value <= 'Z') {
                // Letters before 'M' or 'm' move up 13, so 'a' becomes 'n'; the remaining letters
                // move down 13.
                if (value < 'M') {
                    src[i] = (char) (value + 13);
                } else {
                    src[i] = (char) (value - 13);
                }
            } else if (value >= 'a' && value <= 'z') {
                if (value < 'm') {
                    src[i] = (char) (value + 13);
                } else {
                    src[i] = (char) (value - 13);
                }
            } else if (value == '+') {
                // '+' and '_' swap with each other, as do ':' and '.'; any other char is left
                // unchanged.
                src[i] = '_';
            } else if (value == '_') {
                src[i] = '+';
            } else if (value == ':') {
                src[i] = '.';
            } else if (value == '.') {
                src[i] = ':';
            }
        }
    }

    private static void exchangeBlock(char[] src, int blockSize) {
        int i, j;
        char[] c = new char[blockSize];
        // Number of swap steps, which is half the count of whole blocks; 16 chars with block size
        // 4 give (16 / 4) / 2 = 2.
        int length = (src.length / blockSize) / 2;
        for (i = 0, j = 1; i < length; i++, j = j ^ 1) {
            // j flips on each step starting from 1, so only even i swap. In the example above, i =
            // 0 exchanges src[0..4) with src[8..12) and i = 1 does nothing.
            if (j != 0) {
                System.arraycopy(src, i, c, 0, blockSize);
                System.arraycopy(src, length * blockSize + i, src, i, blockSize);
                System.arraycopy(c, 0, src, length * blockSize + i, blockSize);
            }
        }
    }

    private static void exchangePosition(char[] src, int blockSize) {
        int i;
        for (i = 0; i < src.length / blockSize; i++) {
            exchangePosition(src, i * blockSize, blockSize);
        }
        // Reverses the tail left after the whole blocks. For example, 10 chars with block size 4
        // reverse [0,4), then [4,8), then [8,10). With no tail the size is 0 and the guard below
        // skips it.
        exchangePosition(src, i * blockSize, src.length - i * blockSize);
    }

    private static void exchangePosition(char[] src, int srcBegin, int blockSize) {
        char tmp;
        if (blockSize > 0) {
            for (int i = 0; i < (blockSize / 2); i++) {
                tmp = src[srcBegin + i];
                src[srcBegin + i] = src[srcBegin + blockSize - i - 1];
                src[srcBegin + blockSize - i - 1] = tmp;
            }
        }
    }
}
