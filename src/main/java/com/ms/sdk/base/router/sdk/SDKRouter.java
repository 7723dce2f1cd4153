/*
 * Builds the SDK's module providers and interceptors by reflection from fixed class-name tables
 * and dispatches path calls to them. init creates and loads them once per application context.
 * action wraps a call in a Postcard, runs it through the interceptors one after another via
 * proceed, then invokes the provider method that resolve found, preferring the async form.
 * syncAction skips the interceptors and returns the method's value. init rebuilds the tables under
 * the instance lock, but action and syncAction read them without it; before init they find no
 * modules and report no route.
 */
package com.ms.sdk.base.router.sdk;

import android.content.Context;
import android.net.Uri;

import com.ms.sdk.base.event.lifecycles.MsldLifecycleListener;
import com.ms.sdk.base.event.notify.MsldNotifyListener;
import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.router.facade.Postcard;
import com.ms.sdk.base.router.facade.callback.InterceptorCallback;
import com.ms.sdk.base.router.facade.template.IInterceptor;
import com.ms.sdk.base.router.facade.template.IProvider;
import com.ms.sdk.utils.ResourceUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes "module/method" paths to the public methods of the module's provider: async methods are
 * (Context, Uri, SDKRouterCallBack), sync ones (Context, Uri) and return their value. An action
 * passes the interceptors first, in priority order.
 */
public class SDKRouter {
    private static final String TAG = "SDKRouter";
    public static final String GREEN_CHANNEL = "initGreenChannel/";

    /** Module name to provider class. */
    private static final String[][] MODULES = {
            {"coreData", "com.ms.sdk.core.provider.DataProvider"},
            {"login", "com.ms.sdk.plugin.login.LoginProvider"},
            {"channelProxy", "com.ms.sdk.plugin.channel.MsChannelProxyProvider"},
            {"policy", "com.ms.sdk.plugin.policy.MsPolicyProvider"},
            {"protocol", "com.ms.sdk.plugin.protocol.MsProtocolProvider"},
            {"onlineconfig", "com.ms.sdk.plugin.onlineconfig.OnlineConfigProvider"},
            {"mdata", "com.ms.sdk.plugin.mdata.MsMdataProvider"},
            {"deleteAccount", "com.ms.sdk.plugin.deleteaccount.MsDeleteAccountProvider"},
            {"PluginPay", "com.ms.sdk.plugin.payment.PayProvider"},
            {"dlog", "com.ms.sdk.plugin.dlog.DlogProvider"},
            {"update", "com.ms.sdk.plugin.update.UpdateProvider"},
            {"account", "com.ms.sdk.plugin.account.AccountProvider"},
            {"directAccount", "com.ms.sdk.plugin.account.DirectAccountProvider"},
            // the channel implementation: no path names it, loading it joins it to channelProxy;
            // only the channel build (loginType 2) has it
            {null, "com.ms.sdk.plugin.channel.xiaomi.online.MsXiaomiOnlineProvider"},
    };

    /** Interceptors, in priority order (101, 102). */
    private static final String[] INTERCEPTORS = {
            "com.ms.sdk.plugin.login.LoginInterceptor",
            "com.ms.sdk.plugin.payment.PayInterceptor",
    };

    /**
     * Module name to instance, for named entries only; resolve looks modules up here.
     */
    private final Map<String, IProvider> providers = new LinkedHashMap<>();
    /**
     * Everything that gets loaded: providers in table order, then interceptors. reload walks it in
     * that order.
     */
    private final List<IProvider> loaded = new ArrayList<>();
    private final List<IInterceptor> interceptors = new ArrayList<>();
    /**
     * The context init last ran with; every load receives it.
     */
    private Context appContext;

    private SDKRouter() {
    }

    public static SDKRouter getInstance() {
        return Holder.INSTANCE;
    }

    /** Creates every provider and interceptor for this application and loads them. */
    public synchronized void init(Context context) {
        // The same context object again keeps the built modules; a different one rebuilds all of
        // them.
        if (appContext == context) {
            return;
        }
        appContext = context;
        providers.clear();
        loaded.clear();
        interceptors.clear();
        // Listeners registered by earlier loads are dropped before the modules load again.
        MsldLifecycleListener.get().unregisterAll();
        MsldNotifyListener.get().unregisterAll();
        for (String[] module : MODULES) {
            // The unnamed channel entry is built only when isChannelBuild holds. It never goes
            // into providers, so it is loaded but no path reaches it.
            if (module[0] == null && !isChannelBuild(context)) {
                continue;
            }
            // A class that can't be created yields null and is left out, so a build without a
            // given plugin still initializes.
            IProvider provider = (IProvider) create(module[1]);
            if (provider != null) {
                if (module[0] != null) {
                    providers.put(module[0], provider);
                }
                loaded.add(provider);
            }
        }
        for (String name : INTERCEPTORS) {
            IInterceptor interceptor = (IInterceptor) create(name);
            if (interceptor != null) {
                interceptors.add(interceptor);
                loaded.add(interceptor);
            }
        }
        reload();
    }

    /** Loads every module again, so that they register their observers anew. */
    public synchronized void reload() {
        for (IProvider provider : loaded) {
            provider.load(appContext);
        }
    }

    /** The app's msld/config/customConfig.json, the file ChannelTypeMgr reads, has loginType 2. */
    private static boolean isChannelBuild(Context context) {
        String config = ResourceUtils.readAssets2String(context, "msld/config/customConfig.json");
        try {
            // Only an integer 2 matches, not the text "2". A null read or unparsable JSON yields
            // false.
            return config != null && Integer.valueOf(2).equals(new JSONObject(config).opt("loginType"));
        } catch (JSONException e) {
            return false;
        }
    }

    private static Object create(String className) {
        try {
            // Needs an accessible no-argument constructor; any exception, including a missing
            // class, is logged and turned into null.
            return Class.forName(className).newInstance();
        } catch (Exception e) {
            MSLog.e(TAG, "module not found: " + className);
            return null;
        }
    }

    private static String trimPath(String path) {
        // Example: "initGreenChannel/login/init" becomes "login/init"; other paths and null pass
        // through unchanged.
        return path != null && path.startsWith(GREEN_CHANNEL) ? path.substring(GREEN_CHANNEL.length()) : path;
    }

    /** The provider method for a path, or null when the module or the method is unknown. */
    private Object[] resolve(String path, boolean async) {
        // Splits at the first slash: "login/doLogin" gives module "login" and method "doLogin". A
        // path with no slash, or with an unknown module, resolves to null.
        int slash = path == null ? -1 : path.indexOf('/');
        IProvider provider = slash < 0 ? null : providers.get(path.substring(0, slash));
        if (provider == null) {
            return null;
        }
        String name = path.substring(slash + 1);
        // Only public methods are searched, inherited ones included. Parameter types must be
        // exactly Context, Uri and, for async, SDKRouterCallBack, and the first match in
        // getMethods order wins.
        for (Method method : provider.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (method.getName().equals(name) && types.length == (async ? 3 : 2)
                    && types[0] == Context.class && types[1] == Uri.class
                    && (!async || types[2] == SDKRouterCallBack.class)) {
                return new Object[]{provider, method};
            }
        }
        return null;
    }

    private static Object invoke(Object[] target, Object... args) {
        try {
            // target is the provider and method pair built by resolve.
            return ((Method) target[1]).invoke(target[0], args);
        } catch (InvocationTargetException e) {
            // Runtime exceptions from the provider method come out unchanged; checked exceptions
            // and errors are wrapped in RuntimeException.
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void action(Context context, String path, Map<String, ?> params, SDKRouterCallBack callBack) {
        // Nothing catches invoke on this path, so a provider's exception reaches the caller of
        // action or of an interceptor's onContinue.
        final Postcard postcard = new Postcard(context, trimPath(path), params, callBack);
        proceed(postcard, 0);
    }

    private void proceed(final Postcard postcard, final int index) {
        // Each interceptor gets a callback bound to the next index. With two interceptors: proceed
        // 0, the first continues, proceed 1, the second continues, and proceed 2 reaches the
        // provider.
        if (index < interceptors.size()) {
            interceptors.get(index).process(postcard, new InterceptorCallback() {
                @Override
                public void onContinue(Postcard card) {
                    // The card passed on may differ from the one received; later steps use it.
                    proceed(card, index + 1);
                }

                @Override
                public void onInterrupt(Throwable exception) {
                    // The chain ends here and the caller's callback is never told.
                    MSLog.d(TAG, "interrupted: " + postcard.getModulePath() + " " + exception);
                }
            });
            return;
        }
        SDKRouterCallBack callBack = postcard.getSdkRouterCallBack();
        Context context = postcard.getmActivityContext();
        // If a module has both forms under one name, the async one is called and the sync one
        // never is.
        Object[] async = resolve(postcard.getModulePath(), true);
        if (async != null) {
            // The async method is handed the callback; the router reports nothing itself.
            invoke(async, context, postcard.getSdkUrl(), callBack);
            return;
        }
        Object[] sync = resolve(postcard.getModulePath(), false);
        if (sync == null) {
            MSLog.e(TAG, "no route matched: " + postcard.getModulePath());
            if (callBack != null) {
                // -14006 is the failure code for a path with no matching module or method.
                callBack.onFail(-14006, "no route matched", null);
            }
            return;
        }
        Object value = invoke(sync, context, postcard.getSdkUrl());
        if (callBack != null) {
            // The sync method's return value, null included, becomes the success data.
            callBack.onSuccess("success", value);
        }
    }

    /** Calls a sync method without interceptors; null when nothing matches or the method throws. */
    public Object syncAction(Context context, String path, Map<String, ?> params) {
        // No Postcard and no interceptors here; the params go straight into the Uri, with null
        // values dropped.
        String modulePath = trimPath(path);
        Object[] sync = resolve(modulePath, false);
        if (sync == null) {
            MSLog.e(TAG, "no route matched: " + modulePath);
            return null;
        }
        try {
            return invoke(sync, context, Postcard.buildUri(modulePath, params));
        } catch (RuntimeException e) {
            MSLog.e(TAG, "route failed: " + modulePath, e);
            return null;
        }
    }

    private static class Holder {
        /**
         * Created on the first getInstance call; class initialization makes sure this happens once
         * across threads.
         */
        private static final SDKRouter INSTANCE = new SDKRouter();
    }
}
