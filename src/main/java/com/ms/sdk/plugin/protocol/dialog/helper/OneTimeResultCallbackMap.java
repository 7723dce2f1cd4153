/*
 * Keeps result handlers under string keys so each can be retrieved once: put stores a handler, get
 * removes and returns it, and contain checks for a key without removing it. put and get are
 * serialized on the class lock, while contain reads the concurrent map directly. When a key has no
 * handler, get returns a shared placeholder that only logs the result, so get never returns null.
 */
package com.ms.sdk.plugin.protocol.dialog.helper;

import com.ms.sdk.base.log.MSLog;

import java.util.concurrent.ConcurrentHashMap;

public class OneTimeResultCallbackMap {

    private static final String TAG = "d5g-OneTimeResultCall";

    private static volatile ConcurrentHashMap<String, IResultHandler> callbackMap = new ConcurrentHashMap<>();

    /**
     * Handed out when no real handler is found. The try block stops a failure while building the
     * log text from reaching the caller.
     */
    private static IResultHandler placeholderCallback = new IResultHandler() {
        @Override
        public void onFinish(PluginResultBean pluginResult) {
            try {
                MSLog.w(TAG, "假的回调onFinish: pluginResult = " + pluginResult.toString());
            } catch (Exception e) {
                MSLog.e(TAG, "onSuccess: ", e);
            }
        }
    };

    /**
     * 仅用于存放一次回调的callback。并且指定key值
     *
     * @param key     指定key值
     * @param handler 回调
     */
    public static void put(String key, IResultHandler handler) {
        MSLog.i(TAG, "put: ");
        synchronized (OneTimeResultCallbackMap.class) {
            try {
                MSLog.i(TAG, "put: 进入synchronized");
                // ConcurrentHashMap rejects null keys and values, so a null key or handler throws
                // NullPointerException. That exception is logged and nothing is stored. An
                // existing key is overwritten.
                callbackMap.put(key, handler);
            } catch (NullPointerException e) {
                MSLog.e(TAG, "put: ",e );
            }
        }
    }

    /**
     * 获取callback。并且删除map中对应key的对象。
     *
     * @return 返回值一定不为null
     */
    public static IResultHandler get(String key) {
        MSLog.i(TAG, "get: ");
        synchronized (OneTimeResultCallbackMap.class) {
            MSLog.i(TAG, "get: 进入synchronized");
            IResultHandler realCallback = null;
            try {
                // Removing instead of reading makes the handler single-use. For example, put("a",
                // h) then get("a") returns h, and a second get("a") returns the placeholder.
                realCallback = callbackMap.remove(key);
            } catch (NullPointerException e) {
                MSLog.e(TAG, "put: ",e );
            }
            if (realCallback != null) {
                return realCallback;
            }
            //有可能没有传入，会获取不到
            MSLog.w(TAG, "get: 无法获取到真实回调，可能是没有传入回调");
            return placeholderCallback;
        }
    }

    /**
     *   查询数据是否存在
     */
    public static boolean contain(String key) {
        MSLog.i(TAG, "contain: ");
        return callbackMap.containsKey(key);
    }
}
