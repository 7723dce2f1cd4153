/*
 * Forwards application lifecycle callbacks to extra classes that are driven by reflection instead
 * of by the platform. registerApplication builds one instance per class through its no-argument
 * constructor and keeps it in a shared static list. Each lifecycle method then looks up the method
 * of the same name on every registered class and invokes it on that instance, in registration
 * order. Failures are printed and skipped, so one broken entry does not stop the rest. A class
 * only receives the callbacks that run after it has been registered.
 */
package com.ms.sdk.plugin.channel.helper;

import android.content.Context;
import android.content.res.Configuration;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class ApplicationHelper {

    /**
     * Holds the instances in registration order, which is also the call order; registering the
     * same class twice creates two instances, and each one receives every callback.
     */
    private static ArrayList<_Application> _ApplicationList = new ArrayList<>();

    /**
     * Application Class Instance
     * @param _applicationClass
     */
    public static void registerApplication( Class _applicationClass ) {
        if (_applicationClass != null) {
            try {
                _Application _application = new _Application();
                _application._class = _applicationClass;
                // Requires an accessible no-argument constructor; if construction throws, nothing
                // is added to the list.
                _application._instance = _applicationClass.newInstance();
                _ApplicationList.add(_application);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void onCreate() {
        for ( _Application _application : _ApplicationList ) {
            try {
                // getMethod only finds public methods, including inherited ones; a class without a
                // public onCreate throws NoSuchMethodException, which is printed before the loop
                // moves on.
                Method _method = _application._class.getMethod("onCreate");
                _method.invoke(_application._instance);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void attachBaseContext( Context base ) {
        for ( _Application _application : _ApplicationList ) {
            try {
                Method _method = _application._class.getMethod("attachBaseContext", Context.class);
                _method.invoke(_application._instance, base);
            } catch (InvocationTargetException e) {
                // The method itself threw: it is not run a second time.
                e.printStackTrace();
            } catch (Exception e) {
                // Reached when no public attachBaseContext exists, such as when it is only the
                // protected one from ContextWrapper; getDeclaredMethod searches only the class
                // itself, and setAccessible allows a non-public override to be invoked.
                try {
                    Method _method = _application._class.getDeclaredMethod("attachBaseContext", Context.class);
                    _method.setAccessible(true);
                    _method.invoke(_application._instance, base);
                } catch (Exception _e) {
                    _e.printStackTrace();
                }
            }
        }
    }

    public static void onLowMemory() {
        for ( _Application _application : _ApplicationList ) {
            try {
                Method _method = _application._class.getMethod("onLowMemory");
                _method.invoke(_application._instance);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void onTrimMemory( int level ) {
        for ( _Application _application : _ApplicationList ) {
            try {
                Method _method = _application._class.getMethod("onTrimMemory", int.class);
                // The int level is boxed to pass through invoke and is unboxed into the target's
                // int parameter.
                _method.invoke(_application._instance, level);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void onConfigurationChanged(Configuration changed) {
        for ( _Application _application : _ApplicationList ) {
            try {
                Method _method = _application._class.getMethod("onConfigurationChanged", Configuration.class);
                _method.invoke(_application._instance, changed);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pairs a registered class with its single instance, so method lookup uses the class and
     * invocation uses the instance.
     */
    private static class _Application {
        public Class _class;
        public Object _instance;
    }

}
