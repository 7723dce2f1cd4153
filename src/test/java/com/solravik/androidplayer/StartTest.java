/*
 * Follows a start as a phone does it. The splash shows its picture and hands over to the game
 * after its delay. The game's start has then initialised the SDK, whose device id matches the one
 * the device id library stored.
 */
package com.solravik.androidplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ms.sdk.base.router.sdk.SDKRouter;
import com.solravik.Splash.SplashActivity;
import com.solravik.sjh.mi.R;
import com.solravik.testsupport.AppTestBase;
import com.zenvidex.library.nuuid.helper.UuidPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

public class StartTest extends AppTestBase {

    @Test
    public void theSplashHandsOverToTheGameWhoseStartInitsTheSdk() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The picture is the first child of the view with id view, and is checked only for having
        // a drawable.
        ImageView picture = (ImageView) ((ViewGroup) splash.get().findViewById(R.id.view)).getChildAt(0);
        assertNotNull(picture.getDrawable());

        // Advancing the main looper's clock by 3 s runs the splash's delayed handover.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SolravikAndroidPlayer.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        SolravikAndroidPlayer game = launchGame();
        // initResult is a private static field, read by reflection with a null receiver.
        Field initResult = SolravikAndroidPlayer.class.getDeclaredField("initResult");
        initResult.setAccessible(true);
        assertTrue(initResult.getBoolean(null));
        // initSDK took the device id from the device id library
        assertEquals(UuidPreferencesUtil.getString(game, "nuuid"),
                SDKRouter.getInstance().syncAction(game, "coreData/getDeviceID", null));
    }
}
