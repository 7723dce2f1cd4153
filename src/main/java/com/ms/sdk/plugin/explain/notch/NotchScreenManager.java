package com.ms.sdk.plugin.explain.notch;

import android.app.Activity;

import com.solravik.androidplayer.Adapter.AdapterUtils;

/**
 * Lets a page draw into the notch, through the game's per-brand device adapter.
 */
public class NotchScreenManager {
    private static final NotchScreenManager INSTANCE = new NotchScreenManager();

    public static NotchScreenManager getInstance() {
        return INSTANCE;
    }

    public void setDisplayInNotch(Activity activity) {
        AdapterUtils.getInstance().adapter(activity);
    }
}
