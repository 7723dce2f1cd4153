package com.ms.sdk.base.router.sdk;

/**
 * Answer of a routed call.
 */
public interface SDKRouterCallBack<T> {
    void onSuccess(String msg, T data);

    void onFail(int code, String msg, Object data);
}
