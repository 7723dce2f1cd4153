package com.ms.sdk.plugin.dlog.callback;

public interface DlogCallBack<T> {
    /** url is the address asked, data the answer's body. */
    void onSuccess(String url, T data);

    void onFail(int code, String msg, Object extra);
}
