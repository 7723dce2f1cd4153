/*
 * Gets the key via SDKRouter.syncAction, Base64-decodes the key and the data, and RSA-decrypts
 * with PKCS1 padding into UTF-8 text.
 */
package com.ms.sdk.base.utils;

import android.util.Base64;

import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.utils.EncryptUtils;

import java.nio.charset.StandardCharsets;

/**
 * Decrypts a Base64 RSA text with the SDK's public key (coreData/getPublicKey); null on failure.
 */
public class MsRsaUtil {

    public static String decrypt(String data) {
        // The key is fetched before data is checked, so null data still routes the call. A missing
        // route or a throwing getter gives null here.
        Object publicKey = SDKRouter.getInstance().syncAction(ApplicationCache.get(), "coreData/getPublicKey", null);
        if (data == null || publicKey == null) {
            return null;
        }
        byte[] plain = EncryptUtils.decryptRSA(Base64.decode(data, Base64.NO_WRAP),
                Base64.decode((String) publicKey, Base64.NO_WRAP), true, "RSA/ECB/PKCS1Padding");
        return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
    }
}
