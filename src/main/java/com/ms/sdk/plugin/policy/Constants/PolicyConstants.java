/*
 * Asks the core-data module through the SDK router for the mode on every call, with no caching; a
 * null answer counts as not official.
 */
package com.ms.sdk.plugin.policy.Constants;

import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.utils.ApplicationCache;

public class PolicyConstants {

    /**
     * The online environment is envMode 0 (1 test, 2 sandbox, 3 develop).
     */
    public static boolean isOfficialEnvironment() {
        Object envMode = SDKRouter.getInstance().syncAction(ApplicationCache.get(), "coreData/getEnvMode", null);
        return envMode != null && (int) envMode == 0;
    }
}
