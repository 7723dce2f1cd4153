/*
 * Reads the player and channel identifiers from other SDK modules through synchronous SDKRouter
 * actions and casts each result to String.
 */
package com.ms.sdk.plugin.payment.data;

import android.content.Context;

import com.ms.sdk.base.router.sdk.SDKRouter;

public class ParamsCache {
    /**
     * 获取SDKRouter中心化的PlayerId
     *
     * @return String playerId
     */
    public static String getPlayerId(Context context) {
        Object playerId = SDKRouter.getInstance().syncAction(context, "login/getPlayerId", null);

        // A missing player id becomes an empty string, so this method never returns null.
        if (playerId == null) {
            return "";
        }
        return (String) playerId;
    }

    /**
     * 获取渠道id
     *
     * @return String 渠道id
     */
    public static String getChannelId(Context context) {
        Object channelId = SDKRouter.getInstance().syncAction(context, "coreData/getChannelID", null);

        // Unlike getPlayerId, a null router result is returned here as null.
        return (String) channelId;
    }
}
