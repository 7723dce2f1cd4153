package com.ms.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * MD5 as upper-case hex, and RSA decryption with an encoded key.
 */
public final class EncryptUtils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String encryptMD5ToString(String data) {
        if (data == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes("UTF-8"));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                out[i * 2] = HEX[(digest[i] >> 4) & 0x0F];
                out[i * 2 + 1] = HEX[digest[i] & 0x0F];
            }
            return new String(out);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * @param key X.509 encoded public key or PKCS#8 encoded private key
     * @return the plain bytes, or null on any failure. Data longer than one block is taken block
     * by block (each block as long as the key's modulus).
     */
    public static byte[] decryptRSA(byte[] data, byte[] key, boolean isPublicKey, String transformation) {
        if (data == null || data.length == 0 || key == null || key.length == 0) {
            return null;
        }
        try {
            KeyFactory factory = KeyFactory.getInstance("RSA");
            Key rsaKey = isPublicKey ? factory.generatePublic(new X509EncodedKeySpec(key))
                    : factory.generatePrivate(new PKCS8EncodedKeySpec(key));
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, rsaKey);
            int block = (((RSAKey) rsaKey).getModulus().bitLength() + 7) / 8;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < data.length; i += block) {
                out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
