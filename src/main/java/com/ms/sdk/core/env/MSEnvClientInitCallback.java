/*
 * MsEnvClient.initialize calls this once, right after the switch manager is initialized, when a
 * callback was given.
 */
package com.ms.sdk.core.env;

public interface MSEnvClientInitCallback {
    void initialized();
}
