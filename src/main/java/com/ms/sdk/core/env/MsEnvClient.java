package com.ms.sdk.core.env;

import android.app.Application;

import com.ixlavik.zenvidex.utilities.basic.config.BasicConfig;
import com.ixlavik.zenvidex.utilities.basic.net.switchs.ZenvidexSwitchManager;

/**
 * The SDK's view of the debug environment switch: initialize reads the switch's config file
 * (written by the debug tool), whose log switch then tells whether the SDK logs.
 */
public class MsEnvClient {
    private static final MsEnvClient INSTANCE = new MsEnvClient();

    public static MsEnvClient getInstance() {
        return INSTANCE;
    }

    public void initialize(Application application, MSEnvClientInitCallback callback) {
        ZenvidexSwitchManager.getInstance().init(application);
        if (callback != null) {
            callback.initialized();
        }
    }

    public boolean isLogSwitchState() {
        return BasicConfig.DEBUG_VERSION;
    }
}
