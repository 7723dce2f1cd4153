/*
 * Wraps the toast in a Runnable, runs it at once on the main thread and otherwise posts it there
 * through MsThreadUtil.
 */
package com.ms.sdk.utils;

import android.os.Looper;
import android.widget.Toast;

import com.ms.sdk.base.utils.ApplicationCache;
import com.ms.sdk.base.utils.MsThreadUtil;

/**
 * Shows a toast on the application context, from any thread.
 */
public final class ToastUtils {

    public static void showShort(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(final CharSequence text, final int duration) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ApplicationCache.get(), text, duration).show();
            }
        };
        // Comparing loopers detects the main thread; a worker thread without a looper gets null
        // and takes the post path.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            MsThreadUtil.postMainThread(show);
        }
    }
}
