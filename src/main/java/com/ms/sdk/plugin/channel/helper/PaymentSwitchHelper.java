/*
 * Asks the server whether a payment option is available for a product. Each request posts the
 * current player id, the product id and the channel identifier, all read through the router at
 * call time. A single lazily created instance builds the endpoint URL from the host once, when
 * getInstance is first called. The callback receives the raw response string, but only when it
 * parses and contains serviceIdentify.
 */
package com.ms.sdk.plugin.channel.helper;

import android.content.Context;

import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.net.ms.MsRequest;
import com.ms.sdk.base.net.ms.callback.MsRequestCallback;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.base.utils.ApplicationCache;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付开关配置接口类
 */
public class PaymentSwitchHelper {
	private static final String TAG = "MS-SDK:PaymentSwitchHelper";

	/**
	 * Static, and written only by the constructor; because the constructor runs once, a later host
	 * change does not affect the URL.
	 */
	static String PAYMENT_SWITCH_CONFIG_URL = null;

	public static PaymentSwitchHelper getInstance() {
		return SingleTonFifthInner.SINGLETON;
	}

	private PaymentSwitchHelper() {
		String msDomain = (String) SDKRouter.getInstance().syncAction(ApplicationCache.get(), "coreData/getMsHost", null);
		// The URL is the host returned by the router with the switch-matching path appended.
		PAYMENT_SWITCH_CONFIG_URL = msDomain + "/ms-pcsys/sdk_/payment/config/switch/matching";
	}
	
	/**
	 * 去服务器检查当前服务器是否支持该支付方式
	 * 
	 * @param productId:
	 *            商品档位信息
	 * @param callBack:
	 *            回调
	 */
	public void getPaymentSwitchConfig(Context context, String productId, final SDKRouterCallBack callBack) {
		// Router lookups, casts or request setup that throw are reported as -11001 with empty
		// data.
		try {
			String platformPlayerId = (String) SDKRouter.getInstance().syncAction(ApplicationCache.get(),
					"login/getPlayerId", null);
			String payIdentify = (String) SDKRouter.getInstance().syncAction(ApplicationCache.get(),
					"coreData/getChannelIdentifier", null);
			HashMap<String, String> params = new HashMap<>(3);
			params.put("platformPlayerId", platformPlayerId);
			params.put("productId", productId);
			params.put("payIdentify", payIdentify);
			MsRequest.post(context, PAYMENT_SWITCH_CONFIG_URL, params, new MsRequestCallback<String>() {

				@Override
				public void onSuccess(int code, String msg, String result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// getString throws when serviceIdentify is missing, so such a response is
						// reported as -11007 together with the raw text.
						String serviceIdentify = jsonObject.getString("serviceIdentify");
						MSLog.d(TAG, serviceIdentify);
						// The callback receives the original JSON string, not the parsed object.
						callBack.onSuccess("success", result);

					} catch (JSONException e) {
						MSLog.e(TAG, e.getMessage());
						callBack.onFail(-11007, "JSONException:" + e.getMessage(), result);
					}
				}

				@Override
				public void onFailure(int code, String dataInfo, Object obj) {
					MSLog.i(TAG, "getPaymentSwitchConfig:" + dataInfo);
					callBack.onFail(code, dataInfo, obj);
				}
			});

		} catch (Exception e) {
			MSLog.i(TAG, "getPaymentSwitchConfig:" + e.getMessage());
			callBack.onFail(-11001, "Exception:" + e.getMessage(), "");
		}
	}
	/**
	 * Holder class: the JVM creates SINGLETON on its first access, and class initialization runs
	 * only once, even when threads race.
	 */
	private static class SingleTonFifthInner {
		private static final PaymentSwitchHelper SINGLETON = new PaymentSwitchHelper();
	}
}
