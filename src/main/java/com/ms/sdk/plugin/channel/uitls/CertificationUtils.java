/*
 * Posts the login info to the certification endpoint, hands the returned state to
 * MsChannelProvider, and maps it to the answer shape the class comment gives. Failures are passed
 * through to the callback unchanged.
 */
package com.ms.sdk.plugin.channel.uitls;

import android.content.Context;
import android.text.TextUtils;

import com.ms.sdk.base.net.ms.MsRequest;
import com.ms.sdk.base.net.ms.callback.MsRequestCallback;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.plugin.channel.MsChannelProvider;
import com.ms.sdk.plugin.channel.bean.UserEventData;
import com.ms.sdk.plugin.channel.data.UrlConsts;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Asks the server for the real-name state of a channel user, caches it in MsChannelProvider and
 * answers {realNameStatus: 1 not verified, 2 verified minor, 3 verified adult; msg; age}.
 */
public class CertificationUtils {

    public static void getCertification(Context context, JSONObject loginInfo, final SDKRouterCallBack callBack) {
        MsRequest.post(context, UrlConsts.URL_CHANNEL_CERTIFICATION, loginInfo.toString(), new MsRequestCallback<UserEventData>() {
            @Override
            public void onSuccess(int code, String msg, UserEventData data) {
                // Cached before the answer is built, so the stored state is already updated when
                // the callback runs.
                MsChannelProvider.userEventDataUpload(data);
                HashMap<String, Object> map = new HashMap<>();
                // Example: realNameFlag "1" with minors "0" or null gives status 3; with minors
                // "1" it gives 2; any other flag, null included, gives 1.
                if ("1".equals(data.realNameFlag)) {
                    boolean minor = "1".equals(data.minors);
                    map.put("realNameStatus", minor ? 2 : 3);
                    map.put("msg", minor ? "已实名认证，用户未成年" : "已实名认证，用户已成年");
                } else {
                    map.put("realNameStatus", 1);
                    map.put("msg", "未实名认证");
                }
                // Example: age "18" is added as the number 18; a null or empty age leaves the key
                // out.
                if (!TextUtils.isEmpty(data.age)) {
                    map.put("age", Integer.valueOf(data.age));
                }
                callBack.onSuccess(msg, map);
            }

            @Override
            public void onFailure(int code, String msg, Object data) {
                // Code, message and data from the request layer go to the caller as they came.
                callBack.onFail(code, msg, data);
            }
        });
    }
}
