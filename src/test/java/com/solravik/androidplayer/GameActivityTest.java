/*
 * Launches the game activity through AppTestBase and checks its Unity-facing calls: alert clicks,
 * storage figures read from StatFs, and the installed package list.
 */
package com.solravik.androidplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.StatFs;

import com.solravik.testsupport.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Arrays;

public class GameActivityTest extends AppTestBase {

    @Test
    public void alertWindowSendsItsClickToUnityFromEitherButton() {
        SolravikAndroidPlayer game = launchGame();
        // Each button gets a fresh dialog, and both buttons must send the same click message.
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            game.ShowAlertWindow("Notice", "Leave?", "OK", "Cancel");
            AlertDialog dialog = (AlertDialog) latestDialog();
            assertEquals("Leave?", shadowOf(dialog).getMessage());
            dialog.getButton(button).performClick();
            // The click's message may travel through the looper and other threads, so the test
            // waits for quiet before opening the next dialog.
            idleUntilQuiet();
        }
        assertEquals(Arrays.asList("ClientAPP.OnAlertClick(Alert)", "ClientAPP.OnAlertClick(Alert)"), unityMessages());
    }

    @Test
    public void storageFiguresAreWholeMegabytesOfTheChosenVolume() {
        // ShadowStatFs reports 4096-byte blocks, so 1000000 blocks are 3906.25 MB, kept as 3906,
        // and 250000 free blocks are 976.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 250000, 250000);
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 2560, 256, 256);
        assertEquals(3906, SolravikAndroidPlayer.totalSpace(true));
        assertEquals(976, SolravikAndroidPlayer.freeSpace(true));
        // Busy space comes from the block difference, not from the two rounded figures: 750000
        // blocks are 2929.69 MB, so 2929, where 3906 minus 976 would give 2930.
        assertEquals(2929, SolravikAndroidPlayer.busySpace(true));
        // false picks the root volume, where 2304 used blocks make 9 MB.
        assertEquals(9, SolravikAndroidPlayer.busySpace(false));
    }

    @Test
    public void packageStringJoinsInstalledPackages() {
        SolravikAndroidPlayer game = launchGame();
        PackageInfo other = new PackageInfo();
        other.packageName = "org.example.other";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
        // Even with the empty argument, the list holds both the app's own package and the newly
        // installed one.
        String packages = game.getPackageString("");
        assertTrue(packages, packages.contains("com.solravik.sjh.mi") && packages.contains("org.example.other"));
    }
}
