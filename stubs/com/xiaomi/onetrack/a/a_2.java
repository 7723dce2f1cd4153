// Stand-in for the Xiaomi OneTrack analytics SDK: the tracker that b_2 runs for. access$4700 is
// javac's accessor for its private record handler, which queues the record for upload.
package com.xiaomi.onetrack.a;

public class a_2 {
    private void a(com.xiaomi.onetrack.a.b.a record) {
        com.xiaomi.onetrack.a.c.b q = com.xiaomi.onetrack.a.c.b.a();
        synchronized (q) {
            q.queued.add(record);
        }
    }

    static void access$4700(a_2 outer, com.xiaomi.onetrack.a.b.a record) {
        outer.a(record);
    }
}
