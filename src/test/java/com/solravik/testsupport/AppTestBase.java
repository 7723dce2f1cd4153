package com.solravik.testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.ixlavik.zenvidex.utilities.basic.net.okhttp.zhy.OkHttpUtils;
import com.ms.sdk.utils.ThreadUtils;
import com.solravik.androidplayer.SolravikAndroidPlayer;
import com.unity3d.player.UnityPlayer;
import com.zenvidex.library.nuuid.UuidGetManager;
import com.zenvidex.library.nuuid.wrapper.UuidGetTaskWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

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

    /** Answers still on their way belong to this test: none may reach the next one's start. */
    @After
    public void finishWhatTheTestStarted() {
        idleUntilQuiet();
    }

    /**
     * The game activity created as the splash hands over to it, once its initSDK has answered and
     * the device id library has given coreData the device id.
     */
    protected static SolravikAndroidPlayer launchGame() {
        SolravikAndroidPlayer game = Robolectric.buildActivity(SolravikAndroidPlayer.class).setup().get();
        idleUntilQuiet();
        for (long end = System.nanoTime() + 30_000_000_000L; deviceIdPending(); idleUntilQuiet()) {
            assertTrue("the device id library still busy after 30 s", System.nanoTime() < end);
        }
        return game;
    }

    /** The device id library (its queue runs on its own thread) has a request left to answer. */
    private static boolean deviceIdPending() {
        try {
            Field running = UuidGetTaskWrapper.class.getDeclaredField("mQueueExecute");
            Field queue = UuidGetTaskWrapper.class.getDeclaredField("mTaskQueue");
            running.setAccessible(true);
            queue.setAccessible(true);
            Object library = UuidGetManager.getInstance();
            return running.getBoolean(library) || !((List<?>) queue.get(library)).isEmpty();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, its clock included, until cond holds while the backend answers (at most 30 s). */
    protected static void waitFor(BooleanSupplier cond) {
        long end = System.nanoTime() + 30_000_000_000L;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper until it, the HTTP calls and the IO pool have been quiet for 100 ms. */
    protected static void idleUntilQuiet() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.nanoTime() + 60_000_000_000L, quietSince = System.nanoTime();
        while (System.nanoTime() - quietSince < 100_000_000L) {
            assertTrue("still busy after 60 s", System.nanoTime() < end);
            idleBackgroundLoopers();
            if (!main.isIdle() || !httpIdle() || ((ThreadPoolExecutor) ThreadUtils.getIoPool()).getActiveCount() > 0) {
                main.idle();
                quietSince = System.nanoTime();
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected static boolean httpIdle() {
        return OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount()
                + OkHttpUtils.getInstance().getOkHttpClient().dispatcher().queuedCallsCount() == 0;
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
