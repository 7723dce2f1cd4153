package com.solravik.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.ixlavik.zenvidex.utilities.basic.net.okhttp.zhy.OkHttpUtils;
import com.solravik.androidplayer.SolravikAndroidPlayer;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;

/** The backend stand-in running, the app as Robolectric creates it, and waiting for their answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startBackendStandIn() {
        BackendServer.start();
    }

    @Before
    public void clearBackendAndUnityLogs() {
        BackendServer.requests.clear();
        UnityPlayer.messages.clear();
    }

    /** The game activity created as the splash hands over to it, once its initSDK has answered. */
    protected static SolravikAndroidPlayer launchGame() {
        SolravikAndroidPlayer game = Robolectric.buildActivity(SolravikAndroidPlayer.class).setup().get();
        idleUntilQuiet();
        return game;
    }

    /** Runs the main looper until it and the HTTP calls have been quiet for 100 ms (at most 5 s). */
    protected static void idleUntilQuiet() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 5000, quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            idleBackgroundLoopers();
            if (!main.isIdle() || OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() > 0) {
                main.idle();
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 100) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets each live background looper (e.g. order polling threads) run what is due by the clock. */
    private static void idleBackgroundLoopers() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                try {
                    shadowOf(looper).idle();
                } catch (RuntimeException quitMeanwhile) {
                    // the thread ended its looper between the check and the idle
                }
            }
        }
    }

    protected static List<String> unityMessages() {
        return UnityPlayer.messages;
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
