/*
 * Shows an alert through the app's alert class and checks that pressing its positive button sends
 * a Unity message naming the given object and method.
 */
package com.solravik.androidplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.solravik.testsupport.AppTestBase;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class AlertTest extends AppTestBase {

    @Test
    public void okSendsTheUnityMessage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        new alert(activity).showAlert("提示", "新版本", "Manager", "OnAlertClick");
        // The dialog is shown through the main looper, so the looper must run before the latest
        // dialog can be read.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("新版本", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The expected text is object, dot, method and empty parentheses; the whole message list
        // is printed if the check fails.
        assertTrue(UnityPlayer.messages.toString(), UnityPlayer.messages.contains("Manager.OnAlertClick()"));
    }
}
