/*
 * Runs the storage-permission step before the device identifier is fetched. A process-wide
 * singleton keeps the builder and callback given to buildConfig, so buildConfig must come before
 * applyPermission. The request goes through PermissionManager with this object as listener, and
 * permissionCallBack then calls UuidGetManager.start with the stored pair. Two dialogs offer
 * either to request again or to open the app's settings page, and choosing ignore in either starts
 * fetching at once.
 */
package com.zenvidex.library.nuuid.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zenvidex.library.nuuid.UuidCallback;
import com.zenvidex.library.nuuid.UuidGetManager;
import com.zenvidex.library.nuuid.helper.ULog;
import com.zenvidex.library.nuuid.helper.UuidPreferencesUtil;
import com.zenvidex.library.nuuid.permission.request.Permission;
import com.zenvidex.library.nuuid.permission.request.PermissionCallback;
import com.zenvidex.library.nuuid.permission.request.PermissionManager;
import com.zenvidex.library.nuuid.wrapper.UuidBuilder;
import com.zenvidex.library.nuuid.wrapper.UuidChooseDialog;

public class PermissionInitManager implements IPermissionInit, PermissionCallback {

    private final String TAG = "PermissionInitManager";
    private static PermissionInitManager mPermissionInitManager;
    private boolean mNeedApplyDialog = true;
    public static final int REQUEST_CODE = 10001;
    /**
     * Shared by every caller of the singleton, so a second buildConfig replaces the pair that an
     * earlier request will use when its callback arrives.
     */
    private UuidBuilder mBuilder;
    private UuidCallback mCallback;

    /**
     * 实例
     *
     * @return 单例
     */
    public static IPermissionInit getInstance() {
        synchronized (PermissionInitManager.class) {
            if (mPermissionInitManager == null) {
                mPermissionInitManager = new PermissionInitManager();
            }
        }
        return mPermissionInitManager;
    }

    /**
     * builder
     *
     * @param builder
     * @param callback
     * @return
     */
    @Override
    public IPermissionInit buildConfig(Context context, UuidBuilder builder, UuidCallback callback) {
        mBuilder = builder;
        mCallback = callback;
        return this;
    }

    /**
     * 申请权限
     *
     * @param context
     */
    @Override
    public void applyPermission(Context context) {
        // Only WRITE_EXTERNAL_STORAGE is requested. The context is cast to Activity, so a
        // non-Activity context throws ClassCastException here.
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // 直接帮他申请权限
        PermissionManager.getInstance().request((Activity) context, REQUEST_CODE, this, permissions);
    }

    /**
     * 回调
     *
     * @param context
     * @param permission
     */
    @Override
    public void permissionCallBack(Context context, Permission permission) {
        // Only the permission name is compared, so start runs for the storage entry whatever the
        // other fields of Permission hold; any other name is just logged.
        if (permission.name.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // 申请权限后
            UuidGetManager.getInstance().start(context, mBuilder, mCallback);
        } else {
            ULog.i(TAG, "permissionCallBack ===> " + permission);
        }
    }

    /**
     * 弹出申请权限提示渠道
     *
     * @param context
     */
    private void showMemoryApplyDialog(final Context context) {
        new UuidChooseDialog.Builder(context)
                .setTitle("开启存储空间权限")
                .setMessage("允许应用存储数据有助于找回因卸载应用丢失的游戏进度。")
                .setConfirmButton("立即授权", new UuidChooseDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, boolean isChecked) {
                        // Asks again through applyPermission; the ignore button instead starts
                        // fetching with the stored builder and callback.
                        applyPermission(context);
                        dialog.dismiss();
                    }
                })
                .setCancelButton("忽略", new UuidChooseDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, boolean isChecked) {
                        UuidGetManager.getInstance().start(context, mBuilder, mCallback);
                    }
                })
                .create(false)
                .show();
    }

    /**
     * 弹出跳转设置权限提示渠道
     *
     * @param context
     */
    private void showMemorySettingDialog(final Context context) {
        new UuidChooseDialog.Builder(context)
                .setTitle("开启存储空间权限")
                .setMessage("允许应用存储数据有助于找回因卸载应用丢失的游戏进度。请在应用信息中找到权限选项并开启存储权限。")
                .setConfirmButton("去设置", new UuidChooseDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, boolean isChecked) {
                        // Sets the one-shot flag before leaving for settings.
                        // UuidGetManager.isinject reads and clears it, so reinject runs once after
                        // the return.
                        UuidPreferencesUtil.putBoolean(context, "again_get_uuid", true);
                        jumpSettingByPackage(context);
                        dialog.dismiss();
                    }
                })
                .setCancelButton("忽略", new UuidChooseDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, boolean isChecked) {
                        UuidGetManager.getInstance().start(context, mBuilder, mCallback);
                    }
                })
                .create(false)
                .show();
    }

    private boolean isFirstRuning(Context context) {
        // The default of true means the first read on a fresh install reports true. Writing false
        // straight afterwards makes every later call return false, and UuidGetManager.issue writes
        // the same key.
        boolean isFirst = UuidPreferencesUtil.getBoolean(context, "app_first_runing", true);
        UuidPreferencesUtil.putBoolean(context, "app_first_runing", false);
        return isFirst;
    }

    /**
     * 打开设置页面
     *
     * @param context
     */
    private void jumpSettingByPackage(Context context) {
        try {
            // Opens this app's details page in system settings, addressed by a package URI built
            // from the package name.
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package",
                    context.getPackageName(), null));
            ((Activity) context).startActivityForResult(intent, 1);
            ULog.i(TAG, "jumpSettingByPackage");
        } catch (Exception e) {
            // Failures such as a non-Activity context or no activity able to handle the intent are
            // caught and logged, so no settings page opens.
            e.printStackTrace();
            ULog.i(TAG, "jumpSettingByPackage:  " + e.getMessage());
        }
    }
}
