package com.ms.sdk.baseview.impl;

/**
 * 网页弹窗的按钮与状态回调
 */
public interface MsWebControlImpl {
    void close();

    void goBack();

    void goForword();

    void refresh();

    void autoClose();

    void onError(int code, String description);
}
