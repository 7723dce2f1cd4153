/*
 * Sends payment order requests to the server as JSON POSTs through MsRequest, using one fixed
 * UrlConsts endpoint per operation. Order creation, pre-creation and the async notice take a JSON
 * body already built by the caller. The status query, the product-state notice and the pay-limit
 * check build a small JSON object from their arguments. Results arrive only through the caller's
 * MsRequestCallback, and commitOrderState picks between committing and closing with the same order
 * body.
 */
package com.ms.sdk.plugin.payment.logic.pay;

import android.content.Context;

import com.ms.sdk.base.net.ms.MsRequest;
import com.ms.sdk.base.net.ms.callback.MsRequestCallback;
import com.ms.sdk.plugin.payment.data.UrlConsts;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsPayRequest {
    /**
     * 通用 创建订单
     *
     * @param jsonBody
     * @param callback
     */
    public static void createCommonOrder(Context context, String jsonBody, MsRequestCallback callback) {
        // Common and product orders differ only in their endpoint. The body is posted as given,
        // with no validation here.
        MsRequest.post(context, UrlConsts.KAPI_CREATE_COMMON, jsonBody, callback);
    }

    /**
     * 指定道具 创建订单
     *
     * @param jsonBody
     * @param callback
     */
    public static void createProductOrder(Context context, String jsonBody, MsRequestCallback callback) {
        MsRequest.post(context, UrlConsts.KAPI_CREATE_PRODUCT, jsonBody, callback);
    }

    /**
     * 通用 预创建订单
     *
     * @param jsonBody
     * @param callback
     */
    public static void createCommonPreOrder(Context context, String jsonBody, MsRequestCallback callback) {
        MsRequest.post(context, UrlConsts.KAPI_CREATE_COMMON_PRE, jsonBody, callback);
    }

    /**
     * 指定道具 预创建订单
     *
     * @param jsonBody
     * @param callback
     */
    public static void createProductPreOrder(Context context, String jsonBody, MsRequestCallback callback) {
        MsRequest.post(context, UrlConsts.KAPI_CREATE_PRODUCT_PRE, jsonBody, callback);
    }

    /**
     * 订单准备好则提交订单，否则关闭订单
     *
     * @param isOrderPrepared
     * @param jsonBody
     * @param callback
     */
    public static void commitOrderState(Context context, boolean isOrderPrepared, String jsonBody, MsRequestCallback callback) {
        // A prepared order is committed and an unprepared one is closed, both with the same body,
        // so the caller's flag alone decides which endpoint is called.
        if (isOrderPrepared) {
            MsRequest.post(context, UrlConsts.KAPI_ORDER_COMMIT_ORDER, jsonBody, callback);
        } else {
            MsRequest.post(context, UrlConsts.KAPI_ORDER_CLOSE_ORDER, jsonBody, callback);
        }
    }

    /**
     * 异步通知订单状态
     *
     * @param jsonBody
     * @param callback
     */
    public static void asyncNoticeOrderState(Context context, String jsonBody, MsRequestCallback callback) {
        MsRequest.post(context, UrlConsts.KAPI_PAYMENT_NOTICE_ASYNC, jsonBody, callback);
    }

    /**
     * 查询订单状态
     *
     * @param orderIds
     * @param callback
     */
    public static void queryOrderState(Context context, List<String> orderIds, MsRequestCallback callback) {
        // For orderIds A1 and B2 the body becomes {"orderNoList":["A1","B2"]}, and an empty list
        // sends an empty array.
        JSONArray orderNoList = new JSONArray(orderIds);
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("orderNoList", orderNoList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MsRequest.post(context, UrlConsts.KAPI_PAYMENT_QUERY_ORDER_STATE, jsonBody.toString(), callback);
    }

    /**
     * 通知订单道具状态
     *
     * @param orderNo
     * @param callback
     */
    public static void noticeOrderProductState(Context context, String orderNo, MsRequestCallback callback) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("orderNo", orderNo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        MsRequest.post(context, UrlConsts.KAPI_PAYMENT_NOTICE_ORDER_PRODUCT_STATE, jsonBody.toString(), callback);
    }

    /**
     * 查询支付限制
     *
     * @param callback
     */
    public static void checkPayLimit(Context context, String playerId, String platformId, MsRequestCallback callback) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("playerId", playerId);
            // platformId is sent under the key platformPlayerId. In org.json, putting a null value
            // removes the key, so a null id is left out of the body.
            jsonBody.put("platformPlayerId", platformId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        MsRequest.post(context, UrlConsts.KAPI_PAYMENT_CHECK_PAY_LIMIT, jsonBody.toString(), callback);
    }
}
