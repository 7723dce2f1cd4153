// Stand-in for the Xiaomi OneTrack analytics SDK: the upload queue (singleton a()); b() flushes the
// queued records as sent. No analytics server here: "sent" is an in-memory list.
package com.xiaomi.onetrack.a.c;

import java.util.ArrayList;
import java.util.List;

public class b {
    private static final b INSTANCE = new b();
    public final List<Object> queued = new ArrayList<>();
    public final List<Object> sent = new ArrayList<>();

    public static b a() {
        return INSTANCE;
    }

    public synchronized void b() {
        sent.addAll(queued);
        queued.clear();
    }
}
