/*
 * Sends the update download report to the SDK server as a JSON POST built from core data, and only
 * logs the outcome.
 */
package com.ms.sdk.plugin.update.helper;

import com.google.gson.JsonObject;
import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.net.ms.MsRequest;
import com.ms.sdk.base.net.ms.callback.MsRequestCallback;
import com.ms.sdk.base.utils.ApplicationCache;

public class RequestHelper {
    private static final String TAG = "UPDATE:RequestHelper";

    /**
     * Tells the SDK server that this app and channel finished downloading an update.
     */
    public static void report() {
        // Body fields come from the coreData router actions; a null answer is written as JSON null
        // by addProperty.
        JsonObject body = new JsonObject();
        body.addProperty("appId", UpdateHelper.coreData("getAppID"));
        body.addProperty("channelId", UpdateHelper.coreData("getChannelID"));
        body.addProperty("appVersion", UpdateHelper.coreData("getAppVersion"));
        // The host comes from core data with the fixed path appended; neither callback retries or
        // tells the caller anything.
        MsRequest.post(ApplicationCache.get(), UpdateHelper.coreData("getMsHost") + "/ms-pcsys/sdk_/update/report", body.toString(), new MsRequestCallback<String>() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                MSLog.d(TAG, "report success");
            }

            @Override
            public void onFailure(int code, String msg, Object data) {
                MSLog.d(TAG, "report fail: " + code + " " + msg);
            }
        });
    }
}
