/*
 * Runs the update plugin end to end against a launched game activity and the test backend:
 * checking for a newer version, offering it, downloading the APK with progress, and starting the
 * installer through a FileProvider. setUp points the update folder at this run's app and empties
 * FileProvider's static root cache so content URIs are built from the current folders.
 * updateAndAccept triggers the check, accepts the offer, and returns the install Intent, or null
 * when the retry dialog appears instead. Failure paths finish with cancelRetryAndAnswerTheAlert,
 * which checks that the game relays the failure to Unity. Other tests cover a resumed partial
 * download, a server that ignores Range, and a connection that is cut short.
 */
package com.ms.sdk.plugin.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.core.bean.MSLDConfig;
import com.ms.sdk.core.manager.DataWarehouse;
import com.ms.sdk.plugin.protocol.ProtocolTest;
import com.ms.sdk.plugin.update.dialog.UpdateDialog;
import com.ms.sdk.plugin.update.helper.UpdateHelper;
import com.ms.sdk.plugin.update.utils.DownloadThread;
import com.solravik.androidplayer.SolravikAndroidPlayer;
import com.solravik.testsupport.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.ProtocolBackend;

public class UpdateTest extends AppTestBase {
    /**
     * The full body read from this URL is the reference that every downloaded file is compared
     * against, byte for byte.
     */
    private static final String APK_URL = "http://ms-api.example/ms-pcsys/sdk_/update/apk/1.1.0.apk";
    private ActivityController<SolravikAndroidPlayer> game;
    private File apk;

    @Before
    public void startTheGame() throws Exception {
        // this test's app folders: the classes keep the first ones they saw
        UpdateHelper.UPDATE_DIR = RuntimeEnvironment.getApplication().getExternalFilesDir("update").getPath();
        // FileProvider keeps its path roots in a private static map keyed by authority. Without
        // clearing it, a test would build URIs for folders left over from an earlier application
        // instance.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The expected APK name is the package name followed by the offered version, 1.1.0.
        apk = new File(UpdateHelper.UPDATE_DIR, "com.solravik.sjh.mi_1.1.0.apk");
        game = Robolectric.buildActivity(SolravikAndroidPlayer.class).setup();
        idleUntilQuiet();
    }

    private static void idleUntil(BooleanSupplier done) {
        // Loops on wall-clock time for up to 30 seconds, idling between checks. The final assert
        // turns a timeout into a test failure.
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            idleUntilQuiet();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The last shown update dialog with these tips. */
    private static UpdateDialog updateDialog(String tips) {
        UpdateDialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only dialogs whose tips contain the given text match, and the last match wins, so a
            // reopened offer is found rather than an old one.
            if (d instanceof UpdateDialog && text(d, "ms_tv_update_tips").contains(tips)) found = (UpdateDialog) d;
        }
        return found;
    }

    private static String text(Dialog d, String id) {
        return ((TextView) d.findViewById(ResourceToolsUtils.getid(id))).getText().toString();
    }

    private static void click(Dialog d, String id) {
        d.findViewById(ResourceToolsUtils.getid(id)).performClick();
        idleUntilQuiet();
    }

    private Intent updateAndAccept() {
        game.get().CheckApkUpdate();
        idleUntil(() -> updateDialog("新版本 1.1.0") != null);
        click(updateDialog("新版本 1.1.0"), "ms_tv_update_confirm");
        // The wait ends on either outcome: an activity was started, meaning the installer, or the
        // retry dialog appeared. peek leaves the Intent queued so that getNextStartedActivity can
        // take it on the next line; on failure that call returns null.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                || updateDialog("更新失败,请重试") != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Cancels the retry offer: the game hears the failure and shows its alert, whose OK tells Unity. */
    private void cancelRetryAndAnswerTheAlert() {
        click(updateDialog("更新失败,请重试"), "ms_tv_update_cancel");
        AlertDialog alert = (AlertDialog) latestDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the click's message reach the Unity message list before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(unityMessages().toString(), unityMessages().contains("Manager.OnAlertClick()"));
        // Clearing the list keeps later assertions in the same test from seeing this message.
        unityMessages().clear();
    }

    private static byte[] release() throws Exception {
        try (InputStream in = new URL(APK_URL).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void aNewerVersionIsDownloadedWithProgressAndInstalledThroughTheFileProvider() throws Exception {
        Intent install = updateAndAccept();

        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The URI combines the app's update authority, the "update" root and the APK file name.
        assertEquals("content://com.solravik.sjh.mi.ms.update.fileProvider/update/" + apk.getName(), install.getData().toString());
        assertArrayEquals(release(), Files.readAllBytes(apk.toPath()));
        UpdateDialog progress = null;
        // The last shown dialog titled "正在下载" is the progress dialog; a progress above 0 shows the
        // bar advanced.
        for (Dialog d : ShadowDialog.getShownDialogs()) if ("正在下载".equals(text(d, "ms_tv_update_title"))) progress = (UpdateDialog) d;
        assertTrue(((ProgressBar) progress.findViewById(ResourceToolsUtils.getid("ms_progress_bar_update_progress"))).getProgress() > 0);
        assertTrue(BackendServer.requests.toString().contains("/ms-pcsys/sdk_/update/report"));

        // back from the installer without an update: the download is offered again
        game.pause().resume();
        idleUntilQuiet();
        cancelRetryAndAnswerTheAlert();
    }

    @Test
    public void noNewerVersionAnswersSoAndAFailedCheckShowsTheGameAlert() {
        MSLDConfig config = DataWarehouse.getMSLDConfig(RuntimeEnvironment.getApplication());
        // A current version equal to the offered 1.1.0 answers "没有可更新版本" with code 0. The finally
        // block writes back "1.0.0" because the config is shared.
        config.appVersion = "1.1.0";
        ProtocolTest.Answer latest = new ProtocolTest.Answer();
        try {
            SDKRouter.getInstance().action(game.get(), "update/update", null, latest);
            idleUntilQuiet();
        } finally {
            config.appVersion = "1.0.0";
        }
        assertEquals("没有可更新版本", latest.msg);
        assertEquals(0, (int) latest.code);

        String appId = config.appId;
        // An unknown appId makes the check fail, so the game's alert appears; its OK button must
        // reach Unity as OnAlertClick.
        config.appId = "unknown";
        try {
            game.get().CheckApkUpdate();
            idleUntilQuiet();
        } finally {
            config.appId = appId;
        }
        AlertDialog alert = (AlertDialog) latestDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(unityMessages().contains("Manager.OnAlertClick()"));
    }

    @Test
    public void aBrokenDownloadResumesAndACrcMismatchIsNotInstalled() throws Exception {
        byte[] release = release();
        File partial = new File(UpdateHelper.UPDATE_DIR, apk.getName() + ".tmp");
        partial.getParentFile().mkdirs();

        // a first part with wrong bytes: the rest is appended, the CRC fails, nothing is installed
        Files.write(partial.toPath(), new byte[50000]);
        assertEquals(null, updateAndAccept());
        cancelRetryAndAnswerTheAlert();

        // the bad file is dropped; a correct first part is resumed from where it ended
        Files.write(partial.toPath(), Arrays.copyOf(release, 50000));
        BackendServer.requests.clear();
        Intent install = updateAndAccept();
        List<String> range = null;
        for (BackendServer.Request r : BackendServer.requests) if (r.path.endsWith(".apk")) range = r.headers.get("Range");
        assertEquals("[bytes=50000-]", String.valueOf(range));
        assertEquals(apk.getName(), install.getData().getLastPathSegment());
        assertArrayEquals(release, Files.readAllBytes(apk.toPath()));

        game.pause().resume();
        idleUntilQuiet();
        cancelRetryAndAnswerTheAlert();
    }

    @Test
    public void aServerIgnoringRangeHasThePartialFileStartedOver() throws Exception {
        File partial = new File(UpdateHelper.UPDATE_DIR, apk.getName() + ".tmp");
        partial.getParentFile().mkdirs();
        Files.write(partial.toPath(), new byte[50000]);
        // ignoreRange is a static on the backend, so the finally block resets it for later tests.
        // Even with a partial file present, the result must be a complete, installable APK.
        ProtocolBackend.ignoreRange = true;
        Intent install;
        try {
            install = updateAndAccept();
        } finally {
            ProtocolBackend.ignoreRange = false;
        }
        assertNotNull("the whole file appended to the partial one", install);
        assertArrayEquals(release(), Files.readAllBytes(apk.toPath()));

        game.pause().resume();
        idleUntilQuiet();
        cancelRetryAndAnswerTheAlert();
    }

    @Test
    public void aDownloadCutShortIsAFailure() throws Exception {
        // Port 0 picks a free loopback port. The server thread reads one request, announces a
        // Content-Length of 1000, sends only 300 bytes and closes the socket.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket s = server.accept()) {
                    s.getInputStream().read(new byte[4096]);
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n".getBytes());
                    s.getOutputStream().write(new byte[300]);
                } catch (Exception ignored) {
                    // the test fails on its own wait
                }
            }).start();
            // A one-element array lets the anonymous subclass record the failure tip where the
            // waiting lambda can read it.
            String[] failed = {null};
            new DownloadThread(game.get(), "http://127.0.0.1:" + server.getLocalPort() + "/cut.apk",
                    UpdateHelper.UPDATE_DIR, "cut.apk", false, false, true, null) {
                @Override
                protected void onFail(String tip) {
                    failed[0] = tip;
                }
            }.start();
            // Passes only if onFail runs within idleUntil's 30-second limit; a short body must not
            // count as a finished download.
            idleUntil(() -> failed[0] != null);
        }
    }
}
