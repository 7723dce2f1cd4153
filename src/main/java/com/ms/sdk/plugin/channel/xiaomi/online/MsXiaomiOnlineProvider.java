package com.ms.sdk.plugin.channel.xiaomi.online;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.router.facade.template.IProvider;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.plugin.channel.MsChannelProvider;

/**
 * 功能：小米联运Provider，用于匹配外部组件请求
 */
public class MsXiaomiOnlineProvider extends MsChannelProvider implements IProvider {

    private static final String TAG = "MS-SDK:MsXiaomiOnlineProvider";

    /**
     * 联运登录
     *
     * @param context 上下文
     * @param uri     scheme协议中的参数
     * @param back    回调
     */
    @Override
    public void login(Context context, Uri uri, SDKRouterCallBack back) {
        // Every channel call is forwarded to the shared MsXiaomiOnlineLogic instance. This class
        // adds nothing beyond logging.
        MsXiaomiOnlineLogic.getInstance().login(context, uri, back);
    }

    /**
     * 联运支付
     *
     * @param context 上下文
     * @param uri     scheme协议中的参数
     * @param back    回调
     */
    @Override
    public void pay(Context context, Uri uri, SDKRouterCallBack back) {
        MSLog.i(TAG, "method ==> pay");
        MsXiaomiOnlineLogic.getInstance().pay(context, uri, back);
    }

    /**
     * 联运退出
     *
     * @param context 上下文
     * @param uri     scheme协议中的参数
     * @param back    回调
     */
    @Override
    public void exit(Context context, Uri uri, SDKRouterCallBack back) {
        MSLog.i(TAG, "method ==> exit");
        // uri is not forwarded, because exit needs only the Activity and the callback.
        MsXiaomiOnlineLogic.getInstance().exit(context, back);
    }

    /**
     * 获取联运支付参数
     *
     * @param context 上下文
     * @param uri     scheme协议中的参数
     * @param back    回调
     */
    @Override
    public void getPaymentParam(Context context, Uri uri, SDKRouterCallBack back) {
        MsXiaomiOnlineLogic.getInstance().getPaymentParam(context, uri, back);
    }


    @Override
    public void appOnCreate(Application application) {
        // Nothing Xiaomi-specific happens at application start; only the base class runs.
        super.appOnCreate(application);
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        // The base class runs first. Then the Xiaomi SDK is told the user agreed, posted to the
        // main thread.
        MsXiaomiOnlineLogic.getInstance().onCreate(activity);
    }

    @Override
    public void onDestroy(Activity other) {
        super.onDestroy(other);
    }

    /**
     * 联运获取实名信息
     *
     * @param context 上下文
     * @param uri     scheme协议中的参数
     * @param back    回调
     */
    @Override
    public void getCertification(final Context context, Uri uri, SDKRouterCallBack back) {
        // Fails with -11001 when no Xiaomi account is logged in.
        MsXiaomiOnlineLogic.getInstance().getCertification(context, uri, back);
    }

    /**
     * 联运上报
     *
     * @param context 上下文
     * @param uri     scheme协议中的参数
     * @param back    回调
     */
    @Override
    public void reportComsumed(Context context, Uri uri, SDKRouterCallBack back) {
        MSLog.i(TAG, "method ==> reportComsumed");
        // back is passed on, but the report never answers it.
        MsXiaomiOnlineLogic.getInstance().reportComsumed(context, uri, back);
    }

    /**
     * 渠道预下载
     *
     * @param context 上下文
     * @param uri     scheme协议中的参数
     * @param back    回调
     */
    @Override
    public void resPreDownload(Context context, Uri uri, SDKRouterCallBack back) {
        // The router's resPreDownload maps to resourcePreDownload here. uri must carry an existing
        // "directory" path.
        MsXiaomiOnlineLogic.getInstance().resourcePreDownload(context, uri, back);
    }

}
