/*
 * Endpoint URLs of the channel plugin's login, session and certification calls.
 */
package com.ms.sdk.plugin.channel.data;

import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.utils.ApplicationCache;

/**
 * Server addresses of the channel plugin, on the configured msHost.
 */
public class UrlConsts {

    /**
     * Read once, when the class is first loaded, through the router's coreData/getMsHost, so
     * ApplicationCache must hold the application by then. A null host gives URLs that begin with
     * "null".
     */
    private static final String HOST = (String) SDKRouter.getInstance().syncAction(ApplicationCache.get(), "coreData/getMsHost", null);

    public static final String URL_THIRD_CHANNEL_LOGIN = HOST + "/ms-player/sdk_/player/channel/login";

    public static final String URL_THIRD_CHANNEL_LOGIN_GS = HOST + "/ms-player/sdk_/player/channel/gs/login";

    public static final String URL_GET_USER_SESSION_INFO = HOST + "/ms-player/sdk_/player/session/info";

    public static final String URL_CHANNEL_CERTIFICATION = HOST + "/ms-player/sdk_/player/channel/certification";
}
