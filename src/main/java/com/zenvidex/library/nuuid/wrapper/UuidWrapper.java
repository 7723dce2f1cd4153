/*
 * getNudid tries each source only when the one before gave an empty value. It then writes the
 * result back through updateUuid, so both stores hold the same id, and ends by handing a
 * UuidResult to the ITaskState. externalFile gates every external read and write, so without the
 * permission or under QAdaptManager's file limit only the app preferences are used.
 */
package com.zenvidex.library.nuuid.wrapper;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.ms.sdk.utils.q.adapt.QAdaptManager;
import com.zenvidex.library.nuuid.UuidCallback;
import com.zenvidex.library.nuuid.helper.DevicesUtil;
import com.zenvidex.library.nuuid.helper.ULog;
import com.zenvidex.library.nuuid.helper.UuidPreferencesUtil;
import com.zenvidex.library.nuuid.permission.request.PermissionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 设备id本身：先取已保存的id（应用存储，再外部存储），没有时由ANDROID_ID生成；
 * 有存储权限时另存一份到外部存储，卸载重装后仍可找回。
 */
public class UuidWrapper {
    private static final String TAG = "UuidWrapper";
    private static final String KEY = "nuuid";
    /**
     * Relative path joined onto the directory QAdaptManager.getFilePath chooses.
     */
    private static final String FILE = "/.zenvidex/nuuid/uuid";

    public static void getNudid(Context context, String gameId, UuidCallback callback, ITaskState state) {
        try {
            String uuid = UuidPreferencesUtil.getString(context, KEY);
            if (TextUtils.isEmpty(uuid)) {
                uuid = readFile(context);
            }
            if (TextUtils.isEmpty(uuid)) {
                uuid = DevicesUtil.getUuidForDevices(context);
            }
            ULog.i(TAG, "getNudid gameId:" + gameId + " uuid:" + uuid);
            // Writing back even an id that was just read copies a file-only id into preferences
            // and a preferences-only id out to the file.
            updateUuid(context, uuid);
            state.complete(new UuidResult(uuid, callback));
        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null" rather than
            // passing null on.
            state.complete(new UuidResult().buildFailed(String.valueOf(e.getMessage()), callback));
        }
    }

    public static void updateUuid(Context context, String uuid) {
        // An empty id is never stored, so a failed lookup cannot overwrite a saved one.
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        UuidPreferencesUtil.putString(context, KEY, uuid);
        File file = externalFile(context);
        if (file == null) {
            return;
        }
        try {
            // Parent directories are created on every write; mkdirs just returns false when they
            // already exist.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            out.write(uuid.getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            // A file failure is only logged, because the preferences copy was already written.
            ULog.i(TAG, "updateUuid file: " + e.getMessage());
        }
    }

    private static String readFile(Context context) {
        File file = externalFile(context);
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            byte[] bytes = new byte[(int) file.length()];
            int n = in.read(bytes);
            in.close();
            // Math.max turns an end-of-stream -1 into an empty string, and trim strips whitespace,
            // so " abc\n" reads as "abc".
            return new String(bytes, 0, Math.max(n, 0), "UTF-8").trim();
        } catch (Exception e) {
            return null;
        }
    }

    /** The shared file, or null without the storage permission or under scoped storage. */
    private static File externalFile(Context context) {
        if (QAdaptManager.isQFileLimit(context)
                || !PermissionUtil.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return null;
        }
        return new File(QAdaptManager.getFilePath(context, FILE));
    }
}
