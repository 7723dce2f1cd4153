/*
 * The handler name selects the action; data and reply both travel as strings.
 */
package com.ms.sdk.baseview.impl;

/**
 * 网页JS调用的处理者，结果经MsWebCallback回给网页
 */
public interface MsWebJsBridgeImpl {
    void handler(String handlerName, String data, MsWebCallback callback);

    interface MsWebCallback {
        void onCallBack(String data);
    }
}
