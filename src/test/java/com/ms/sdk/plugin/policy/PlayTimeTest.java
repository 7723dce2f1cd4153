package com.ms.sdk.plugin.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.time.Clock;
import java.time.Duration;

import backend.PolicyBackend;

public class PlayTimeTest extends PolicyTestBase {

    @Test
    public void visitorTimeRunsOutAfterTheCountdownAndReachesUnity() throws Exception {
        startGuest();
        await(() -> backend.BackendServer.requests.toString().contains("remainTime"));
        settle();
        assertNull(unity("OnLDPanguLimitDataNotify"));

        PolicyBackend.clock = Clock.offset(Clock.systemDefaultZone(), Duration.ofHours(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        await(() -> unity("OnLDPanguLimitDataNotify") != null);

        JSONObject data = JSON.parseObject(unity("OnLDPanguLimitDataNotify"));
        System.out.println(data);
        System.out.println(backend.BackendServer.requests);
    }
}
