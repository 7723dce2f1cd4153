/*
 * Receives a response body as text with an id, or an error with its code.
 */
package com.ms.sdk.base.net.ms.callback;

import com.ixlavik.zenvidex.utilities.basic.net.okhttp.exception.BasicException;

public interface MsStringCallBack {

    void onResponse(String content, int id);

    void onError(BasicException e, int code);
}
