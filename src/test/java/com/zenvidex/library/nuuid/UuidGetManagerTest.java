/*
 * Robolectric tests of the UuidGetManager singleton. Each test stores a known ANDROID_ID, asks for
 * an id through start, inject or apply, and waits for the UuidCallback results. The callbacks add
 * each result to one list as "name id" or "name failed message". Ids are expected in DevicesUtil's
 * encoded form, so the tests decode or encode to compare them with ANDROID_ID. An id given to
 * updateUuid is expected back unchanged. The tests never assume a callback has run when the call
 * returns.
 */
package com.zenvidex.library.nuuid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.solravik.testsupport.AppTestBase;
import com.zenvidex.library.nuuid.helper.DevicesUtil;
import com.zenvidex.library.nuuid.helper.UuidPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UuidGetManagerTest extends AppTestBase {
    private static final String ANDROID_ID = "9774d56d682e549c";
    private Application app;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setAndroidId() {
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
    }

    /**
     * Each result is prefixed with the callback's name and a space, so substring(2) strips the
     * one-letter name "a".
     */
    private UuidCallback callback(final String name) {
        return new UuidCallback() {
            @Override
            public void onSuccess(String uuid) {
                results.add(name + " " + uuid);
            }

            @Override
            public void onFailed(String message) {
                results.add(name + " failed " + message);
            }
        };
    }

    private void awaitResults(int count) throws InterruptedException {
        // Polls for up to 30 seconds (30_000_000_000 ns). Each round sleeps 10 ms, then runs the
        // main-looper tasks that are due, and the loop stops once count results exist. The assert
        // then fails, printing the list, if there are fewer or more results than count.
        for (long end = System.nanoTime() + 30_000_000_000L; results.size() < count && System.nanoTime() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(results.toString(), count, results.size());
    }

    @Test
    public void startGivesTheDeviceIdFromAndroidId() throws Exception {
        IUuidInit manager = UuidGetManager.getInstance();
        manager.start(app, manager.build().gameId("100001"), callback("a"));
        awaitResults(1);
        String uuid = results.get(0).substring(2);
        // The returned id must decode back to the ANDROID_ID set in setAndroidId.
        assertEquals(ANDROID_ID, DevicesUtil.decode(uuid));
    }

    @Test
    public void updateUuidStoresTheGivenIdForLaterRequests() throws Exception {
        IUuidInit manager = UuidGetManager.getInstance();
        // The id is stored before start, and a start without gameId must return it exactly, not in
        // the encoded form.
        manager.updateUuid(app, "server-device-7");
        manager.start(app, manager.build(), callback("a"));
        awaitResults(1);
        assertEquals("a server-device-7", results.get(0));
    }

    @Test
    public void injectedRequestsAreQueuedOneAtATime() throws Exception {
        IUuidInit manager = UuidGetManager.getInstance();
        // Two injects are made without waiting in between. Both callbacks must answer in call
        // order with the same encoded id. The first-run flag must read false afterwards; passing
        // true as the default shows that the key was written.
        manager.build().uuidCallBack(callback("first")).inject(app);
        manager.build().uuidCallBack(callback("second")).inject(app);
        awaitResults(2);
        String uuid = DevicesUtil.encode(ANDROID_ID);
        assertEquals("[first " + uuid + ", second " + uuid + "]", results.toString());
        assertFalse(UuidPreferencesUtil.getBoolean(app, "app_first_runing", true));
    }

    @Test
    public void applyAsksForStorageThenKeepsTheIdOnSharedStorage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IUuidInit manager = UuidGetManager.getInstance();
        // The activity lacks the storage permission, so apply must request exactly
        // WRITE_EXTERNAL_STORAGE and must not answer yet.
        manager.apply(activity, manager.build(), callback("a"));
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(results.isEmpty());

        // Mounted storage and the granted permission must be in place before the result is
        // replayed with request code 10001.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        manager.onRequestPermissionsResult(activity, 10001, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        awaitResults(1);
        // After the grant, the id must be written to external storage under .zenvidex/nuuid/uuid
        // and returned in encoded form.
        File shared = new File(Environment.getExternalStorageDirectory(), ".zenvidex/nuuid/uuid");
        assertTrue(shared.isFile());
        assertEquals("a " + DevicesUtil.encode(ANDROID_ID), results.get(0));
    }
}
