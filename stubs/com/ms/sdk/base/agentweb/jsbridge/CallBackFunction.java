// Stand-in for JsBridge (see BridgeWebView.java): carries a handler's answer back to the page.
package com.ms.sdk.base.agentweb.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
