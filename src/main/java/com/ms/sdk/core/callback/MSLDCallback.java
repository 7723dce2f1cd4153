package com.ms.sdk.core.callback;

/**
 * The game's answer for an SDK call.
 */
public interface MSLDCallback<T> {
    void onSuccess(String msg, T data);

    void onFail(int code, String msg, Object data);
}
