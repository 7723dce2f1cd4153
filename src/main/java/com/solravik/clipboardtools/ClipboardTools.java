/*
 * Copies text to and reads plain text from the system clipboard for a Unity host. A copy is posted
 * to the main thread and also stores the ClipboardManager in a static field. A read reuses that
 * field, or fetches the service from UnityPlayer.currentActivity, so it works before any copy as
 * long as an activity is current.
 */
package com.solravik.clipboardtools;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class ClipboardTools {
    public static ClipboardManager clipboard;

    public void copyTextToClipboard(final Context context, final String text) {
        // The write runs later on the main looper, so a read made right after this method returns
        // can still see the previous clip.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.v("ClipboardTools", "粘贴板");
                clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("data", text);
                clipboard.setPrimaryClip(clip);
            }
        });
    }

    public String getTextFromClipboard() {
        // Only the first item of a plain-text clip is read.
        if (clipboard == null) {
            clipboard = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        }
        // An empty clipboard or a clip of any other type yields null rather than text.
        if (clipboard != null && clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
            return item.getText().toString();
        } else {
            return null;
        }
    }
}
