package com.ms.sdk.plugin.payment;

import com.ms.sdk.plugin.payment.logic.polling.notify.PollingNotifyImpl;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.lang.reflect.Field;
import java.util.List;

/** The Xiaomi stand-in set to paid, by the tests alone. */
class PaidMiCommplatform extends MiCommplatform {
    static void install(boolean paid) {
        instance = paid ? new PaidMiCommplatform() : null;
    }

    @Override
    protected int payResult() {
        // A player takes a while to pay; meanwhile the order's polling thread (started just
        // before) prepares its looper and joins the polling notices.
        long end = System.nanoTime() + 30_000_000_000L;
        try {
            Field joined = PollingNotifyImpl.class.getDeclaredField("notifis");
            joined.setAccessible(true);
            while (((List<?>) joined.get(PollingNotifyImpl.get())).isEmpty()) {
                if (System.nanoTime() > end) throw new AssertionError("the polling thread never joined");
                Thread.sleep(5);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return 0;
    }
}
