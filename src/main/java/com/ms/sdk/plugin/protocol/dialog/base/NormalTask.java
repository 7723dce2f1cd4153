package com.ms.sdk.plugin.protocol.dialog.base;

import com.ms.sdk.base.router.sdk.SDKRouterCallBack;

/**
 * A task with a code (the tab, the show type or the user's choice) and the caller's callback.
 */
public class NormalTask extends BaseTask {
    private int code;
    private SDKRouterCallBack callBack;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public SDKRouterCallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(SDKRouterCallBack callBack) {
        this.callBack = callBack;
    }
}
