/*
 * Shared helpers for the update flow: the APK folder and file name, and the update check, which
 * sends this app's id, channel and version, read through the router's coreData actions, to the SDK
 * server and passes the parsed UpdateInfo or the failure to the caller.
 */
package com.ms.sdk.plugin.update.helper;

import com.ms.sdk.base.callback.MsCallBack;
import com.ms.sdk.base.net.ms.MsRequest;
import com.ms.sdk.base.net.ms.callback.MsRequestCallback;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.utils.ApplicationCache;
import com.ms.sdk.plugin.update.bean.UpdateInfo;

import java.util.HashMap;

public class UpdateHelper {
    /**
     * Downloaded APKs, in the app's external files (MsUpdateFileProvider serves them).
     */
    public static String UPDATE_DIR = ApplicationCache.get().getExternalFilesDir("update").getPath();

    /**
     * For package name p and version 2.0 the name is p_2.0.apk, so each version gets its own file.
     */
    public static String generateApkName(String version) {
        return ApplicationCache.get().getPackageName() + "_" + version + ".apk";
    }

    /**
     * Asks the SDK server whether a newer version of this app and channel exists.
     */
    public static void checkUpdate(final MsCallBack<UpdateInfo> callBack) {
        HashMap<String, String> params = new HashMap<>();
        params.put("appId", coreData("getAppID"));
        params.put("channelId", coreData("getChannelID"));
        params.put("appVersion", coreData("getAppVersion"));
        MsRequest.get(ApplicationCache.get(), coreData("getMsHost") + "/ms-pcsys/sdk_/update/check", params, new MsRequestCallback<UpdateInfo>() {
            @Override
            public void onSuccess(int code, String msg, UpdateInfo info) {
                callBack.onSuccess(msg, info);
            }

            @Override
            public void onFailure(int code, String msg, Object data) {
                callBack.onFail(code, msg, data);
            }
        });
    }

    static String coreData(String method) {
        // Runs synchronously on the calling thread and casts the router's answer to String.
        return (String) SDKRouter.getInstance().syncAction(ApplicationCache.get(), "coreData/" + method, null);
    }
}
