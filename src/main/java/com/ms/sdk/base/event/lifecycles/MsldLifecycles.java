/*
 * No-op implementation of every IMsldLifecycles callback. An observer subclass overrides only the
 * callbacks it handles and inherits empty bodies for the rest. The base holds no state and keeps
 * no Activity or Application reference, so an override has no need to call super.
 */
package com.ms.sdk.base.event.lifecycles;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Empty lifecycle observer; modules override the callbacks they need.
 */
public class MsldLifecycles implements IMsldLifecycles {

    /**
     * Empty, like every method here; a subclass that overrides it loses nothing by skipping super.
     */
    @Override
    public void appOnCreate(Application app) {
    }

    @Override
    public void appAttachBaseContext(Application app, Context base) {
    }

    @Override
    public void appOnLowMemory(Application app) {
    }

    @Override
    public void appOnTrimMemory(Application app, int level) {
    }

    @Override
    public void appOnConfigurationChanged(Application app, Configuration newConfig) {
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    /**
     * The base keeps no Activity reference, so there is nothing to release here.
     */
    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent newIntent) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * The permission arrays are received and ignored; a subclass reads them index by index.
     */
    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}
