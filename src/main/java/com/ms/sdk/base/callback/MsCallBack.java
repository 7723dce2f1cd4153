/*
 * Result callback: a typed value on success, an error code and an untyped value on failure.
 */
package com.ms.sdk.base.callback;

public interface MsCallBack<T> {

    void onSuccess(String msg, T value);

    void onFail(int errCode, String msg, Object value);
}
