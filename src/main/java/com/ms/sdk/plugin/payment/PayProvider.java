/*
 * Routes payment requests from the SDK router to helper classes. Each handler takes a context, a
 * Uri holding query parameters, and a router callback. Product queries, pay-limit checks, and
 * polling start and stop are passed straight through. Reporting consumption first removes the
 * order from order polling, then sends the server notice, with PayProvider$1 relaying the result
 * to the caller. load registers the provider with the notification listener so it can receive
 * messages in notify.
 */
package com.ms.sdk.plugin.payment;

import android.content.Context;
import android.net.Uri;

import com.ms.sdk.base.custom.report.sdklog.SdkLogReport;
import com.ms.sdk.base.event.notify.IMsldNotify;
import com.ms.sdk.base.event.notify.MsldMessage;
import com.ms.sdk.base.event.notify.MsldNotifyListener;
import com.ms.sdk.base.router.facade.template.IProvider;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.plugin.payment.logic.ProductHelper;
import com.ms.sdk.plugin.payment.logic.pay.MsPayHelper;
import com.ms.sdk.plugin.payment.logic.pay.MsPayRequest;
import com.ms.sdk.plugin.payment.logic.polling.PollingHelper;
import com.ms.sdk.plugin.payment.logic.polling.task.OrderPollingTask;
import com.ms.sdk.plugin.payment.manager.ProductManager;
import com.ms.sdk.plugin.payment.report.pay.PayReport;

public class PayProvider implements IProvider, IMsldNotify {

    @Override
    public void load(Context context) {
        MsldNotifyListener.get().register(this);
    }

    @SdkLogReport(eventId = "mssdk_pay", eventParam = "comsume_request")
    public void reportComsumed(Context context, Uri params, SDKRouterCallBack callBack) {
        String orderNo = params.getQueryParameter("orderNo");
        // The order leaves polling before the server notice is sent. It stays removed whether the
        // notice then succeeds or fails.
        OrderPollingTask.getInstance().deleteOrder(orderNo);
        MsPayRequest.noticeOrderProductState(context, orderNo, new PayProvider$1(this, callBack));
    }

    @PayReport(eventId = "mssdk_pay", eventParam = "order_pollin_request")
    public void startOrderPollin(Context context, Uri uri, SDKRouterCallBack callBack) {
        String playerId = uri.getQueryParameter("playerId");
        // Without a playerId query parameter nothing happens, and the callback is not called.
        if (playerId != null) {
            PollingHelper.OrderPollingStart(playerId);
        }
    }

    public void stopOrderResultPollin(Context context, Uri params, SDKRouterCallBack callBack) {
        // Stops every polling task, not just one player's; the Uri and callback are not used.
        PollingHelper.stopAllPollingTask();
    }

    public void getChannelOrder(Context context, Uri params, SDKRouterCallBack callBack) {
        params.getQueryParameter("path");
        params.getQueryParameter("params");
    }

    public void isProductPaid(Context context, Uri params, SDKRouterCallBack callBack) {
        ProductHelper.isProductPaid(context, params, callBack);
    }

    public void orderUpdate(Context context, Uri params, SDKRouterCallBack callBack) {
        // Takes the same path as reportComsumed, so it expects the orderNo query parameter.
        reportComsumed(context, params, callBack);
    }

    public void isProductPaidOLD(Context context, Uri params, SDKRouterCallBack callBack) {
        ProductHelper.isProductPaidOLD(context, params, callBack);
    }

    @Override
    public void notify(MsldMessage msldMessage) {
        // Reload the product list from the server on message 4097
        switch (msldMessage.code) {
            case 4097:
                ProductManager.getProductsFromServer();
                break;
        }
    }

    public void getProductList(Context context, Uri params, SDKRouterCallBack callBack) {
        ProductHelper.getProductList(context,params,callBack);
    }

    public void checkRestriction(Context context, Uri params, SDKRouterCallBack callBack) {
        // Pay-limit checks go to MsPayHelper, while the product queries above go to ProductHelper.
        MsPayHelper.checkPayLimit(context, params, callBack);
    }
}
