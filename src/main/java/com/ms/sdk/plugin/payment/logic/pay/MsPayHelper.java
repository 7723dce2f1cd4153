/*
 * For each payment, createOrder builds the request body from the routed URL and posts a pre-order.
 * It then stores the returned order number, starts polling it, and only then calls the given
 * OrderCreated. channelPay next adds the order to the postcard and continues the routing chain,
 * while the cashier paths stop the chain and give the order to MsCashier. Both wrap the caller's
 * callback with payResult, so every pay result ends in a commit call. Nothing is kept between
 * payments; each call carries what it needs in its closures.
 */
package com.ms.sdk.plugin.payment.logic.pay;

import android.content.Context;
import android.net.Uri;

import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.net.ms.callback.MsRequestCallback;
import com.ms.sdk.base.router.compiler.utils.TextUtils;
import com.ms.sdk.base.router.facade.Postcard;
import com.ms.sdk.base.router.facade.callback.InterceptorCallback;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.base.utils.ApplicationCache;
import com.ms.sdk.plugin.cashier.MsCashier;
import com.ms.sdk.plugin.payment.data.ParamsCache;
import com.ms.sdk.plugin.payment.db.action.OrderAction;
import com.ms.sdk.plugin.payment.db.action.base.DataBase;
import com.ms.sdk.plugin.payment.logic.polling.notify.PollingNotifyImpl;
import com.ms.sdk.plugin.payment.logic.polling.task.OrderPollingTask;
import com.ms.sdk.plugin.payment.logic.polling.task.base.BasePollingTask;
import com.ms.sdk.utils.EncryptUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Runs a payment that PayInterceptor let through: pre-creates the server order, stores it under
 * MD5(playerId) and polls it, hands it to the channel (channelProxy/pay) or to the SDK cashier,
 * then commits the order when it was paid and closes it when the pay failed or was cancelled.
 */
public class MsPayHelper {
    private static final String TAG = "PAYMENT:MsPayHelper";

    /**
     * Called only for a parsed server order, after its database row and polling task exist.
     */
    interface OrderCreated {
        void onCreated(String orderNo, String productResponseList);
    }

    /**
     * No methodId is passed to the cashier here.
     */
    public static void showChargePage(Postcard postcard, InterceptorCallback callback) {
        cashierPay(postcard, callback, null);
    }

    public static void startPayByMethodId(Postcard postcard, InterceptorCallback callback) {
        // The postcard's methodId parameter is cast to String, so it must be a String or null.
        cashierPay(postcard, callback, (String) postcard.getParameter("methodId"));
    }

    public static void channelPay(final Postcard postcard, final InterceptorCallback callback) {
        final Context context = postcard.getmActivityContext();
        // The channel's payment parameters are fetched first; on success the pay identifier
        // arrives as the message string and the parameters as data.
        SDKRouter.getInstance().action(context, "channelProxy/getPaymentParam", null, new SDKRouterCallBack() {
            @Override
            public void onSuccess(String payIdentify, Object paymentParam) {
                // String.valueOf turns null data into the text "null", and the order body then
                // carries that text.
                createOrder(postcard, callback, payIdentify, String.valueOf(paymentParam), new OrderCreated() {
                    @Override
                    public void onCreated(String orderNo, String productResponseList) {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("orderNo", orderNo);
                        // The list is added only when the server answer had one.
                        if (productResponseList != null) {
                            params.put("productResponseList", productResponseList);
                        }
                        postcard.addParam(params);
                        // Wrapped before continuing, so the result of the continued call passes
                        // through payResult first and the order is committed or closed.
                        postcard.setSdkRouterCallBack(payResult(context, orderNo, postcard.getSdkRouterCallBack()));
                        callback.onContinue(postcard);
                    }
                });
            }

            @Override
            public void onFail(int code, String msg, Object data) {
                // No order exists yet, so a failure here only answers the caller and stops the
                // chain.
                postcard.getSdkRouterCallBack().onFail(code, msg, data);
                callback.onInterrupt(null);
            }
        });
    }

    /**
     * The cashier answers the caller itself: no provider method stands behind these paths.
     */
    private static void cashierPay(final Postcard postcard, final InterceptorCallback callback, final String methodId) {
        final Context context = postcard.getmActivityContext();
        final SDKRouterCallBack caller = postcard.getSdkRouterCallBack();
        createOrder(postcard, callback, null, null, new OrderCreated() {
            @Override
            public void onCreated(String orderNo, String productResponseList) {
                // Interrupting with null ends the routed call before the cashier opens; the caller
                // saved above still gets the pay result.
                callback.onInterrupt(null);
                MsCashier.pay(context, orderNo, methodId, payResult(context, orderNo, caller));
            }
        });
    }

    private static void createOrder(Postcard postcard, final InterceptorCallback callback, String payIdentify,
                                    String paymentParam, final OrderCreated next) {
        final Context context = postcard.getmActivityContext();
        final SDKRouterCallBack caller = postcard.getSdkRouterCallBack();
        // Every query parameter of the routed URL goes into the order body; for a repeated key
        // only its first value is taken.
        Uri uri = postcard.getSdkUrl();
        final String playerId = uri.getQueryParameter("playerId");
        JSONObject body = new JSONObject();
        try {
            for (String key : uri.getQueryParameterNames()) {
                body.put(key, uri.getQueryParameter(key));
            }
            // These four keys are set after the copy, so they replace any URL parameter of the
            // same name. org.json drops a key whose value is null, so the cashier paths send no
            // payIdentify or paymentParam.
            body.put("platformPlayerId", ParamsCache.getPlayerId(context));
            body.put("channelId", ParamsCache.getChannelId(context));
            body.put("payIdentify", payIdentify);
            body.put("paymentParam", paymentParam);
        } catch (Exception e) {
            // The body is still posted with whatever keys were set before the error.
            MSLog.e(TAG, "order body: " + e.getMessage());
        }
        MsRequestCallback<String> created = new MsRequestCallback<String>() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                String orderNo;
                String productResponseList;
                try {
                    JSONObject order = new JSONObject(data);
                    orderNo = order.getString("orderNo");
                    // getString returns a nested list as its JSON text.
                    productResponseList = order.has("productResponseList") ? order.getString("productResponseList") : null;
                } catch (Exception e) {
                    // An answer without orderNo goes down the failure path with -15008, so no row
                    // is stored and no polling starts.
                    onFailure(-15008, "pay failed", data);
                    return;
                }
                // The row is keyed by the MD5 of the game's playerId from the URL and stamped with
                // the current time in milliseconds.
                new OrderAction(DataBase.getInstance(ApplicationCache.get()).mSQLiteDatabase)
                        .addOrder(EncryptUtils.encryptMD5ToString(playerId), orderNo, System.currentTimeMillis());
                ArrayList<String> orders = new ArrayList<>();
                orders.add(orderNo);
                // Polling starts with strategy 1 before the player pays; payResult changes it to 2
                // on success.
                OrderPollingTask.getInstance().createTask(orders, BasePollingTask.POLLING_STRATEGY_1);
                next.onCreated(orderNo, productResponseList);
            }

            @Override
            public void onFailure(int code, String msg, Object data) {
                caller.onFail(code, msg, data);
                callback.onInterrupt(null);
            }
        };
        // A missing or empty productList selects the common pre-order; any other value selects the
        // product pre-order.
        if (TextUtils.isEmpty(uri.getQueryParameter("productList"))) {
            MsPayRequest.createCommonPreOrder(context, body.toString(), created);
        } else {
            MsPayRequest.createProductPreOrder(context, body.toString(), created);
        }
    }

    /**
     * A paid order is committed and polled faster (strategy 2); any failure closes it.
     */
    private static SDKRouterCallBack payResult(final Context context, final String orderNo, final SDKRouterCallBack caller) {
        return new SDKRouterCallBack() {
            @Override
            public void onSuccess(String msg, Object data) {
                // The caller is answered without waiting for the commit to finish.
                commit(context, true, orderNo);
                PollingNotifyImpl.get().changeStrategy(orderNo, BasePollingTask.POLLING_STRATEGY_2);
                caller.onSuccess(msg, data);
            }

            @Override
            public void onFail(int code, String msg, Object data) {
                // Every failure code reaches here and is sent with paid false; the caller's code
                // and message pass through unchanged.
                commit(context, false, orderNo);
                caller.onFail(code, msg, data);
            }
        };
    }

    private static void commit(Context context, final boolean paid, final String orderNo) {
        HashMap<String, String> body = new HashMap<>();
        // The body is only the order number; paid is handed to commitOrderState alongside it.
        body.put("orderNo", orderNo);
        MsPayRequest.commitOrderState(context, paid, new JSONObject(body).toString(), new MsRequestCallback<String>() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                // Outcomes are only logged; nothing here retries a failed commit or close.
                MSLog.d(TAG, (paid ? "commit " : "close ") + orderNo);
            }

            @Override
            public void onFailure(int code, String msg, Object data) {
                MSLog.e(TAG, (paid ? "commit " : "close ") + orderNo + " failed: " + msg);
            }
        });
    }

    public static void checkPayLimit(Context context, Uri uri, final SDKRouterCallBack callBack) {
        // Sends both the game's playerId from the URL and the cached platform player id, and
        // passes the answer straight to callBack.
        MsPayRequest.checkPayLimit(context, uri.getQueryParameter("playerId"), ParamsCache.getPlayerId(context),
                new MsRequestCallback<String>() {
                    @Override
                    public void onSuccess(int code, String msg, String data) {
                        callBack.onSuccess(msg, data);
                    }

                    @Override
                    public void onFailure(int code, String msg, Object data) {
                        callBack.onFail(code, msg, data);
                    }
                });
    }
}
