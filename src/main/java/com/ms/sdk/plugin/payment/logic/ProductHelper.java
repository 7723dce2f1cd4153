/*
 * Answers payment queries about purchased products for router callers. Each method reads its
 * parameters from the request Uri, asks the router action coreData/getMsHost for the server host,
 * appends a fixed path and sends a GET through MsRequest. Server replies are logged and passed on
 * unchanged to the SDKRouterCallBack: success with the message and data, failure with the HTTP
 * code, the error code and the data. Only the two product checks validate their input, rejecting
 * an empty productId before any network call is made.
 */
package com.ms.sdk.plugin.payment.logic;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.net.ms.MsRequest;
import com.ms.sdk.base.net.ms.callback.MsRequestCallback;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;

import java.util.HashMap;
import java.util.Map;

public class ProductHelper {

    public static final String TAG = "PAYMENT:ProductHelper";

    public static void isProductPaid(Context context, Uri uri, final SDKRouterCallBack callBack) {
        // playerId is not checked, so a missing parameter is put into the request map as null.
        String productId = uri.getQueryParameter("productId");
        String playerId = uri.getQueryParameter("playerId");

        if (TextUtils.isEmpty(productId)) {
            // -11005 is the local code for a missing productId. The callback runs synchronously
            // and no request is sent.
            callBack.onFail(-11005, "道具标识为空", null);
            return;
        }

        Object msHost = SDKRouter.getInstance().syncAction(
                context, "coreData/getMsHost", null);

        // The host result is concatenated as an Object, so a null host produces a URL starting
        // with the text null.
        String url = msHost + "/ms-order/sdk_/products/has/bought/product";

        MSLog.i(TAG, "isProductPaid -- url: " + url);

        Map<String, String> params = new HashMap();
        params.put("productId", productId);
        params.put("playerId", playerId);

        MsRequest.get(context, url, params, new MsRequestCallback<String>() {
            @Override
            public void onSuccess(int httpCode, String message, String data) {
                MSLog.i(TAG, "isProductPaid -- onSuccess: " + message + " , data : " + data);
                callBack.onSuccess(message, data);
            }

            @Override
            public void onFailure(int httpCode, String errorCode, Object data) {
                MSLog.i(TAG, "isProductPaid -- onFailure: " + errorCode + " , data : " + data);
                // The HTTP status becomes the callback's code, and the server error code becomes
                // its message argument.
                callBack.onFail(httpCode, errorCode, data);
            }
        });
    }

    /**
     * 是否购买过(老接口)
     */
    public static void isProductPaidOLD(Context context, Uri uri, final SDKRouterCallBack callBack) {
        // Same flow as isProductPaid but against the older feed endpoint, which also receives
        // keyName. keyName is not checked and may be sent as null.
        String productId = uri.getQueryParameter("productId");
        String playerId = uri.getQueryParameter("playerId");
        String keyName = uri.getQueryParameter("keyName");

        if (TextUtils.isEmpty(productId)) {
            callBack.onFail(-11005, "道具标识为空", null);
            return;
        }

        Object msHost = SDKRouter.getInstance().syncAction(
                context, "coreData/getMsHost", null);

        String url = msHost + "/ms-feed/sdk_/feed/thirdParty/productHadPaid";

        MSLog.i(TAG, "isProductPaidOLD -- url: " + url);

        Map<String, String> params = new HashMap();
        params.put("productId", productId);
        params.put("playerId", playerId);
        params.put("keyName", keyName);

        MsRequest.get(context, url, params, new MsRequestCallback<String>() {
            @Override
            public void onSuccess(int httpCode, String message, String data) {
                MSLog.i(TAG, "isProductPaidOLD -- onSuccess: " + message + " , data : " + data);
                callBack.onSuccess(message, data);
            }

            @Override
            public void onFailure(int httpCode, String errorCode, Object data) {
                MSLog.i(TAG, "isProductPaidOLD -- onFailure: " + errorCode + " , data : " + data);
                callBack.onFail(httpCode, errorCode, data);
            }
        });
    }

    /**
     * 获取所有已购道具list
     */
    public static void getProductList(Context context, Uri uri, final SDKRouterCallBack callBack) {
        // No parameter is required here, and playerId is sent as found, null included.
        String playerId = uri.getQueryParameter("playerId");

        Object msHost = SDKRouter.getInstance().syncAction(
                context, "coreData/getMsHost", null);

        String url = msHost + "/ms-order/sdk_/products/bought/unique/product/list";
        MSLog.i(TAG, "getProductList -- url: " + url);

        Map<String, String> params = new HashMap();
        params.put("playerId", playerId);

        // With the raw callback type, data arrives as Object, so the reply is forwarded without
        // being typed as a String as in the other two methods.
        MsRequest.get(context, url, params, new MsRequestCallback() {
            @Override
            public void onSuccess(int httpCode, String message, Object data) {
                MSLog.i(TAG, "getProductList -- onSuccess: " + message + " , data : " + data);
                callBack.onSuccess(message, data);
            }

            @Override
            public void onFailure(int httpCode, String errorCode, Object data) {
                MSLog.i(TAG, "getProductList -- onFailure: " + errorCode + " , data : " + data);
                callBack.onFail(httpCode, errorCode, data);
            }
        });
    }
}
