/*
 * Helpers for an agreement and permission-explanation screen: they read and store an agreement
 * marker in shared preferences, forward the launching intent's data and extras to the next screen,
 * and build the permission explanations to show. getExplainDataList joins two sources, the
 * permissions the package requests and the groups in a bundled JSON asset, and keeps one name and
 * description entry per group that has a requested permission. saveAndNext stores the marker and
 * then calls toNext, which starts the next activity and finishes the current one; a static flag
 * keeps that sequence from running twice.
 */
package com.ms.sdk.plugin.explain.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.core.env.MSEnvClientInitCallback;
import com.ms.sdk.core.env.MsEnvClient;
import com.ms.sdk.plugin.explain.data.ExplainConfigBean;
import com.ms.sdk.plugin.explain.data.PermissionGropBean;
import com.ms.sdk.utils.ResourceUtils;
import com.ms.sdk.utils.SPUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p> 权限说明相关工具类 </p >
 */
public class ExplainUtils {

    private static final String TAG = "ExplainUtils";
    //协议标识符，协议值不为0的时候，表示已经勾选了协议
    public static final String AGREEMENT_VERSION_VALUE = "agreement_version_value";

    /**
     * Guards saveAndNext against repeated calls. It is set before the preference write and cleared
     * only if that write throws; after a successful save nothing here clears it, so later calls in
     * the same process return at once.
     */
    private static boolean alreadyToNext = false;

    /**
     * Starts the environment client for the application; the log switch is applied from the
     * client's state only when the initialized callback runs.
     */
    public static void initEnv(Application application) {
        MsEnvClient.getInstance().initialize(application, new MSEnvClientInitCallback() {
            @Override
            public void initialized() {
                MSLog.setLogSwitchState(MsEnvClient.getInstance().isLogSwitchState());
            }
        });
    }

    //是否已经通过协议，协议值不为0和null的时候，标识已经通过协议
    public static boolean isCheckProtocal(Activity activity) {
        try {
            // Example: when nothing is stored the default "0" gives false; once saveAndNext has
            // stored "0.0", the value is neither empty nor "0", so the result is true. A
            // preference read failure is logged and also gives false.
            String agreementVersion = SPUtils.getInstance().getString(AGREEMENT_VERSION_VALUE, "0");
            if (!TextUtils.isEmpty(agreementVersion) && !"0".equals(agreementVersion)) {
                return true;
            }

        } catch (Exception e) {
            MSLog.i(TAG, "isCheckProtocal e:" + e.getMessage());
        }
        return false;
    }

    //保存协议标识，下一步操作
    public static void saveAndNext(Activity activity) {
        if (alreadyToNext) {
            return;
        }
        alreadyToNext = true;
        MSLog.i(TAG, "saveAndNext");
        try {
            //保存为0.0
            SPUtils.getInstance().put(AGREEMENT_VERSION_VALUE, "0.0");
        } catch (Exception e) {
            // Clearing the flag lets a later call retry the save; toNext below still runs even
            // though the write failed.
            alreadyToNext = false;
            MSLog.i(TAG, "saveAndNext e: " + e.getMessage());
        }
        toNext(activity);
    }

    //解析缓存的intent，用于传递
    public static void toNext(Activity activity) {
        MSLog.i(TAG, "toNext");
        try {
            // A fresh intent is built instead of reusing the launching one, so only the data URI
            // (as a string extra named data) and non-empty extras carry over.
            Intent intent = new Intent();
            //业务层会传递data
            if (activity.getIntent() != null && activity.getIntent().getData() != null) {
                intent.putExtra("data", activity.getIntent().getData().toString());
            }

            //页面启动时传递的参数，交给业务层处理
            if (activity.getIntent() != null && activity.getIntent().getExtras() != null) {
                Bundle bundle = activity.getIntent().getExtras();
                if (!bundle.isEmpty()) {
                    intent.putExtras(bundle);
                }
            }

            //优先跳转 .ms.vrviu.cloud.main，无法解析时跳转 .ms.explain.next
            intent.setAction(activity.getPackageName() + ".ms.vrviu.cloud.main");
            // resolveActivity returns null when no activity handles the first action, so the
            // fallback action is used. If the fallback cannot resolve either, startActivity throws
            // and the catch only logs it.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            } else {
                intent.setAction(activity.getPackageName() + ".ms.explain.next");
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            MSLog.i(TAG, "toNext e: " + e.getMessage());
        }
        // The current activity finishes whether or not the next screen started, including after a
        // caught exception.
        activity.finish();
    }

    //获取自身平台的权限分组
    public static List<PermissionGropBean> getExplainConfig() {
        try {
            MSLog.i(TAG, "getExplainConfig");
            String msExplainConfig = "msld/config/msExplainConfig.json";
            // The path is relative to the assets folder. A missing or empty file, a parse error,
            // or a parsed object without explain_list all end in null.
            String jsonContent = ResourceUtils.readAssets2String(msExplainConfig);
            if (TextUtils.isEmpty(jsonContent)) {
                MSLog.i(TAG, "未读取到文件:msExplainConfig.json");
                return null;
            }
            Gson gson = new Gson();
            ExplainConfigBean explainConfigBean = gson.fromJson(jsonContent, ExplainConfigBean.class);
            if (explainConfigBean != null && explainConfigBean.explain_list != null) {
                return explainConfigBean.explain_list;
            }
        } catch (Exception e) {
            MSLog.i(TAG, "getExplainConfig e:" + e.getMessage());
        }
        return null;
    }

    //获取包内权限
    public static Set getManifestPermissions(Activity activity) {
        try {
            String packageName = activity.getPackageName();
            // GET_PERMISSIONS fills requestedPermissions with the package's uses-permission
            // entries. The set gives getExplainDataList fast contains checks. Any failure,
            // including a package that requests no permissions (the array is then null), is logged
            // and returns null.
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            String[] requestedPermissions = packageInfo.requestedPermissions;
            Set set = new HashSet();
            set.addAll(Arrays.asList(requestedPermissions));
            MSLog.i(TAG, "getManifestPermissions size:" + set.size() + "  " + Arrays.toString(requestedPermissions));
            return set;

        } catch (Exception e) {
            MSLog.i(TAG, "getManifestPermissions e:" + e.getMessage());
        }
        return null;
    }

    //获取要展示的权限说明
    public static List<Map<String, String>> getExplainDataList(Activity activity) {
        // Never returns null: with no manifest permissions the list is empty, and on any exception
        // the entries gathered so far are returned.
        List<Map<String, String>> explainDataList = new ArrayList<>();
        try {
            MSLog.i(TAG, "getExplainDataList");
            Set manifestPermissions = getManifestPermissions(activity);
            if (manifestPermissions == null || manifestPermissions.isEmpty()) {
                return explainDataList;
            }
            List<PermissionGropBean> explainConfig = getExplainConfig();
            // Entries follow the group order of the config. Example: with groups G1 {A, B} and G2
            // {C} and a manifest requesting A, B and C, the result holds two maps, one per group,
            // each with that group's name and des.
            for (PermissionGropBean permissionGropBean : explainConfig) {
                for (String permission : permissionGropBean.permissions) {
                    if (manifestPermissions.contains(permission)) {
                        //用于说明的栏目
                        Map<String, String> explain = new HashMap<>();
                        //说明标题
                        explain.put("name", permissionGropBean.name);
                        //权限说明
                        explain.put("des", permissionGropBean.des);
                        explainDataList.add(explain);
                        MSLog.i(TAG, "add: " + permission);
                        //一个分组中，包含多个权限同时存在，只展示该分组，所以遇到包含该分组的权限，就终止本次循环
                        break;
                    }
                }
            }

        } catch (Exception e) {
            MSLog.i(TAG, "getExplainDataList e:" + e.getMessage());
        }
        return explainDataList;
    }


    /**
     * 为了恢复设置里面改变的字体大小
     */
    public static void setResourcesConfig(Context context) {
        Resources res = context.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            // Only a scale other than 1 triggers an update, for example 1.3 is set back to 1.0, so
            // text ignores the system font-size setting.
            if (config != null && config.fontScale != 1f) {
                config.fontScale = 1f;
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        }
    }

    //强制全屏
    public static void setSystemUiVisibility(View decorView) {
        if (decorView != null) {
            MSLog.d(TAG, "setSystemUiVisibility decorView:" + decorView);
            // The flags hide the status and navigation bars and lay content out beneath them.
            // IMMERSIVE_STICKY lets the bars show briefly after a swipe and then hide again on
            // their own.
            int uiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiVisibility);
        }

    }

}
