/*
 * Checks the play-time and payment limits for guests and minors. Limits reach Unity as
 * OnLDPanguLimitDataNotify messages, and the dataType field of their JSON tells the kind of limit.
 * Server time is moved through PolicyBackend.clock, while idling the main looper fires the SDK's
 * own timers. Router answers come back through route as [code, message, data].
 */
package com.ms.sdk.plugin.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.solravik.androidplayer.SolravikAndroidPlayer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;
import backend.PolicyBackend;

public class LimitTest extends PolicyTestBase {

    private static JSONObject limitData() {
        String data = unity("OnLDPanguLimitDataNotify");
        // Parses the last limit message sent to Unity, or gives null when none has been sent since
        // the messages were cleared.
        return data == null ? null : JSON.parseObject(data);
    }

    private Object[] pay(String productId, String price) {
        Map<String, Object> params = new HashMap<>();
        params.put("productList", "[{\"productId\":\"" + productId + "\"}]");
        params.put("pay_price", price);
        return route("policy/paymentLimit", params);
    }

    private static long policyRequests(String path) {
        return BackendServer.requests.stream().filter(r -> r.path.contains(path)).count();
    }

    private static void setServerTime(LocalDate day, int hour) {
        ZoneId zone = ZoneId.systemDefault();
        // A fixed clock stops the server's time at that hour until it is changed again.
        PolicyBackend.clock = Clock.fixed(day.atTime(hour, 0).atZone(zone).toInstant(), zone);
    }

    @Test
    public void visitorTimeRunsOutAfterTheCountdownAndReachesUnity() throws Exception {
        startGuest();
        assertNull(limitData());
        Map time = (Map) route("policy/checkRemainTime", null)[2];
        assertEquals("visitorlimit", time.get("describe"));
        // A guest starts with more than 3500 seconds of play time left.
        assertTrue((long) time.get("remainderPlayTime") > 3500);

        // The server clock and the looper are both moved one hour, so the guest's countdown runs
        // out on both sides.
        PolicyBackend.clock = Clock.offset(PolicyBackend.clock, Duration.ofHours(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        await(() -> limitData() != null);

        assertEquals(1, limitData().getIntValue("dataType"));
        assertEquals("1", limitData().getString("forceLimit"));
        // Exactly one request carried the query parameter source=1.
        assertEquals(1, BackendServer.requests.stream().filter(r -> "1".equals(r.query.get("source"))).count());
        assertEquals(limitData().getString("tips"), SDKRouter.getInstance().syncAction(game, "policy/getTimeLimitTips", null));
        assertEquals(true, SDKRouter.getInstance().syncAction(game, "policy/isPolicyPluginExist", null));
    }

    @Test
    public void anEmptyPlayTimeAnswerFailsTheWaitingChecksAndLaterChecksAreAnsweredAgain() throws Exception {
        startGuest();
        BackendServer server = BackendServer.start();
        // The remaining-time route answers with empty data, so the check that handleRemainTime
        // starts has nothing to report.
        server.on("/ms-policy/sdk_/antiAddiction/remainTime", r -> BackendServer.ok(null));
        try {
            SDKRouter.getInstance().syncAction(game, "policy/handleRemainTime", null);
            // The check queued behind it fails with -11001.
            assertEquals(-11001, route("policy/checkRemainTime", null)[0]);
        } finally {
            // Registering the policy routes again, even when an assertion fails, lets the check
            // below be answered normally.
            PolicyBackend.register(server);
        }
        assertEquals("visitorlimit", ((Map) route("policy/checkRemainTime", null)[2]).get("describe"));
    }

    @Test
    public void visitorsChargeIsRefusedAndReachesUnityWhileAVerifiedAdultsReachesTheCashier() throws Exception {
        startGuest();
        SolravikAndroidPlayer.ShowChargeView(game, "p1", "Gems", 6f, "60 gems", "extra", "s1");
        await(() -> charge("onFail:"));
        // A guest's charge is refused with dataType 4 and never creates a pre-order.
        assertEquals(4, limitData().getIntValue("dataType"));
        assertEquals(0, policyRequests("/order/pre/create"));

        assertEquals(0, certify("张三", LocalDate.now().minusYears(30)));
        SolravikAndroidPlayer.ShowChargeView(game, "p1", "Gems", 6f, "60 gems", "extra", "s1");
        // Once an adult is certified, the charge creates one pre-order and reaches the cashier,
        // where it is cancelled.
        await(() -> charge("onCancel"));
        assertEquals(1, policyRequests("/order/pre/create"));
    }

    /** The game logged this answer of its charge. */
    private static boolean charge(String answer) {
        return ShadowLog.getLogsForTag("SolravikAndroidPlayer").stream().anyMatch(l -> l.msg.startsWith("charge " + answer));
    }

    @Test
    public void minorsAreStoppedInTheCurfewAndAfterTheirDailyTime() throws Exception {
        startGuest();
        LocalDate today = LocalDate.now();
        // 23:00 falls in the minors' curfew, so certifying a 12-year-old brings dataType 3.
        setServerTime(today, 23);
        assertEquals(0, certify("李四", today.minusYears(12)));
        await(() -> limitData() != null && limitData().getIntValue("dataType") == 3);

        UnityPlayer.messages.clear();
        // Waits out the one-second cache of the play-time answer before the next check.
        settle(1200);
        // 10:00 the next day is outside the curfew, so the check now reports reallimit and sends
        // no limit message.
        setServerTime(today.plusDays(1), 10);
        assertEquals(true, SDKRouter.getInstance().syncAction(game, "policy/handleRemainTime", null));
        await(() -> ((Map) route("policy/checkRemainTime", null)[2]).get("describe").equals("reallimit"));
        settle(1200);
        idleUntilQuiet();
        assertNull(limitData());
        setServerTime(today.plusDays(1), 12);
        // Two hours later and 90 looper minutes on, the daily time is used up and dataType 2 is
        // sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(90));
        await(() -> limitData() != null);
        assertEquals(2, limitData().getIntValue("dataType"));
    }

    @Test
    public void minorsPaymentReminderKeepsItsIntervalWhileCapsAlwaysStop() throws Exception {
        startGuest();
        assertEquals(0, certify("王五", LocalDate.now().minusYears(17)));
        idleUntilQuiet();
        UnityPlayer.messages.clear();

        // The first payment of 6 is allowed with a reminder, dataType 5.
        assertEquals(0, pay("gem_60", "6")[2]);
        await(() -> limitData() != null);
        assertEquals(5, limitData().getIntValue("dataType"));
        UnityPlayer.messages.clear();
        assertEquals(1, pay("gem_60", "6")[2]);
        assertEquals(0, pay("big_pack", "200")[2]);
        assertEquals(0, pay("big_pack", "200")[2]);
        idleUntilQuiet();
        // The repeated payment of 6 within the interval sends no message, while each payment of
        // 200 sends one, so two messages arrive after the clear.
        assertEquals(2, UnityPlayer.messages.stream().filter(m -> m.contains("OnLDPanguLimitDataNotify")).count());
    }
}
