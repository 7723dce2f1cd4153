/*
 * Fetches agreement content with a GET to the request's url, which LoadCDNLinkHandler sets to the
 * CDN address. On success with caching on, it stores the bean in CacheDataHandler's map and writes
 * it to a file in the background. On failure it drops the saved link, so the next lookup asks the
 * server again, and hands the request to its next handler. An empty url skips the network
 * entirely.
 */
package com.ms.sdk.plugin.protocol.data.tools;

import android.text.TextUtils;

import com.ixlavik.zenvidex.utilities.basic.net.okhttp.exception.BasicException;
import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.net.ms.NormalRequest;
import com.ms.sdk.base.net.ms.callback.MsStringCallBack;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.base.utils.ApplicationCache;
import com.ms.sdk.utils.FileIOUtils;
import com.ms.sdk.utils.SPUtils;
import com.ms.sdk.utils.ThreadUtils;

import java.io.File;

public class LoadCDNDataHandler implements DataHandler {

    private static final String TAG = "LoadCDNDataHandler";
    private DataHandler nextDataHandler;

    public LoadCDNDataHandler() {
    }

    @Override
    public void handle(final DataRequest request, final SDKRouterCallBack callBack) {
        final String key = request.getKey();
        final String url = request.getUrl();
        final boolean isRequireCache = request.isRequireCache();
        // An empty url, as left when LoadCDNLinkHandler fails and clears it, goes straight to the
        // next handler. At the end of the chain it fails with -11002.
        if (!TextUtils.isEmpty(url)) {
            getDataFromCDN(key, url, new SDKRouterCallBack<DataBean>() {
                @Override
                public void onSuccess(String msg, DataBean data) {
                    if (isRequireCache) {
                        storeData(key, data);
                    }
                    callBack.onSuccess("success", data);
                }

                @Override
                public void onFail(int errorCode, String errorMsg, Object obj) {
                    // Removing the link saved under this key forces LoadCDNLinkHandler to request
                    // a fresh one next time.
                    if (isRequireCache) {
                        MSLog.d(TAG, "清除CDN地址..." + key);
                        SPUtils.getInstance("html").remove(key);
                    }

                    if (nextDataHandler != null) {
                        nextDataHandler.handle(request, callBack);
                    } else {
                        callBack.onFail(errorCode, errorMsg, obj);
                    }
                }
            });
        } else {
            if (nextDataHandler != null) {
                nextDataHandler.handle(request, callBack);
            } else {
                callBack.onFail(-11002, "network error!", "");
            }
        }
    }

    @Override
    public DataHandler setNext(DataHandler dataHandler) {
        nextDataHandler = dataHandler;
        return dataHandler;
    }

    /**
     * The bean gets the key as its type, the url, and the raw response body as its content. No
     * version is set here.
     */
    private static void getDataFromCDN(final String key, final String url, final SDKRouterCallBack callBack) {
        MSLog.d(TAG, "从网络中获取数据...");
        NormalRequest.get(ApplicationCache.get(), url, null, new MsStringCallBack() {
            @Override
            public void onResponse(String content, int id) {
                DataBean data = new DataBean();
                data.setType(key);
                data.setUrl(url);
                data.setContent(content);
                callBack.onSuccess("success", data);
            }

            @Override
            public void onError(BasicException e, int code) {
                MSLog.e(TAG, "request data error:" + e.toString());
                callBack.onFail(code, e.getDesc(), "");
            }
        });
    }

    /**
     * The memory cache is updated at once. The file write runs on the IO pool, and success is
     * reported before it ends, so a failed write is only logged.
     */
    private static void storeData(final String key, final DataBean data) {
        MSLog.d(TAG, "保存本地文件");
        CacheDataHandler.cache.put(key, data);
        ThreadUtils.getIoPool().submit(new Runnable() {
            @Override
            public void run() {
                // LoadFileDataHandler reads from this same directory and name.
                String filePath = ApplicationCache.get().getExternalFilesDir(LoadFileDataHandler.parentPath).getPath() + File.separator + key;
                boolean isSuccess = FileIOUtils.writeFileFromString(filePath, data.getContent());
                if (!isSuccess) {
                    MSLog.d(TAG, "无法创建与写入到文件：" + filePath);
                }
            }
        });
    }

}
