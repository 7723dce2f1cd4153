/*
 * Builds every payment endpoint by appending a fixed path to one host string.
 */
package com.ms.sdk.plugin.payment.data;

import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.utils.ApplicationCache;

/**
 * 支付接口url, on the host that coreData/getMsHost names.
 */
public class UrlConsts {
    /**
     * Read once, when the class is first used, through a synchronous router call on the
     * application context, so the router and ApplicationCache must be ready before then. Later
     * host changes are not seen, and a null host makes every URL start with "null".
     */
    private static final String HOST = (String) SDKRouter.getInstance().syncAction(ApplicationCache.get(), "coreData/getMsHost", null);

    public static final String KAPI_PAYMENT_GET_PRODUCTS = HOST + "/ms-order/sdk_/products/list";
    public static final String KAPI_CREATE_COMMON = HOST + "/ms-order/sdk_/order/create/common";
    public static final String KAPI_CREATE_PRODUCT = HOST + "/ms-order/sdk_/order/create/product";
    public static final String KAPI_CREATE_COMMON_PRE = HOST + "/ms-order/sdk_/order/pre/create/common";
    public static final String KAPI_CREATE_PRODUCT_PRE = HOST + "/ms-order/sdk_/order/pre/create/product";
    public static final String KAPI_ORDER_COMMIT_ORDER = HOST + "/ms-order/sdk_/order/commit";
    public static final String KAPI_ORDER_CLOSE_ORDER = HOST + "/ms-order/sdk_/order/close";
    public static final String KAPI_PAYMENT_NOTICE_ASYNC = HOST + "/ms-order/sdk_/order/notice/async";
    public static final String KAPI_PAYMENT_QUERY_ORDER_STATE = HOST + "/ms-order/sdk_/order/query/state";
    public static final String KAPI_PAYMENT_NOTICE_ORDER_PRODUCT_STATE = HOST + "/ms-order/sdk_/order/notice/product";
    public static final String KAPI_PAYMENT_CHECK_PAY_LIMIT = HOST + "/ms-order/sdk_/order/pay/limit";
}
