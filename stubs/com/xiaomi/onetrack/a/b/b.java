// Stand-in for the Xiaomi OneTrack analytics SDK: a batch event source, a() lists its records.
package com.xiaomi.onetrack.a.b;

import java.util.List;

public class b extends com.xiaomi.onetrack.f.b {
    private final List<a> records;

    public b(List<a> records) {
        this.records = records;
    }

    public List<a> a() {
        return records;
    }
}
