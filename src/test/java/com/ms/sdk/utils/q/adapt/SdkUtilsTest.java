/*
 * Checks shared SDK utilities against values computed in the test itself: QAdaptManager's storage
 * path and IMEI, LocalConfigUtil's language switch, MsAesUtil's encryption against a plain
 * javax.crypto cipher, and one coreData route. The secret and IV come from the coreData routes, so
 * the cipher check follows whatever the app configuration holds.
 */
package com.ms.sdk.utils.q.adapt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.utils.LocalConfigUtil;
import com.ms.sdk.base.utils.MsAesUtil;
import com.solravik.testsupport.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SdkUtilsTest extends AppTestBase {

    @Test
    public void qAdaptUsesSharedStorageForThisTargetAndReadsTheImei() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With storage mounted, there is no file limit for this target, and paths are resolved
        // under the shared external storage directory.
        assertFalse(QAdaptManager.isQFileLimit(app));
        assertEquals(Environment.getExternalStorageDirectory() + "/a.txt", QAdaptManager.getFilePath(app, "/a.txt"));

        // The IMEI is read only after READ_PHONE_STATE is granted and the shadow TelephonyManager
        // is given a device id.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000002");
        assertEquals("860000000000002", QAdaptManager.getImei(app));
    }

    @Test
    public void localConfigSwitchesTheLanguage() {
        Application app = RuntimeEnvironment.getApplication();
        Locale before = Locale.getDefault();
        try {
            LocalConfigUtil.getInstance().refreshLanguage(app, "en", "US");
            assertEquals(Locale.US, app.getResources().getConfiguration().locale);
            assertEquals("en", LocalConfigUtil.getInstance().getLanguage(app));
        } finally {
            // The JVM-wide default locale is restored in finally so a language switch here cannot
            // leak into later tests.
            Locale.setDefault(before);
        }
    }

    @Test
    public void aesUsesTheConfigSecretAndIv() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String secret = (String) SDKRouter.getInstance().syncAction(app, "coreData/getAppSecret", null);
        String iv = (String) SDKRouter.getInstance().syncAction(app, "coreData/getIvParameter", null);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Arrays.copyOf pads with zero bytes or truncates, so the secret's UTF-8 bytes always
        // become a 16-byte AES-128 key; a 10-byte secret, for example, gets six zero bytes
        // appended. The IV is used as the raw bytes of the configured string.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(secret.getBytes("UTF-8"), 16), "AES"),
                new IvParameterSpec(iv.getBytes()));
        String expected = Base64.encodeToString(cipher.doFinal("玩家数据".getBytes("UTF-8")), Base64.NO_WRAP);

        assertEquals(expected, MsAesUtil.encrypt("玩家数据"));
        assertEquals("玩家数据", MsAesUtil.decrypt(expected));
        // Input that is not valid ciphertext decrypts to null rather than throwing.
        assertNull(MsAesUtil.decrypt("not base64 cipher"));

        // The two-argument decrypt takes its own key: "k1" is padded to 32 bytes, which makes this
        // AES-256, with the same configured IV.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf("k1".getBytes("UTF-8"), 32), "AES"),
                new IvParameterSpec(iv.getBytes()));
        String withKey = Base64.encodeToString(cipher.doFinal("x".getBytes("UTF-8")), Base64.NO_WRAP);
        assertEquals("x", MsAesUtil.decrypt("k1", withKey));
    }

    @Test
    public void coreDataGivesNoWeChatAppIdAsItsSecret() {
        // msldConfig.json holds a wxAppId but no wxAppSecret
        assertNull(SDKRouter.getInstance().syncAction(RuntimeEnvironment.getApplication(), "coreData/getWxAppSecret", null));
    }
}
