/*
 * Exposes the login module's state to other modules through router provider methods and reacts to
 * account notifications from elsewhere in the SDK. Every getter reads static fields of LoginHelper
 * (the current account, the OAuth data and the user id) at call time, so results change as soon as
 * LoginHelper updates them. Loading the provider registers it as a notification listener. After
 * that, notify maps message codes onto LoginHelper calls that switch, log out, refresh, update,
 * clear or delete the account.
 */
package com.ms.sdk.plugin.login;

import android.content.Context;
import android.net.Uri;

import com.ms.sdk.base.event.notify.IMsldNotify;
import com.ms.sdk.base.event.notify.MsldMessage;
import com.ms.sdk.base.event.notify.MsldNotifyListener;
import com.ms.sdk.base.gson.custom.MSGson;
import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.router.facade.template.IProvider;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.plugin.login.bean.MSLDAccount;
import com.ms.sdk.plugin.login.logic.LoginHelper;

public class LoginProvider implements IMsldNotify, IProvider {

    private static final String TAG = "MS-SDK:Login-Provider";

    @Override
    public void load(Context context) {
        // Registration happens here, so notifications are only handled after the router has loaded
        // this provider.
        MsldNotifyListener.get().register(this);
    }

    //账号栏目接口
    public boolean isLedouLogin(Context context, Uri uri) {
        // Reads the flag directly, with no account check, unlike most getters below.
        return LoginHelper.isLedouLogin;
    }

    public boolean isLogined(Context context, Uri uri) {
        // Logged-in means only that an account object is held; mOAuth is not checked.
        return LoginHelper.mAccount != null;
    }

    public MSLDAccount getMSLDAccount(Context context, Uri uri) {
        return LoginHelper.mAccount;
    }

    public String getMSLDAccountString(Context context, Uri uri) {
        return beanToString(LoginHelper.mAccount);
    }

    public String getZXBPi(Context context, Uri uri) {
        // The account getters share one pattern: with no account they return a neutral default
        // (empty string, false or 0) instead of null. A caller therefore cannot tell a missing
        // account from an empty field.
        if (LoginHelper.mAccount == null) {
            return "";
        }
        return LoginHelper.mAccount.pi;
    }

    public boolean getCertification(Context context, Uri uri) {
        if (LoginHelper.mAccount == null) {
            return false;
        }
        return LoginHelper.mAccount.realNameVerified;
    }

    public boolean isMinor(Context context, Uri uri) {
        if (LoginHelper.mAccount == null) {
            return false;
        }
        return LoginHelper.mAccount.isMinors;
    }

    public int getAge(Context context, Uri uri) {
        if (LoginHelper.mAccount == null) {
            return 0;
        }
        return LoginHelper.mAccount.age;
    }

    public boolean isGuestLogin(Context context, Uri uri) {
        if (LoginHelper.mAccount == null) {
            return false;
        }

        return LoginHelper.mAccount.isVisitor;
    }

    public String getLoginType(Context context, Uri uri) {
        if (LoginHelper.mAccount == null) {
            return "";
        }
        return LoginHelper.mAccount.loginType;
    }

    public String getPlayerId(Context context, Uri uri) {
        if (LoginHelper.mAccount == null) {
            return "";
        }
        return LoginHelper.mAccount.playerId;
    }

    public String getOpenId(Context context, Uri uri) {
        if (LoginHelper.mAccount == null) {
            return "";
        }
        return LoginHelper.mAccount.openId;
    }

    public String getChannelOpenId(Context context, Uri uri) {
        if (LoginHelper.mAccount == null) {
            return "";
        }
        return LoginHelper.mAccount.thirdPartyOpenId;
    }

    public String getUserId(Context context, Uri uri) {
        // Unlike the account getters, no default is substituted here.
        return LoginHelper.mUserId;
    }

    public boolean isNewPlayer(Context context, Uri uri) {
        if (LoginHelper.mAccount == null) {
            return false;
        }
        return LoginHelper.mAccount.newPlayer;
    }

    //鉴权接口
    public String getTokenType(Context context, Uri uri) {
        // Token getters check mOAuth rather than mAccount. They can therefore return values when
        // no account is held, and the reverse also holds.
        if (LoginHelper.mOAuth == null) {
            return "";
        }
        return LoginHelper.mOAuth.tokenType;
    }

    public String getAccessToken(Context context, Uri uri) {
        if (LoginHelper.mOAuth == null) {
            return "";
        }
        return LoginHelper.mOAuth.accessToken;
    }

    public void getPlayerIdList(Context context, Uri uri, SDKRouterCallBack routerCallBack) {
        // The result arrives through routerCallBack, not a return value.
        LoginHelper.queryPidList(context, uri, routerCallBack);
    }

    /**
     * 其他模块登录或者登出都会发送消息通知，在此根据消息码处理账号状态
     *
     * @param msldMessage 通知消息
     */
    @Override
    public void notify(MsldMessage msldMessage) {
        // Codes 4101, 4104 and 4106 cast data to String, so senders must put a String there or the
        // cast throws ClassCastException. The switch and logout codes pass data on untyped, and
        // unknown codes are ignored.
        switch (msldMessage.code) {
            case 4099:
                LoginHelper.ledouSwitchAccount(msldMessage.data);
                break;
            case 4100:
                LoginHelper.logout(null, msldMessage.data);
                break;
            case 4101:
                LoginHelper.refreshAccount((String) msldMessage.data);
                break;
            case 4115:
                MSLog.d(TAG, "clearAccount:" + msldMessage.msg);
                LoginHelper.clearAccount();
                break;
            case 4104:
                LoginHelper.updatedAccountInfo((String) msldMessage.data);
                break;
            case 4103:
                LoginHelper.channelSwitchAccount(msldMessage.data);
                break;
            case 4106:
                LoginHelper.deleteAccount((String) msldMessage.data);
                break;
            default:
                break;
        }
    }

    /**
     * Serializes the account with the SDK's Gson instance. Null input returns null, and so does
     * any serialization exception, which is swallowed without logging.
     */
    private String beanToString(MSLDAccount account) {
        if (account == null) {
            return null;
        }
        try {
            return MSGson.newGson().toJson(account);
        } catch (Exception e) {
        }
        return null;
    }
}
