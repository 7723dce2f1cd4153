/*
 * Static helpers that adapt storage paths, device identifiers and gallery saves to the running API
 * level and the app's target SDK. isQFileLimit decides whether scoped storage applies. getFilePath
 * uses that answer to choose among the app-specific external directory, internal files and the
 * shared external root. insertImageByMediaStore writes a bitmap through MediaStore. All methods
 * except isBelowQ and getImei catch their own exceptions and return a fallback value instead of
 * throwing.
 */
package com.ms.sdk.utils.q.adapt;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.ms.sdk.utils.ImeiUtils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Description: Android 10适配
 */
public class QAdaptManager {
	private static final String TAG = "base-utils.QAdapt";

	/**
	 * 系统是否小于Q
	 */
	public static boolean isBelowQ() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
	}

	/**
	 * 判断运行时外部存储是否是遗留模式
	 *
	 * 在Q以下始终返回 true; Q及以上返回{@link Environment#isExternalStorageLegacy()}的结果,
	 * 出现异常时也返回 true
	 * **/
	public static boolean isExternalStorageLegacy() {
        try {
            if (!isBelowQ()) {
                return Environment.isExternalStorageLegacy();
            }
            return true;
        } catch (Exception e) {
            Log.i(TAG, "isExternalStorageLegacy e: " + e.getMessage());
            return true;
        }
	}

	/**
	 * True when the legacy shared-storage view is unavailable: the app targets exactly Q, runs on
	 * Q or later and is not in legacy mode, or it targets R or later and runs on R or later.
	 * Target R on a Q device fails both tests and gives false. Any lookup failure also gives
	 * false, so callers then take the legacy path.
	 */
	public static boolean isQFileLimit(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            int targetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;
            int sdkInt = Build.VERSION.SDK_INT;

            if (targetSdkVersion == Build.VERSION_CODES.Q && sdkInt >= Build.VERSION_CODES.Q) {
                if (!Environment.isExternalStorageLegacy()) {
                    return true;
                }
            }
            if (targetSdkVersion >= Build.VERSION_CODES.R && sdkInt >= Build.VERSION_CODES.R) {
                return true;
            }
        } catch (Exception e) {
            Log.i(TAG, "isQFileLimit e: " + e.getMessage());
        }
		return false;
	}

	/**
	 * 获取IMEI
	 */
    public static String getImei(Context context) {
        return ImeiUtils.getIMEI(context);
    }

    /**
	 *
	 *  获取Mac地址
	 * **/
	public static String getMac(Context context) {
        String macAddress = "";
        try{
            // The helper is picked by exact API level: below M, exactly M, or later. If the helper
            // throws, the initial empty string is returned. If it returns null, toUpperCase throws
            // and the catch returns that null.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                macAddress = QAdaptUtils.getMacDefault(context);
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                macAddress = QAdaptUtils.getMacFromFile();
            } else {
                macAddress = QAdaptUtils.getMacFromHardware();
            }
            macAddress = macAddress.toUpperCase();
        }catch (Exception e){
            Log.i(TAG, "getMac e: " + e.getMessage());
        }
        return macAddress;
	}


	/**
	 *
	 * 获取物理路径
	 * **/
    public static String getFilePath(Context context, String path) {
        // A null or empty path becomes empty, so the result is then just the chosen base
        // directory.
        if(TextUtils.isEmpty(path)){
            path = "";
        }
        try {
            // The path is appended with no separator, so it needs its own leading slash. For
            // example, "/logs" under scoped storage with an sdcard becomes the app's external
            // files directory plus "/logs". Without an sdcard both modes use internal files
            // storage, and an exception returns an empty string.
            if (isQFileLimit(context)) {
                if (QAdaptUtils.hasSdcard()) {
                    path = context.getExternalFilesDir("") + path;
                } else {
                    path = context.getFilesDir() + path;
                }
            } else {
                if (QAdaptUtils.hasSdcard()) {
                    path = Environment.getExternalStorageDirectory() + path; //旧Sdk版本文件路径
                } else {
                    path = context.getFilesDir() + path;
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "getFilePath e: " + e.getMessage());
            return "";
        }
        return path;
    }


    /**
     * 将图片保存至手机相册
     *
     * @param context   上下文
     * @param saveType  存储类型
     * @param fileName  保存文件名
     * @param bitmap    要保存的图片
     * @return 如果未保存成功返回null, 保存成功返回Uri字符串
     */
    public static String insertImageByMediaStore(Context context,
                                                 int saveType,
                                                 String fileName,
                                                 Bitmap bitmap) {
        Uri imageUri = null;
        ContentResolver resolver = null;
        try {
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // saveType 1 means PNG for both this MIME type and the compress format below; any
            // other value means JPEG.
            String mimeType = saveType == 1 ? "image/png" : "image/jpeg";
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);

            resolver = context.getContentResolver();

            imageUri = resolver.insert(uri, values);
            if (imageUri == null) {
                return null;
            }
            ParcelFileDescriptor descriptor = resolver.openFileDescriptor(imageUri, "w");
            // Closing the stream closes the descriptor too, also when compress or flush throws.
            try (FileOutputStream outputStream = new ParcelFileDescriptor.AutoCloseOutputStream(descriptor)) {
                Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                if (saveType == 1) {
                    format = Bitmap.CompressFormat.PNG;
                }
                // Quality 100 affects only JPEG. A false return is turned into an exception so
                // that the shared catch below removes the inserted row.
                if (!bitmap.compress(format, 100, outputStream)) {
                    throw new IOException("bitmap not compressed");
                }
                outputStream.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A row inserted before the failure is deleted so that no empty gallery entry is left.
            // imageUri is cleared even when the delete fails, so every failure returns null.
            if (resolver != null && imageUri != null) {
                try {
                    resolver.delete(imageUri, null, null);
                    imageUri = null;
                } catch (Exception e2) {
                    imageUri = null;
                }
            }
        }

        return imageUri != null ? imageUri.toString() : null;
    }

}
