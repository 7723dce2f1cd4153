package com.ms.sdk.base.router.facade;

import android.content.Context;
import android.net.Uri;

import com.ms.sdk.base.router.sdk.SDKRouterCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * One routed call on its way through the interceptors: the path, its parameters and the Uri the
 * provider reads (kept in step with the parameters), the caller's context and callback.
 */
public class Postcard {
    private final Context mActivityContext;
    private final String modulePath;
    private final Map<String, Object> params = new HashMap<>();
    private Uri sdkUrl;
    private SDKRouterCallBack sdkRouterCallBack;

    public Postcard(Context context, String modulePath, Map<String, ?> params, SDKRouterCallBack callBack) {
        this.mActivityContext = context;
        this.modulePath = modulePath;
        this.sdkRouterCallBack = callBack;
        addParam(params);
    }

    /** Builds msldsdk://sdk/module/method?k=v; a null value is left out. */
    public static Uri buildUri(String modulePath, Map<String, ?> params) {
        Uri.Builder builder = new Uri.Builder().scheme("msldsdk").authority("sdk").path(modulePath);
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        return builder.build();
    }

    public void addParam(Map<String, ?> newParams) {
        if (newParams != null) {
            params.putAll(newParams);
        }
        sdkUrl = buildUri(modulePath, params);
    }

    public String getModulePath() {
        return modulePath;
    }

    public Uri getSdkUrl() {
        return sdkUrl;
    }

    /** The parameter as the provider sees it: its text in the Uri, null when absent. */
    public Object getParameter(String key) {
        return sdkUrl.getQueryParameter(key);
    }

    public SDKRouterCallBack getSdkRouterCallBack() {
        return sdkRouterCallBack;
    }

    public void setSdkRouterCallBack(SDKRouterCallBack sdkRouterCallBack) {
        this.sdkRouterCallBack = sdkRouterCallBack;
    }

    public Context getmActivityContext() {
        return mActivityContext;
    }
}
