/*
 * Contract for applying device-specific window adaptation to an Activity.
 */
package com.solravik.androidplayer.Adapter.Interface;

import android.app.Activity;

public interface IDevice {
    /**
     * 适配Activity
     * @param act
     */
    void adapter(Activity act);
}
