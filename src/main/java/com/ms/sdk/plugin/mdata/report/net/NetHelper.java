/*
 * Uploads an event payload to the host from MDataApi.getMDataHost, using either the batch or the
 * single-event endpoint, and turns the result into one boolean for the caller's callback. The
 * boolean is true for a success response with code 0. It is also true for a failure whose code is
 * ServerStopCode, which first ends the heartbeat session. Any other outcome gives false.
 */
package com.ms.sdk.plugin.mdata.report.net;

import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.net.ms.MsRequest;
import com.ms.sdk.base.net.ms.callback.MsRequestCallback;
import com.ms.sdk.base.utils.ApplicationCache;
import com.ms.sdk.plugin.mdata.MDataApi;
import com.ms.sdk.plugin.mdata.heartbeat.HeartbeatUtil;
import com.ms.sdk.plugin.mdata.report.ReportHelper;

public class NetHelper {
    private static final String TAG = "MData-NetHelper";
    private static final int ServerStopCode = 80010022;

    public static void post(String strData, boolean batch, final ReportHelper.CommonBooleanCallback callback) {
        String host = MDataApi.getMDataHost();
        String url = host + "/sdk_/event/eventDataUpload";
        // When batch is false, the single-event url built above is used unchanged.
        String reportUrl = batch ? host + "/sdk_/event/eventDataUploadBatch" : url;
        MSLog.d(TAG, "MDATA.REPORT.URL >> " + reportUrl);

        MsRequest.post(ApplicationCache.get(), reportUrl, null, null, strData, true, new MsRequestCallback() {
            @Override
            public void onSuccess(int code, String msg, Object data) {
                MSLog.d(TAG, "SEND SUCCESS >> " + code + ": " + msg);
                if (callback != null) {
                    // A success callback with a non-zero code still reports false.
                    callback.onResult(code == 0);
                }
            }

            @Override
            public void onFailure(int code, String msg, Object data) {
                MSLog.d(TAG, "SEND FAIL >> " + code + ": " + msg);
                // A true result here does not mean the upload succeeded; it only signals that the
                // server stop code arrived and the session was finished.
                boolean stop = false;
                if (code == ServerStopCode) {
                    MSLog.d(TAG, "server stop report");
                    HeartbeatUtil.getInstance().finishSessionByServer();
                    stop = true;
                }

                if (callback != null) {
                    callback.onResult(stop);
                }
            }
        });
    }
}
