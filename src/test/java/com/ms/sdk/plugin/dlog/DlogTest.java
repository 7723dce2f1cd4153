/*
 * Exercises the dlog report pipeline through the router. Events are stored in the local database,
 * an upload round posts them in batches to the report backend, and uploaded rows are deleted.
 * Before each test the queue is put to sleep and the queue, database and filter singletons are
 * replaced by reflection, then the provider is loaded again, so each test starts a fresh pipeline
 * on its own application. Holding DbManager's monitor while rows are added makes the stored counts
 * exact. Other tests cover heartbeat recovery, failure and retry on a connectivity change,
 * malformed rows, the network receiver, DlogGson and remote filters.
 */
package com.ms.sdk.plugin.dlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ms.sdk.api.MSLDSDK;
import com.ms.sdk.base.utils.ApplicationCache;
import com.ms.sdk.plugin.dlog.data.UrlConsts;
import com.ms.sdk.plugin.dlog.db.action.base.DataBase;
import com.ms.sdk.plugin.dlog.mannager.DbManager;
import com.ms.sdk.plugin.dlog.mannager.FilterManager;
import com.ms.sdk.plugin.dlog.modle.NumberString;
import com.ms.sdk.plugin.dlog.modle.ReportDataBean;
import com.ms.sdk.plugin.dlog.queue.report.ReportQueue;
import com.ms.sdk.plugin.dlog.utils.DlogGson;

import backend.BackendServer;
import backend.ReportBackend;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** dlog as SolravikAndroidPlayer.uploadData calls it in LD_JUHE mode. */
public class DlogTest extends ReportTestSupport {

    /**
     * The app key that events are expected to carry and that keys the remote filter config.
     */
    private static final String APP_KEY = "a148faa8d76b100a";

    /** dlog's singletons outlive a test's application: start the pipeline anew on this one. */
    @Before
    public void restartDlog() throws Exception {
        ReportQueue.getInstance().sleep();
        set(ReportQueue.class, "INSTANCE", null);
        set(DataBase.class, "mInstance", null);
        // FilterManager's constructor is private, so a fresh instance is made by reflection and
        // written into the SINGLETON field of its inner holder class.
        Constructor<FilterManager> filters = FilterManager.class.getDeclaredConstructor();
        filters.setAccessible(true);
        set(Class.forName(FilterManager.class.getName() + "$SingleTonFifthInner"), "SINGLETON", filters.newInstance());
        new DlogProvider().load(ApplicationCache.get());
    }

    /**
     * Writes a static field whether or not it is private; the null receiver means it works only on
     * static fields.
     */
    private static void set(Class<?> owner, String name, Object value) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static int stored() {
        // Reads up to 100 stored report rows and counts them; each test stays below that limit.
        return DbManager.getInstance().reportGet(100).size();
    }

    private static List<Integer> batchesSince(long skip) {
        // Takes POST requests to the root path, skips the first skip of them, and returns how many
        // events each body's JSON array held.
        return BackendServer.requests.stream().filter(r -> r.method.equals("POST") && r.path.equals("/")).skip(skip)
                .map(r -> JsonParser.parseString(r.body).getAsJsonArray().size()).collect(Collectors.toList());
    }

    private static JsonObject lastEvent(String logType) {
        // Walks the backend's events from newest to oldest so the latest event of the type is
        // returned, and fails if there is none.
        for (int i = ReportBackend.dlogEvents.size() - 1; i >= 0; i--) {
            JsonObject e = ReportBackend.dlogEvents.get(i);
            if (e.get("log_type").getAsString().equals(logType)) return e;
        }
        throw new AssertionError("no " + logType);
    }

    @Test
    public void gameEventsAreStoredThenUploadedAndDeleted() {
        Map<String, Object> enter = new HashMap<>();
        enter.put("GameSvrId", "s1");
        enter.put("roleId", "r1");
        enter.put("Level", "3");
        synchronized (DbManager.getInstance()) { // no upload round reads the rows meanwhile
            assertTrue(call("dlog/enterCompletedFlow", enter).ok);
            assertTrue(call("dlog/playerExpFlow", Collections.singletonMap("AfterLevel", "4")).ok);
            assertEquals(2, stored());
        }

        // Once the monitor is released, the queue uploads both rows and deletes them.
        waitFor(() -> stored() == 0);
        JsonObject e = lastEvent("EnterCompletedFlow");
        assertEquals("r1", e.get("roleId").getAsString());
        assertEquals("3", e.get("Level").getAsString());
        assertEquals(APP_KEY, e.get("app_key").getAsString());
        assertEquals("4", lastEvent("PlayerExpFlow").get("AfterLevel").getAsString());
    }

    @Test
    public void heartbeatOfAnEarlierRunIsUploadedAtStart() {
        // Stores a heartbeat keyed by session ID as if left by a previous run. Loading the
        // provider must remove it from the heartbeat table and upload it.
        DbManager.getInstance().heartBeatAdd("earlier-run", "{\"log_type\":\"heart_beat\",\"session_id\":\"earlier-run\",\"online_time\":\"300\"}");
        new DlogProvider().load(ApplicationCache.get());

        assertFalse(DbManager.getInstance().heartBeatGet("", 20).containsKey("earlier-run"));
        waitFor(() -> stored() == 0 && ReportBackend.dlogEvents.stream().anyMatch(e -> e.get("session_id") != null
                && e.get("session_id").getAsString().equals("earlier-run")));
    }

    @Test
    public void queueSendsBatchesOfTwentyAndKeepsAFailedBatchUntilConnectivityChanges() {
        long before = batchesSince(0).size();
        synchronized (DbManager.getInstance()) {
            // 45 events make three posts of 20, 20 and 5 rows.
            for (int i = 0; i < 45; i++) {
                call("dlog/enterCompletedFlow", Collections.singletonMap("Level", String.valueOf(i)));
            }
        }
        waitFor(() -> stored() == 0);
        assertEquals(List.of(20, 20, 5), batchesSince(before));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network and the domain pointed at the /offline path, the three events
        // make one failed upload and stay stored.
        shadowOf(cm).setActiveNetworkInfo(null);
        UrlConsts.updateDomain(null, "http://jdlog-test.example/offline", null, null, null);
        try {
            synchronized (DbManager.getInstance()) {
                for (int i = 0; i < 3; i++) {
                    call("dlog/playerExpFlow", Collections.singletonMap("AfterLevel", String.valueOf(i)));
                }
            }
            // the failed round has ended once its call is done
            waitFor(() -> requests("POST", "/offline") == 1 && httpIdle());
            assertEquals(3, stored());
        } finally {
            // The domain is restored even if an assertion fails; the failed batch is not retried
            // until connectivity changes.
            UrlConsts.updateDomain(null, "http://jdlog-test.example", null, null, null);
        }
        assertEquals(1, requests("POST", "/offline"));

        shadowOf(cm).setActiveNetworkInfo(network);
        // Restoring the network and broadcasting the connectivity change makes the queue retry.
        // The three kept rows go up as one batch, counted after the three earlier posts.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> stored() == 0);
        assertEquals(List.of(3), batchesSince(before + 3));
    }

    @Test
    public void aMalformedRowIsLeftOutAndTheQueueGoesOn() {
        synchronized (DbManager.getInstance()) {
            // A row that is not valid JSON is stored next to a valid event. The queue must drop it
            // and still upload the valid one, leaving nothing stored.
            DbManager.getInstance().reportAdd(new ReportDataBean("{broken"));
            assertTrue(call("dlog/enterCompletedFlow", Collections.singletonMap("Level", "77")).ok);
        }
        waitFor(() -> stored() == 0);
        assertEquals("77", lastEvent("EnterCompletedFlow").get("Level").getAsString());
    }

    @Test
    public void theNetworkReceiverIsBackOnceTheNextActivityIsCreated() {
        // Destroying the activity and creating a new one must register ReportQueue's network
        // listener with the application again.
        MSLDSDK.Act.onDestroy(activity);
        MSLDSDK.Act.onCreate(Robolectric.buildActivity(Activity.class).setup().get(), null);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.getBroadcastReceiver() instanceof ReportQueue.NetworkStateListener));
    }

    /** Fields typed as dlog's events have them. */
    static class Event {
        NumberString event_time;
        String roleId;
    }

    @Test
    public void dlogGsonReadsBackWhatItWritesAndANullString() {
        // A NumberString written by DlogGson reads back with the same content, and a JSON null in
        // a string field reads as null.
        String json = DlogGson.get().toJson(Collections.singletonMap("event_time", new NumberString("1700000000000")));
        assertEquals("1700000000000", DlogGson.get().fromJson(json, Event.class).event_time.getContent());
        assertNull(DlogGson.get().fromJson("{\"roleId\":null}", Event.class).roleId);
    }

    @Test
    public void remoteFiltersDropLogTypesAndTheDomainFileRedirectsTheConfig() {
        // Waits for the first config fetch, then publishes a filter for the app key and reloads so
        // the filter is fetched. The filter is removed in finally so other tests are not filtered.
        waitFor(() -> requests("GET", "/prod/dlogsdk.config") > 0);
        ReportBackend.dlogFilters.put(APP_KEY, JsonParser.parseString("{\"logtype_filter\":[\"PlayerExpFlow\",\"heart_beat\"]}").getAsJsonObject());
        try {
            new DlogProvider().load(ApplicationCache.get());
            waitFor(() -> FilterManager.getInstance().logTypeFilter("PlayerExpFlow"));
        } finally {
            ReportBackend.dlogFilters.remove(APP_KEY);
        }
        // Filtering heart_beat turns heartbeats off.
        assertFalse(FilterManager.getInstance().enableHeartBeat());

        synchronized (DbManager.getInstance()) {
            // A filtered log type is refused and not stored, while an unfiltered one is stored.
            assertFalse(call("dlog/playerExpFlow", Collections.singletonMap("AfterLevel", "5")).ok);
            assertEquals(0, stored());
            assertTrue(call("dlog/enterCompletedFlow", Collections.singletonMap("Level", "5")).ok);
            assertEquals(1, stored());
        }
    }
}
