/*
 * A Unity activity that offers static helpers for the game to call. They show a restart dialog,
 * relaunch and kill the app, and schedule three daily repeating alarms. setAlarm works out the
 * delay to the next hour:minute and packs the notification text into extras for
 * AlarmBroadCastReceiver. It then registers that broadcast with AlarmManager. Every helper goes
 * through UnityPlayer.currentActivity, so each needs a live current activity.
 */
package com.solravik.windplaynotification;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.util.Calendar;

public class windplaynotification extends UnityPlayerNativeActivity {

    public static void resetProgram(final String title, final String msg) {
        Handler mainThread = new Handler(Looper.getMainLooper());
        // The post is to the main looper because the dialog must be built on the UI thread, while
        // the caller may be on Unity's thread.
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
                builder.setTitle(title);
                builder.setMessage(msg);
                // 自定义对话框成功的回调函数
                builder.setPositiveButton("重启", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The relaunch is started before the exit, because exitProgram ends in
                        // System.exit and nothing would run after it.
                        rebootProgram();
                        exitProgram();
                    }
                });

                builder.create().show();
            }
        });
    }

    protected static void exitProgram() {

        UnityPlayer.currentActivity.finish();

        ActivityManager manager = (ActivityManager) UnityPlayer.currentActivity
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Build.VERSION.SDK is the API level as a string. Below FROYO the package is restarted,
        // and on later levels background processes are killed.
        if (Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
            // 2.2-
            manager.restartPackage(UnityPlayer.currentActivity.getPackageName());
        } else {
            // 2.2+
            manager.killBackgroundProcesses(UnityPlayer.currentActivity.getPackageName());
        }
        System.exit(0);
    }

    public static void rebootProgram() {

        // This uses the launch intent of the app's own package. CLEAR_TOP drops any activities
        // above an existing instance.
        Intent intent = UnityPlayer.currentActivity.getPackageManager().getLaunchIntentForPackage(
                UnityPlayer.currentActivity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    /**
     * Registers alarms with ids 1, 2 and 3 for 12:00, 18:00 and 23:00, each repeating daily with
     * an empty title. The distinct ids give distinct PendingIntents, so the three alarms do not
     * replace each other.
     */
    public static void SetNotification(String pkg, int ifOverload){
        Log.i("SolravikAndroidPlayer", "in SetNotification");

        //12点中午
        setAlarm(1,pkg,"","少侠，香喷喷的醉香鸡已经做好了，快来尝尝奴家的手艺吧！",12,0,AlarmManager.INTERVAL_DAY,ifOverload);
        //18点晚上
        setAlarm(2,pkg,"","少侠，香喷喷的醉香鸡已经做好了，快来尝尝奴家的手艺吧！",18,0,AlarmManager.INTERVAL_DAY,ifOverload);
        //23点boss击杀时间
        setAlarm(3,pkg,"","少侠，大战将起，你的小伙伴正等着你一起去挑战BOSS!",23,0,AlarmManager.INTERVAL_DAY,ifOverload);

        Log.i("SolravikAndroidPlayer", "End of SetNotification");
    }

    public static void setAlarm(int alarmId, String pkgname, String title, String msg, int hour, int minute, long timeInterval,int ifOverload){
        Log.i("SolravikAndroidPlayer", "Setting Alarm! alarm id = "+alarmId);
        long firstTime;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // This sets the calendar to today at hour:minute:00.000 in the device's time zone.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // If the time has already passed, the first firing moves a day ahead. For example, at
        // 13:30 with hour 12 the target is 1.5 h in the past, so firstTime is -1.5 h + 24 h = 22.5
        // h, which is tomorrow at noon. At 11:00 it would be 1 h.
        if(calendar.getTimeInMillis() < System.currentTimeMillis()){
            //如果报警时间已经过去，那么今天的报警就不设定了，直接设定明天的，明天的今时之后再round复制
            firstTime = calendar.getTimeInMillis() - System.currentTimeMillis()
                    + timeInterval;
        }else{
            firstTime = calendar.getTimeInMillis() - System.currentTimeMillis();
        }

        Log.i("SolravikAndroidPlayer", "Next Alarm Time "+ firstTime);
        Intent i = new Intent(UnityPlayer.currentActivity, AlarmBroadCastReceiver.class);
        i.setAction("com.solravik.sjh.LOCAL_PUSH");
        Bundle bundle = new Bundle();
        bundle.putInt("", alarmId);
        bundle.putString("pkg", pkgname);
        bundle.putString("title",title);
        bundle.putString("info", msg);
        bundle.putInt("ifOverload", ifOverload);

        i.putExtras(bundle);
        // alarmId is the request code, so each alarm gets its own PendingIntent. Because the flags
        // are 0, a matching PendingIntent that already exists is returned with its earlier extras
        // kept.
        PendingIntent pi = PendingIntent.getBroadcast(UnityPlayer.currentActivity	//发送稍后提供的intent
                , alarmId, i,0);

        AlarmManager am = (AlarmManager)UnityPlayer.currentActivity.getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP takes an absolute wall-clock time and wakes the device. The first trigger is
        // now + firstTime, and each later one comes every timeInterval ms.
        am.setRepeating(AlarmManager.RTC_WAKEUP
                , System.currentTimeMillis()+firstTime,
                timeInterval, pi);
    }


}
