/*
 * Base handler for display cutouts: adapter lets the window draw into the cutout and go full
 * screen, while isNotch and the four offset getters report whether a cutout exists and how many
 * pixels it insets each edge. Each final public method splits on API 28 (Android P): from P on it
 * reads the platform DisplayCutout from the decor view's root insets, and below P it calls
 * protected hooks that return false, 0 or nothing here and that brand subclasses override. The
 * offset getters call isNotch first, so a subclass must also override the pre-P notch check for
 * its offset hooks to run. Each platform read catches exceptions and falls back to false or 0.
 */
package com.solravik.androidplayer.Adapter.Device;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.solravik.androidplayer.Adapter.AdapterUtils;
import com.solravik.androidplayer.Adapter.Interface.IDevice;
import com.solravik.androidplayer.Adapter.Interface.INotch;

public class Device implements IDevice, INotch {

    @Override
    public final void adapter(Activity activity) {
        // API 28 is where layoutInDisplayCutoutMode and DisplayCutout exist, so older systems go
        // to the brand hook instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            adapterAfterAndroidP(activity);
        } else {
            adapterBeforeAndroidP(activity);
        }
    }

    /**
     * Sets the short-edges cutout mode, then openFullScreenModel sets the same mode again before
     * hiding the bars; a failure in the first step is logged and the full-screen setup still runs.
     */
    protected final void adapterAfterAndroidP(Activity activity) {
        try {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            // SHORT_EDGES lets content extend into a cutout on the short edges of the screen, in
            // portrait and landscape.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        } catch (Exception e) {
            Log.e(AdapterUtils.TAG, "适配刘海设备失败（Google通用方法），" + e.toString());
        }
        openFullScreenModel(activity.getWindow());
    }

    // 打开全面屏模式
    private void openFullScreenModel(Window window) {
        // Without a window there is nothing to change.
        if (window == null) {
            return;
        }

        // Lets the window draw its own content behind the system bars on API 21 and later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        // Translucent status and navigation bars on API 19 and later let the layout reach under
        // the bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {  //Android 9 后需设置允许横屏延伸到刘海区域
            //设置页面全屏显示
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);

            //隐藏状态栏和导航栏,布局延伸到全屏
            int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
            // The new bits are ORed into the current flags so existing visibility settings are
            // kept while the status and navigation bars are hidden and the layout is extended to
            // full screen.
            systemUiVisibility |= View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);
        }
    }

    @Override
    public final boolean isNotch(Activity activity) {
        boolean ret = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ret =  checkNotchAfterAndroidP(activity);
        } else {
            ret =  checkNotchBeforeAndroidP(activity);
        }
        return ret;
    }

    /**
     * Pre-P default: no way to detect a cutout here, so the device counts as notch-free and every
     * offset getter returns 0.
     */
    protected boolean checkNotchBeforeAndroidP(Activity activity) {
        return false;
    }

    /**
     * getRootWindowInsets returns null while the decor view is not attached, so the exception is
     * caught and false returned; calling this before the window is shown reports no notch.
     */
    protected final boolean checkNotchAfterAndroidP(Activity activity) {
        boolean ret = false;
        try {
            View decorView = activity.getWindow().getDecorView();
            WindowInsets windowInsets = decorView.getRootWindowInsets();
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            // Any non-null cutout counts, whatever its size or edge.
            ret = displayCutout != null;
        } catch (Exception e) {
            Log.e(AdapterUtils.TAG, "判断是否是Notch设备出现异常：" + e.toString());
        }
        return ret;
    }

    @Override
    public final int getTopOffset(Activity activity, int screenPosition) {
        int result = 0;
        // A non-notch result short-circuits to 0 without asking the hooks; for example, a pre-P
        // Huawei whose hasNotchInScreen is false gets 0 even if getNotchSize would return a value.
        if (!isNotch(activity)) {
            Log.i(AdapterUtils.TAG, "当前不是Notch设备,使用默认值0");
            return result;
        }
        // From P on, screenPosition is ignored and only the platform safe inset is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Log.i(AdapterUtils.TAG, "使用Google提供的方法读取topOffset");
            result = getTopOffsetAfterAndroidP(activity);
        } else {
            Log.i(AdapterUtils.TAG, "使用品牌自己提供的方法读取topOffset");
            result = getTopOffsetBeforeAndroidP(activity, screenPosition);
        }
        return result;
    }

    /**
     * Pre-P default for brands without their own top offset.
     */
    protected int getTopOffsetBeforeAndroidP(Activity activity, int screenPosition) {
        return 0;
    }

    @Override
    public final int getBottomOffset(Activity activity, int screenPosition) {
        int result = 0;

        if (!isNotch(activity)) {
            Log.i(AdapterUtils.TAG, "当前不是Notch设备,使用默认值0");
            return result;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Log.i(AdapterUtils.TAG, "使用Google提供的方法读取bottomOffset");
            result = getBottomOffsetAfterAndroidP(activity);
        } else {
            Log.i(AdapterUtils.TAG, "使用品牌自己提供的方法读取bottomOffset");
            result = getBottomOffsetBeforeAndroidP(activity, screenPosition);
        }
        return result;
    }

    protected int getBottomOffsetBeforeAndroidP(Activity activity, int screenPosition) {
        return 0;
    }

    /**
     * Safe insets follow the window's current orientation, so a cutout at the top in portrait
     * shows up as a left or right inset after rotation, and this then returns 0.
     */
    protected final int getTopOffsetAfterAndroidP(Activity activity) {
        int ret = 0;
        try {
            View decorView = activity.getWindow().getDecorView();
            WindowInsets windowInsets = decorView.getRootWindowInsets();
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if (displayCutout != null) {
                ret = displayCutout.getSafeInsetTop();
            }
        } catch (Exception e) {
            Log.e(AdapterUtils.TAG, "获取全面屏信息（Google提供的方法获取）出现异常：" + e.toString());
        }
        return ret;
    }

    protected final int getBottomOffsetAfterAndroidP(Activity activity) {
        int ret = 0;
        try {
            View decorView = activity.getWindow().getDecorView();
            WindowInsets windowInsets = decorView.getRootWindowInsets();
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if (displayCutout != null) {
                ret = displayCutout.getSafeInsetBottom();
            }
        } catch (Exception e) {
            Log.e(AdapterUtils.TAG, "获取全面屏信息（Google提供的方法获取）出现异常：" + e.toString());
        }
        return ret;
    }

    @Override
    public final int getLeftOffset(Activity activity, int screenPosition) {
        int result = 0;

        if (!isNotch(activity)) {
            Log.i(AdapterUtils.TAG, "当前不是Notch设备,使用默认值0");
            return result;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Log.i(AdapterUtils.TAG, "使用Google提供的方法读取leftOffset");
            result = getLeftOffsetAfterAndroidP(activity);
        } else {
            Log.i(AdapterUtils.TAG, "使用品牌自己提供的方法读取leftOffset");
            result = getLeftOffsetBeforeAndroidP(activity, screenPosition);
        }
        return result;
    }

    protected int getLeftOffsetBeforeAndroidP(Activity activity, int screenPosition) {
        return 0;
    }

    protected final int getLeftOffsetAfterAndroidP(Activity activity) {
        int ret = 0;
        try {
            View decorView = activity.getWindow().getDecorView();
            WindowInsets windowInsets = decorView.getRootWindowInsets();
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if (displayCutout != null) {
                ret = displayCutout.getSafeInsetLeft();
            }
        } catch (Exception e) {
            Log.e(AdapterUtils.TAG, "获取全面屏信息（Google提供的方法获取）出现异常：" + e.toString());
        }
        return ret;
    }

    @Override
    public final int getRightOffset(Activity activity, int screenPosition) {
        int result = 0;

        if (!isNotch(activity)) {
            Log.i(AdapterUtils.TAG, "当前不是Notch设备,使用默认值0");
            return result;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Log.i(AdapterUtils.TAG, "使用Google提供的方法读取rightOffset");
            result = getRightOffsetAfterAndroidP(activity);
        } else {
            Log.i(AdapterUtils.TAG, "使用品牌自己提供的方法读取leftOffset");
            result = getRightOffsetBeforeAndroidP(activity, screenPosition);
        }
        return result;
    }

    protected int getRightOffsetBeforeAndroidP(Activity activity, int screenPosition) {
        return 0;
    }

    protected final int getRightOffsetAfterAndroidP(Activity activity) {
        int ret = 0;
        try {
            View decorView = activity.getWindow().getDecorView();
            WindowInsets windowInsets = decorView.getRootWindowInsets();
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if (displayCutout != null) {
                ret = displayCutout.getSafeInsetRight();
            }
        } catch (Exception e) {
            Log.e(AdapterUtils.TAG, "获取全面屏信息（Google提供的方法获取）出现异常：" + e.toString());
        }
        return ret;
    }

    /**
     * Pre-P adaptation does nothing here, so adapter changes the window only on P and later unless
     * a subclass overrides this hook.
     */
    protected void adapterBeforeAndroidP(Activity activity) {
    }

    @Override
    public boolean checkOSNotchOpen(Activity activity) {
        return true;
    }
}
