/*
 * Robolectric tests of windplaynotification, checked through the strings it records in
 * UnityPlayer.messages in the form Object.Method(argument) and through the notification MyReceiver
 * posts. Each test sets up the fake device with Robolectric shadows: the phone-state permission,
 * the device id and the active network. It then calls the bridge and checks the recorded messages
 * by position. setUpActivity runs before each test, so every test gets the Application and a
 * freshly started Activity. The pushnoti queue is static, so the receiver test clears it before
 * and after use.
 */
package com.solravik.windplaysdktoolnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.solravik.testsupport.AppTestBase;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.LinkedHashMap;
import java.util.Map;

public class SdkToolBridgeTest extends AppTestBase {
    private Application app;
    private Activity activity;

    @Before
    public void setUpActivity() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Makes the connectivity shadow report a connected, available active network of the given type
     * and subtype. Each call replaces the previous active network, so one test can switch through
     * several labels.
     */
    private void network(int type, int subtype) {
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void initSdkSendsThePackageAndTheDeviceInfoToUnity() {
        // READ_PHONE_STATE is granted so that the device id set next is expected to appear after
        // IMEI=. The second test covers the case without this permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        network(ConnectivityManager.TYPE_WIFI, 0);

        new windplaynotification().Init_SDK(activity);

        // The order is fixed: the package-name message first, then the system-info callback.
        assertEquals("SolravikSdkObject.SDK_SetPackageName(" + app.getPackageName() + ")", UnityPlayer.messages.get(0));
        String info = UnityPlayer.messages.get(1);
        // The pattern pins only the IMEI and NETWORKTYPE values. MAC may be anything, and
        // CPU_SERIAL anything without a '|'. The four fields must still come in this order with
        // their separators.
        assertTrue(info, info.matches("SolraVikSDKTool\\.SetSystemInfo_CallBack\\(MAC=.*\\|CPU_SERIAL=[^|]*\\|IMEI=860000000000001\\|NETWORKTYPE=WIFI\\)"));
    }

    @Test
    public void initSdkWithoutPhoneStatePermissionStillSendsTheDeviceInfo() {
        // With phone-state reads refused, the info message is still expected, ending with an empty
        // IMEI field.
        shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        network(ConnectivityManager.TYPE_WIFI, 0);
        new windplaynotification().Init_SDK(activity);
        assertTrue(UnityPlayer.messages.toString(), UnityPlayer.messages.get(1).endsWith("|IMEI=|NETWORKTYPE=WIFI)"));
    }

    @Test
    public void networkTypeLabels() {
        windplaynotification bridge = new windplaynotification();
        // Each network type maps to an exact label string: LTE gives 4G, EDGE gives the string
        // compared next, and no active network gives the empty string.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals("4G", bridge._getNetworkType(activity));
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        assertEquals("EDGE（移动2g）", bridge._getNetworkType(activity));
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("", bridge._getNetworkType(activity));
    }

    @Test
    public void bridgeCallbacksReachTheSdkObject() {
        windplaynotification bridge = new windplaynotification();
        // Instance and static callbacks alike must reach SolravikSdkObject in call order; a call
        // without an argument ends in ().
        bridge.SDK_LoginSuccess_CallBack("u42");
        bridge.SDK_InitFinish_CallBack();
        windplaynotification.SDKLogoutCallBack();
        assertEquals("[SolravikSdkObject.SDK_LoginSuccess_CallBack(u42), SolravikSdkObject.SDK_InitFinish_CallBack(), "
                + "SolravikSdkObject.SDK_Logout_CallBack()]", UnityPlayer.messages.toString());
    }

    @Test
    public void helperSignsAndMapsJson() throws Exception {
        Map<String, Object> m = new LinkedHashMap<>();
        Helper.Createmap(m, "b", 2);
        Helper.Createmap(m, "a", "x");
        // Worked example: b was put before a, yet the expected result is a=xb=2. So the keys come
        // out sorted, and pairs are joined with no separator.
        assertEquals("a=xb=2", Helper.getSignData(m));
        String json = Helper.encodeJson(m);
        // Round trip: decoding the encoded JSON into a LinkedHashMap must give a map equal to the
        // original.
        assertEquals(m, Helper.decodeJson(json, LinkedHashMap.class));
    }

    @Test
    public void myReceiverPostsTheQueuedPushTextOpeningTheNamedActivity() {
        // pushnoti is static, so it is emptied here and again at the end, keeping this entry away
        // from other tests.
        windplaynotification.pushnoti.clear();
        // The entry has the form text@time; only the part before '@' is expected as the
        // notification text.
        windplaynotification.pushnoti.add("上线领取奖励@12:00");
        Intent push = new Intent(app, MyReceiver.class)
                .putExtra("type", "0")
                .putExtra("classString", "com.solravik.androidplayer.SolravikAndroidPlayer")
                .putExtra("packageName", app.getPackageName());
        app.sendBroadcast(push);
        // sendBroadcast only queues delivery on the main looper, so idling it runs MyReceiver
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The notification is looked up under id 1, and its content intent must open the class
        // named in classString.
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("上线领取奖励", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("com.solravik.androidplayer.SolravikAndroidPlayer",
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        nm.cancelAll();
        // The same broadcast with type 1 must post nothing under id 1. cancelAll first clears the
        // earlier notification so the null check means something.
        app.sendBroadcast(new Intent(push).putExtra("type", "1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(nm).getNotification(1));
        windplaynotification.pushnoti.clear();
    }
}
