/*
 * Exposes the update flow as a router provider. load hooks the SDK's activity lifecycle so each
 * resume reaches UpdateManager, and update runs UpdateManager's flow and passes its outcome to the
 * router callback unchanged.
 */
package com.ms.sdk.plugin.update;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.ms.sdk.base.callback.MsCallBack;
import com.ms.sdk.base.event.lifecycles.MsldLifecycleListener;
import com.ms.sdk.base.event.lifecycles.MsldLifecycles;
import com.ms.sdk.base.router.facade.template.IProvider;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.plugin.update.manager.UpdateManager;

/**
 * Router module "update": update/update checks, downloads and installs a newer APK. Coming back
 * to an activity after the installer was opened offers the download again.
 */
public class UpdateProvider implements IProvider {

    private final MsldLifecycles lifecycles = new MsldLifecycles() {
        @Override
        public void onResume(Activity activity) {
            // super runs first so any base lifecycle handling finishes before UpdateManager sees
            // the resumed activity.
            super.onResume(activity);
            UpdateManager.get().onResume(activity);
        }
    };

    @Override
    public void load(Context context) {
        // The resume hook does nothing until this registration runs.
        MsldLifecycleListener.get().register(lifecycles);
    }

    public void update(Context context, Uri uri, final SDKRouterCallBack callBack) {
        UpdateManager.get().update(context, new MsCallBack() {
            @Override
            public void onSuccess(String msg, Object value) {
                callBack.onSuccess(msg, value);
            }

            @Override
            public void onFail(int code, String msg, Object value) {
                callBack.onFail(code, msg, value);
            }
        });
    }
}
