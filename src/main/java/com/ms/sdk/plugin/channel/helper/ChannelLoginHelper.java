/*
 * Performs a channel login in two network steps: request data is exchanged for tokens, then the
 * access token fetches the player's session info. The token result and the player bean are cached
 * in static fields, and refreshAccountInfo and sendDeleteAccountNotify rely on that cache from an
 * earlier successful login. Once player info arrives, the code posts a bus message (4104 for a
 * refresh, 4103 for an account switch), invokes the callback, may show an account-deletion toast,
 * and saves the user through ChannelSQLiteData. switchAccount and refreshLogin first overwrite
 * loginType with the last channel identifier.
 */
package com.ms.sdk.plugin.channel.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.ms.sdk.base.event.notify.MsldMessage;
import com.ms.sdk.base.event.notify.MsldNotifyUpdata;
import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.net.ms.MsRequest;
import com.ms.sdk.base.net.ms.callback.MsRequestCallback;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.base.utils.ApplicationCache;
import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.plugin.channel.MsChannelProvider;
import com.ms.sdk.plugin.channel.bean.ChanneloginResult;
import com.ms.sdk.plugin.channel.data.UrlConsts;
import com.ms.sdk.plugin.channel.data.db.ChannelSQLiteData;
import com.ms.sdk.plugin.login.bean.MsLoginResultBean;
import com.ms.sdk.plugin.login.utils.LoginDataUtil;
import com.ms.sdk.utils.TimeUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道登录帮助类
 * 1.支持渠道登录
 * 2.支持账户切换
 */
public class ChannelLoginHelper {

    private static final String TAG = "MS-SDK:CHANNEL-LOGIN";

    /**
     * Null until a token response succeeds, and replaced on every later one; refreshAccountInfo
     * and sendDeleteAccountNotify read their tokens from it.
     */
    private static ChanneloginResult channeloginResult;

    /**
     * Replaced each time a session-info request succeeds, before the tip, notification and
     * database steps that read it.
     */
    public static MsLoginResultBean msLoginResultBean;

    /**
     * 渠道切换登录
     */
    public static void switchAccount(JSONObject data, SDKRouterCallBack callBack) {
        // Gets the stored channel identifier through the router; when it is null or empty, the
        // caller's own loginType is left unchanged.
        String lastLoginType = (String) SDKRouter.getInstance().syncAction(ApplicationCache.get(), "coreData/getChannelIdentifier", null);
        if (!TextUtils.isEmpty(lastLoginType)) {
            try {
                // Writes into the caller's JSONObject, so the caller sees the added loginType.
                data.put("loginType", lastLoginType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Passing true here later causes a 4103 switch-account message to be posted before the
        // callback.
        ledouLogin(true, data, callBack);
    }

    /**
     * 渠道登录登录
     */
    public static void ledouLogin(JSONObject data, SDKRouterCallBack callBack) {
        ledouLogin(false, data, callBack);
    }

    public static void ledouLogin(boolean isSwitchAccount, JSONObject data, SDKRouterCallBack callBack) {
        getMSLDAccount(false, isSwitchAccount, data, callBack);
    }

    public static void refreshLogin(JSONObject data, SDKRouterCallBack<MsLoginResultBean> callBack) {
        String lastLoginType = (String) SDKRouter.getInstance().syncAction(ApplicationCache.get(), "coreData/getChannelIdentifier", null);
        if (!TextUtils.isEmpty(lastLoginType)) {
            try {
                data.put("loginType", lastLoginType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The first argument selects the refresh branch, so the callback receives the raw bean and
        // a 4104 message is posted.
        getMSLDAccount(true, false, data, callBack);
    }

    /**
     * 从服务端获取用户信息
     *
     * @param isRefreshData true：刷新数据， false：渠道登录登录
     */
    public static void getMSLDAccount(final boolean isRefreshData, final boolean isSwitchAccount,
                                                              JSONObject msldAccountRequestData, final SDKRouterCallBack callBack) {
        String url = UrlConsts.URL_THIRD_CHANNEL_LOGIN;
        // A loginType of exactly "GS" sends the token request to the alternate GS URL.
        if (checkIsGameSales(msldAccountRequestData)) {
            url = UrlConsts.URL_THIRD_CHANNEL_LOGIN_GS;
        }
        HashMap<String, Object> signMap = new HashMap<>();
        signMap.put("key", "ms_sign");
        // When no ms_sign value is stored, packageNameSign is simply left out of the request.
        Object sdkKey = SDKRouter.getInstance().syncAction(ApplicationCache.get(), "coreData/get", signMap);
        if (sdkKey != null) {
            try {
                msldAccountRequestData.put("packageNameSign", sdkKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String postString = msldAccountRequestData.toString();
        MSLog.d(TAG, "channel login request: " + postString);

        MsRequest.post(ApplicationCache.get(), url, postString, new MsRequestCallback<ChanneloginResult>() {
            @Override
            public void onSuccess(int code, String msg, ChanneloginResult result) {
                try {
                    // The tokens are cached before the session-info call, so refreshAccountInfo
                    // can reuse them even if that second request fails.
                    channeloginResult = result;
                    String accessToken = result.accessToken;
                    String refreshToken = result.refreshToken;
                    String tokenType = result.tokenType;

                    getAccountInfo(isRefreshData, isSwitchAccount, tokenType, accessToken, refreshToken, callBack);
                } catch (Exception e) {
                    e.printStackTrace();
                    MSLog.e(TAG, "请求出错：" + e.getMessage());
                    if (null != callBack) {
                        callBack.onFail(-11001, e.getMessage(), null);
                    }
                }
            }

            @Override
            public void onFailure(int code, String dataInfo, Object obj) {
                MSLog.e(TAG, "请求出错：" + dataInfo + "code=" + code);
                if (null != callBack) {
                    callBack.onFail(code, dataInfo, obj);
                }
            }
        });
    }

    public static void refreshAccountInfo(SDKRouterCallBack callBack) {
        refreshAccountInfo(0,0,callBack);
    }

    /**
     * Reuses the cached tokens and always takes the refresh branch; field and isNew only travel
     * into the content of the 4104 message.
     */
    public static void refreshAccountInfo(int field,int isNew,SDKRouterCallBack callBack) {
        if(channeloginResult != null) {
            getAccountInfo(field, isNew,true, false, channeloginResult.tokenType, channeloginResult.accessToken, channeloginResult.refreshToken, callBack);
        }else{
            // Without a cached token result, the call fails immediately with -11001 and no request
            // is made.
            callBack.onFail(-11001, "未登陆", "");
        }
    }

    public static void getAccountInfo(boolean isRefreshData, final boolean isSwitchAccount,
                                                             String tokenType, String accessToken, String refreshToken,
                                                             final SDKRouterCallBack callBack) {
        // Used by the login flows, where field and isNew default to 0.
        getAccountInfo(0,0,isRefreshData, isSwitchAccount, tokenType, accessToken, refreshToken, callBack);
    }

    /**
     * 获取用户信息
     * @param isRefreshData true：刷新数据， false：渠道登录登录
     */
    public static void getAccountInfo(final int field,final int isNew,final boolean isRefreshData, final boolean isSwitchAccount,
            final String tokenType, final String accessToken, final String refreshToken, final SDKRouterCallBack callBack) {
        String url = UrlConsts.URL_GET_USER_SESSION_INFO;
        HashMap<String,String> map = new HashMap<>(1);
        // The access token is sent as the token parameter and is also passed separately together
        // with tokenType.
        map.put("token",accessToken);
        MsRequest.get(ApplicationCache.get(), url, accessToken, tokenType, map, new MsRequestCallback<MsLoginResultBean>() {
            @Override
            public void onSuccess(int code, String msg, MsLoginResultBean loginResultBean) {
                msLoginResultBean = loginResultBean;

                //显示删除账号提示
                showDeleteAccountTip(msLoginResultBean);

                // On the refresh path, 4104 carries JSON with field, isNew and the generated
                // account string; an error while building it is only logged, and the callback
                // still receives the bean itself. The login path instead returns the generated
                // account string.
                if (isRefreshData) {
                    try {
                        String account = LoginDataUtil.generate(accessToken, tokenType, loginResultBean);
                        JSONObject content = new JSONObject();
                        content.put("field",field);
                        content.put("isNew",isNew);
                        content.put("account", account);
                        MsldMessage message = new MsldMessage(4104, "",
                                content.toString());
                        MsldNotifyUpdata.get().post(message);
                    } catch (Exception e) {
                        MSLog.d(TAG, e.getMessage());
                    }
                    callBack.onSuccess("登录信息刷新成功", loginResultBean);
                } else {
                    // For an account switch, the 4103 message is posted before the caller's
                    // callback runs.
                    if (isSwitchAccount) {
                        MsldMessage message = new MsldMessage(4103, "switch account",
                                LoginDataUtil.generate(accessToken, tokenType, loginResultBean));

                        MsldNotifyUpdata.get().post(message);
                    }

                    if(null != callBack) {
                        callBack.onSuccess("渠道登录成功", LoginDataUtil.generate(accessToken, tokenType, loginResultBean));
                    }
                }

                //账号信息入库
                ChannelSQLiteData.getInstance().insertUser(msLoginResultBean.getPlayer().getPlayerId(),
                        accessToken, tokenType, refreshToken, String.valueOf(TimeUtils.getNowMills()),
                        msLoginResultBean);
            }

            @Override
            public void onFailure(int code, String dataInfo, Object obj) {
                if(callBack!=null) {
                    callBack.onFail(code, dataInfo, obj);
                }
                MSLog.d(TAG, "query order onFailure result:" + dataInfo);
            }
        });
    }

    /**
     * 显示删除账号提示
     * @param msLoginResultBean -
     */
    public static void showDeleteAccountTip(MsLoginResultBean msLoginResultBean) {
        // A player flag of 2 triggers the tip; the flag is reset to 0 first, so a later pass over
        // the same bean does not show it again.
        if (msLoginResultBean != null && 2 == msLoginResultBean.getPlayer().getPlayerFlag()) {
            //提示显示之后将置为默认
            msLoginResultBean.getPlayer().setPlayerFlag(0);

            // Posts to the main looper so the toast is created on the main thread, whichever
            // thread delivers the response.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // With no current activity no toast is shown; any exception in this block
                        // is swallowed.
                        Activity activity = MsChannelProvider.getActivity();
                        MSLog.d(TAG, " channel -> playerFlag: 2");
                        if (activity != null) {
                            Toast.makeText(
                                    activity,
                                    ResourceToolsUtils.getString(ResourceToolsUtils.getStringId("ms_sdk_channel_text_delete_account_tip")),
                                    Toast.LENGTH_SHORT
                            ).show();
                        }
                    } catch (Exception e) {
                        //do nothing
                    }
                }
            });
        }
    }

    /**
     * 发送账号注销消息
     */
    public static void sendDeleteAccountNotify() {
        try {
            // If no token result is cached, both values stay null and the 4106 message is still
            // built from the cached bean.
            String accessToken = null;
            String tokenType = null;
            if (null != channeloginResult) {
                accessToken = channeloginResult.accessToken;
                tokenType = channeloginResult.tokenType;
            }

            MsldMessage message = new MsldMessage(4106, "",
                    LoginDataUtil.generate(accessToken, tokenType, msLoginResultBean));

            MsldNotifyUpdata.get().post(message);
        } catch (Exception e) {
            //do nothing
        }
    }

    /**
     * 判断是否是GS渠道登录
     * @param requestData -
     * @return true是GS渠道，false不是
     */
    private static boolean checkIsGameSales(JSONObject requestData) {
        try {
            // getString throws when loginType is missing, which lands in the catch and returns
            // false.
            String loginType = requestData.getString("loginType");
            // The comparison is exact and case-sensitive, so only "GS" selects the GS URL.
            if (!com.ms.sdk.base.router.compiler.utils.TextUtils.isEmpty(loginType) && loginType.equals("GS")) {
                return true;
            }
        } catch (Exception e) {
            //do nothing
        }
        return false;
    }
}
