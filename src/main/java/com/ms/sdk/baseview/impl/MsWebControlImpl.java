/*
 * Actions a web dialog's controls trigger, plus page error reports.
 */
package com.ms.sdk.baseview.impl;

/**
 * 网页弹窗的按钮与状态回调
 */
public interface MsWebControlImpl {
    void close();

    void goBack();

    void goForward();

    void refresh();

    void autoClose();

    void onError(int code, String description);
}
