/*
 * Acts as the entry point for getting the device identifier, through a lazily created singleton.
 * It either asks for storage permission first (apply) or goes straight to fetching (start), and
 * both paths store the application context in ApplicationProvider before any work begins.
 * Permission results flow through PermissionManager back to PermissionInitManager, which then
 * calls start. A one-shot preference flag, set just before the user is sent to system settings,
 * decides whether reinject runs again.
 */
package com.zenvidex.library.nuuid;

import android.content.Context;

import com.zenvidex.library.nuuid.helper.ULog;
import com.zenvidex.library.nuuid.helper.UuidPreferencesUtil;
import com.zenvidex.library.nuuid.permission.PermissionInitManager;
import com.zenvidex.library.nuuid.permission.request.PermissionManager;
import com.zenvidex.library.nuuid.wrapper.ApplicationProvider;
import com.zenvidex.library.nuuid.wrapper.UuidBuilder;
import com.zenvidex.library.nuuid.wrapper.UuidGetTaskWrapper;
import com.zenvidex.library.nuuid.wrapper.UuidWrapper;
import com.ms.sdk.utils.q.adapt.QAdaptManager;

public class UuidGetManager extends UuidGetTaskWrapper {

    public static final String VERSION = "1.2.1-20260105";
    private static final String TAG = "UuidGetManager";

    // 实例化
    private static UuidGetManager mUuidGetTaskWrapper;

    /**
     * 实例
     *
     * @return 单例
     */
    public static IUuidInit getInstance() {
        // Locking on the class keeps two threads from each creating an instance, and the version
        // is logged only on that first creation.
        synchronized (UuidGetManager.class) {
            if (mUuidGetTaskWrapper == null) {
                ULog.i(TAG, "device-Id version: " + VERSION);
                mUuidGetTaskWrapper = new UuidGetManager();
            }
        }
        return mUuidGetTaskWrapper;
    }

    @Override
    public UuidBuilder build() {
        return new UuidBuilder();
    }

    @Override
    public void inject(Context context, UuidBuilder builder, UuidCallback callback) {
        append(context, builder, callback);
    }

    @Override
    public void apply(Context context, UuidBuilder builder, UuidCallback callback) {
        ULog.i(TAG, "apply");
        // ApplicationProvider gets the application context, while the Activity itself still goes
        // on to the permission request, which casts it to Activity.
        ApplicationProvider.inject(context.getApplicationContext());
        // 申请权限
        PermissionInitManager.getInstance().buildConfig(context, builder, callback).applyPermission(context);
    }

    @Override
    public void start(Context context, UuidBuilder builder, UuidCallback callback) {
        ULog.i(TAG, "start");
        ApplicationProvider.inject(context.getApplicationContext());
        // 获取信息
        execute(context, builder, callback);
    }

    @Override
    protected void issue(Context context, UuidBuilder builder, UuidCallback callback) {
        // 判断程序是否第一次运行并记录
        UuidPreferencesUtil.getBoolean(context, "app_first_runing", true);
        // Writes false to the same key that PermissionInitManager.isFirstRuning reads, so
        // first-run checks report false once issue has run.
        UuidPreferencesUtil.putBoolean(context, "app_first_runing", false);
        ULog.i(TAG, " issue -> start");
        start(context, builder, callback);
    }

    @Override
    public void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        // Results are forwarded only when QAdaptManager.isQFileLimit returns false; otherwise they
        // are dropped here.
        if (!QAdaptManager.isQFileLimit(context)) {
            ULog.i(TAG, " onRequestPermissionsResult");
            PermissionManager.getInstance().onRequestPermissionsResult(context, requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean isinject(Context context) {
        // The settings dialog in PermissionInitManager sets again_get_uuid to true before leaving
        // the app. Reading it here also clears it, so true comes back once per trip to settings.
        boolean isGetPermission = UuidPreferencesUtil.getBoolean(context, "again_get_uuid", false);
        if (isGetPermission) {
            UuidPreferencesUtil.putBoolean(context, "again_get_uuid", false);
            ULog.i(TAG, "UuidGetManager isinject true");
            return true;
        } else {
            ULog.i(TAG, "UuidGetManager isinject false");
            return false;
        }
    }

    @Override
    public void updateUuid(Context context, String uuid) {
        UuidWrapper.updateUuid(context, uuid);
    }

    @Override
    public void reinject(Context context) {
        // isinject clears the flag, so an earlier isinject call elsewhere makes this skip the
        // parent's reinject.
        if (isinject(context)) {
            super.reinject(context);
        }
    }
}
