// Stand-in for the Xiaomi game SDK's entry point (com.xiaomi.gamecenter.sdk.MiCommplatform), a
// sign-in and billing service that is not rebuilt: login answers this install's uid with a session
// it makes, pay always answers unpaid (-18004, the user cancelled), exit answers 10001 (confirmed).
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.gamecenter.sdk.entry.MiReportOrder;

import java.util.UUID;

public class MiCommplatform {
    protected static MiCommplatform instance;
    private final String uid = String.valueOf(System.currentTimeMillis() % 1000000000L);
    private MiAccountInfo account;

    protected MiCommplatform() {
    }

    public static synchronized MiCommplatform getInstance() {
        if (instance == null) instance = new MiCommplatform();
        return instance;
    }

    public void onUserAgreed(Activity activity) {
        Log.i("MiCommplatform", "onUserAgreed " + activity);
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        account = new MiAccountInfo(uid, UUID.randomUUID().toString());
        listener.finishLoginProcess(0, account);
    }

    /** null until a login succeeded. */
    public MiAccountInfo getMiAccountInfo() {
        return account;
    }

    public int miUniPay(Activity activity, MiBuyInfo info, OnPayProcessListener listener) {
        listener.finishPayProcess(payResult());
        return 0;
    }

    /** Unpaid; only a test may answer otherwise, from a subclass among the tests. */
    protected int payResult() {
        return -18004;
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        listener.onExit(10001);
    }

    public void miReportOrder(MiReportOrder order) {
        Log.i("MiCommplatform", "miReportOrder " + order.getCpOrderId());
    }
}
