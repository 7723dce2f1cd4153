/*
 * Encrypts and decrypts strings with one key fixed at construction. decrypt only reverses encrypt
 * when both instances were built from the same password.
 */
package com.ixlavik.zenvidex.utilities.basic.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password-based encryption of the switch's config file: AES with the MD5 of the password as
 * key, Base64 text on one line.
 */
public class CryptUtils {
    private final SecretKeySpec key;

    public CryptUtils(String pwd) {
        try {
            // The 16-byte MD5 digest becomes the key, giving AES-128 whatever the password length.
            key = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(pwd.getBytes(StandardCharsets.UTF_8)), "AES");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String encrypt(String text) {
        return Base64.encodeToString(run(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public String decrypt(String text) {
        return new String(run(Cipher.DECRYPT_MODE, Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    private byte[] run(int mode, byte[] in) {
        try {
            // A new Cipher on each call keeps concurrent encrypt and decrypt calls from sharing
            // one stateful instance.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, key);
            return cipher.doFinal(in);
        } catch (Exception e) {
            // A wrong key or bad padding on decrypt surfaces here as an unchecked
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
