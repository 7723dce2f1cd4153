/*
 * Checks the notch adapters in a Robolectric activity. On and after Android P, a plain Device asks
 * for short-edge cutout layout and reports no offsets. Before Android P, each vendor class decides
 * from its own signal: a system feature, a system property or a missing ROM class. Tests that
 * lower the SDK level or swap the AdapterUtils device put the old value back, so no test sees
 * another test's setting.
 */
package com.solravik.androidplayer.Adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

import com.solravik.androidplayer.Adapter.Device.Device;
import com.solravik.androidplayer.Adapter.Device.HuaweiDevice;
import com.solravik.androidplayer.Adapter.Device.OppoDevice;
import com.solravik.androidplayer.Adapter.Device.VivoDevice;
import com.solravik.androidplayer.Adapter.Device.XiaomiDevice;
import com.solravik.testsupport.AppTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

public class DeviceAdapterTest extends AppTestBase {
    private Activity activity;
    /**
     * The runner's SDK level as the test began, written back after each test.
     */
    private int sdk;

    @Before
    public void setUpActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = Build.VERSION.SDK_INT;
    }

    @After
    public void restoreSdk() {
        // Build.VERSION.SDK_INT is a static field, so a lowered level would otherwise stay in
        // force for every later test in the same run.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    private void beforeAndroidP() {
        // 27 is the last API level before Android P (28), which sends the adapters down their
        // pre-P paths.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
    }

    @Test
    public void adapterUtilsHandsTheOffsetsOnToTheDevice() {
        beforeAndroidP();
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        // AdapterUtils is a singleton whose device field picks the vendor adapter; the test swaps
        // in an OppoDevice and the finally block restores the one it found.
        Device previous = ReflectionHelpers.getField(AdapterUtils.getInstance(), "device");
        ReflectionHelpers.setField(AdapterUtils.getInstance(), "device", new OppoDevice());
        try {
            assertEquals(80, AdapterUtils.getInstance().getTopOffset(activity, 1));
            // The same OppoDevice gives its fixed 80 for edge code 1 but 0 for edge code 2.
            assertEquals(0, AdapterUtils.getInstance().getBottomOffset(activity, 2));
        } finally {
            ReflectionHelpers.setField(AdapterUtils.getInstance(), "device", previous);
        }
    }

    @Test
    public void plainScreenFromAndroidPLaysOutIntoTheCutoutWithNoOffsets() {
        // No beforeAndroidP call here, so the runner's own SDK level is in force.
        Device device = new Device();
        device.adapter(activity);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        assertFalse(device.isNotch(activity));
        assertEquals(0, device.getTopOffset(activity, 1));
        // AdapterUtils answers through its own device, not the one built above, and still reports
        // no left offset on the plain screen.
        assertEquals(0, AdapterUtils.getInstance().getLeftOffset(activity, 3));
    }

    @Test
    public void notchPerDeviceBeforeAndroidP() {
        beforeAndroidP();
        // Oppo: the system feature marks the notch; the top offset is fixed
        assertFalse(new OppoDevice().isNotch(activity));
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertEquals(80, new OppoDevice().getTopOffset(activity, 1));

        // Xiaomi: ro.miui.notch=1; with the notch area hidden the status bar height is used, on the named edge only
        ShadowSystemProperties.override("ro.miui.notch", "1");
        // Setting force_black to 1 hides the notch area, which is why checkOSNotchOpen reads false
        // and the status bar height becomes the offset.
        Settings.Global.putInt(activity.getContentResolver(), "force_black", 1);
        XiaomiDevice xiaomi = new XiaomiDevice();
        int statusBar = activity.getResources().getDimensionPixelSize(
                activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        assertTrue(xiaomi.isNotch(activity));
        assertFalse(xiaomi.checkOSNotchOpen(activity));
        assertEquals(statusBar, xiaomi.getTopOffset(activity, 1));
        // Asking for the top offset with edge code 2 gives 0, while the right offset with code 4
        // gives the status bar height.
        assertEquals(0, xiaomi.getTopOffset(activity, 2));
        assertEquals(statusBar, xiaomi.getRightOffset(activity, 4));

        // Huawei and Vivo: their ROM classes are absent here, so a plain screen
        assertFalse(new HuaweiDevice().isNotch(activity));
        assertEquals(0, new HuaweiDevice().getTopOffset(activity, 1));
        assertFalse(new VivoDevice().isNotch(activity));
        assertEquals(0, new VivoDevice().getTopOffset(activity, 1));
    }
}
