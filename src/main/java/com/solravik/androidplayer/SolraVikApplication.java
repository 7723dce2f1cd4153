/*
 * Application class that installs MultiDex and forwards each app lifecycle and memory callback to
 * the MSLDSDK app hooks. It also counts started activities to detect switching between foreground
 * and background. When the count drops to 0 it shows a notification saying the game is still
 * running and that a long absence needs a new login, and when it returns to 1 it hides that
 * notification.
 */
package com.solravik.androidplayer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.ms.sdk.api.MSLDSDK;
import com.solravik.androidplayer.Notification.NotificationPushManager;

public class SolraVikApplication extends Application {

    /**
     * Number of activities between onStart and onStop. Opening a second activity starts it (count
     * 2) before the first stops (count 1), so moving between screens never reaches 0 and shows no
     * notification.
     */
    private int mActivityCount = 0;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed right after super and before any other work so classes in secondary dex files
        // can be loaded, including the SDK code called below.
        MultiDex.install(base);
        // Registering here, before onCreate, lets the count see the very first activity start.
        registerActivityLifecycle();
        MSLDSDK.App.attachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MSLDSDK.App.onCreate(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        MSLDSDK.App.onLowMemory(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        MSLDSDK.App.onTrimMemory(this, level);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        MSLDSDK.App.onConfigurationChanged(this, config);
    }

    protected void registerActivityLifecycle() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStopped(Activity activity) {
                mActivityCount--;
                // The notification is built with the activity that stopped last as its context.
                if (mActivityCount == 0) {
                    Log.i("Solravik", "切换到后台" + activity);
                    showBottomTip(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                mActivityCount++;
                // Only the 0 to 1 step counts as returning to the foreground, so later activity
                // starts leave the notification alone.
                if (mActivityCount == 1) {
                    Log.i("Solravik", "切换到前台" + activity);
                    hideBottomTip(activity);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    protected void showBottomTip(Activity activity) {
        NotificationPushManager.getInstance().showNotification(activity,
                "“三剑豪”仍在后台运行，如需回到游戏，请切回游戏进程，如离开游戏时间过长，继续游戏需要重新登录");
    }

    protected void hideBottomTip(Activity activity) {
        NotificationPushManager.getInstance().hideNotification(activity);
    }
}
