/*
 * Contract for lifecycle observers: five application callbacks prefixed with app and eleven
 * Activity callbacks. These mirror the framework methods that the SDK's App and Act forwarders
 * receive, and each reaches observers through MsldLifecycleUpdata.
 */
package com.ms.sdk.base.event.lifecycles;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Application and Activity lifecycle callbacks the SDK's modules listen to.
 */
public interface IMsldLifecycles {
    void appOnCreate(Application app);

    void appAttachBaseContext(Application app, Context base);

    void appOnLowMemory(Application app);

    /**
     * level is the framework's trim level, passed through unchanged.
     */
    void appOnTrimMemory(Application app, int level);

    void appOnConfigurationChanged(Application app, Configuration newConfig);

    void onCreate(Activity activity, Bundle savedInstanceState);

    void onRestart(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onSaveInstanceState(Activity activity, Bundle outState);

    void onNewIntent(Activity activity, Intent newIntent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * The arrays are passed as received; permissions and grantResults are index-aligned.
     */
    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
