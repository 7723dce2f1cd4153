/*
 * Checks the online config. initSDK and the onlineconfig/init path fetch it from ReportBackend,
 * and the onlineconfig getters then answer from it. A cached file answers when fetching fails, and
 * both a resume and a connectivity broadcast fetch the config again and rewrite the cache. Tests
 * swap ReportBackend.onlineConfig for a changed copy or for null and restore the published object
 * in finally, because that field is shared with later tests.
 */
package com.ms.sdk.plugin.onlineconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.gson.JsonObject;
import com.ms.sdk.api.MSLDSDK;
import com.ms.sdk.base.utils.MsFileUtil;
import com.ms.sdk.core.callback.MSLDCallback;
import com.ms.sdk.plugin.dlog.ReportTestSupport;

import backend.ReportBackend;

import org.junit.Test;

/** The online config fetched at initSDK, cached, and refreshed on resume and connectivity. */
public class OnlineConfigTest extends ReportTestSupport {

    /**
     * Path of the config GET that requests() counts.
     */
    private static final String CONFIG = "/ms-pcsys/sdk_/config/online";
    /**
     * File where the module caches the config, read and written through MsFileUtil; its content
     * wraps the config under a "config" key.
     */
    private static final String CACHE = "config/onlineConfig";

    private static JsonObject withRealNameAuth(JsonObject config, String value) {
        // A copy is made so the published config shared with other tests is left unchanged.
        JsonObject copy = config.deepCopy();
        copy.getAsJsonObject("serviceConfig").getAsJsonObject("idsLogin").addProperty("realNameAuth", value);
        return copy;
    }

    @Test
    public void initSdkFetchesTheConfigAndTheGettersAnswerFromIt() {
        long asked = requests("GET", CONFIG);
        // A one-element array lets the anonymous callback set a flag that the waitFor lambda can
        // read.
        boolean[] done = new boolean[1];
        MSLDSDK.initSDK(activity, new MSLDCallback<Object>() {
            @Override
            public void onSuccess(String msg, Object data) {
                done[0] = true;
            }

            @Override
            public void onFail(int code, String msg, Object data) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);

        // Initialisation fetched the config exactly once.
        assertEquals(asked + 1, requests("GET", CONFIG));
        assertEquals(true, sync("onlineconfig/isRealNameEnable"));
        assertEquals(true, sync("onlineconfig/isForceRealName"));
        assertEquals(ReportBackend.onlineConfig.getAsJsonObject("serviceConfig").getAsJsonObject("idsCompliance")
                .get("realNameContentConfiguration").getAsString(), sync("onlineconfig/getRealNameContent"));
        assertEquals(true, sync("onlineconfig/isShowDeleteAccount"));
        assertEquals(false, sync("onlineconfig/isQuickLoginShowSafeTip"));
        assertEquals(true, sync("onlineconfig/isAliPayH5"));
        assertEquals(false, sync("onlineconfig/isTrial"));
    }

    @Test
    public void switchesMissingFromTheConfigAnswerFalse() {
        JsonObject published = ReportBackend.onlineConfig;
        // The copy is edited so the published object can be put back afterwards.
        ReportBackend.onlineConfig = published.deepCopy();
        JsonObject service = ReportBackend.onlineConfig.getAsJsonObject("serviceConfig");
        service.getAsJsonObject("idsLogin").remove("realNameAuth");
        // societyBean is replaced with an empty object, which removes whatever switches it held.
        service.add("societyBean", new JsonObject());
        try {
            assertTrue(call("onlineconfig/init", null).ok);
        } finally {
            // Restored before the getter checks, which still answer false, so they read the config
            // already fetched rather than the backend.
            ReportBackend.onlineConfig = published;
        }
        assertEquals(false, sync("onlineconfig/isRealNameEnable"));
        assertEquals(false, sync("onlineconfig/isForceRealName"));
        assertEquals(false, sync("onlineconfig/isH5LiveEnable"));
    }

    @Test
    public void cacheAnswersWhileTheServerFailsAndResumeOrConnectivityRefreshIt() {
        JsonObject published = ReportBackend.onlineConfig;
        try {
            // Seeds the cache with realNameAuth "2", which the getters below read as real name
            // enabled but not forced.
            MsFileUtil.saveFileFromString(activity, CACHE, "{\"config\":" + withRealNameAuth(published, "2") + "}");
            // With no config published the fetch fails, as the failed init below shows.
            ReportBackend.onlineConfig = null;
            long asked = requests("GET", CONFIG);

            assertFalse(call("onlineconfig/init", null).ok);
            // A single failed init sends three GETs to the config path.
            assertEquals(asked + 3, requests("GET", CONFIG));
            assertEquals(true, sync("onlineconfig/isRealNameEnable"));
            assertEquals(false, sync("onlineconfig/isForceRealName"));
            // With the cache loaded, callers do not need to wait for the online config.
            assertEquals(false, sync("onlineconfig/isNeedWaitingGetOnlineConfig"));

            // realNameAuth "0" turns real name off; onResume fetches it, and the cache file is
            // rewritten to hold it.
            ReportBackend.onlineConfig = withRealNameAuth(published, "0");
            MSLDSDK.Act.onResume(activity);
            waitFor(() -> Boolean.FALSE.equals(sync("onlineconfig/isRealNameEnable")));
            waitFor(() -> MsFileUtil.readMsFile2String(activity, CACHE).contains("\"realNameAuth\":\"0\""));

            ReportBackend.onlineConfig = published;
            // A connectivity broadcast fetches the config again, bringing back the published
            // version in which real name is forced.
            activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            waitFor(() -> Boolean.TRUE.equals(sync("onlineconfig/isForceRealName")));
        } finally {
            ReportBackend.onlineConfig = published;
        }
    }
}
