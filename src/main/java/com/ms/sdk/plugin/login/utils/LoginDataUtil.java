/*
 * Turns a server login result bean into the JSON string that LoginHelper parses: an object whose
 * Account and OAuth members are each a JSON-encoded string rather than a nested object. Building
 * the account has side effects. It stores the user id in LoginHelper.mUserId. When the server
 * returns an old device id that differs from the current one, it also writes that id to the UUID
 * manager and the core data store.
 */
package com.ms.sdk.plugin.login.utils;

import com.zenvidex.library.nuuid.UuidGetManager;
import com.ms.sdk.base.gson.custom.MSGson;
import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.router.compiler.utils.TextUtils;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.utils.ApplicationCache;
import com.ms.sdk.plugin.login.bean.MSLDAccount;
import com.ms.sdk.plugin.login.bean.MsLoginResultBean;
import com.ms.sdk.plugin.login.bean.OAuth;
import com.ms.sdk.plugin.login.logic.LoginHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDataUtil {

    private static final String TAG = "MS-SDK:AccountInfoHelper";

    /**
     * A JSONException skips the remaining puts, so the returned string can lack OAuth, or both
     * members.
     */
    public static String generate(String token, String openUid, MsLoginResultBean bean) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("Account", MSGson.newGson().toJson(generateAccount(bean)));
            jo.put("OAuth", MSGson.newGson().toJson(new OAuth(openUid, token)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MSLog.d(TAG, "jo:" + jo.toString());
        return jo.toString();
    }

    /**
     * 判断是否是已设置实名信息的
     */
    private static boolean isRealName(MsLoginResultBean resultBean){
        if (resultBean == null || TextUtils.isEmpty(resultBean.getIdCard())){
            return false;
        }
        return true;
    }

    /**
     * Expects the account, player, session and game in the bean to be non-null. Integer flags
     * count as true only when exactly 1, so 0, 2 or -1 all give false.
     */
    private static MSLDAccount generateAccount(MsLoginResultBean bean) {
        LoginHelper.mUserId = bean.getAccount().getUserId();
        saveDeviceId(bean.getPlayer().getOldDeviceId());
        MSLDAccount account = new MSLDAccount();
        String pi = bean.getPlayer().getPi() != null ? bean.getPlayer().getPi() : "";
        boolean verifiedRealName = bean.getPlayer().getRealNameFlag() == 1;
        boolean isNewPlayer = bean.getPlayer().getIsNewComer() == 1;
        String accountName = bean.getPhone();
        boolean hasSetPassword = bean.getAccount().getHasPassword() == 1;
        boolean isMinors = bean.getPlayer().getMinors() == 1;
        boolean isVisitor = bean.getAccount().getIsVisitor() == 1;
        account.playerId = bean.getPlayer().getPlayerId();
        account.nickName = bean.getNickName();
        account.avatarUrl = bean.getPlayer().getImage();
        // phoneBound follows whether a phone came back, but the number itself is always sent as an
        // empty string.
        account.phoneBound = !TextUtils.isEmpty(accountName);
        account.phoneNumber = "";
        account.realNameVerified = verifiedRealName;
        account.pi = pi;
        account.passwordSetted = hasSetPassword;
        account.realName = bean.getRealName();
        account.newPlayer = isNewPlayer;
        account.openId = bean.getSession().getOpenId();
        account.sessionId = bean.getSession().getSessionId();
        account.gameId = String.valueOf(bean.getGame().getId());
        account.lastLoginTime = String.valueOf(bean.getPlayer().getLoginTime());
        account.loginType = bean.getCurrentLoginType();
        account.isMinors = isMinors;
        account.age = bean.getPlayer().getAge();
        account.isVisitor = isVisitor;
        account.thirdPartyOpenId = bean.getPlayer().getOpenId();
        account.thirdPartyUnionId = bean.getPlayer().getUnionid();
        Map extend = bean.getPlayer().getExtend();
        // extend goes out as a JSON string, or as an empty string when absent; this is the value
        // channelLogin forwards as extend.
        account.extend =  extend!=null? MSGson.newGson().toJson(extend):"";
        return account;
    }

    /**
     * 保存老设备Id
     */
    private static void saveDeviceId(String oldDeviceId) {
        //老设备id不为空并且和当前设备id不一致则保存
        if(!TextUtils.isEmpty (oldDeviceId) && !oldDeviceId.equals(SDKRouter.getInstance().syncAction(
            ApplicationCache.get(),
            "coreData/getDeviceID",
            null
        )) && ApplicationCache.get() != null){
            // Reached only when the old id is non-empty and differs from the current device id.
            // The UUID manager gets the id first, then core data stores it under the key
            // device_id.
            UuidGetManager.getInstance().updateUuid(ApplicationCache.get(),oldDeviceId);
            SDKRouter.getInstance().syncAction(
                ApplicationCache.get(),
                "coreData/save",
                new HashMap<String,Object>(){{
                    put("key", "device_id");
                    put("value", oldDeviceId);
                }});
        }
    }
}
