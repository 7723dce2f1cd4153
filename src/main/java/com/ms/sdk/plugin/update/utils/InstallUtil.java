/*
 * Launches the system package installer for a downloaded APK, and defers the launch while the host
 * activity is paused. The path and callback are kept in static fields. The host must forward
 * onPause and onResume, because onResume either launches a deferred install or, if an install was
 * already started, reports failure to the cached callback.
 */
package com.ms.sdk.plugin.update.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.ms.sdk.base.callback.MsCallBack;
import com.ms.sdk.base.router.compiler.utils.TextUtils;
import com.ms.sdk.utils.MsFileProvider;

import java.io.File;

public class InstallUtil {

    private static String installApkPath;
    private static MsCallBack cacheCallBack;

    private static boolean isBackground;
    private static boolean isNeedInstall;

    public static void installApk(Context context, String apkPath, MsCallBack callBack) {
        installApkPath = apkPath;
        cacheCallBack = callBack;
        // While backgrounded, the install is only recorded; onResume performs it.
        if (isBackground) {
            isNeedInstall = true;
            return;
        }
        File apkFile = new File(apkPath);
        try {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Uri contentUri;
            // From API 24 a file URI cannot be handed to another app, so a content URI from the
            // file provider is used instead; the read grant flag lets the installer open it.
            if (Build.VERSION.SDK_INT >= 24) {
                contentUri = MsFileProvider.getUriForFile(context, context.getPackageName() + ".ms.update.fileProvider", apkFile);
            } else {
                contentUri = Uri.fromFile(apkFile);
            }
            install.setDataAndType(
                    contentUri,
                    "application/vnd.android.package-archive");
            context.startActivity(install);
        } catch (Exception e) {
            // -11001 reports the install failure, and the APK file is then deleted.
            callBack.onFail(-11001,"",null);
            e.printStackTrace();
            // 安装失败则删除文件
            apkFile.delete();
        }
    }

    public static void onResume(Activity activity) {
        isBackground = false;
        if (!TextUtils.isEmpty(installApkPath) && cacheCallBack != null) {
            if (isNeedInstall) {
                installApk(activity, installApkPath, cacheCallBack);
                isNeedInstall = false;
            } else {
                cacheCallBack.onFail(-11001,"安装失败",null);
            }
        }
    }

    public static void onPause(Activity activity) {
        isBackground = true;
    }

    /**
     * Clearing the cache makes later onResume calls do nothing.
     */
    public static void cancelInstall() {
        installApkPath = null;
        cacheCallBack = null;
    }
}
