/*
 * Exposes the protocol features as router entry points and forwards almost all work to the
 * MsProtocolLogic singleton. Each entry point takes a Context, the request Uri and an
 * SDKRouterCallBack. Several ignore the incoming Uri and build their own with genUri, which fixes
 * protocolType and showType for a specific agreement. Loading registers the provider for SDK
 * notifications, so protocol configuration is initialized when a matching message arrives.
 */
package com.ms.sdk.plugin.protocol;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ms.sdk.base.event.notify.IMsldNotify;
import com.ms.sdk.base.event.notify.MsldMessage;
import com.ms.sdk.base.event.notify.MsldNotifyListener;
import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.router.facade.template.IProvider;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.plugin.protocol.dialog.helper.IResultHandler;
import com.ms.sdk.plugin.protocol.dialog.helper.OneTimeResultCallbackMap;
import com.ms.sdk.plugin.protocol.dialog.helper.PluginResultBean;
import com.ms.sdk.utils.ToastUtils;

import java.io.File;

public class MsProtocolProvider implements IProvider, IMsldNotify {

    private static final String TAG = "d5g-MsProtocolProvider";

    @Override
    public void load(Context context) {
        MSLog.d(TAG, "load");
        // Registering here is what routes later SDK messages into notify.
        MsldNotifyListener.get().register(this);
    }

    @Override
    public void notify(MsldMessage msldMessage) {
        // Only messages with code 4097 trigger protocol configuration; all others are ignored.
        if (msldMessage.code == 4097) {
            MsProtocolLogic.get().initConfig();
        }
    }

    public void initConfig(Context context, Uri uri, SDKRouterCallBack sdkRouterCallBack) {
        MSLog.d(TAG, "initConfig");
        MsProtocolLogic.get().initConfig();
    }

    public void getProtocol(Context context, Uri uri, SDKRouterCallBack sdkRouterCallBack) {
        MsProtocolLogic.get().getProtocol(context, uri, sdkRouterCallBack);
    }

    public void showProtocol(Context context, Uri uri, SDKRouterCallBack sdkRouterCallBack) {
        MsProtocolLogic.get().showProtocol(context, uri, sdkRouterCallBack);
    }

    public void showAgeTips(Context context, Uri uri, SDKRouterCallBack sdkRouterCallBack) {
        MsProtocolLogic.get().showAgeTips(context, uri, sdkRouterCallBack);
    }

    /**
     * 获取本地Url
     */
    public String getProtocolLoacalPath(Context context, Uri uri) {
        String type = uri.getQueryParameter("type");
        String fileName = "userAgreement.html";
        // Type 1 and any unrecognized number keep the user agreement file; a missing or
        // non-numeric type makes Integer.parseInt throw NumberFormatException.
        switch (Integer.parseInt(type)) {
            case 1://用户协议
                break;
            case 2://隐私协议
                fileName = "privateAgreement.html";
                break;
            case 3://儿童隐私协议
                fileName = "childPrivateAgreement.html";
                break;
        }
        // The result is a path in the app's external files directory named html, such as
        // .../html/privateAgreement.html for type 2; the file's existence is not checked.
        return context.getExternalFilesDir("html").getPath() + File.separator + fileName;
    }

    /**
     * Shared callback that closes the loading bar on either outcome and, on failure, also shows a
     * long toast with the network-error text.
     */
    private SDKRouterCallBack protocolCallback = new SDKRouterCallBack() {
        @Override
        public void onSuccess(String msg, Object data) {
            MsProtocolLogic.get().closeLoadingBar();
        }

        @Override
        public void onFail(int code, String msg, Object data) {
            MsProtocolLogic.get().closeLoadingBar();
            ToastUtils.showLong(ResourceToolsUtils.getString(ResourceToolsUtils.getStringId("ms_sdk_protocol_net_error")));
        }
    };

    public void getUserProtocol(Context context, Uri uri, SDKRouterCallBack sdkRouterCallBack) {
        // The protocol is fetched as type 1 with showType 0; getProtocol reads only protocolType,
        // so the caller's uri is replaced.
        MsProtocolLogic.get().getProtocol(context, genUri(1, 0), sdkRouterCallBack);
    }

    public void getPrivateProtocol(Context context, Uri uri, SDKRouterCallBack sdkRouterCallBack) {
        MsProtocolLogic.get().getProtocol(context, genUri(2, 0), sdkRouterCallBack);
    }

    public void showUserProtocol(Context context, Uri uri, final SDKRouterCallBack routerCallBack) {
        // Registers a handler under the key agreement that forwards only a not-agreed result
        // (-13005) to the router callback as a failure; any other result reaches neither callback
        // here.
        OneTimeResultCallbackMap.put("agreement", new IResultHandler() {
            @Override
            public void onFinish(PluginResultBean pluginResultBean) {
                // -13005: protocol not agreed
                if (pluginResultBean.getCode() == -13005) {
                    routerCallBack.onFail(pluginResultBean.getCode(), pluginResultBean.getMessage(), pluginResultBean.getData());
                }
            }
        });
        // genUri always adds showType, so this opens single page 7 through showSingle rather than
        // the aggregated dialog.
        MsProtocolLogic.get().showProtocol(context, genUri(1, 7), protocolCallback);
    }


    public void showPrivateProtocol(Context context, Uri uri, final SDKRouterCallBack routerCallBack) {
        OneTimeResultCallbackMap.put("agreement", new IResultHandler() {
            @Override
            public void onFinish(PluginResultBean pluginResultBean) {
                // -13005: protocol not agreed
                if (pluginResultBean.getCode() == -13005) {
                    routerCallBack.onFail(pluginResultBean.getCode(), pluginResultBean.getMessage(), pluginResultBean.getData());
                }
            }
        });
        // Here the same path opens single page 8.
        MsProtocolLogic.get().showProtocol(context, genUri(2, 8), protocolCallback);
    }

    /**
     * Builds a msldsdk Uri whose query carries both values, so genUri(2, 8) gives
     * protocolType=2&showType=8.
     */
    private Uri genUri(int type, int showType) {
        Uri.Builder builder = new Uri.Builder()
                .scheme("msldsdk")
                .path("/sdk/")
                .authority("sdk.example");
        builder.appendQueryParameter("protocolType", String.valueOf(type))
                .appendQueryParameter("showType", String.valueOf(showType));
        return builder.build();
    }

    public void showProtocols(Context context, Uri uri, SDKRouterCallBack routerCallBack) {
        MSLog.i(TAG, "showProtocols");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    String index = uri.getQueryParameter("index");
                    // A missing or empty index defaults to 1; a non-numeric one throws and is
                    // reported through onFail.
                    int type = Integer.parseInt(TextUtils.isEmpty(index) ? "1" : index);
                    // Out-of-range values fall back to 1, so index=5 shows the same dialog as
                    // index=1.
                    if (type < 1 || type > 3) {
                        type = 1;
                    }
                    MsProtocolLogic.get().show(context, type);
                    // Success is reported right after show returns, with an empty message and
                    // empty data.
                    routerCallBack.onSuccess("", "");
                } catch (Exception e) {
                    Log.e(TAG, "showProtocols e: " + e.getMessage());
                    // Any exception, including a malformed index, becomes code -11001 with an
                    // empty message and empty data.
                    routerCallBack.onFail(-11001, "", "");
                }
            }
        });
    }

    public void showUpgradeProtocol(Context context, Uri uri, SDKRouterCallBack sdkRouterCallBack) {
        // Type 4 is forced, and MsProtocolLogic creates the dialog on the main thread.
        MsProtocolLogic.get().showUpgradeProtocol(context, genUri(4, 0), sdkRouterCallBack);
    }

    public void getUpgradeProtocol(Context context, Uri uri, SDKRouterCallBack sdkRouterCallBack) {
        MsProtocolLogic.get().getUpgradeProtocol(context, genUri(4, 0), sdkRouterCallBack);
    }
}
