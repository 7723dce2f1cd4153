/*
 * Contract a channel implements; MsChannelManager holds the one registered instance. Each method
 * receives the Uri of the router call, and most answer asynchronously through the
 * SDKRouterCallBack. setThirdLoginInfo and getPayMethodId instead return their result directly, so
 * callers get it on the calling thread.
 */
package com.ms.sdk.plugin.channel.base;

import android.content.Context;
import android.net.Uri;

import com.ms.sdk.base.router.sdk.SDKRouterCallBack;

/**
 * What a channel implements; MsChannelProxyProvider forwards each channelProxy path to it.
 */
public interface IChannel {

    void init(Context context, Uri uri, SDKRouterCallBack callBack);

    void login(Context context, Uri uri, SDKRouterCallBack callBack);

    void pay(Context context, Uri uri, SDKRouterCallBack callBack);

    void logout(Context context, Uri uri, SDKRouterCallBack callBack);

    void switchAccount(Context context, Uri uri, SDKRouterCallBack callBack);

    /**
     * No callback: the return value itself is the answer the router hands back.
     */
    Object setThirdLoginInfo(Context context, Uri uri);

    void exit(Context context, Uri uri, SDKRouterCallBack callBack);

    void showFloatView(Context context, Uri uri, SDKRouterCallBack callBack);

    void dismissFloatView(Context context, Uri uri, SDKRouterCallBack callBack);

    void dataReport(Context context, Uri uri, SDKRouterCallBack callBack);

    /**
     * Returns the pay method id synchronously; unlike getPaymentParam, it takes no callback.
     */
    String getPayMethodId(Context context, Uri uri);

    void getPaymentParam(Context context, Uri uri, SDKRouterCallBack callBack);

    void showDashBoard(Context context, Uri uri, SDKRouterCallBack callBack);

    void getCertification(Context context, Uri uri, SDKRouterCallBack callBack);

    void callCertification(Context context, Uri uri, SDKRouterCallBack callBack);

    void gotoForum(Context context, Uri uri, SDKRouterCallBack callBack);

    void gotoPrivilege(Context context, Uri uri, SDKRouterCallBack callBack);

    void querySubscription(Context context, Uri uri, SDKRouterCallBack callBack);

    void manageSubscription(Context context, Uri uri, SDKRouterCallBack callBack);

    void reportComsumed(Context context, Uri uri, SDKRouterCallBack callBack);

    void deleteAccount(Context context, Uri uri, SDKRouterCallBack callBack);

    void onBackPressed(Context context, Uri uri, SDKRouterCallBack callBack);

    void queryVersionDetail(Context context, Uri uri, SDKRouterCallBack callBack);

    void startUpgrade(Context context, Uri uri, SDKRouterCallBack callBack);

    void sendMsgToCloud(Context context, Uri uri, SDKRouterCallBack callBack);

    void resPreDownload(Context context, Uri uri, SDKRouterCallBack callBack);
}
