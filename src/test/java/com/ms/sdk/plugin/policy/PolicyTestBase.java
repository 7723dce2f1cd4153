package com.ms.sdk.plugin.policy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.core.manager.DataWarehouse;
import com.ms.sdk.plugin.login.logic.LoginHelper;
import com.ms.sdk.utils.SPUtils;
import com.solravik.androidplayer.SolravikAndroidPlayer;
import com.solravik.testsupport.AppTestBase;
import com.solravik.testsupport.SdkSignInBuild;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.experimental.categories.Category;

import java.lang.reflect.Field;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import backend.PolicyBackend;

/**
 * The game activity of the SDK's own sign-in build (loginType 1), which has no channel, so the SDK
 * applies its own play-time and payment rules; helpers to wait for answers and to fill dialogs.
 */
@Category(SdkSignInBuild.class)
abstract class PolicyTestBase extends AppTestBase {

    SolravikAndroidPlayer game;

    /**
     * A play-time check in flight is answered first: the SDK queues later checks behind it, and its
     * answer would otherwise reach the next test. Its one-second cache of the answer, in a
     * singleton, would answer the next test's first check too: it is dropped. The player (a minor
     * at times, in the curfew by the real clock) is signed out and the test's device given back,
     * so that the next class signs in a guest of its own.
     */
    @After
    public void finishPlayTimeCheckAndResetServerClock() throws Exception {
        Field checks = MsPolicyApiLogic.class.getDeclaredField("cacheCallBacks");
        checks.setAccessible(true);
        List<?> waiting = (List<?>) checks.get(MsPolicyApiLogic.getInstance());
        await(waiting::isEmpty);
        Field cached = MsPolicyApiLogic.class.getDeclaredField("cacheRemainderTime");
        cached.setAccessible(true);
        cached.set(MsPolicyApiLogic.getInstance(), null);
        PolicyBackend.clock = Clock.systemDefaultZone();
        SPUtils.getInstance("account").remove("oauth");
        LoginHelper.clearAccount();
        DataWarehouse.save(DataWarehouse.KEY_DEVICE_ID, null);
    }

    /**
     * Starts the game and signs a new guest in (the account stand-in's saved sign-in, kept by
     * SPUtils across tests, is dropped); Unity's messages start empty after it, and the play-time
     * answer of the login has left the SDK's one-second cache.
     */
    void startGuest() throws Exception {
        startGame();
        SPUtils.getInstance("account").remove("oauth");
        UnityPlayer.messages.clear();
        SolravikAndroidPlayer.ShowSkynetLoginView(game);
        await(() -> unity("OnLoginFinish") != null);
        settle(1200);
        idleUntilQuiet();
        UnityPlayer.messages.clear();
    }

    /**
     * Starts the game as the splash hands over to it (initSDK answered); nobody is signed in (the
     * login module's account, static, is left from the test before).
     */
    void startGame() throws Exception {
        // the server's clock reads 10:00 today, whatever the hour, away from the minors' curfew
        PolicyBackend.clock = Clock.offset(Clock.systemDefaultZone(), Duration.between(LocalTime.now(), LocalTime.of(10, 0)));
        LoginHelper.clearAccount();
        game = launchGame();
        UnityPlayer.currentActivity = game;
        Field init = SolravikAndroidPlayer.class.getDeclaredField("initResult");
        init.setAccessible(true);
        await(() -> {
            try {
                return init.getBoolean(null);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        // each test plays on a new device, so the guest signed in is a new player
        DataWarehouse.save(DataWarehouse.KEY_DEVICE_ID, UUID.randomUUID().toString());
    }

    /** Runs the main looper until the condition holds (the backend answers on its own threads). */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets the SDK's one-second play-time cache (its own real clock) run out: ms past now. */
    static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        await(() -> System.currentTimeMillis() > end);
    }

    /** The argument of the last message to Unity with this method, or null. */
    static String unity(String method) {
        String last = null;
        for (String m : UnityPlayer.messages) {
            int at = m.indexOf("." + method + "(");
            if (at >= 0) last = m.substring(at + method.length() + 2, m.length() - 1);
        }
        return last;
    }

    /** An answer of a router path: [code or 0, message, data]. */
    Object[] route(String path, Map<String, ?> params) {
        Object[] answer = new Object[3];
        SDKRouter.getInstance().action(game, path, params, new SDKRouterCallBack() {
            @Override
            public void onSuccess(String msg, Object data) {
                answer[0] = 0;
                answer[1] = msg;
                answer[2] = data;
            }

            @Override
            public void onFail(int code, String msg, Object data) {
                answer[0] = code;
                answer[1] = msg;
                answer[2] = data;
            }
        });
        await(() -> answer[0] != null);
        return answer;
    }

    /** Certifies the signed-in player through policy/authentication; the answer's code. */
    int certify(String name, LocalDate birth) {
        Map<String, Object> params = new HashMap<>();
        params.put("realName", name);
        params.put("identificationNumber", idCard(birth));
        return (int) route("policy/authentication", params)[0];
    }

    /** The SMS code the last toast showed (codes are shown outside the online environment). */
    static String smsCode() {
        await(() -> String.valueOf(latestToast()).matches("\\d{4}"));
        return latestToast();
    }

    /** A valid ID card number of someone born on that day (GB 11643 check digit). */
    static String idCard(LocalDate birth) {
        String head = "110105" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (head.charAt(i) - '0') * weights[i];
        return head + "10X98765432".charAt(sum % 11);
    }

    static Dialog dialog() {
        return latestDialog();
    }

    static View view(Dialog dialog, String id) {
        return dialog.findViewById(ResourceToolsUtils.getid(id));
    }

    static void type(Dialog dialog, String id, String text) {
        ((TextView) view(dialog, id)).setText(text);
    }

    static void click(Dialog dialog, String id) {
        view(dialog, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
