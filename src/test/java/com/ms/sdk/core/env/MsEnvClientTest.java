/*
 * Checks that MsEnvClient applies the debug tool's cached settings only when the debug tool
 * package carries the same signature string as the app. The test points ZenvidexSwitchCfg at a
 * config file under shadowed external storage and initializes once to see the defaults. It then
 * caches a model that picks the test server and turns logging on, and initializes again twice:
 * first with the debug tool installed under a different signature, then under the app's own. Each
 * URL check registers the ms server model afresh and reads back which of its URLs the switch
 * manager resolves.
 */
package com.ms.sdk.core.env;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;

import com.google.gson.Gson;
import com.ixlavik.zenvidex.utilities.basic.net.switchs.CacheUtils;
import com.ixlavik.zenvidex.utilities.basic.net.switchs.ZenvidexSwitchCfg;
import com.ixlavik.zenvidex.utilities.basic.net.switchs.ZenvidexSwitchManager;
import com.ixlavik.zenvidex.utilities.basic.net.switchs.data.ZenvidexMainModel;
import com.ixlavik.zenvidex.utilities.basic.net.switchs.data.ZenvidexServerModel;
import com.solravik.testsupport.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

public class MsEnvClientTest extends AppTestBase {
    /**
     * Server model with one URL per environment. With status 0 the first initialize resolves
     * officialUrl; the cached model below sets status 2, and the final assertion expects that to
     * resolve testUrl.
     */
    private static final String SERVER = "{\"serverId\":\"ms\",\"status\":0,\"officialUrl\":\"http://ms-api.example\","
            + "\"sandboxUrl\":\"http://ms-sandbox.example\",\"testUrl\":\"http://ms-test.example\",\"devUrl\":\"http://ms-dev.example\"}";

    /**
     * A one-element array lets the lambda passed to initialize set the flag, which a plain local
     * boolean could not.
     */
    private final boolean[] initialized = new boolean[1];

    /**
     * Resets the flag before each call and asserts the callback ran before initialize returned, so
     * each initialize is synchronous and later assertions see its result.
     */
    private void initialize(Application app) {
        initialized[0] = false;
        MsEnvClient.getInstance().initialize(app, () -> initialized[0] = true);
        assertTrue(initialized[0]);
    }

    /**
     * Registers the server model again so its URL is resolved against the state the latest
     * initialize left, then returns that URL.
     */
    private static String registeredUrl() {
        ZenvidexSwitchManager.getInstance().addZenvidexServer(new Gson().fromJson(SERVER, ZenvidexServerModel.class));
        return ZenvidexSwitchManager.getInstance().getZenvidexServerUrl("ms");
    }

    @Test
    public void theDebugToolsConfigFileSwitchesServerAndLogs() {
        Application app = RuntimeEnvironment.getApplication();
        // External storage is marked mounted before the config path is placed under it, and the
        // file is then expected to exist.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // this test's storage (the class keeps the first path it saw)
        ZenvidexSwitchCfg.CONFIGFILEPATH = new File(Environment.getExternalStorageDirectory(), ".zenvidex/debug_tools/zenvidexConfig.data").getPath();

        initialize(app);
        assertTrue("the file the debug tool writes is made", new File(ZenvidexSwitchCfg.CONFIGFILEPATH).exists());
        assertFalse(MsEnvClient.getInstance().isLogSwitchState());
        assertEquals("http://ms-api.example", registeredUrl());

        // the debug tool picks the test server and logs; it counts only when signed as this app is
        CacheUtils.saveDataToMem(new Gson().fromJson("{\"zenvidexModels\":[{\"serverId\":\"ms\",\"status\":2}],\"logSwitch\":true}", ZenvidexMainModel.class));
        // The app is installed with one signature and the debug tool with a different one. With
        // mismatched signatures the cached logSwitch true is ignored, so logging stays off.
        installPackage(app, app.getPackageName(), "30820122");
        installPackage(app, "com.ixlavik.zenvidex.debugtool", "30820133");
        initialize(app);
        assertFalse(MsEnvClient.getInstance().isLogSwitchState());

        // Reinstalling the debug tool with the app's signature makes the same cached model count:
        // logging turns on and the ms server resolves to its testUrl.
        installPackage(app, "com.ixlavik.zenvidex.debugtool", "30820122");
        initialize(app);
        assertTrue(MsEnvClient.getInstance().isLogSwitchState());
        assertEquals("http://ms-test.example", registeredUrl());
    }

    private static void installPackage(Application app, String packageName, String signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[]{new Signature(signature)};
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
