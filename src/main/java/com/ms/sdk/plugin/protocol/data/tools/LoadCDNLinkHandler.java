/*
 * Resolves the CDN address for a request. It reads the address from the "html" preferences under
 * the request key or, when none is saved, from a GET to the request's url with its params. It then
 * points the request at that address and passes it on, copying the link's version onto the
 * returned content. When no link can be had, it clears the url, so the next handler skips the
 * network and moves to its own fallback.
 */
package com.ms.sdk.plugin.protocol.data.tools;

import android.text.TextUtils;

import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.net.ms.MsRequest;
import com.ms.sdk.base.net.ms.callback.MsRequestCallback;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.base.utils.ApplicationCache;
import com.ms.sdk.utils.SPUtils;

import java.util.HashMap;

public class LoadCDNLinkHandler implements DataHandler {
    private final String TAG = "LoadCDNLinkHandler";
    private DataHandler nextDataHandler;

    public LoadCDNLinkHandler() {

    }

    @Override
    public void handle(final DataRequest request, final SDKRouterCallBack callBack) {
        String key = request.getKey();
        String url = request.getUrl();
        HashMap<String, String> params = request.getParams();
        boolean isExceptUA = request.isExceptUA();
        final boolean isRequireCache = request.isRequireCache();

        getCDNLink(key, url, params, isExceptUA, new SDKRouterCallBack<DataBean>() {
            @Override
            public void onSuccess(String msg, final DataBean cdnLink) {
                // Saving the link lets later calls skip this network step. getCDNLink and
                // CDNDataChain.getCDNLinksFromCache both read this stored JSON back.
                if (isRequireCache) {
                    MSLog.d(TAG, "保存CDN地址..." + cdnLink.getType());
                    SPUtils.getInstance("html").put(cdnLink.getType(), cdnLink.toJSONString());
                }
                // The request is changed in place: its url becomes the CDN address for the next
                // handler.
                if (!TextUtils.isEmpty(cdnLink.getUrl()) && nextDataHandler != null) {
                    request.setUrl(cdnLink.getUrl());
                    nextDataHandler.handle(request, new SDKRouterCallBack<DataBean>() {
                        @Override
                        public void onSuccess(String msg, DataBean data) {
                            // Content beans from the CDN carry no version, so the link's version
                            // is set here. ProtocolEngine stores it for upgrade requests.
                            data.setVersion(cdnLink.getVersion());
                            callBack.onSuccess("success", data);
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Object obj) {
                            callBack.onFail(errorCode, errorMsg, obj);
                        }
                    });
                } else {
                    // With an empty CDN address or no next handler, the link bean itself is passed
                    // up as the result.
                    callBack.onSuccess("success", cdnLink);
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg, Object obj) {
                if (nextDataHandler != null) {
                    // Clearing the url makes LoadCDNDataHandler skip its GET and defer to its own
                    // next handler.
                    request.setUrl("");
                    nextDataHandler.handle(request, new SDKRouterCallBack<DataBean>() {
                        @Override
                        public void onSuccess(String msg, DataBean data) {
                            callBack.onSuccess("success", data);
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Object obj) {
                            callBack.onFail(errorCode, errorMsg, obj);
                        }
                    });
                } else {
                    callBack.onFail(errorCode, errorMsg, obj);
                }
            }
        });
    }

    @Override
    public DataHandler setNext(DataHandler dataHandler) {
        nextDataHandler = dataHandler;
        return dataHandler;
    }

    /**
     * A saved entry counts only if its parsed url is non-empty. Otherwise, as when nothing is
     * saved, the server is asked.
     */
    private void getCDNLink(final String key, final String url, HashMap<String, String> params, boolean isExceptUA, final SDKRouterCallBack callBack) {
        MSLog.d(TAG, "从SP获取CDN地址...");
        String jsonStr = SPUtils.getInstance("html").getString(key);
        DataBean cdnLink = new DataBean(jsonStr);
        if (!TextUtils.isEmpty(cdnLink.getUrl())) {
            callBack.onSuccess("", cdnLink);
            return;
        }

        MSLog.d(TAG, "从网络中获取CDN地址...");
        MsRequest.get(ApplicationCache.get(), url, params, false, isExceptUA, new MsRequestCallback<DataBean>() {
            @Override
            public void onSuccess(int code, String msg, DataBean cdnLink) {
                // The type is set to the request key, so the link is saved, and later found, under
                // the same name.
                cdnLink.setType(key);
                callBack.onSuccess("", cdnLink);
            }

            @Override
            public void onFailure(int code, String msg, Object obj) {
                MSLog.e(TAG, "request cdn url error:" + url);
                callBack.onFail(code, msg, obj);
            }
        });
    }
}
