package com.ms.sdk.plugin.payment;

import com.xiaomi.gamecenter.sdk.MiCommplatform;

/** The Xiaomi stand-in set to paid, by the tests alone. */
class PaidMiCommplatform extends MiCommplatform {
    static void install(boolean paid) {
        instance = paid ? new PaidMiCommplatform() : null;
    }

    @Override
    protected int payResult() {
        // A player takes a while to pay; meanwhile the order's polling thread (started just
        // before) has prepared its looper and joined the polling notices.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return 0;
    }
}
