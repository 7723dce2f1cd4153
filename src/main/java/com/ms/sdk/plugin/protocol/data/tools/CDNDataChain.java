/*
 * Runs agreement lookups through a chain of DataHandler objects, and prefetches several agreements
 * at once. getData builds fresh handlers on each call and links them with setNext. setNext returns
 * its argument, so the calls line up as cache, link, CDN content and local file, or only link and
 * CDN content when caching is off. initUnionData reuses the links saved in the "html" preferences
 * if every type has one, else it posts one request for all of them. It then saves each link and
 * fetches its content. The handlers share the "html" preferences and CacheDataHandler's static
 * map.
 */
package com.ms.sdk.plugin.protocol.data.tools;

import android.text.TextUtils;

import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.net.ms.MsRequest;
import com.ms.sdk.base.net.ms.callback.MsRequestCallback;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.base.utils.ApplicationCache;
import com.ms.sdk.base.utils.Map2JsonUtil;
import com.ms.sdk.utils.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CDNDataChain {
    private final String TAG = "CDNDataChain";

    public CDNDataChain() {
    }

    public void getData(final String type, final String url, final HashMap<String, String> params, boolean isExceptUA, boolean requireCache, SDKRouterCallBack callBack) {
        MSLog.d(TAG, "getData:" + type);
        DataHandler cacheDataHandler = new CacheDataHandler();
        DataHandler loadCDNLinkHandler = new LoadCDNLinkHandler();
        DataHandler loadCDNDataHandler = new LoadCDNDataHandler();
        DataHandler loadFileDataHandler = new LoadFileDataHandler();
        // The handlers read their inputs from this request, and LoadCDNLinkHandler rewrites its
        // url as the request moves along.
        DataRequest dataRequest = new DataRequest(type).setUrl(url).setParams(params).setExceptUA(isExceptUA).setRequireCache(requireCache);
        // With caching on, a miss falls from memory to the saved or fetched link, then to CDN
        // content, then to the file or the bundled asset.
        if (requireCache) {
            cacheDataHandler.setNext(loadCDNLinkHandler)
                    .setNext(loadCDNDataHandler)
                    .setNext(loadFileDataHandler);
            cacheDataHandler.handle(dataRequest, callBack);
        } else {
            // Without caching there is no fallback after the CDN step, so a content failure ends
            // in LoadCDNDataHandler's onFail.
            loadCDNLinkHandler.setNext(loadCDNDataHandler);
            loadCDNLinkHandler.handle(dataRequest, callBack);
        }
    }

    public void initUnionData(final HashMap<String, String> typeFileNames, String url, HashMap params, boolean isExceptUA) {
        MSLog.d(TAG, "initUnionData");
        ArrayList<DataBean> unionCdnLinkList = getCDNLinksFromCache(typeFileNames);
        // null means at least one type has no saved link, so every link is requested again.
        if (unionCdnLinkList == null) {
            MSLog.d(TAG, "从网络获取CDN地址...");
            String param = Map2JsonUtil.mapToJsonStr(params);
            // MsRequest parses the reply into DataBean items. A failure is only logged, so nothing
            // is prefetched on that path.
            MsRequest.post(ApplicationCache.get(), url, param, false, isExceptUA, new MsRequestCallback<ArrayList<DataBean>>() {
                @Override
                public void onSuccess(int code, String msg, ArrayList<DataBean> list) {
                    getUnionDataFromCDN(typeFileNames, list);
                }

                @Override
                public void onFailure(int code, String msg, Object data) {
                    MSLog.e(TAG, "initUnionData error:" + msg);
                }
            });
        } else {
            getUnionDataFromCDN(typeFileNames, unionCdnLinkList);
        }
    }

    /**
     * Returns either all saved links or null. For example, with three types and two saved links, a
     * size of 2 differs from 3 and null is returned. Links are looked up by file name, which is
     * the map value.
     */
    private ArrayList<DataBean> getCDNLinksFromCache(HashMap<String, String> typeFileNames) {
        MSLog.d(TAG, "从缓存获取CDN地址...");
        ArrayList<DataBean> unionCdnLinkList = new ArrayList<>();
        for (Map.Entry<String, String> entry : typeFileNames.entrySet()) {
            String jsonStr = SPUtils.getInstance("html").getString(entry.getValue());
            if (!TextUtils.isEmpty(jsonStr)) {
                unionCdnLinkList.add(new DataBean(jsonStr));
            }
        }
        if (unionCdnLinkList.size() == typeFileNames.size()) {
            return unionCdnLinkList;
        }
        return null;
    }

    /**
     * Each link is saved, then fetched with a lone LoadCDNDataHandler that has no next handler.
     * The callback is empty, so success and failure are both dropped here.
     */
    private void getUnionDataFromCDN(HashMap<String, String> typeFileNames, ArrayList<DataBean> unionCdnLinkList) {
        for (int i = 0; i < unionCdnLinkList.size(); i++) {
            DataBean cdnLink = unionCdnLinkList.get(i);
            // Links from the POST carry the server type, and typeFileNames turns it into the file name
            // that LoadCDNLinkHandler later uses to look the link up; saved links already carry it.
            String type = typeFileNames.containsKey(cdnLink.getType()) ? typeFileNames.get(cdnLink.getType()) : cdnLink.getType();
            cdnLink.setType(type);
            MSLog.d(TAG, "保存CDN地址..." + cdnLink.getType());
            SPUtils.getInstance("html").put(cdnLink.getType(), cdnLink.toJSONString());
            LoadCDNDataHandler loadCDNDataHandler = new LoadCDNDataHandler();
            loadCDNDataHandler.handle(new DataRequest(type).setUrl(cdnLink.getUrl()), new SDKRouterCallBack<DataBean>() {
                @Override
                public void onSuccess(String msg, DataBean data) {
                }

                @Override
                public void onFail(int errorCode, String errorMsg, Object obj) {
                }
            });
        }
    }
}
