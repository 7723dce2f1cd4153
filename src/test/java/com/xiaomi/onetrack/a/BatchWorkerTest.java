/*
 * Runs b_2 twice over the object that b.a() returns. A batch of two records must end up in
 * queue.sent in order, with queue.queued empty. A record passed through access$4700 must be the
 * only entry in queue.sent after one run with an f.b and one with an empty batch.
 */
package com.xiaomi.onetrack.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xiaomi.onetrack.a.b.a;
import com.xiaomi.onetrack.a.c.b;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class BatchWorkerTest {

    @Test
    public void aBatchHandsEachRecordToTheTrackerThenFlushes() {
        b queue = b.a();
        queue.sent.clear();
        a first = new a();
        a second = new a();
        new b_2(new a_2(), new com.xiaomi.onetrack.a.b.b(Arrays.asList(first, second))).run();
        assertEquals(Arrays.asList(first, second), queue.sent);
        assertTrue(queue.queued.isEmpty());
    }

    @Test
    public void otherSourcesAndEmptyBatchesOnlyFlush() {
        b queue = b.a();
        queue.sent.clear();
        a pending = new a();
        a_2 tracker = new a_2();
        a_2.access$4700(tracker, pending);
        new b_2(tracker, new com.xiaomi.onetrack.f.b()).run();
        new b_2(tracker, new com.xiaomi.onetrack.a.b.b(Collections.<a>emptyList())).run();
        assertEquals(Collections.singletonList(pending), queue.sent);
    }
}
