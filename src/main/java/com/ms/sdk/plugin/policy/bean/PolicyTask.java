/*
 * Setters return this, so a task is built in one chained expression; AuthenticationTipsDialog
 * reads the code, message and data back and hands them to the callback's onFail.
 */
package com.ms.sdk.plugin.policy.bean;

import com.ms.sdk.base.router.sdk.SDKRouterCallBack;

/**
 * A result handed on to a follow-up dialog, which reports it to the callback.
 */
public class PolicyTask {
    private int code;
    private String msg;
    private Object data;
    /**
     * May be null; the dialog that gets the task then reports nothing.
     */
    private SDKRouterCallBack callBack;

    public PolicyTask setCode(int code) {
        this.code = code;
        return this;
    }

    public PolicyTask setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public PolicyTask setData(Object data) {
        this.data = data;
        return this;
    }

    public PolicyTask setCallBack(SDKRouterCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }

    public SDKRouterCallBack getCallBack() {
        return callBack;
    }
}
