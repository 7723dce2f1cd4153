package com.ms.sdk.base.net.ms.callback;

/**
 * Answer of an MsRequest, on the main thread. The type argument of the (anonymous) subclass is the
 * type the envelope's data is parsed to; raw, Object or String give the data as text.
 */
public abstract class MsRequestCallback<T> {

    public abstract void onSuccess(int code, String msg, T data);

    public abstract void onFailure(int code, String msg, Object data);

    /** The answer's text as the callback reads it; the server's answers come in plain text. */
    protected String decrypt(String key, String response) {
        return response;
    }
}
