/*
 * Supplies content for a content type by trying sources in turn: the in-memory cache, then the
 * network, then a JSON copy saved in the app's external files directory, and finally a bundled
 * asset. A successful network fetch fills the cache and queues a background write of the local
 * copy, which serves later fetches when the network fails. The callback's onSuccess is called for
 * every source, including the fallbacks. The result is a parsed bean from the cache, network or
 * file, and a raw string from the asset. Only the thirdInfoShareDesc type has a network request,
 * so any other type with no cache entry never reaches the callback.
 */
package com.ms.sdk.plugin.policy.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.net.ms.callback.MsRequestCallback;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.plugin.policy.bean.ThirdInfoSharedBean;
import com.ms.sdk.utils.FileIOUtils;
import com.ms.sdk.utils.ResourceUtils;
import com.ms.sdk.utils.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;

/**
 * 存储策略
 */
public class StorageStrategyTool {
    public static final String TAG = "StorageStrategyTool";
    /**
     * The subdirectory passed to getExternalFilesDir, so saved copies are stored as
     * html/<type>.html under the app's external files directory.
     */
    public static final String HTML_PARENT_PATH = "html";

    /**
     * The content-type key, also used as the file name stem for the saved copy and the asset.
     */
    public static final String THIRDINFOSHAREDESC = "thirdInfoShareDesc";

    /**
     * Holds fetched beans by type for the life of the process; entries are only added, never
     * removed, and it is a plain HashMap without locking.
     */
    private HashMap<String, Object> cache = new HashMap<>();

    //获取单例
    public static StorageStrategyTool get() {
        // The holder class is initialised on the first get(), and the JVM's class initialisation
        // ensures that only one instance is created.
        return StorageStrategyTool.Singleton.INSTANCE;
    }

    private static class Singleton {
        private static final StorageStrategyTool INSTANCE = new StorageStrategyTool();
    }

    private StorageStrategyTool() {
    }

    public void getContent(final Context context, final String type, final Class classType, final SDKRouterCallBack callback) {
        Object object = getContentFromCache(type);
        if (object != null) {
            // A cache hit calls back at once on the caller's thread, with no network request.
            callback.onSuccess(type, object);
        } else {
            getContentFromNet(context, type, new MsRequestCallback() {
                @Override
                public void onSuccess(int code, String msg, Object object) {
                    // By this point getContentFromNet has already cached the bean and queued its
                    // file write.
                    callback.onSuccess(type, object);
                }

                @Override
                public void onFailure(int code, String msg, Object object) {
                    // When the network fails, the saved JSON copy is tried first and the asset
                    // string is used only if the copy yields null; both are still reported through
                    // onSuccess.
                    Object obj = getContentFromLocalStorage(context, type, classType);
                    if (obj != null) {
                        callback.onSuccess(type, obj);
                    } else {
                        callback.onSuccess(type, getContentFromAssets(context, type));
                    }
                }
            });
        }
    }

    public Object getContentFromCache(String type) {
        MSLog.i(TAG, "getContentFromCache type:" + type);
        // A type counts as missing when it has no entry or its entry is null.
        if (cache.get(type) != null) {
            MSLog.i(TAG, "getContentFromCache suc:" + cache.get(type).toString());
            return cache.get(type);
        }
        return null;
    }

    public void setContentFromCache(String type, Object object) {
        // The object must not be null, because toString is called on it for the log.
        MSLog.i(TAG, "setContentFromCache suc:" + object.toString());
        cache.put(type, object);
    }

    public void getContentFromNet(final Context context, final String type, final MsRequestCallback callback) {
        // Only THIRDINFOSHAREDESC is handled; for other types the default case does nothing and
        // the callback is never called.
        switch (type) {
            case THIRDINFOSHAREDESC:
                RequestHelper.getThirdInfoShared(context, new MsRequestCallback<ThirdInfoSharedBean>() {
                    @Override
                    public void onSuccess(int code, String msg, ThirdInfoSharedBean thirdInfoSharedBean) {
                        MSLog.i(TAG, "getContentFromNet suc:" + thirdInfoSharedBean.getType());
                        // The cache is filled and the file write queued before the callback runs,
                        // so the caller already sees a cache hit, while the file may not be
                        // written yet.
                        setContentFromCache(type, thirdInfoSharedBean);
                        setContentFromLocalStorage(context, type, thirdInfoSharedBean);
                        callback.onSuccess(code, msg, thirdInfoSharedBean);
                    }

                    @Override
                    public void onFailure(int code, String msg, Object object) {
                        MSLog.i(TAG, "getContentFromNet fail:code=" + code + ",msg=" + msg);
                        callback.onFailure(code, msg, object);
                    }
                });
                break;
            default:
        }
    }

    public Object getContentFromLocalStorage(Context context, String type, Class classType) {
        MSLog.i(TAG, "getContentFromLocalStorage type=" + type);
        // getExternalFilesDir returns null when shared storage is not available, and that case is
        // treated as having no saved copy.
        File externalFilesDir = context.getExternalFilesDir(HTML_PARENT_PATH);
        if (externalFilesDir == null) {
            return null;
        }
        String parentPath = externalFilesDir.getPath();
        File file = new File(parentPath + File.separator + type + ".html");
        String content = FileIOUtils.readFile2String(file, "utf-8");
        Gson gson = new Gson();
        Object bean;
        try {
            // Despite the .html name, the file holds Gson JSON written by
            // setContentFromLocalStorage, so classType must match the class of the bean that was
            // saved.
            bean = gson.fromJson(content, classType);
        } catch (JsonParseException e) {
            // A damaged or partly written copy counts as none, so the bundled asset is used.
            bean = null;
        }
        return bean;
    }

    public void setContentFromLocalStorage(final Context context, final String type, final Object object) {
        MSLog.i(TAG, "setContentFromLocalStorage type=" + type);
        // The write runs on the ThreadUtils single pool, so the network callback does not wait for
        // disk I/O.
        ThreadUtils.getSinglePool().submit(new Runnable() {

            @Override
            public void run() {

                OutputStreamWriter out = null;
                try {
                    // If the directory is unavailable, this throws, the catch below handles it,
                    // and no file is written.
                    String parentPath = context.getExternalFilesDir(HTML_PARENT_PATH).getPath();
                    File file = new File(parentPath + File.separator + type + ".html");
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    // Passing false to FileOutputStream truncates the file, so each write replaces
                    // the previous copy completely.
                    out = new OutputStreamWriter(new FileOutputStream(file, false), "utf-8");
                    Gson gson = new Gson();
                    out.write(gson.toJson(object));
                    MSLog.i(TAG, "setContentFromLocalStorage success " + type);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // The writer buffers its output, so the JSON reaches the file only when it
                        // is flushed and closed here.
                        if (out != null) {
                            out.flush();
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public String getContentFromAssets(Context context, String type) {
        MSLog.i(TAG, "getContentFromAssets type=" + type);
        // The asset is read as a plain string named <type>.html and is not parsed into classType.
        return ResourceUtils.readAssets2String(context, type + ".html", "utf-8");
    }


}
