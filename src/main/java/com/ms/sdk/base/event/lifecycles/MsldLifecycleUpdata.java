/*
 * Singleton facade between the SDK's App and Act forwarders and the observer side. Each method
 * takes the same arguments and calls the same-named method on the IMsldLifecycles that
 * MsldLifecycleListener.get().getLifecycles() returns. It adds no filtering, ordering or state of
 * its own. The instance is created on the first call to get, through the nested holder class.
 */
package com.ms.sdk.base.event.lifecycles;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Entry of the lifecycle bus: each call is handed to every registered IMsldLifecycles observer.
 */
public class MsldLifecycleUpdata {

    /**
     * Private, so get is the only way to reach the instance.
     */
    private MsldLifecycleUpdata() {
    }

    public static MsldLifecycleUpdata get() {
        // The holder class is initialised by the JVM on first access, so creation is lazy and
        // happens once even under concurrent calls, without explicit locking.
        return SingleTonFifthInner.SINGLETON;
    }

    public void appOnCreate(Application app) {
        // The lifecycle object is fetched again on each call, so it is whatever getLifecycles
        // returns at that moment that receives the event.
        MsldLifecycleListener.get().getLifecycles().appOnCreate(app);
    }

    public void appAttachBaseContext(Application app, Context base) {
        // Reached from MSLDSDK.App.attachBaseContext only after the application cache and the
        // router have been set up there.
        MsldLifecycleListener.get().getLifecycles().appAttachBaseContext(app, base);
    }

    public void appOnLowMemory(Application app) {
        MsldLifecycleListener.get().getLifecycles().appOnLowMemory(app);
    }

    public void appOnTrimMemory(Application app, int level) {
        MsldLifecycleListener.get().getLifecycles().appOnTrimMemory(app, level);
    }

    public void appOnConfigurationChanged(Application app, Configuration newConfig) {
        MsldLifecycleListener.get().getLifecycles().appOnConfigurationChanged(app, newConfig);
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        MsldLifecycleListener.get().getLifecycles().onCreate(activity, savedInstanceState);
    }

    public void onRestart(Activity activity) {
        MsldLifecycleListener.get().getLifecycles().onRestart(activity);
    }

    public void onStart(Activity activity) {
        MsldLifecycleListener.get().getLifecycles().onStart(activity);
    }

    public void onResume(Activity activity) {
        MsldLifecycleListener.get().getLifecycles().onResume(activity);
    }

    public void onPause(Activity activity) {
        MsldLifecycleListener.get().getLifecycles().onPause(activity);
    }

    public void onStop(Activity activity) {
        MsldLifecycleListener.get().getLifecycles().onStop(activity);
    }

    public void onDestroy(Activity activity) {
        // MSLDSDK.Act.onDestroy calls this before it marks the observers as wiped.
        MsldLifecycleListener.get().getLifecycles().onDestroy(activity);
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
        MsldLifecycleListener.get().getLifecycles().onSaveInstanceState(activity, outState);
    }

    public void onNewIntent(Activity activity, Intent newIntent) {
        MsldLifecycleListener.get().getLifecycles().onNewIntent(activity, newIntent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        MsldLifecycleListener.get().getLifecycles().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        MsldLifecycleListener.get().getLifecycles().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    private static class SingleTonFifthInner {
        private static final MsldLifecycleUpdata SINGLETON = new MsldLifecycleUpdata();
    }
}
