// Stand-in for JsBridge (repackaged under com.ms.sdk.base.agentweb.jsbridge; see BridgeWebView.java):
// handles one message from the page and answers through the function.
package com.ms.sdk.base.agentweb.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
