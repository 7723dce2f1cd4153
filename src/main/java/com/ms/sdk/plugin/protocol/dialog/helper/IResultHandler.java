package com.ms.sdk.plugin.protocol.dialog.helper;

/**
 * Receives a dialog chain's final result when the chain closes.
 */
public interface IResultHandler {
    void onFinish(PluginResultBean result);
}
