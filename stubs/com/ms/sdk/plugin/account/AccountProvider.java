// Stand-in for the SDK's own account service, module "account" (its sign-in pages and user center
// are a separate sign-in service, not rebuilt): it signs this device in as a guest against the
// backend stand-in and answers {"Account","OAuth"} as LoginHelper reads it; after each sign-in it
// posts 4107 with the session's player flag. The user center is a plain dialog whose "switch
// account" signs a new guest in and posts 4099.
package com.ms.sdk.plugin.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import com.ms.sdk.base.event.notify.MsldMessage;
import com.ms.sdk.base.event.notify.MsldNotifyUpdata;
import com.ms.sdk.base.net.ms.MsRequest;
import com.ms.sdk.base.net.ms.callback.MsRequestCallback;
import com.ms.sdk.base.router.facade.template.IProvider;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.base.utils.ApplicationCache;
import com.ms.sdk.plugin.channel.data.UrlConsts;
import com.ms.sdk.plugin.channel.helper.ChannelLoginHelper;
import com.ms.sdk.plugin.login.bean.MsLoginResultBean;
import com.ms.sdk.plugin.login.bean.MSLDAccount;
import com.ms.sdk.plugin.login.logic.LoginHelper;
import com.ms.sdk.utils.SPUtils;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class AccountProvider implements IProvider {

    /** Keeps the OAuth JSON of the last sign-in, for autoLogin. */
    static SPUtils store() {
        return SPUtils.getInstance("account");
    }

    @Override
    public void load(Context context) {
    }

    /** Signs in again with the saved token; fails when none is saved or the server refuses it. */
    public void autoLogin(Context context, Uri uri, SDKRouterCallBack callBack) {
        try {
            JSONObject oauth = new JSONObject(store().getString("oauth"));
            ChannelLoginHelper.getAccountInfo(false, false, oauth.getString("tokenType"), oauth.getString("accessToken"), null, new SDKRouterCallBack() {
                @Override
                public void onSuccess(String msg, Object data) {
                    callBack.onSuccess(msg, data);
                    postPlayerFlag();
                }

                @Override
                public void onFail(int code, String msg, Object data) {
                    callBack.onFail(code, msg, data);
                }
            });
        } catch (Exception e) {
            callBack.onFail(-11001, "no saved account", null);
        }
    }

    /** Signs this device in as its guest account. */
    public void login(Context context, Uri uri, SDKRouterCallBack callBack) {
        signIn(context, (String) SDKRouter.getInstance().syncAction(context, "coreData/getDeviceID", null), callBack);
    }

    public void userCenter(final Context context, Uri uri, SDKRouterCallBack callBack) {
        MSLDAccount account = LoginHelper.mAccount;
        if (account == null) {
            callBack.onFail(-11001, "not logged in", null);
            return;
        }
        new AlertDialog.Builder(context).setTitle("用户中心")
                .setMessage("玩家 " + account.playerId + "\n" + account.nickName)
                .setPositiveButton("切换账号", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        signIn(context, UUID.randomUUID().toString(), new SDKRouterCallBack() {
                            @Override
                            public void onSuccess(String msg, Object data) {
                                MsldNotifyUpdata.get().post(new MsldMessage(4099, "switch account", data));
                            }

                            @Override
                            public void onFail(int code, String msg, Object data) {
                            }
                        });
                    }
                })
                .setNegativeButton("关闭", null).show();
        callBack.onSuccess("user center", null);
    }

    private static void signIn(Context context, String uid, final SDKRouterCallBack callBack) {
        try {
            JSONObject custom = new JSONObject().put("uid", uid).put("deviceId",
                    SDKRouter.getInstance().syncAction(context, "coreData/getDeviceID", null));
            ChannelLoginHelper.ledouLogin(new JSONObject().put("loginType", "GUEST").put("custom", custom), new SDKRouterCallBack() {
                @Override
                public void onSuccess(String msg, Object data) {
                    try {
                        store().put("oauth", new JSONObject((String) data).getString("OAuth"));
                    } catch (Exception e) {
                        store().remove("oauth");
                    }
                    callBack.onSuccess(msg, data);
                    postPlayerFlag();
                }

                @Override
                public void onFail(int code, String msg, Object data) {
                    callBack.onFail(code, msg, data);
                }
            });
        } catch (Exception e) {
            callBack.onFail(-11001, e.toString(), null);
        }
    }

    /** Reads the saved sign-in's session and posts its player flag (4107), as the account module does. */
    private static void postPlayerFlag() {
        try {
            JSONObject oauth = new JSONObject(store().getString("oauth"));
            String token = oauth.getString("accessToken");
            HashMap<String, String> query = new HashMap<>();
            query.put("token", token);
            MsRequest.get(ApplicationCache.get(), UrlConsts.URL_GET_USER_SESSION_INFO, token, oauth.getString("tokenType"), query,
                    new MsRequestCallback<MsLoginResultBean>() {
                        @Override
                        public void onSuccess(int code, String msg, MsLoginResultBean bean) {
                            MsldNotifyUpdata.get().post(new MsldMessage(4107, "player flag", bean.getPlayer().getPlayerFlag()));
                        }

                        @Override
                        public void onFailure(int code, String msg, Object data) {
                        }
                    });
        } catch (Exception e) {
            // nothing saved to read
        }
    }
}
