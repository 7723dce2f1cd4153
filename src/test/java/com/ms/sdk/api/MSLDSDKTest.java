/*
 * Robolectric tests of MSLDSDK's public entry points on the AppTestBase harness. They cover
 * routing through MSLDSDK.action before and after the game activity launches, how a pay callback
 * is answered, and how notifications reach the game listener and modules. They also check that the
 * notify bus is cleared when an activity is destroyed and refilled when the next one is created.
 * Each test appends what it hears to heard and asserts the list's string form, so order matters.
 */
package com.ms.sdk.api;

import static org.junit.Assert.assertEquals;

import com.ms.sdk.base.event.notify.IMsldNotify;
import com.ms.sdk.base.event.notify.MsldMessage;
import com.ms.sdk.base.event.notify.MsldNotifyListener;
import com.ms.sdk.base.event.notify.MsldNotifyUpdata;
import com.ms.sdk.core.callback.MSLDCallback;
import com.ms.sdk.core.callback.MSLDNotifyListener;
import com.ms.sdk.core.callback.MSLDPayCallback;
import com.solravik.androidplayer.SolravikAndroidPlayer;
import com.solravik.testsupport.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MSLDSDKTest extends AppTestBase {
    /**
     * The assertions compare List.toString output, so they check both content and order.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * Success records "ok" and the data, failure records only the code, so messages are never
     * compared.
     */
    private MSLDCallback<Object> record() {
        return new MSLDCallback<Object>() {
            @Override
            public void onSuccess(String msg, Object data) {
                heard.add("ok " + data);
            }

            @Override
            public void onFail(int code, String msg, Object data) {
                heard.add("fail " + code);
            }
        };
    }

    @Test
    public void actionsWaitForInitExceptTheGreenChannel() {
        MSLDSDK.action(RuntimeEnvironment.getApplication(), "coreData/getAppID", null, record());
        MSLDSDK.action(RuntimeEnvironment.getApplication(), "initGreenChannel/coreData/getAppID", null, record());
        launchGame();
        MSLDSDK.action(RuntimeEnvironment.getApplication(), "coreData/getAppID", null, record());
        // Before launchGame the plain action fails with -11001, while the initGreenChannel/
        // prefixed route already answers with app id 100001; after launch the plain route succeeds
        // too.
        assertEquals("[fail -11001, ok 100001, ok 100001]", heard.toString());
    }

    @Test
    public void payCallbackHearsCompleteOrFail() {
        launchGame();
        MSLDPayCallback pay = new MSLDPayCallback() {
            @Override
            public void onComplete() {
                heard.add("complete");
            }

            @Override
            public void onCancel() {
                heard.add("cancel");
            }

            @Override
            public void onFail(int code, String msg) {
                heard.add("fail " + code + " " + msg);
            }
        };
        MSLDSDK.action(RuntimeEnvironment.getApplication(), "coreData/getAppID", null, pay);
        MSLDSDK.action(RuntimeEnvironment.getApplication(), "coreData/none", null, pay);
        MSLDSDK.action(RuntimeEnvironment.getApplication(), "coreData/none", null, null);
        // The pay callback turns success into onComplete and failure into onFail with code and
        // message; the third call, with a null callback, must neither throw nor record anything.
        assertEquals("[complete, fail -14006 no route matched]", heard.toString());
    }

    @Test
    public void gameHearsPublicCodesOnceAndTheBusIsWipedOnDestroy() {
        MSLDNotifyListener game = (cond, msg, data) -> heard.add("game " + cond);
        IMsldNotify module = message -> heard.add("module " + message.code);
        MSLDSDK.registerNotifyListener(game);
        // Registering the same listener twice still gives one delivery per message, as the
        // expected list shows.
        MSLDSDK.registerNotifyListener(game);
        MsldNotifyListener.get().register(module);
        MsldNotifyListener.get().register(module);
        MsldNotifyUpdata.get().post(new MsldMessage(12, "account deleted", null));
        MsldNotifyUpdata.get().post(new MsldMessage(4105, "certification changed", null));
        idleUntilQuiet();
        // The game listener hears 12 but not 4105, while the module hears both, in post order with
        // the game first for 12.
        assertEquals("[game 12, module 12, module 4105]", heard.toString());

        android.app.Activity activity = launchGame();
        heard.clear();
        // After onDestroy both registrations are gone, so the next post reaches no one.
        MSLDSDK.Act.onDestroy(activity);
        MsldNotifyUpdata.get().post(new MsldMessage(12, "after destroy", null));
        idleUntilQuiet();
        assertEquals("[]", heard.toString());
    }

    @Test
    public void modulesRegisterAgainWhenTheNextActivityIsCreated() {
        // Creating and destroying one activity clears the bus, so launchGame must register the
        // modules again for the 4100 message to get through.
        Robolectric.buildActivity(SolravikAndroidPlayer.class).setup().destroy();
        launchGame();
        MsldNotifyUpdata.get().post(new MsldMessage(4100, "logout", null));
        idleUntilQuiet();
        // The logout message shows up as a single SkynetMsgReceiver.OnLogout() entry in
        // unityMessages().
        assertEquals(Arrays.asList("SkynetMsgReceiver.OnLogout()"), unityMessages());
    }
}
