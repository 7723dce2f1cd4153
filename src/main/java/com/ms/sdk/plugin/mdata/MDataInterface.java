/*
 * Hooks an mdata backend provides: session start, session finish, application creation.
 */
package com.ms.sdk.plugin.mdata;

import android.app.Application;

public interface MDataInterface {
    void startSessionWithParams();

    void finishiSessionWithParams();

    void appOnCreate(Application application);
}
