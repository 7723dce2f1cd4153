/*
 * A Runnable that inspects the source it was built with. If that source is the nested batch type,
 * each record in its list is handed one at a time to the outer instance. After that check, a final
 * call runs whether or not any record was handed over.
 */
package com.xiaomi.onetrack.a;

import com.xiaomi.onetrack.a.b.a;
import com.xiaomi.onetrack.f.b;

import java.util.Iterator;
import java.util.List;

class b_2
        implements Runnable {
    final a_2 b_3;
    final b a;

    b_2(a_2 outer, b eventSource) {
        this.b_3 = outer;
        this.a = eventSource;
    }

    @Override
    public void run() {
        b source = this.a;
        // A batch source hands each of its records to the outer instance
        if (source instanceof com.xiaomi.onetrack.a.b.b) {
            List<a> list = ((com.xiaomi.onetrack.a.b.b) source).a();
            // A null or empty list hands over nothing, but the final call below still runs.
            if (list != null && list.size() > 0) {
                Iterator<a> records = list.iterator();
                while (records.hasNext()) {
                    a_2.access$4700(this.b_3, records.next());
                }
            }
        }
        com.xiaomi.onetrack.a.c.b.a().b();
    }
}
