/*
 * Receives WeChat callbacks in a translucent activity and fans them out by reflection to other
 * entry-activity classes. In onCreate, it first instantiates each class named by getEntryActivity
 * that can be loaded, keyed by its class. It then looks up a WeChat app id, first from the SDK
 * router and then from an assets properties file. With that id, it creates the WeChat API object
 * reflectively, registers the app, and hands the launching intent to handleIntent, with a dynamic
 * proxy as the event handler. The proxy forwards onReq and onResp to the same-named method on
 * every stored instance, then finishes this activity. A class that fails to load, or lacks the
 * method, is skipped with a printed stack trace.
 */
package com.solravik.sjh.mi.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.utils.ApplicationCache;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * 微信回调入口，通过反射把回调转发给YSDK与分享插件的WXEntryActivity。
 */
public class WXEntryActivity extends Activity {
    private static final String TAG = "MS-SDK:WXEntryActivity";
    public static final String CLASS_PACKAGE = "com.ms.sdk.plugin.wechat.wxapi";
    /**
     * Filled once in onCreate. Each value is a plain instance made with newInstance, not an
     * activity started and attached by the system.
     */
    public Map<Class, Object> targetEntryActivityMap = new HashMap();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme has to come before super.onCreate for the translucent, title-less theme to take
        // effect.
        setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        super.onCreate(savedInstanceState);
        // The proxy may be called during handleIntent inside registerWxApp, and it iterates
        // targetEntryActivityMap, so the map has to be filled first.
        initTargetEntryActivityRuntime();
        registerWxApp();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    private void reflectTargetEntryActivityOnCreate(Bundle savedInstanceState) {
        for (Map.Entry<Class, Object> entry : targetEntryActivityMap.entrySet()) {
            try {
                Class targetEntryActivityClass = entry.getKey();
                Object targetEntryActivity = entry.getValue();
                Method onCreate = getMethod(targetEntryActivityClass, "onCreate", new Class[]{Bundle.class});
                onCreate.setAccessible(true);
                onCreate.invoke(targetEntryActivity, savedInstanceState);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void reflectTargetEntryActivityOnNewIntent(Intent intent) {
        for (Map.Entry<Class, Object> entry : targetEntryActivityMap.entrySet()) {
            try {
                Class targetEntryActivityClass = entry.getKey();
                Object targetEntryActivity = entry.getValue();
                Method onNewIntent = getMethod(targetEntryActivityClass, "onNewIntent", new Class[]{Intent.class});
                onNewIntent.setAccessible(true);
                onNewIntent.invoke(targetEntryActivity, intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void initTargetEntryActivityRuntime() {
        Set<String> entryActivitys = getEntryActivity();
        if (entryActivitys != null) {
            for (String eactivity : entryActivitys) {
                try {
                    // A class missing from the build throws here, and newInstance needs an
                    // accessible no-argument constructor. Either failure leaves that name out of
                    // the map, so the map ends up with zero, one or two entries.
                    Class targetEntryActivityClass = Class.forName(eactivity);
                    Object targetEntryActivity = targetEntryActivityClass.newInstance();
                    MSLog.d(TAG, "tagetEntryActivity:" + targetEntryActivityClass.getName());
                    targetEntryActivityMap.put(targetEntryActivityClass, targetEntryActivity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        MSLog.d(TAG, "tagetEntryActivity-size:" + targetEntryActivityMap.size());
    }


    private Set<String> getEntryActivity() {
        Set<String> ret = new HashSet<>();
        ret.add("com.tencent.ysdk.module.user.impl.wx.YSDKWXEntryActivity");
        ret.add(CLASS_PACKAGE + ".ShareWXEntryActivity");
        return ret;
    }

    private void registerWxApp() {

        Context context = ApplicationCache.get();
        // The router answer is tried first. A null or empty result falls through to the assets
        // file, and if that also gives nothing, no registration happens.
        String wxAppID = (String) SDKRouter.getInstance().syncAction(context, "coreData/getWxAppID", null);
        MSLog.d(TAG, "通过msSdkConfig获取wxAppId:" + wxAppID);
        if (TextUtils.isEmpty(wxAppID)) {
            wxAppID = getWxAppIdFromYsdkconf(this, "ysdkconf.ini", "WX_APP_ID", "");
            MSLog.d(TAG, "通过msSdkConfig获取wxAppId:" + wxAppID);
        }
        if (!TextUtils.isEmpty(wxAppID)) {
            try {
                Class WXAPIFactoryClass = Class.forName("com.tencent.mm.opensdk.openapi.WXAPIFactory");
                Method createWXAPI = WXAPIFactoryClass.getMethod("createWXAPI", Context.class, String.class);
                // createWXAPI is static, so invoke takes null as the receiver.
                Object iWXAPI = createWXAPI.invoke(null, this, wxAppID);
                // getMethods lists public methods, including inherited ones, in no set order. The
                // loop dispatches by name, passing the app id to registerApp, and this activity's
                // intent plus the handler proxy to handleIntent. A same-named overload with other
                // parameters throws on invoke, which the inner catch absorbs so the loop goes on.
                for (Method m : iWXAPI.getClass().getMethods()) {
                    try {
                        // Declared on the SDK's package-private implementation class.
                        m.setAccessible(true);
                        if (m.getName().equals("registerApp")) {
                            m.invoke(iWXAPI, wxAppID);
                        }
                        if (m.getName().equals("handleIntent")) {
                            Class eventHandlerClass = Class.forName("com.tencent.mm.opensdk.openapi.IWXAPIEventHandler");
                            InvocationHandler h = new WXAPIEventHandlerProxy();
                            // The handler interface is loaded by name and implemented with a
                            // dynamic proxy, so no compile-time reference to the SDK type is
                            // needed.
                            Object eventHandler = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{eventHandlerClass}, h);
                            m.invoke(iWXAPI, getIntent(), eventHandler);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Routes calls by method name only, and each call returns null. The first argument, the
     * request or response object, is forwarded unchanged.
     */
    public class WXAPIEventHandlerProxy implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            MSLog.d(TAG, "WXAPIEventHandlerProxy:" + method.getName());
            if (method.getName().equals("onReq")) {
                reflectReq(args);
            } else if (method.getName().equals("onResp")) {
                reflectResp(args);
            }
            return null;
        }
    }

    private void reflectResp(Object[] args) {
        for (Map.Entry<Class, Object> entry : targetEntryActivityMap.entrySet()) {
            try {
                Class targetEntryActivityClass = entry.getKey();
                Object targetEntryActivity = entry.getValue();
                // The parameter type is loaded by name, so only an onResp declared with exactly
                // BaseResp is found. getMethod returns null for a class without one, and the
                // exception that follows skips that instance.
                Method onResp = getMethod(targetEntryActivityClass, "onResp", new Class[]{Class.forName("com.tencent.mm.opensdk.modelbase.BaseResp")});
                onResp.setAccessible(true);
                onResp.invoke(targetEntryActivity, args[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs once after all targets, whether or not any call succeeded, and closes this
        // translucent activity.
        finish();
    }

    private void reflectReq(Object[] args) {
        for (Map.Entry<Class, Object> entry : targetEntryActivityMap.entrySet()) {
            try {
                Class targetEntryActivityClass = entry.getKey();
                Object targetEntryActivity = entry.getValue();
                // Same pattern as reflectResp, with BaseReq as the exact parameter type.
                Method onReq = getMethod(targetEntryActivityClass, "onReq", new Class[]{Class.forName("com.tencent.mm.opensdk.modelbase.BaseReq")});
                onReq.setAccessible(true);
                onReq.invoke(targetEntryActivity, args[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }


    private String getWxAppIdFromYsdkconf(Context context, String fileName, String key, String defaultVal) {
        // This method never returns null: a null context, a missing file or an I/O error all give
        // an empty string.
        if (context == null) return "";
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().getAssets().open(fileName);
            Properties properties = new Properties();
            properties.load(inputStream);
            // The asset is parsed as key=value lines. A found value is returned trimmed, and a
            // missing key gives an empty string.
            String value = properties.getProperty(key, "");
            if (value != null && value.length() != 0) {
                return value.trim();
            } else {
                return "";
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the stream both after the early return inside try and
            // after an IOException.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * Finds name with exact parameter types. It first looks among methods declared on cls itself
     * (any visibility), then among public ones including inherited ones, then recurses into the
     * superclass to reach inherited non-public methods. For example, a private onResp on a
     * target's parent fails both lookups on the target and is found on the next level. It returns
     * null only after passing Object, and callers then fail on setAccessible inside their own
     * catch.
     */
    public static Method getMethod(Class cls, String name, Class[] types) throws Exception {
        Method method;
        try {
            method = cls.getDeclaredMethod(name, types);
        } catch (NoSuchMethodException e1) {
            try {
                method = cls.getMethod(name, types);
            } catch (NoSuchMethodException e2) {
                Class clazz = cls.getSuperclass();
                if (clazz == null) {
                    return null;
                }
                method = getMethod(clazz, name, types);
            }
        }
        return method;
    }

    public Field getField(Class clazz, String fieldName) {
        Field field = null;
        try {
            Field[] fields = clazz.getDeclaredFields();
            for (Field f : fields) {
                if (fieldName.equals(f.getName())) {
                    field = f;
                    break;
                }
            }
            if (field == null) {
                if (clazz.getSuperclass() != null) {
                    return getField(clazz.getSuperclass(), fieldName);
                }
            }
        } catch (Exception ex) {

        }
        return field;
    }


}
