/*
 * Checks how order-state polling is scheduled against a backend that records every request. Tasks
 * are created directly through OrderPollingTask or loaded from stored orders by
 * PollingHelper.OrderPollingStart. pollSeconds then steps the Robolectric main looper one second
 * at a time and files each /order/query/state request under its order list and the second it
 * appeared. Order rows are written through an OrderAction over the SDK's shared database. Polling
 * is stopped after each test so its queued tasks do not post into the next one.
 */
package com.ms.sdk.plugin.payment.logic.polling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ms.sdk.base.utils.ApplicationCache;
import com.ms.sdk.plugin.payment.db.action.OrderAction;
import com.ms.sdk.plugin.payment.db.action.base.DataBase;
import com.ms.sdk.plugin.payment.logic.polling.task.OrderPollingTask;
import com.ms.sdk.utils.EncryptUtils;
import com.solravik.testsupport.AppTestBase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** Orders the server does not report paid, so each task polls its whole schedule. */
public class PollingRulesTest extends AppTestBase {
    private static final long HOUR = 3600_000L;
    private OrderAction table;

    @Before
    public void launch() {
        launchGame();
        table = new OrderAction(DataBase.getInstance(ApplicationCache.get()).mSQLiteDatabase);
    }

    @After
    public void stopPolling() {
        // Without this, tasks still posted on the main looper would fire during the next test and
        // add requests to its counts.
        PollingHelper.stopAllPollingTask();
    }

    @Test
    public void eachStrategyPollsOnItsSchedule() throws Exception {
        // Each strategy gets one order with its own name, so the JSON order list of each task is a
        // distinct key in the result.
        for (int strategy = 1; strategy <= 4; strategy++) {
            List<String> orders = new ArrayList<>();
            orders.add("strategy" + strategy);
            OrderPollingTask.getInstance().createTask(orders, strategy);
        }
        // Seventy seconds covers the last poll expected of strategy 2, at second 64.
        Map<String, List<Integer>> polls = pollSeconds(70);

        assertEquals(List.of(20, 40, 60), polls.get("[\"strategy1\"]"));
        // The gaps between polls grow: 2, 4, 6, 10, 16, 26 seconds, for example 64 - 38 = 26.
        assertEquals(List.of(2, 6, 12, 22, 38, 64), polls.get("[\"strategy2\"]"));
        assertEquals(List.of(0, 20), polls.get("[\"strategy3\"]"));
        assertEquals(List.of(20), polls.get("[\"strategy4\"]"));
    }

    @Test
    public void storedOrdersExpireAfterSevenDaysAndStrategy4RunsThreeDailyPolls() throws Exception {
        long now = System.currentTimeMillis();
        String user = EncryptUtils.encryptMD5ToString("p-rules");
        // Created seven days and one minute ago, so it lies just past the seven-day limit.
        table.addOrder(user, "expired", now - 7 * 24 * HOUR - 60_000);
        table.addOrder(user, "fresh", now - HOUR);
        table.addOrder(user, "waiting", now - HOUR);
        table.updataQueryOrderStrategy4("waiting", 1, now - HOUR);
        table.addOrder(user, "due", now - HOUR);
        // Two strategy-4 queries, the last 25 hours ago, so a third query is due.
        table.updataQueryOrderStrategy4("due", 2, now - 25 * HOUR);
        table.addOrder(user, "spent", now - HOUR);
        table.updataQueryOrderStrategy4("spent", 3, now - 25 * HOUR);

        // Rows were stored under the MD5 string of this same name.
        PollingHelper.OrderPollingStart("p-rules");
        Map<String, List<Integer>> polls = pollSeconds(25);

        assertNull(table.getOrder("expired"));
        assertNull(table.getOrder("spent"));
        assertEquals(List.of(0, 20), polls.get("[\"fresh\"]"));
        // After its polls at 0 and 20 the order is left on strategy 4 with no strategy-4 queries
        // counted.
        assertEquals(4, table.getOrder("fresh").currentStrategy);
        assertEquals(0, table.getOrder("fresh").strategy4QueryCount);
        assertEquals(List.of(20), polls.get("[\"due\"]"));
        assertEquals(3, table.getOrder("due").strategy4QueryCount);
        // One query an hour ago is too recent, so it is not polled within 25 seconds and its count
        // stays at 1.
        assertNull(polls.get("[\"waiting\"]"));
        assertEquals(1, table.getOrder("waiting").strategy4QueryCount);
    }

    @Test
    public void storedOrdersArePolledInBatchesOfFive() throws Exception {
        String user = EncryptUtils.encryptMD5ToString("p-batch");
        for (int i = 0; i < 12; i++) table.addOrder(user, "batch" + i, System.currentTimeMillis());

        PollingHelper.OrderPollingStart("p-batch");
        List<Integer> sizes = new ArrayList<>();
        // pollSeconds(0) only records the polls that run at once. Counting the commas of each JSON
        // array counts its orders, since the order names hold no commas.
        for (String batch : pollSeconds(0).keySet()) sizes.add(batch.split(",").length);
        // HashMap keys come in no fixed order, so the sizes are sorted before comparing. Twelve
        // orders give 5 + 5 + 2.
        sizes.sort(null);

        assertEquals(List.of(2, 5, 5), sizes);
    }

    /** The order lists queried, each with the seconds at which it was, over that many seconds. */
    private static Map<String, List<Integer>> pollSeconds(int seconds) throws Exception {
        Map<String, List<Integer>> polls = new HashMap<>();
        for (int second = 0; second <= seconds; second++) {
            // Second 0 does not advance the clock, so it records only the work already queued.
            if (second > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            idleUntilQuiet();
            for (BackendServer.Request r : BackendServer.requests) {
                if (r.path.endsWith("/order/query/state")) {
                    String orders = new JSONObject(r.body).getJSONArray("orderNoList").toString();
                    polls.computeIfAbsent(orders, k -> new ArrayList<>()).add(second);
                }
            }
            // Clearing after each second means each request is counted once, at the second it
            // first appeared.
            BackendServer.requests.clear();
        }
        return polls;
    }
}
