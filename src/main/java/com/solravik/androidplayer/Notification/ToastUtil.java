package com.solravik.androidplayer.Notification;

import android.content.Context;
import android.widget.Toast;

/**
 * 吐司工具类
 */

public class ToastUtil {

    private static Toast mToast;

    public static void showToast(Context context, String text, int duration) {
        if (context == null) {
            return;
        }
        // A single Toast is reused, so a new message replaces the visible text instead of queuing;
        // it keeps the application's context, not the first caller's.
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), text, duration);
        }
        mToast.setText(text);
        mToast.show();
    }
}
