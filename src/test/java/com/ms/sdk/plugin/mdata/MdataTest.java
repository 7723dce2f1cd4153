/*
 * Checks reports made through the mdata module. Router calls upload user and custom events, and
 * notices posted on the SDK's notify bus start and end the sessions that heartbeats follow.
 * Reports are read back from ReportBackend.mdataEvents, whose last entry is the newest, while
 * heartbeatsSent() counts raw requests to the upload path. Counts are taken before acting and
 * compared afterwards, so reports already in the lists do not affect the result.
 */
package com.ms.sdk.plugin.mdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.ms.sdk.base.event.notify.MsldMessage;
import com.ms.sdk.base.event.notify.MsldNotifyUpdata;
import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.plugin.dlog.ReportTestSupport;

import backend.BackendServer;
import backend.ReportBackend;

import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Reports to the mdata service through the mdata module. */
public class MdataTest extends ReportTestSupport {

    /**
     * Upload path for every event in this file; heartbeatsSent() picks out the requests to it
     * whose body carries the heartbeat eventId.
     */
    private static final String EVENTS = "/test-report/sdk_/event/eventDataUpload";

    private static JsonObject lastReport() {
        // Throws when no report has arrived, so callers use it only after a report is known to
        // exist.
        return ReportBackend.mdataEvents.get(ReportBackend.mdataEvents.size() - 1);
    }

    private static long heartbeatsSent() {
        return BackendServer.requests.stream().filter(r -> r.path.equals(EVENTS) && r.body.contains("\"eventId\":\"heartbeat\"")).count();
    }

    private static void post(int code) {
        MsldNotifyUpdata.get().post(new MsldMessage(code, "", null));
        // Idles the main looper so that handlers queued by the post run before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long reports(String eventId) {
        return ReportBackend.mdataEvents.stream().filter(e -> e.has("eventId") && e.get("eventId").getAsString().equals(eventId)).count();
    }

    @Test
    public void userEventDataGoesToTheReportService() {
        // The data parameter is a JSON string, and its pid must appear in the stored report.
        Answer a = call("mdata/UserEventDataUpload", Collections.singletonMap("data", "{\"pid\":\"p1\",\"realNameFlag\":\"1\",\"minors\":\"0\"}"));

        assertTrue(a.ok);
        assertEquals(ResourceToolsUtils.getString("ms_sdk_microdata_report_success"), a.msg);
        assertEquals("p1", lastReport().get("pid").getAsString());
    }

    @Test
    public void customEventCarriesItsFieldsAndMissingOnesAsNull() {
        Map<String, Object> params = new HashMap<>();
        params.put("eventId", "open_shop");
        params.put("param", "weapons");
        params.put("ext", "{\"tab\":2}");

        assertTrue(call("mdata/customEventReport", params).ok);
        JsonObject report = lastReport();
        assertEquals("open_shop", report.get("eventId").getAsString());
        assertEquals("weapons", report.get("param").getAsString());
        // value was never passed, and the report carries it as the string "null" rather than a
        // JSON null.
        assertEquals("null", report.get("value").getAsString());
        // ext is sent as a JSON string and arrives as a nested object.
        assertEquals(2, report.getAsJsonObject("ext").get("tab").getAsInt());
    }

    @Test
    public void heartbeatsFollowTheSessionAndStopWhenTheServerSaysSo() {
        long starts = reports("session_start");
        // Posting 4105 is followed by a session_start report, whose param is then taken as the
        // session id.
        post(4105);
        waitFor(() -> reports("session_start") == starts + 1);
        String session = lastReport().get("param").getAsString();
        // Posting 2 leads to the session being removed from ReportBackend.sessions; the heartbeats
        // below run against that ended session.
        post(2);
        waitFor(() -> !ReportBackend.sessions.contains(session));

        long asked = heartbeatsSent();
        assertTrue(call("mdata/heartbeatEventReport", null).ok);
        // The first heartbeat goes out as a request, but the second adds none, so sending stopped
        // after the server's answer to the first.
        assertEquals(asked + 1, heartbeatsSent());
        assertTrue(call("mdata/heartbeatEventReport", null).ok);
        assertEquals(asked + 1, heartbeatsSent());

        long beats = reports("heartbeat");
        // A new session lets heartbeats report again, under a session id the backend still knows.
        post(4105);
        waitFor(() -> reports("session_start") == starts + 2);
        assertTrue(call("mdata/heartbeatEventReport", null).ok);
        assertEquals(beats + 1, reports("heartbeat"));
        assertTrue(ReportBackend.sessions.contains(lastReport().get("param").getAsString()));
    }
}
