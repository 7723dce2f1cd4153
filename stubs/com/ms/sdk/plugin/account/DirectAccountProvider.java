// Stand-in for the SDK's own account service, module "directAccount" (see AccountProvider): logout,
// the signed-in player's session info, its refresh, and the steps after an account deletion.
package com.ms.sdk.plugin.account;

import android.content.Context;
import android.net.Uri;

import com.ms.sdk.base.event.notify.MsldMessage;
import com.ms.sdk.base.event.notify.MsldNotifyUpdata;
import com.ms.sdk.base.gson.custom.MSGson;
import com.ms.sdk.base.net.ms.MsRequest;
import com.ms.sdk.base.router.facade.template.IProvider;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.plugin.channel.helper.ChannelLoginHelper;
import com.ms.sdk.plugin.login.bean.MsLoginResultBean;

import java.util.HashMap;

import org.json.JSONObject;

public class DirectAccountProvider implements IProvider {

    @Override
    public void load(Context context) {
    }

    /** Forgets the saved sign-in and clears the login module's account (4115). */
    public void logout(Context context, Uri uri, SDKRouterCallBack callBack) {
        AccountProvider.store().remove("oauth");
        MsldNotifyUpdata.get().post(new MsldMessage(4115, "account logout", null));
        callBack.onSuccess("logout", null);
    }

    public MsLoginResultBean getMsLoginResultBean(Context context, Uri uri) {
        return ChannelLoginHelper.msLoginResultBean;
    }

    public String getMsLoginResultBeanString(Context context, Uri uri) {
        MsLoginResultBean bean = ChannelLoginHelper.msLoginResultBean;
        return bean == null ? null : MSGson.newGson().toJson(bean);
    }

    /** Reads the session info again with the saved token; the login module hears it as 4104. */
    public void refreshUserInfo(Context context, Uri uri, SDKRouterCallBack callBack) {
        try {
            JSONObject oauth = new JSONObject(AccountProvider.store().getString("oauth"));
            ChannelLoginHelper.getAccountInfo(Integer.parseInt(uri.getQueryParameter("field")),
                    Integer.parseInt(uri.getQueryParameter("newField")), true, false,
                    oauth.getString("tokenType"), oauth.getString("accessToken"), null, callBack);
        } catch (Exception e) {
            callBack.onFail(-11001, "no saved account", null);
        }
    }

    /** The account is gone: forget it and log out with reason "2". */
    public void afterDeleteAccount(Context context, Uri uri, SDKRouterCallBack callBack) {
        AccountProvider.store().remove("oauth");
        HashMap<String, String> reason = new HashMap<>();
        reason.put("logoutReason", "2");
        MsldNotifyUpdata.get().post(new MsldMessage(4100, "logout", reason));
        callBack.onSuccess("logout", null);
    }

    /** The deletion tip was shown: the player is no longer flagged, here and on the server. */
    public void modifyPlayerFlag(Context context, Uri uri, SDKRouterCallBack callBack) {
        if (ChannelLoginHelper.msLoginResultBean != null) {
            ChannelLoginHelper.msLoginResultBean.getPlayer().setPlayerFlag(0);
        }
        MsRequest.post(context, SDKRouter.getInstance().syncAction(context, "coreData/getMsHost", null)
                + "/ms-player/sdk_/player/flag/modify", "", true, false, null);
        if (callBack != null) {
            callBack.onSuccess("player flag modified", null);
        }
    }
}
