// Stand-in for the SDK's own cashier (the charge page behind PluginPay/showChargePage and
// PluginPay/startPayByMethodId, a billing service): it takes the order and always answers unpaid,
// as when the player closes the page without paying.
package com.ms.sdk.plugin.cashier;

import android.content.Context;

import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;

public class MsCashier {
    public static void pay(Context context, String orderNo, String methodId, SDKRouterCallBack callBack) {
        MSLog.i("MsCashier", "order " + orderNo + " (method " + methodId + "): unpaid");
        callBack.onFail(-15006, "Payment cancelled", orderNo);
    }
}
