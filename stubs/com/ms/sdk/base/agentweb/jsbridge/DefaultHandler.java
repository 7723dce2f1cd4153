// Stand-in for JsBridge (see BridgeWebView.java): takes messages that name no registered handler
// and answers them empty, so the page's callback is released.
package com.ms.sdk.base.agentweb.jsbridge;

public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("");
        }
    }
}
