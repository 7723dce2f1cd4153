/*
 * Loads per-game filtering rules and answers whether a log type or custom event should be filtered
 * and whether heartbeats are on. init first applies endpoint overrides from a bundled file. It
 * then parses any locally cached config and requests a fresh one from the config URL, caching that
 * one when it parses. The filter lists are copy-on-write, so the query methods read them without
 * locking while parsing adds to them.
 */
package com.ms.sdk.plugin.dlog.mannager;

import android.text.TextUtils;

import com.ms.sdk.base.gson.custom.MSGson;
import com.ms.sdk.base.utils.ApplicationCache;
import com.ms.sdk.base.utils.MsFileUtil;
import com.ms.sdk.plugin.dlog.callback.DlogCallBack;
import com.ms.sdk.plugin.dlog.data.UrlConsts;
import com.ms.sdk.plugin.dlog.modle.ConfigBean;
import com.ms.sdk.plugin.dlog.utils.ContextCache;
import com.ms.sdk.plugin.dlog.utils.DlogRequest;
import com.ms.sdk.plugin.dlog.utils.FileUtil;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 过滤管理
 */
public class FilterManager {

    //记录需要过滤的log_type
    private List<String> mLogtypeFilter = new CopyOnWriteArrayList<>();

    //记录需要过滤的custom_event
    private List<String> mCustomeventFilter = new CopyOnWriteArrayList<>();

    //特例处理 是否禁用心跳
    private boolean isEnableHeartBeat = true;

    private static final String configFilePath = "config/dlogConfig";

    private static class SingleTonFifthInner {
        private static FilterManager SINGLETON = new FilterManager();
    }

    public static FilterManager getInstance() {
        return SingleTonFifthInner.SINGLETON;
    }

    private FilterManager() {

    }

    /**
     * handleDomain must run first, because it can replace the config endpoint that handleConfig
     * reads through UrlConsts.getConfigUrl.
     */
    public void init(String gameAppKey) {
        handleDomain();
        handleConfig(gameAppKey);
    }

    private void handleConfig(final String gameAppKey) {
        /**
         * 先使用本地保存的配置，再通过请求更新
         */
        String file = MsFileUtil.readMsFile2String(ApplicationCache.get(), configFilePath);
        // The cached copy applies at once, so filtering works before the network reply arrives, or
        // without it.
        if (!TextUtils.isEmpty(file)) {
            parseConfig(gameAppKey, file);
        }

        DlogRequest.get(
                ContextCache.get(),
                UrlConsts.getConfigUrl(),
                null,
                new DlogCallBack<String>() {

                    @Override
                    public void onSuccess(String url, String result) {
                        // Only a response that parses is saved, so a later start parses it again
                        // from the cache.
                        if (parseConfig(gameAppKey, result)) {
                            MsFileUtil.saveFileFromString(ApplicationCache.get(), configFilePath, result);
                        }
                    }

                    // On failure nothing changes, and the cached rules, if any, stay in effect.
                    @Override
                    public void onFail(int rCode, String message, Object object) {

                    }
                });
    }

    private void handleDomain() {
        String relativePath = "dlog/dlogConfig.txt";
        // Keys missing from the file give null through optString, which updateDomain treats as
        // keeping the default. Text that is not JSON throws JSONException and leaves all defaults
        // in place.
        String result = FileUtil.readFile(ContextCache.get(), relativePath);

        try {
            JSONObject object = new JSONObject(result);
            UrlConsts.updateDomain(
                    object.optString("devDomain", null),
                    object.optString("testDomain", null),
                    object.optString("domain", null),
                    object.optString("devConfigDomain", null),
                    object.optString("configDomain", null));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true once the JSON parses, even when no entry matches gameAppKey. Returns false for
     * an empty key or body, or for any exception, such as a missing config list. Only the first
     * matching entry is applied. Synchronized so that the cached parse and the network parse do
     * not interleave.
     */
    synchronized private boolean parseConfig(String gameAppKey, String result) {
        if (TextUtils.isEmpty(gameAppKey) || TextUtils.isEmpty(result)) {
            return false;
        }

        try {
            ConfigBean bean = MSGson.newGson().fromJson(result, ConfigBean.class);
            Iterator<ConfigBean.Config> configIterator = bean.config.iterator();

            ConfigBean.Config c = null;
            while (configIterator.hasNext()) {
                c = configIterator.next();
                if (gameAppKey.equals(c.getGameappkey())) {
                    if (c.getLogtype_filter() != null) {
                        mLogtypeFilter.addAll(c.getLogtype_filter());
                    }

                    if (c.getCustomevent_filter() != null) {
                        mCustomeventFilter.addAll(c.getCustomevent_filter());
                    }

                    //特例处理 是否禁用心跳
                    if (mLogtypeFilter.contains("heart_beat")) {
                        isEnableHeartBeat = false;
                    }

                    break;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Exact, case-sensitive match against the collected list, so a type absent from every parsed
     * config is never filtered.
     */
    public boolean logTypeFilter(String logType) {
        if (mLogtypeFilter.contains(logType)) {
            return true;
        }

        return false;
    }

    public boolean customeventFilter(String eventId) {
        if (mCustomeventFilter.contains(eventId)) {
            return true;
        }

        return false;
    }

    public boolean enableHeartBeat() {
        return isEnableHeartBeat;
    }
}
