/*
 * Drives activity lifecycles and reads the shadow NotificationManager to check notice 1000, which
 * the app posts on going to the background and cancels on coming back. The app has to track
 * started activities across all of them, since only the last one stopping counts as leaving.
 */
package com.solravik.androidplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;

import com.solravik.testsupport.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

public class BackgroundNoticeTest extends AppTestBase {

    private ShadowNotificationManager notices() {
        // Fetched anew on each call from the application's own service, where the app posts its
        // notices.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
    }

    @Test
    public void goingToBackgroundPostsTheStillRunningNoticeAndComingBackCancelsIt() {
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
        // Pausing and then stopping the only started activity is the move to the background.
        c.pause().stop();

        Notification n = notices().getNotification(1000);
        assertNotNull(n);
        assertEquals("提示", n.extras.getString(Notification.EXTRA_TITLE));
        String text = n.extras.getString(Notification.EXTRA_TEXT);
        assertTrue(text, text.contains("仍在后台运行"));
        // The same text is also shown as a toast.
        assertEquals(text, ShadowToast.getTextOfLatestToast());

        // Starting the activity again counts as coming back, which removes the notice.
        c.start();
        assertNull(notices().getNotification(1000));
    }

    @Test
    public void onlyTheLastStartedActivityStoppingCountsAsBackground() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();

        first.pause().stop();
        // The second activity is still started, so the app stays in the foreground and posts
        // nothing.
        assertNull(notices().getNotification(1000));

        second.pause().stop();
        assertNotNull(notices().getNotification(1000));
    }
}
