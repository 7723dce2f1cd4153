/*
 * Gatekeeps three payment routes before they run and lets every other route continue untouched.
 * For a matching route it resolves the first product id in productList and fails the request if
 * that product is unknown. Otherwise it adds the stored product's price, description and name as
 * params. It then asks the policy plugin, when present, whether payment is limited, and only on an
 * allowed answer hands the postcard and interceptor callback to the MsPayHelper method matching
 * the route.
 */
package com.ms.sdk.plugin.payment;

import android.content.Context;

import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.router.compiler.utils.TextUtils;
import com.ms.sdk.base.router.facade.Postcard;
import com.ms.sdk.base.router.facade.callback.InterceptorCallback;
import com.ms.sdk.base.router.facade.template.IInterceptor;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.base.utils.ApplicationCache;
import com.ms.sdk.plugin.payment.bean.Product;
import com.ms.sdk.plugin.payment.logic.pay.MsPayHelper;
import com.ms.sdk.plugin.payment.manager.ProductManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayInterceptor implements IInterceptor {
    private final String TAG = "PayInterceptor";
    @Override
    public void load(Context context) {
        MSLog.d(TAG, "PayInterceptor load, priority = 102");
    }

    @Override
    public void process(final Postcard postcard, final InterceptorCallback callback) {
        final String routerPath = postcard.getModulePath();
        // Paths are compared exactly; any other path goes on through onContinue with no product or
        // policy checks.
        if (!"PluginPay/showChargePage".equals(routerPath)
                && !"PluginPay/startPayByMethodId".equals(routerPath)
                &&!"channelProxy/pay".equals(routerPath)) {
            callback.onContinue(postcard);
            return;
        }
        // replace pay_price and description
        String productId = getProductId(postcard);
        // A null or empty id, from any parse failure in getProductId, skips the product lookup and
        // leaves the caller's own parameters as they are.
        if (!TextUtils.isEmpty(productId)) {
            Product product = ProductManager.getProductInfo(productId);
            if (product == null) {
                // The caller gets error -15007 and the chain is interrupted, so no pay helper
                // runs.
                postcard.getSdkRouterCallBack().onFail(-15007, "支付失败,无效的道具id", null);
                callback.onInterrupt(null);
                return;
            } else {
                HashMap<String, Object> params = new HashMap<>();
                params.put("pay_price", product.getPrice());
                params.put("pay_product_des", product.getDescription());
                params.put("subject", product.getProductName());
                // The product name is added under both subject and pay_product_name.
                params.put("pay_product_name", product.getProductName());
                postcard.addParam(params);
            }
        }
        //判断是否支持政策插件
        Boolean isExist = (Boolean) SDKRouter.getInstance().syncAction(ApplicationCache.get(), "policy/isPolicyPluginExist", null);
        MSLog.d(TAG, "policy plugin exist " + isExist);
        boolean isFromDefault = "true".equals(postcard.getParameter("requestFromDefault"));
        MSLog.d(TAG, "request from default " + isFromDefault);
        // The policy check is skipped when the plugin is absent, and also for startPayByMethodId
        // when requestFromDefault is the string "true"; those requests go straight to the helper
        // below.
        if (isExist != null && isExist && !("PluginPay/startPayByMethodId".equals(routerPath) && isFromDefault)) {
            //查询政策模块支付是否限制
            SDKRouter.getInstance().action(postcard.getmActivityContext(), "policy/paymentLimit", new HashMap<String, Object>() {{
                put("productList", postcard.getParameter("productList"));
                put("pay_price", postcard.getParameter("pay_price"));
            }}, new SDKRouterCallBack() {
                @Override
                public void onSuccess(String code, Object obj) {
                    Integer result = (Integer) obj;
                    // 0 blocks payment with error -15013, using the callback's code string as the
                    // message. 1 and 2 both allow it, and any other value takes no action here.
                    switch (result) {
                        case 0:
                            //限制充值
                            postcard.getSdkRouterCallBack().onFail(-15013, code, obj);
                            callback.onInterrupt(new Throwable("force limit pay"));
                            break;
                        case 1:
                        case 2:
                            //不限制充值,继续支付
                            if ("PluginPay/showChargePage".equals(routerPath)) {
                                MsPayHelper.showChargePage(postcard, callback);
                            } else if ("PluginPay/startPayByMethodId".equals(routerPath)) {
                                MsPayHelper.startPayByMethodId(postcard, callback);
                            } else if("channelProxy/pay".equals(routerPath)){
                                MsPayHelper.channelPay(postcard,callback);
                            }
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onFail(int code, String msg, Object object) {
                    // A failing policy query is passed to the caller with its own code and
                    // message, and the chain is interrupted.
                    MSLog.e(TAG, "payment limit error,code:" + code + ",msg:" + msg + ",object:" + object);
                    postcard.getSdkRouterCallBack().onFail(code, msg, object);
                    callback.onInterrupt(new Throwable("payment limit error"));
                }
            });
        } else {
            //不查询政策模块,不做限制
            if ("PluginPay/showChargePage".equals(routerPath)) {
                MsPayHelper.showChargePage(postcard, callback);
            } else if ("PluginPay/startPayByMethodId".equals(routerPath)) {
                MsPayHelper.startPayByMethodId(postcard, callback);
            } else if("channelProxy/pay".equals(routerPath)){
                MsPayHelper.channelPay(postcard,callback);
            }
        }
    }

    /**
     * Takes productId from the first object of the productList array in the SDK URL query;
     * [{"productId":"p1"},{"productId":"p2"}] gives "p1". A missing parameter, invalid JSON, an
     * empty array or a missing key all land in the catch and return null.
     */
    private String getProductId(Postcard postcard) {
        try {
            String productList = postcard.getSdkUrl().getQueryParameter("productList");
            JSONArray array = new JSONArray(productList);
            JSONObject object = array.getJSONObject(0);
            return object.getString("productId");
        } catch (Exception e) {
            return null;
        }
    }
}
