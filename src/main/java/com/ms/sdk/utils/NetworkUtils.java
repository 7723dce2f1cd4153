/*
 * Reports whether the active network is connected, using ConnectivityManager from the
 * ApplicationCache context.
 */
package com.ms.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ms.sdk.base.utils.ApplicationCache;

public final class NetworkUtils {

    /** Needs ACCESS_NETWORK_STATE. */
    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) ApplicationCache.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and having no active network both count as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
