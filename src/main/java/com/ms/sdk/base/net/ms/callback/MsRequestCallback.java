package com.ms.sdk.base.net.ms.callback;

/**
 * Answer of an MsRequest, on the main thread. The type argument of the (anonymous) subclass is the
 * type the envelope's data is parsed to; raw, Object or String give the data as text.
 */
public abstract class MsRequestCallback<T> {

    public abstract void onSuccess(int code, String msg, T data);

    public abstract void onFailure(int code, String msg, Object data);
}
