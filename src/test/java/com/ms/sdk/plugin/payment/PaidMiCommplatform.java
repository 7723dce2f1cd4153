package com.ms.sdk.plugin.payment;

import com.xiaomi.gamecenter.sdk.MiCommplatform;

/** The Xiaomi stand-in set to paid, by the tests alone. */
class PaidMiCommplatform extends MiCommplatform {
    static void install(boolean paid) {
        instance = paid ? new PaidMiCommplatform() : null;
    }

    @Override
    protected int payResult() {
        return 0;
    }
}
