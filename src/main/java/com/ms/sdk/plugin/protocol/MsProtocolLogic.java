/*
 * Holds the protocol operations behind the router provider as a lazily created singleton. Fetch
 * requests go through ProtocolEngine and return the agreement's version and content to the
 * SDKRouterCallBack as a JSON string, with fixed failure codes. Display requests read their
 * parameters from the Uri and post dialog creation to the shared main-thread handler, so callers
 * need not be on the UI thread. Exceptions raised while building dialogs are only logged.
 */
package com.ms.sdk.plugin.protocol;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.net.ms.callback.MsRequestCallback;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.base.view.loading.LoadingDialogUtil;
import com.ms.sdk.plugin.protocol.data.AgreementBean;
import com.ms.sdk.plugin.protocol.data.ProtocolEngine;
import com.ms.sdk.plugin.protocol.dialog.all.ProtocolAggregationDialog;
import com.ms.sdk.plugin.protocol.dialog.base.NormalTask;
import com.ms.sdk.plugin.protocol.dialog.single.AgeTipsAssembler;
import com.ms.sdk.plugin.protocol.dialog.single.AgreementAssembler;
import com.ms.sdk.plugin.protocol.dialog.update.ProtocolUpdateDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class MsProtocolLogic {

    public static final String TAG = "MsProtocolLogic";

    /**
     * Shared by the show methods so that dialogs are built on the UI thread.
     */
    public static Handler main = new Handler(Looper.getMainLooper());

    /**
     * Holder class: the JVM creates INSTANCE on the first call to get(), and the class-loading
     * rules make this thread-safe without locks.
     */
    private static class Singleton {
        private static final MsProtocolLogic INSTANCE = new MsProtocolLogic();
    }

    private MsProtocolLogic() {
        // Obtains the ProtocolEngine instance as soon as this singleton is built.
        ProtocolEngine.get();
    }

    public static MsProtocolLogic get() {
        return Singleton.INSTANCE;
    }

    public void initConfig() {
        ProtocolEngine.get().initUnionProtocol();
    }

    public void getProtocol(Context context, Uri uri, SDKRouterCallBack sdkRouterCallBack) {
        // The protocolType parameter must be a decimal integer; if it is missing or malformed,
        // Integer.parseInt throws here on the caller's thread, before any request is made.
        String protocolType = uri.getQueryParameter("protocolType");
        ProtocolEngine.get().getProtocol(Integer.parseInt(protocolType), new MsRequestCallback<AgreementBean>() {
            @Override
            public void onSuccess(int code, String message, AgreementBean bean) {
                // The success data is a JSON string with version and content properties, and the
                // engine's message is passed through as the router message.
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("version", bean.getVersion());
                jsonObject.addProperty("content", bean.getContent());
                sdkRouterCallBack.onSuccess(message, jsonObject.toString());
            }

            @Override
            public void onFailure(int code, String message, Object data) {
                // Every engine failure is reported with the single code -11001, keeping the
                // engine's message and data.
                sdkRouterCallBack.onFail(-11001, message, data);
            }
        });
    }


    public void showProtocol(Context context, Uri uri, SDKRouterCallBack back) {
        main.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String protocolType = uri.getQueryParameter("protocolType");
                    String showType = uri.getQueryParameter("showType");
                    // Without showType, the aggregated dialog for protocolType is shown. With it,
                    // a single agreement page is built by AgreementAssembler and protocolType is
                    // ignored, so protocolType=2&showType=8 opens single page 8.
                    if (showType == null) {
                        MsProtocolLogic.this.show(context, Integer.parseInt(protocolType));
                    } else {
                        MsProtocolLogic.this.showSingle(context, Integer.parseInt(showType));
                    }
                } catch (Exception e) {
                    // Parse errors and dialog failures are only logged, and no callback is made.
                    Log.d(TAG, "" + e.getMessage());
                }
            }
        });

    }

    public void show(Context context, int index) {
        NormalTask normalTask = new NormalTask();
        normalTask.setCode(index);
        new ProtocolAggregationDialog(context).beginTask(normalTask);
    }

    public void showSingle(Context context, int showType) {
        new AgreementAssembler(context, showType).init();
    }

    public void showLoadingBar(Context context) {
        LoadingDialogUtil.getInstance().showLoadingBar(context);
    }


    public void closeLoadingBar() {
        LoadingDialogUtil.getInstance().closeLoadingBar();
    }

    /**
     * 获取链接中参数的数 List
     */
    private static Map<String, String> getUriParams(Uri uri) {
        String key;
        String value;
        int index;
        Map<String, String> mapRequest = new LinkedHashMap<>();

        if (uri == null) {
            return mapRequest;
        }

        String query = uri.getQuery();
        if (TextUtils.isEmpty(query)) {
            return mapRequest;
        }

        if (query.length() > 0) {
            String[] arrSplit = query.split("&");
            for (String strSplit : arrSplit) {
                index = strSplit.indexOf("=");

                if (0 < index && index < strSplit.length() - 1) {
                    try {
                        key = strSplit.substring(0, index);
                        value = strSplit.substring(index + 1);
                        // 此处需要使用URL解码，否则会造成中文乱码
                        key = URLDecoder.decode(key, "UTF-8");
                        value = URLDecoder.decode(value, "UTF-8");
                        mapRequest.put(key, value);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return mapRequest;
    }

    public void showAgeTips(final Context context, Uri uri, SDKRouterCallBack routerCallBack) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // The assembler is created inside the posted runnable so the age tips view is
                // built on the main thread.
                AgeTipsAssembler assembler = new AgeTipsAssembler(context);
                assembler.init();
            }
        });
    }

    public void showUpgradeProtocol(final Context context, Uri uri, final SDKRouterCallBack sdkRouterCallBack) {
        main.post(new Runnable() {
            @Override
            public void run() {
                try {
                    NormalTask normalTask = new NormalTask();
                    // The router callback reaches the update dialog through the task; this method
                    // does not call it itself.
                    normalTask.setCallBack(sdkRouterCallBack);
                    new ProtocolUpdateDialog(context).beginTask(normalTask);
                } catch (Exception e) {
                    Log.d(TAG, "" + e.getMessage());
                }
            }
        });
    }

    public void getUpgradeProtocol(Context context, Uri uri, final SDKRouterCallBack sdkRouterCallBack) {
        // Protocol type 4 is requested whatever the uri argument holds.
        ProtocolEngine.get().getProtocol(4, new MsRequestCallback<AgreementBean>() {
            @Override
            public void onSuccess(int code, String message, AgreementBean bean) {
                MSLog.d(TAG, message);
                // Empty content means there is no newer protocol: success is reported with a fixed
                // message and null data instead of JSON.
                if (TextUtils.isEmpty(bean.getContent())) {
                    sdkRouterCallBack.onSuccess("This is the latest version", null);
                } else {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("version", bean.getVersion());
                    jsonObject.addProperty("content", bean.getContent());
                    sdkRouterCallBack.onSuccess(message, jsonObject.toString());
                }
            }

            @Override
            public void onFailure(int code, String message, Object data) {
                MSLog.d(TAG, message);
                // Failures use code -11002 and a localized network-error text from resources, not
                // the engine's message.
                sdkRouterCallBack.onFail(-11002, ResourceToolsUtils.getString("ms_sdk_protocol_net_error"), data);
            }
        });
    }
}
