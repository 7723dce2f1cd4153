/*
 * Adapts a network request callback into the router callback given to PayProvider's consume
 * notice. Success passes only the message on, with null data and the response code dropped.
 * Failure passes code, message and payload on unchanged. Both outcomes carry SDK log report
 * annotations.
 */
package com.ms.sdk.plugin.payment;

import com.ms.sdk.base.custom.report.sdklog.SdkLogReport;
import com.ms.sdk.base.net.ms.callback.MsRequestCallback;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;

class PayProvider$1 extends MsRequestCallback {
    final PayProvider provider;
    final SDKRouterCallBack callBack;

    PayProvider$1(PayProvider provider, SDKRouterCallBack callBack) {
        this.provider = provider;
        this.callBack = callBack;
    }

    @Override
    @SdkLogReport(eventId="mssdk_pay", eventParam="consume_success")
    public void onSuccess(int code, String msg, Object data) {
        callBack.onSuccess(msg, null);
    }

    @Override
    @SdkLogReport(eventId="mssdk_pay", eventParam="consume_failed", eventParamValue="onFailure")
    public void onFailure(int code, String msg, Object object) {
        callBack.onFail(code, msg, object);
    }
}
