package com.zenvidex.library.nuuid.permission.request;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * description: 权限检测工具类<br>
 */
public class PermissionUtil {

    private static final String TAG = "PermissionUtil";

    /**
     * 判断是否有某项权限
     * @param ctx 上下文
     * @param permission 权限名称
     * @return :true 表示有此权限；false 表示无此权限
     */
    public static boolean checkPermission(Context ctx, String permission) {
        // Checks this app's own package; true only for PERMISSION_GRANTED.
        return ctx.getPackageManager().checkPermission(permission,
                ctx.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * 判断手机是否有SD卡读写权限
     * @param ctx 上下文
     * @return :true 表示两项SD卡权限都有；false 表示缺一项或都没有
     */
    public static boolean checkSDCardPermission(Context ctx) {
        // Both storage permissions must be granted; a single missing one gives false.
        return checkPermission(ctx, "android.permission.WRITE_EXTERNAL_STORAGE") && checkPermission(ctx, "android.permission.READ_EXTERNAL_STORAGE");
    }

    /**
     * 检查以前是否点击过拒绝：点击过拒绝则返回true，反之为false；
     * 若选择了禁止提示，则返回false
     */
    public static boolean shouldShowRequestPermissionRationale(Activity context, String permission){
        // Needs an Activity. False covers both "never denied" and "don't ask again".
        return context.shouldShowRequestPermissionRationale(permission);
    }


}
