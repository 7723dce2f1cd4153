/*
 * Static facade the game calls. App and Act forward Application and Activity callbacks to the
 * lifecycle bus, and initSDK chains online-config init and then channel init before marking the
 * SDK ready. action routes module paths through SDKRouter and translates the router's callbacks
 * into the game's callback types. The static fields hold shared state: initialized gates action,
 * observersWiped makes the next Activity onCreate reload the modules, and gameListener receives
 * public notifications. App.attachBaseContext has to run first, because it initialises the router
 * and resets the ready flag; after that, initSDK must succeed before paths outside the green
 * channel are accepted.
 */
package com.ms.sdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.ms.sdk.base.event.lifecycles.MsldLifecycleUpdata;
import com.ms.sdk.base.event.notify.IMsldNotify;
import com.ms.sdk.base.event.notify.MsldMessage;
import com.ms.sdk.base.event.notify.MsldNotifyListener;
import com.ms.sdk.base.event.notify.MsldNotifyUpdata;
import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.base.utils.ApplicationCache;
import com.ms.sdk.core._SdkCore;
import com.ms.sdk.core.callback.MSLDCallback;
import com.ms.sdk.core.callback.MSLDNotifyListener;
import com.ms.sdk.core.callback.MSLDPayCallback;
import com.ms.sdk.core.manager.DataWarehouse;
import com.zenvidex.library.nuuid.UuidCallback;
import com.zenvidex.library.nuuid.UuidGetManager;

import java.util.HashMap;

/**
 * The game's entry to the SDK: lifecycle forwarding, init, module calls and notifications.
 */
public class MSLDSDK {
    private static final String TAG = "MSLDSDK";
    /**
     * Above 4096, so this post is meant for SDK modules, and GAME_NOTIFY never passes it on to the
     * game.
     */
    public static final int CODE_INIT_FINISH = 4097;

    /**
     * Stays false until initFinish runs; App.attachBaseContext sets it back to false.
     */
    private static boolean initialized;
    /** Set when an Activity's onDestroy wiped the observers; the next onCreate loads the modules again. */
    private static boolean observersWiped;
    /**
     * Only the latest listener is kept; setting it to null stops delivery without unregistering
     * GAME_NOTIFY.
     */
    private static MSLDNotifyListener gameListener;

    /** Hands public codes to the game's listener; registered once, it follows the latest listener. */
    private static final IMsldNotify GAME_NOTIFY = new IMsldNotify() {
        @Override
        public void notify(MsldMessage message) {
            // Codes 4096 and above are internal; for example 4097 is dropped here, while code 1
            // reaches the game.
            if (message.code < 4096 && gameListener != null) {
                gameListener.notify(message.code, message.msg, message.data);
            }
        }
    };

    public static void setDebugEnable(boolean enable) {
        MSLog.setLogSwitchState(enable);
    }

    public static void registerNotifyListener(MSLDNotifyListener listener) {
        gameListener = listener;
        // MsldObservable ignores a second registration of the same object, so repeated calls only
        // swap the listener.
        MsldNotifyListener.get().register(GAME_NOTIFY);
    }

    /**
     * Asks the device id library for this device's id (kept as coreData's device id), runs
     * onlineconfig/init, then channelProxy/init (-14006: no channel, not an error), posts 4097 and answers.
     */
    public static void initSDK(final Activity activity, final MSLDCallback callback) {
        // Nothing waits on this request: online-config init starts as soon as inject returns, and
        // the game's callback does not depend on whether the device id arrived.
        UuidGetManager.getInstance().build().gameId(DataWarehouse.getAppID(activity)).uuidCallBack(new UuidCallback() {
            @Override
            public void onSuccess(String uuid) {
                DataWarehouse.save(DataWarehouse.KEY_DEVICE_ID, uuid);
            }

            @Override
            public void onFailed(String message) {
                MSLog.e(TAG, "device id: " + message);
            }
        }).inject(activity);
        SDKRouter.getInstance().action(activity, "onlineconfig/init", null, new SDKRouterCallBack() {
            @Override
            public void onSuccess(String msg, Object data) {
                initChannel(activity, callback);
            }

            @Override
            public void onFail(int code, String msg, Object data) {
                MSLog.e(TAG, "online config init failed: " + code + " " + msg);
                // A failed online-config init is only logged; init still moves on to the channel
                // step.
                initChannel(activity, callback);
            }
        });
    }

    private static void initChannel(Activity activity, final MSLDCallback callback) {
        SDKRouter.getInstance().action(activity, "channelProxy/init", null, new SDKRouterCallBack() {
            @Override
            public void onSuccess(String msg, Object data) {
                initFinish(callback);
            }

            @Override
            public void onFail(int code, String msg, Object data) {
                if (code == -14006) {
                    initFinish(callback);
                } else if (callback != null) {
                    callback.onFail(code, msg, data);
                }
            }
        });
    }

    private static void initFinish(MSLDCallback callback) {
        // Set before the post and the callback, so observers reacting to 4097 can already use
        // action.
        initialized = true;
        MsldNotifyUpdata.get().post(new MsldMessage(CODE_INIT_FINISH, "init success", null));
        if (callback != null) {
            callback.onSuccess("init success", null);
        }
    }

    /**
     * Calls a module path; callback is an MSLDCallback, an MSLDPayCallback or null. Before initSDK
     * succeeded only paths under initGreenChannel/ are let through.
     */
    public static void action(Context context, String path, HashMap<String, Object> params, Object callback) {
        // Built before the init check so that a refused call still reaches the caller. A null
        // callback yields a wrapper that does nothing.
        SDKRouterCallBack routerCallBack = toRouterCallBack(callback);
        // A null path is refused before init but handed to the router once the SDK is initialized.
        if (!initialized && (path == null || !path.startsWith(SDKRouter.GREEN_CHANNEL))) {
            MSLog.e(TAG, "sdk not init, refused: " + path);
            // Runs synchronously on the caller's thread, before action returns.
            routerCallBack.onFail(-11001, "sdk not init", null);
            return;
        }
        SDKRouter.getInstance().action(context, path, params, routerCallBack);
    }

    public static Object syncAction(Context context, String path, HashMap<String, Object> params) {
        // Skips the init check that action applies.
        return SDKRouter.getInstance().syncAction(context, path, params);
    }

    private static SDKRouterCallBack toRouterCallBack(final Object callback) {
        return new SDKRouterCallBack() {
            @Override
            public void onSuccess(String msg, Object data) {
                // The pay type is tested first, so an object of both kinds gets the pay callbacks;
                // the success msg and data are dropped for it.
                if (callback instanceof MSLDPayCallback) {
                    ((MSLDPayCallback) callback).onComplete();
                } else if (callback instanceof MSLDCallback) {
                    ((MSLDCallback) callback).onSuccess(msg, data);
                }
            }

            @Override
            public void onFail(int code, String msg, Object data) {
                if (callback instanceof MSLDPayCallback) {
                    // -15006 maps to onCancel; every other code reaches onFail without the data
                    // object.
                    if (code == -15006) {
                        ((MSLDPayCallback) callback).onCancel();
                    } else {
                        ((MSLDPayCallback) callback).onFail(code, msg);
                    }
                } else if (callback instanceof MSLDCallback) {
                    ((MSLDCallback) callback).onFail(code, msg, data);
                }
            }
        };
    }

    public static class App {
        public static void attachBaseContext(Application app, Context base) {
            ApplicationCache.init(app);
            // Cleared here, so action refuses normal paths until initSDK succeeds again.
            initialized = false;
            SDKRouter.getInstance().init(app);
            MsldLifecycleUpdata.get().appAttachBaseContext(app, base);
        }

        public static void onCreate(Application app) {
            MsldLifecycleUpdata.get().appOnCreate(app);
        }

        public static void onLowMemory(Application app) {
            MsldLifecycleUpdata.get().appOnLowMemory(app);
        }

        public static void onTrimMemory(Application app, int level) {
            MsldLifecycleUpdata.get().appOnTrimMemory(app, level);
        }

        public static void onConfigurationChanged(Application app, Configuration newConfig) {
            MsldLifecycleUpdata.get().appOnConfigurationChanged(app, newConfig);
        }
    }

    public static class Act {
        public static void onCreate(Activity activity, Bundle savedInstanceState) {
            // Set first, so _SdkCore already reports this Activity while the onCreate observers
            // run.
            _SdkCore.get().setActivity(activity);
            if (observersWiped) {
                observersWiped = false;
                // Runs before onCreate is forwarded, and only after an earlier onDestroy; the flag
                // is cleared first so the reload happens once per destroy.
                SDKRouter.getInstance().reload();
            }
            MsldLifecycleUpdata.get().onCreate(activity, savedInstanceState);
        }

        public static void onNewIntent(Activity activity, Intent intent) {
            MsldLifecycleUpdata.get().onNewIntent(activity, intent);
        }

        public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            MsldLifecycleUpdata.get().onActivityResult(activity, requestCode, resultCode, data);
        }

        public static void onRestart(Activity activity) {
            MsldLifecycleUpdata.get().onRestart(activity);
        }

        public static void onSaveInstanceState(Activity activity, Bundle outState) {
            MsldLifecycleUpdata.get().onSaveInstanceState(activity, outState);
        }

        public static void onStart(Activity activity) {
            MsldLifecycleUpdata.get().onStart(activity);
        }

        public static void onResume(Activity activity) {
            // The resuming Activity becomes the current one again, for example after another
            // Activity had replaced it.
            _SdkCore.get().setActivity(activity);
            MsldLifecycleUpdata.get().onResume(activity);
        }

        public static void onPause(Activity activity) {
            MsldLifecycleUpdata.get().onPause(activity);
        }

        public static void onStop(Activity activity) {
            MsldLifecycleUpdata.get().onStop(activity);
        }

        public static void onDestroy(Activity activity) {
            MsldLifecycleUpdata.get().onDestroy(activity);
            // Set on every destroy, even of an Activity that is not current, so the next onCreate
            // always reloads.
            observersWiped = true;
            // Cleared only while the destroyed Activity is still current, so a newer Activity
            // already stored by its own onCreate is kept.
            if (_SdkCore.get().getActivity() == activity) {
                _SdkCore.get().setActivity(null);
            }
        }

        public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
            MsldLifecycleUpdata.get().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }
}
