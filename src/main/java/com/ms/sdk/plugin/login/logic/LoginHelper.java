/*
 * Keeps the signed-in account and OAuth token in static fields, and turns router login, switch,
 * refresh, update, delete and logout results into that state plus notify-bus messages. The login,
 * channelLogin and channelLogout interceptors swap the postcard's callback for a wrapper and then
 * let the route continue. When the route reports back, the wrapper parses a JSON string whose
 * Account and OAuth members are themselves JSON strings. It updates the static fields through
 * loginSuccess or logout, posts a message, and only then calls the caller's original callback. The
 * other public methods take the same JSON shape directly, and queryPidList separately posts the
 * app and device ids to a player lookup endpoint.
 */
package com.ms.sdk.plugin.login.logic;

import android.content.Context;
import android.net.Uri;

import com.ixlavik.zenvidex.utilities.basic.utils.LogUtil;
import com.ms.sdk.base.custom.report.sdklog.SdkLogInfo;
import com.ms.sdk.base.custom.report.sdklog.SdkLogUtils;
import com.ms.sdk.base.event.notify.MsldMessage;
import com.ms.sdk.base.event.notify.MsldNotifyUpdata;
import com.ms.sdk.base.gson.custom.MSGson;
import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.net.ms.MsRequest;
import com.ms.sdk.base.net.ms.callback.MsRequestCallback;
import com.ms.sdk.base.router.facade.Postcard;
import com.ms.sdk.base.router.facade.callback.InterceptorCallback;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.base.utils.ApplicationCache;
import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.plugin.login.bean.MSLDAccount;
import com.ms.sdk.plugin.login.bean.OAuth;
import com.ms.sdk.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHelper {
    public static final String TAG = "MS-SDK:Login-Helper";

    /**
     * Current account, set by loginSuccess, switchAccount, refreshAccount and updatedAccountInfo,
     * and cleared by clearAccount.
     */
    public static MSLDAccount mAccount;
    /**
     * OAuth token paired with mAccount and written in the same places; it can become null while
     * mAccount is set, because only the account is null-checked before both are stored.
     */
    public static OAuth mOAuth;
    /**
     * Written while LoginDataUtil builds login data and cleared by clearAccount; no other method
     * here writes it.
     */
    public static String mUserId;
    public static boolean isLedouLogin;// 标记是不是乐逗登录或切换



    /**
     * Only error code 99999 also shows the message as a short toast; every failure is forwarded
     * unchanged to the caller's callback, which must be non-null here.
     */
    private static void loginFail(boolean fromLedou, int errorCode, String errorMsg,
                                  Object data, final SDKRouterCallBack originalSdkRouterCallBack) {
        if (errorCode == 99999) {
            ToastUtils.showShort(errorMsg);
        }
        originalSdkRouterCallBack.onFail(errorCode, errorMsg, data);
    }

    /**
     * Commits only when both the account and the OAuth parsed to non-null. The static fields are
     * set before the message is posted, so listeners already read the new state. The caller gets
     * the account object rather than the raw JSON, and a missing part becomes failure -11007.
     */
    private static void loginSuccess(boolean isLedou, MSLDAccount mslAccount, OAuth oAuth,
                                     SDKRouterCallBack originalSdkRouterCallBack) {
        if (mslAccount != null && oAuth != null) {
            mAccount = mslAccount;
            mOAuth = oAuth;
            isLedouLogin = isLedou;

            MsldNotifyUpdata.get().post(new MsldMessage(4098, "login success", isLedouLogin));
            originalSdkRouterCallBack.onSuccess(ResourceToolsUtils.getString("ms_sdk_login_success"), mslAccount);
        } else {
            loginFail(isLedou, -11007, ResourceToolsUtils.getString("ms_sdk_login_fail"), null, originalSdkRouterCallBack);
        }
    }

    /**
     * Clears the stored account first, then builds the payload. A Map argument is copied and gets
     * logoutReason "1" only if it lacks one, so {logoutReason=3} stays 3, while null or a non-Map
     * gives {logoutReason=1}. That map is posted and logged, and the callback may be null here.
     */
    public static void logout(SDKRouterCallBack originalSdkRouterCallBack,Object data) {
        clearAccount();
        Map<String,String> map = new HashMap<>();
        if (data != null && data instanceof Map){
            map.putAll((Map)data);
            if (!map.containsKey("logoutReason")){
                map.put("logoutReason","1");
            }
        }else {
            map.put("logoutReason","1");
        }

        MsldNotifyUpdata.get().post(new MsldMessage(2, ResourceToolsUtils.getString("ms_sdk_user_logout"),map));
        if (originalSdkRouterCallBack != null) {
            originalSdkRouterCallBack.onSuccess(ResourceToolsUtils.getString("ms_sdk_logout_success"), null);
        }
        SdkLogInfo logInfo = new SdkLogInfo("mssdk_login","logout",map.toString(),"");
        SdkLogUtils.info(logInfo);
    }

    /**
     * Unlike loginFail, it accepts a null callback, and it leaves the stored account untouched.
     */
    private static void logoutFail(int errorCode, String errorMsg,
                                   Object data,
                                   SDKRouterCallBack originalSdkRouterCallBack) {
        if (originalSdkRouterCallBack != null)
            originalSdkRouterCallBack.onFail(errorCode,errorMsg, data);
    }

    /**
     * isLedouLogin keeps its value; only the account, token and user id are reset.
     */
    public static void clearAccount() {
        mAccount = null;
        mOAuth = null;
        mUserId = null;
    }

    /**
     * 更新帐号信息
     */
    public static void updatedAccountInfo(String data){
        // 解析数据
        try {
            // The outer object holds a JSON string under account, which in turn holds Account and
            // OAuth as JSON strings, hence the two levels of getString and parsing.
            JSONObject dataObject = new JSONObject(data);
            JSONObject accountAndOAuth = new JSONObject(dataObject.getString("account"));
            MSLDAccount mslAccount = MSGson.newGson().fromJson(accountAndOAuth.getString("Account"), MSLDAccount.class);
            OAuth oAuth = MSGson.newGson().fromJson(accountAndOAuth.getString("OAuth"), OAuth.class);

            // A null account keeps the previous state, but the message below is still posted,
            // carrying a null account.
            if (mslAccount != null) {
                mAccount = mslAccount;
                mOAuth = oAuth;
            }
            // These casts expect integer values; a missing key or another type throws into the
            // catch, so no message is posted.
            Integer field = (Integer) dataObject.get("field");
            Integer isNew = (Integer) dataObject.get("isNew");

            Map<String, Object> accountMap = new HashMap<>();
            accountMap.put("field", field);
            accountMap.put("isNew", isNew);
            accountMap.put("account", mslAccount);
            MsldNotifyUpdata.get().post(new MsldMessage(8, "", accountMap));

        } catch (Exception e) {
            MSLog.d(TAG,"updatedAccountInfo e:"+e.getMessage());
        }
    }

    /**
     * Same flow as updatedAccountInfo but for a flat Account/OAuth payload, with field and isNew
     * always reported as 0.
     */
    public static void refreshAccount(String data){
        try {
            JSONObject accountAndOAuth = new JSONObject(data);
            MSLDAccount mslAccount = MSGson.newGson().fromJson(accountAndOAuth.getString("Account"), MSLDAccount.class);
            OAuth oAuth = MSGson.newGson().fromJson(accountAndOAuth.getString("OAuth"), OAuth.class);
            if (mslAccount != null) {
                mAccount = mslAccount;
                mOAuth = oAuth;
            }
            Map<String, Object> accountMap = new HashMap<>();
            accountMap.put("field", 0);
            accountMap.put("isNew", 0);
            accountMap.put("account", mslAccount);
            MsldNotifyUpdata.get().post(new MsldMessage(8, "", accountMap));
        } catch (Exception e) {
            MSLog.d(TAG,"refreshAccount e:"+e.getMessage());
        }
    }

    /**
     * Only parses the account and posts it; the stored mAccount is not cleared here.
     */
    public static void deleteAccount(String data){
        // 解析数据
        try {
            JSONObject accountAndOAuth = new JSONObject(data);
            MSLDAccount mslAccount = MSGson.newGson().fromJson(accountAndOAuth.getString("Account"), MSLDAccount.class);

            MsldNotifyUpdata.get().post(new MsldMessage(12, "", mslAccount));
        } catch (Exception e) {
            MSLog.d(TAG,"deleteAccount e:"+e.getMessage());
        }
    }

    /**
     * SDK登录
     */
    public static void login(final Postcard postcard, InterceptorCallback callback) {
        // 注意，这里通过回调统一处理了登录的结果 SDK 内部处理后，再回调给应用层
        final SDKRouterCallBack originalSdkRouterCallBack = postcard.getSdkRouterCallBack();

        // The wrapper replaces the caller's callback on the postcard, so the downstream login
        // route reports to it; the original was captured above so the parsed result still reaches
        // the caller.
        postcard.setSdkRouterCallBack(
                new SDKRouterCallBack() {
                    @Override
                    public void onSuccess(String msg, Object data) {
                        try {
                            JSONObject loginInfo = new JSONObject((String) data);
                            MSLDAccount mslAccount = MSGson.newGson().fromJson(loginInfo.getString("Account"), MSLDAccount.class);
                            OAuth oAuth = MSGson.newGson().fromJson(loginInfo.getString("OAuth"), OAuth.class);
                            // A router login success is recorded with isLedou true.
                            loginSuccess(true, mslAccount, oAuth, originalSdkRouterCallBack);
                        } catch (Exception e) {
                            // Any parse problem, including a cast failure when data is not a
                            // String, is reported as CODE_PARSE_ERROR with null data.
                            loginFail(false, MsRequest.CODE_PARSE_ERROR, ResourceToolsUtils.getString("ms_sdk_user_data_parse_error"), null, originalSdkRouterCallBack);
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg, Object data) {
                        loginFail(true, errorCode, errorMsg, data, originalSdkRouterCallBack);
                    }
                }
        );
        // Continuing only after the swap ensures the route sees the wrapper rather than the
        // original callback.
        callback.onContinue(postcard);
    }


    /**
     * The flag is set before switchAccount so listeners of the switch message see the new value;
     * it stays set even if parsing fails.
     */
    public static void ledouSwitchAccount(Object data){
        isLedouLogin = true;
        switchAccount(data);
    }

    public static void channelSwitchAccount(Object data){
        isLedouLogin = false;
        switchAccount(data);
    }

    /**
     * Unlike loginSuccess, posts the switch message only when the account parsed, does not require
     * an OAuth, and calls no callback; a JSON error is only printed.
     */
    public static void switchAccount(Object data) {
        try {
            JSONObject loginInfo = new JSONObject((String) data);
            MSLDAccount mslAccount = MSGson.newGson().fromJson(loginInfo.getString("Account"), MSLDAccount.class);
            OAuth oAuth = MSGson.newGson().fromJson(loginInfo.getString("OAuth"), OAuth.class);

            if (mslAccount != null) {
                mAccount = mslAccount;
                mOAuth = oAuth;
                MsldNotifyUpdata.get().post(new MsldMessage(1, "switch account", mslAccount));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 渠道登录
     */
    public static void channelLogin(final Postcard postcard, InterceptorCallback callback) {
        // 注意，这里通过回调统一处理了登录的结果 SDK 内部处理后，再回调给应用层
        final SDKRouterCallBack originalSdkRouterCallBack = postcard.getSdkRouterCallBack();
        postcard.setSdkRouterCallBack(
            new SDKRouterCallBack() {
                @Override
                public void onSuccess(String msg, Object data) {
                    try {
                        JSONObject loginInfo = new JSONObject((String) data);

                        MSLDAccount mslAccount = MSGson.newGson().fromJson(loginInfo.getString("Account"), MSLDAccount.class);
                        // When the account carries a third-party open id, that id and the extend
                        // JSON go to the channelProxy route before the login is committed; a null
                        // account throws here and ends as a parse error.
                        if(mslAccount.thirdPartyOpenId !=null) {
                            Map<String, Object> params = new HashMap();
                            params.put("thirdPartyOpenId", mslAccount.thirdPartyOpenId);
                            params.put("extend", mslAccount.extend);
                            SDKRouter.getInstance().syncAction(postcard.getmActivityContext(), "channelProxy/setThirdLoginInfo", params);
                        }
                        OAuth oAuth = MSGson.newGson().fromJson(loginInfo.getString("OAuth"), OAuth.class);
                        // A channel login success is recorded with isLedou false.
                        loginSuccess(false, mslAccount, oAuth, originalSdkRouterCallBack);
                    } catch (Exception e) {
                        loginFail(false, MsRequest.CODE_PARSE_ERROR, ResourceToolsUtils.getString("ms_sdk_user_data_parse_error"), null, originalSdkRouterCallBack);
                    }
                }

                @Override
                public void onFail(int errorCode, String errorMsg, Object data) {
                    loginFail(false, errorCode, errorMsg, data, originalSdkRouterCallBack);
                }
            }
        );
        callback.onContinue(postcard);
    }

    /**
     * 渠道退出
     */
    public static void channelLogout(final Postcard postcard, InterceptorCallback callback) {
        MSLog.d(TAG, "channelLogout");
        // 注意，这里通过回调统一处理了退出的结果 SDK 内部处理后，再回调给应用层
        final SDKRouterCallBack originalSdkRouterCallBack = postcard.getSdkRouterCallBack();
        // On success the local account is cleared through logout with no payload, which gives
        // logoutReason 1; on failure the state is kept and the error is forwarded.
        postcard.setSdkRouterCallBack(new SDKRouterCallBack() {

            @Override
            public void onSuccess(String msg, Object data) {
                LoginHelper.logout(originalSdkRouterCallBack,null);
            }

            @Override
            public void onFail(int errorCode, String errorMsg, Object data) {
                LoginHelper.logoutFail(errorCode, errorMsg, data, originalSdkRouterCallBack);
            }
        });
        callback.onContinue(postcard);
    }

    /**
     * Reads the app id, device id and host synchronously through the router, then posts the two
     * ids to the host's getPhonePlayers path; on success msg and extra pass through unchanged.
     */
    public static void queryPidList(final Context context, final Uri uri, final SDKRouterCallBack callBack) {
        try {
            String gameId = (String) SDKRouter.getInstance().syncAction(ApplicationCache.get(), "coreData/getAppID", null);
            String deviceId = (String) SDKRouter.getInstance().syncAction(ApplicationCache.get(), "coreData/getDeviceID", null);
            Map<String, String> params = new HashMap<>();
            params.put("gameId", gameId);
            params.put("deviceId", deviceId);
            String basePlayUrl = (String) SDKRouter.getInstance().syncAction(ApplicationCache.get(), "coreData/getMsHost", null);
            String playUrl = basePlayUrl + "/ms-player/sdk_/player/pre/getPhonePlayers";
            MsRequest.post(ApplicationCache.get(), playUrl, params, new MsRequestCallback() {
                @Override
                public void onSuccess(int status, String msg, Object extra) {
                    LogUtil.i(TAG, "onSuccess:" + status + " - " + msg + " - " + extra);
                    callBack.onSuccess(msg, extra);
                }

                @Override
                public void onFailure(int status, String msg, Object extra) {
                    LogUtil.i(TAG, "onFailure:" + status + " - " + msg + " - " + extra);
                    // Every request failure is mapped to -11001; the original status appears only
                    // in the log.
                    callBack.onFail(-11001, msg, extra);
                }
                
            });
        } catch (Exception e) {
            // Setup exceptions, such as a non-String router value, also end as -11001, with an
            // empty string as data.
            callBack.onFail(-11001, "error exception ", "");
            LogUtil.i(TAG, "error exception " + e.getMessage());
        }
    }

}
