package com.ms.sdk.plugin.protocol.data.tools;

import com.ms.sdk.base.router.sdk.SDKRouterCallBack;

/**
 * One link of the agreement data chain. setNext returns its argument so links can be chained.
 */
public interface DataHandler {
    void handle(DataRequest request, SDKRouterCallBack callBack);

    DataHandler setNext(DataHandler next);
}
