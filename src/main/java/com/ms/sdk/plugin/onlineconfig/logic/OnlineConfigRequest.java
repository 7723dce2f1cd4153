/*
 * Two static flags tie these calls together. sHasConfig turns true the first time apply accepts a
 * body, whether from the cache file or the server, and never turns back. sRequesting marks a
 * request chain in flight, so update does not start a second one. apply is the one place a config
 * is parsed and handed to OnlieConfigManager.
 */
package com.ms.sdk.plugin.onlineconfig.logic;

import android.content.Context;
import android.text.TextUtils;

import com.ms.sdk.base.gson.custom.MSGson;
import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.net.ms.MsRequest;
import com.ms.sdk.base.net.ms.callback.MsRequestCallback;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.base.utils.ApplicationCache;
import com.ms.sdk.base.utils.MsFileUtil;
import com.ms.sdk.plugin.onlineconfig.bean.ConfigRequestBean;
import com.ms.sdk.plugin.onlineconfig.manager.OnlieConfigManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the online config for this app and channel. A good answer is applied and kept as the
 * local cache, which the next start applies before asking again; a failed request leaves what is
 * applied as it is.
 */
public class OnlineConfigRequest {

    private static final String TAG = "OnlineConfig:Request";
    private static final String CACHE_PATH = "config/onlineConfig";

    private static volatile boolean sHasConfig;
    /**
     * Stays true through retries and is cleared only when a request ends in success or in its last
     * failure.
     */
    private static volatile boolean sRequesting;

    /** True while neither the cache nor the server has given a config. */
    public static boolean isNeedWaitingGetOnlineConfig() {
        return !sHasConfig;
    }

    /**
     * A missing or empty cache file makes apply return false, leaving the flags untouched.
     */
    public static void parseLocalConfigCache() {
        apply(MsFileUtil.readMsFile2String(ApplicationCache.get(), CACHE_PATH));
    }

    /** Asks the server, again up to retryTimes more times while it fails. */
    public static void request(final Context context, final int retryTimes, final SDKRouterCallBack callBack) {
        sRequesting = true;
        Map<String, String> params = new HashMap<>();
        params.put("appId", (String) SDKRouter.getInstance().syncAction(context, "coreData/getAppID", null));
        params.put("channelId", (String) SDKRouter.getInstance().syncAction(context, "coreData/getChannelID", null));
        // The host is fetched from the router on each call; the path is fixed.
        String url = SDKRouter.getInstance().syncAction(context, "coreData/getMsHost", null) + "/ms-pcsys/sdk_/config/online";
        MsRequest.get(context, url, params, new MsRequestCallback<String>() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                sRequesting = false;
                // Only bodies that apply accepted are written, so this method never saves a body
                // that failed to parse.
                if (apply(data)) {
                    MsFileUtil.saveFileFromString(context, CACHE_PATH, data);
                    if (callBack != null) {
                        callBack.onSuccess(msg, data);
                    }
                } else if (callBack != null) {
                    // A successful request whose data holds no usable config is reported as
                    // CODE_PARSE_ERROR, with the raw data passed on.
                    callBack.onFail(MsRequest.CODE_PARSE_ERROR, "bad online config", data);
                }
            }

            @Override
            public void onFailure(int code, String msg, Object data) {
                MSLog.d(TAG, "request failed " + code + ": " + msg);
                // Retries start at once with one fewer left, so retryTimes 2 allows up to three
                // requests before callBack hears of the failure.
                if (retryTimes > 0) {
                    request(context, retryTimes - 1, callBack);
                    return;
                }
                sRequesting = false;
                if (callBack != null) {
                    callBack.onFail(code, msg, data);
                }
            }
        });
    }

    /** Asks again unless a request is under way. */
    public static void update(Context context) {
        if (!sRequesting) {
            // Zero retries and no callback: a failed update is only logged.
            request(context, 0, null);
        }
    }

    private static boolean apply(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return false;
        }
        try {
            ConfigRequestBean bean = MSGson.newGson().fromJson(raw, ConfigRequestBean.class);
            // A body that parses but lacks "config" is rejected just like bad JSON.
            if (bean == null || bean.getConfig() == null) {
                return false;
            }
            OnlieConfigManager.getInstance().initOnlineConfig(bean);
            // Set after the manager has the config, so a caller that sees true finds the config
            // already applied.
            sHasConfig = true;
            return true;
        } catch (Exception e) {
            MSLog.e(TAG, "bad config: " + e);
            return false;
        }
    }
}
