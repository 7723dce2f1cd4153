/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, carrying the ciphertext
 * as Base64 without line breaks. The key comes either from the app secret, fetched through
 * SDKRouter and fitted to 16 characters, or from a caller-supplied string fitted to 32 bytes. The
 * IV is fetched through the same router on every call. Every failure, including a missing key or
 * IV, is caught, printed and turned into a null return.
 */
package com.ms.sdk.base.utils;

import android.util.Base64;

import com.ms.sdk.base.router.compiler.utils.TextUtils;
import com.ms.sdk.base.router.sdk.SDKRouter;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MsAesUtil {

    /**
     * 密钥算法
     */
    private static final String KEY_ALGORITHM = "AES";

    /**
     * 加密/解密算法/工作模式/填充方式
     */
    private static final String CIPHER_CBC_PKCS5 = "AES/CBC/PKCS5Padding";

    /**
     * 获取AppSecret作为密钥，不足16位补0
     */
    private static byte[] getKey() {
        // Fetched fresh on each call through the router action and cast to String.
        String appSecret = (String) SDKRouter.getInstance().syncAction(ApplicationCache.get(),
                "coreData/getAppSecret", null);
        if (!TextUtils.isEmpty(appSecret)) {
            // Longer secrets are cut to their first 16 characters; shorter ones are padded with
            // the character '0', so "abc" becomes "abc" followed by thirteen '0' characters.
            if (appSecret.length() >= 16) {
                try {
                    return appSecret.substring(0, 16).getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                int diffLen = 16 - appSecret.length();
                StringBuffer buffer = new StringBuffer();
                buffer.append(appSecret);
                for (int i = 0; i < diffLen; i++) {
                    buffer.append("0");
                }
                try {
                    return buffer.toString().getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null when the secret is empty; the SecretKeySpec constructor then throws and the callers
        // return null.
        return null;
    }

    /**
     * Works on bytes, not characters: the UTF-8 bytes are truncated or padded with zero bytes to
     * 32, giving a 256-bit key, so "abc" becomes 3 bytes followed by 29 zero bytes.
     */
    private static byte[] getKey(String key) {
        if (!TextUtils.isEmpty(key)) {
            try {
                byte[] input = key.getBytes("UTF-8");
                int len = 32;
                if (input.length >= 32) {
                    return Arrays.copyOfRange(input, 0, len );
                } else {
                    return Arrays.copyOf(input, len);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * AES加密
     */
    public static String encrypt(String str) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(getKey(), KEY_ALGORITHM);
            String ivParameter = (String) SDKRouter.getInstance().syncAction(ApplicationCache.get(),
                    "coreData/getIvParameter", null);
            // CBC requires a 16-byte IV; any other length makes init throw, and a null router
            // result fails here, both ending in null.
            IvParameterSpec iv = new IvParameterSpec(ivParameter.getBytes());
            Cipher cipher = Cipher.getInstance(CIPHER_CBC_PKCS5);// 创建密码器
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);// 初始化
            byte[] result = cipher.doFinal(str.getBytes("UTF-8"));
            // NO_WRAP keeps the Base64 on one line, matching the flag both decrypt methods use.
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * AES解密
     */
    public static String decrypt(String str) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(getKey(), KEY_ALGORITHM);
            String ivParameter = (String) SDKRouter.getInstance().syncAction(ApplicationCache.get(),
                    "coreData/getIvParameter", null);
            IvParameterSpec iv = new IvParameterSpec(ivParameter.getBytes());
            Cipher cipher = Cipher.getInstance(CIPHER_CBC_PKCS5);// 创建密码器
            cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);// 初始化
            // Input must be Base64 of a ciphertext made with the same key and IV; a mismatched key
            // or IV either fails the padding check and returns null, or yields garbled text.
            byte[] result = cipher.doFinal(Base64.decode(str, Base64.NO_WRAP));
            return new String(result, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * AES解密，使用指定密钥
     */
    public static String decrypt(String key, String str) {
        try {
            // Same as decrypt(String) except the key is the supplied string fitted to 32 bytes;
            // the IV still comes from the router.
            SecretKeySpec keySpec = new SecretKeySpec(getKey(key), KEY_ALGORITHM);
            String ivParameter = (String) SDKRouter.getInstance().syncAction(ApplicationCache.get(),
                    "coreData/getIvParameter", null);
            IvParameterSpec iv = new IvParameterSpec(ivParameter.getBytes());
            Cipher cipher = Cipher.getInstance(CIPHER_CBC_PKCS5);// 创建密码器
            cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);// 初始化
            byte[] result = cipher.doFinal(Base64.decode(str, Base64.NO_WRAP));
            return new String(result, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
