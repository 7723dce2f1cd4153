/*
 * Checks the local notice code in windplaynotification. SetNotification arms three daily alarms at
 * 12, 18 and 23 o'clock, and setAlarm moves a time already past today to tomorrow. Firing an alarm
 * posts notice 0, whose intent opens the expected activity. resetProgram's dialog restarts the
 * app, whose exit the Game activity makes observable by throwing at the point where the process
 * would end.
 */
package com.solravik.windplaynotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.solravik.testsupport.AppTestBase;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.List;

public class LocalPushTest extends AppTestBase {
    /**
     * Milliseconds in a day, the interval every alarm repeats at.
     */
    private static final long DAY = 86400000L;
    private Application app;
    private Activity activity;

    /** The game's activity, whose restart stops where the process would be killed. */
    public static class Game extends Activity {
        @Override
        public Object getSystemService(String name) {
            // Once the restart has finished the activity, asking for the activity service throws,
            // so the test can catch the point where the app would exit.
            if (isFinishing() && ACTIVITY_SERVICE.equals(name)) throw new IllegalStateException("process killed");
            return super.getSystemService(name);
        }
    }

    @Before
    public void setUpActivity() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Game.class).setup().get();
        // Code that reaches UnityPlayer.currentActivity finds this activity.
        UnityPlayer.currentActivity = activity;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
    }

    /** The code's "today at 00:00" for a moment, plus one day. */
    private static long nextMidnight(long at) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(at);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // For example, any moment of one day gives 00:00 of the next day, where the code places a
        // 00:00 alarm set after that time has passed.
        return c.getTimeInMillis() + DAY;
    }

    private Notification fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        // Sending the alarm's PendingIntent delivers it, and idling the main looper lets the
        // notice be posted before it is read.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(0);
    }

    @Test
    public void setNotificationArmsThreeDailyAlarmsWhoseNoticesOpenTheGame() throws Exception {
        long now = System.currentTimeMillis();
        windplaynotification.SetNotification(app.getPackageName(), 1);

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(3, scheduled.size());
        int[] hours = new int[3];
        for (ShadowAlarmManager.ScheduledAlarm a : scheduled) {
            assertEquals(AlarmManager.RTC_WAKEUP, a.type);
            assertEquals(DAY, a.interval);
            // The first trigger lies within a day from now, with one second of slack on either
            // side for the call's own time.
            assertTrue(a.triggerAtTime > now - 1000 && a.triggerAtTime <= now + DAY + 1000);
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(a.triggerAtTime);
            assertEquals(0, c.get(Calendar.MINUTE));
            int hour = c.get(Calendar.HOUR_OF_DAY);
            // 12 and 18 fill their own slots and any other hour falls into the last slot, so a
            // wrong hour shows up in the printed array.
            hours[hour == 12 ? 0 : hour == 18 ? 1 : 2] = hour;
        }
        assertEquals("[12, 18, 23]", java.util.Arrays.toString(hours));

        Notification n = fire(scheduled.get(0));
        assertNotNull(n);
        // String.valueOf keeps a null ticker text from throwing and puts the actual text into the
        // failure message.
        assertTrue(String.valueOf(n.tickerText), String.valueOf(n.tickerText).startsWith("少侠"));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("com.solravik.androidplayer.SolravikAndroidPlayer", open.getComponent().getClassName());
    }

    @Test
    public void alarmTimesPastTodayMoveToTomorrowAndTheOldPlayerOpensWithoutOverload() throws Exception {
        // 00:00 has passed whatever the hour; the call may cross midnight
        long before = System.currentTimeMillis();
        windplaynotification.setAlarm(7, app.getPackageName(), "", "past", 0, 0, DAY, 0);
        long after = System.currentTimeMillis();
        long past = alarms().getNextScheduledAlarm().triggerAtTime;
        // Comparing with the midnight after both timestamps accepts either day's midnight, within
        // one second.
        assertTrue(Math.abs(past - nextMidnight(before)) < 1000 || Math.abs(past - nextMidnight(after)) < 1000);

        Calendar c = Calendar.getInstance();
        // Two minutes ahead keeps the time later today; seconds are dropped, so the trigger may be
        // just under two minutes away, within the bound of two minutes plus one second.
        c.add(Calendar.MINUTE, 2);
        long now = System.currentTimeMillis();
        windplaynotification.setAlarm(8, app.getPackageName(), "", "soon", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), DAY, 0);
        ShadowAlarmManager.ScheduledAlarm soon = alarms().getNextScheduledAlarm();
        assertTrue(soon.triggerAtTime > now && soon.triggerAtTime <= now + 2 * 60000L + 1000);

        Notification n = fire(soon);
        // This fired notice opens UnityPlayerNativeActivity, not the game activity the first
        // test's notice opens.
        assertEquals(UnityPlayerNativeActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void resetProgramShowsTheRestartDialogWhoseButtonRestartsTheApp() {
        windplaynotification.resetProgram("更新", "需要重启");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("需要重启", shadowOf(dialog).getMessage().toString());
        android.widget.Button restart = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, restart.getVisibility());
        // The button has to be visible and labelled to be something a user could press.
        assertTrue(restart.getText().length() > 0);

        try {
            // The click runs the restart, which throws from Game.getSystemService; reaching fail
            // means the activity service was never asked for after finishing.
            restart.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            fail("the app should exit");
        } catch (IllegalStateException killed) {
            assertEquals("process killed", killed.getMessage());
        }
        // The relaunch was started before the throwing call, and its component matches the
        // launcher intent's.
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), relaunch.getComponent());
        assertTrue(activity.isFinishing());
    }
}
