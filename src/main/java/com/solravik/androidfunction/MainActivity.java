/*
 * Vibrates the device once with a fixed pattern when ClickShake is called, posting the work to the
 * main thread and using the vibrator service of the given Context.
 */
package com.solravik.androidfunction;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;

public class MainActivity {
    private Vibrator mVibrator;

    public void ClickShake(final Context act) {
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                Log.i("ClickShake", "ClickShake");
                mVibrator = (Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE);
                // The pattern alternates off and on times in milliseconds: wait 100, vibrate 10,
                // wait 100, vibrate 1000; a repeat index of -1 plays it once.
                mVibrator.vibrate(new long[]{100, 10, 100, 1000}, -1);
            }
        });
    }
}
