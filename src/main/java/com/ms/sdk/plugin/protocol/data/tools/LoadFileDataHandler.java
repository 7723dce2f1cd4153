/*
 * Last handler of the cached chain. It reads the agreement from a file in the app's external
 * "html" directory, where LoadCDNDataHandler writes, and falls back to an asset of the same name.
 * Both reads run on the IO pool, so callbacks arrive on a pool thread. When both miss, it passes
 * the request to a next handler if one is set, else it fails with -11007.
 */
package com.ms.sdk.plugin.protocol.data.tools;

import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.router.compiler.utils.TextUtils;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.base.utils.ApplicationCache;
import com.ms.sdk.utils.FileIOUtils;
import com.ms.sdk.utils.ResourceUtils;
import com.ms.sdk.utils.ThreadUtils;

import java.io.File;

public class LoadFileDataHandler implements DataHandler {

    private final String TAG = "LoadFileDataHandler";
    private DataHandler nextDataHandler;
    /**
     * Directory name shared with the file writes in LoadCDNDataHandler.storeData.
     */
    public static final String parentPath = "html";

    public LoadFileDataHandler() { }

    @Override
    public void handle(final DataRequest request, final SDKRouterCallBack callBack) {
        String key = request.getKey();
        getDataFromFile(key, new SDKRouterCallBack(){
            @Override
            public void onSuccess(String msg, Object obj) {
                callBack.onSuccess("success", obj);
            }

            @Override
            public void onFail(int errorCode, String errorMsg, Object obj) {
                if (nextDataHandler != null) {
                    nextDataHandler.handle(request, callBack);
                } else {
                    callBack.onFail(errorCode, errorMsg , obj);
                }
            }
        });
    }

    @Override
    public DataHandler setNext(DataHandler dataHandler) {
        this.nextDataHandler = dataHandler;
        return dataHandler;
    }

    private void getDataFromFile(final String type, final SDKRouterCallBack callBack) {
        ThreadUtils.getIoPool().submit(new Runnable() {
            @Override
            public void run() {
                MSLog.d(TAG, "从文件中获取数据");
                // The file is named after the request key, inside the external files directory for
                // "html".
                String filePath = ApplicationCache.get().getExternalFilesDir(parentPath) + File.separator + type;
                String content = FileIOUtils.readFile2String(filePath, "utf-8");
                if (TextUtils.isEmpty(content)) {
                    // An empty or unreadable file falls back to assets, which submits a second IO
                    // task from inside the first.
                    LoadFileDataHandler.this.getDataFromAssets(type, callBack);
                } else {
                    DataBean data = new DataBean();
                    data.setType(type);
                    data.setContent(content);
                    callBack.onSuccess("success", data);
                }
            }
        });
    }

    /**
     * Looks the asset up with the key as its asset name, so bundled copies need those same file
     * names.
     */
    public void getDataFromAssets(final String type, final SDKRouterCallBack callBack) {
        ThreadUtils.getIoPool().submit(new Runnable() {
            @Override
            public void run() {
                MSLog.d(TAG, "从Assets中获取数据");
                String content = ResourceUtils.readAssets2String(ApplicationCache.get(), type, "utf-8");
                if (TextUtils.isEmpty(content)) {
                    // Same -11007 code that CacheDataHandler uses when it has no entry and no next
                    // handler.
                    callBack.onFail(-11007, "Local is null", "");
                } else {
                    DataBean data = new DataBean();
                    data.setType(type);
                    data.setContent(content);
                    callBack.onSuccess("success", data);
                }
            }
        });
    }
}
