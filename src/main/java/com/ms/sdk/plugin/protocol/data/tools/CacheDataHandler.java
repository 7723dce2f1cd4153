/*
 * First handler of the cached chain. It returns a bean from the static map by request key; on a
 * miss it passes the request on, or fails with -11007 when no next handler is set.
 */
package com.ms.sdk.plugin.protocol.data.tools;

import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;

import java.util.HashMap;

public class CacheDataHandler implements DataHandler{

    private final String TAG = "CacheDataHandler";
    private DataHandler nextDataHandler;
    /**
     * Process-wide memory cache shared by every chain. In the shown code, only
     * LoadCDNDataHandler.storeData puts entries into it.
     */
    public static HashMap<String, DataBean> cache = new HashMap<>();

    public CacheDataHandler() {
    }

    @Override
    public void handle(DataRequest request, SDKRouterCallBack callBack) {
        String key = request.getKey();
        DataBean data = cache.get(key);
        if (data != null) {
            MSLog.d(TAG, "从缓存中获取数据：" + data);
            callBack.onSuccess("success", data);
        } else {
            if (nextDataHandler != null) {
                nextDataHandler.handle(request, callBack);
            } else {
                callBack.onFail(-11007, "no cache data!", "");
            }
        }
    }

    @Override
    public DataHandler setNext(DataHandler dataHandler) {
        nextDataHandler = dataHandler;
        return dataHandler;
    }

}
