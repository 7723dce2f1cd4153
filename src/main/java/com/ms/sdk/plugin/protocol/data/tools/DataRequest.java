package com.ms.sdk.plugin.protocol.data.tools;

import java.util.HashMap;

/**
 * What the chain is asked for: the key (the local file name), the link service or CDN url and its
 * params. requireCache is on unless set off, so prefetches fill the caches too.
 */
public class DataRequest {
    private final String key;
    private String url;
    private HashMap<String, String> params;
    private boolean exceptUA;
    private boolean requireCache = true;

    public DataRequest(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    public DataRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public DataRequest setParams(HashMap<String, String> params) {
        this.params = params;
        return this;
    }

    public boolean isExceptUA() {
        return exceptUA;
    }

    public DataRequest setExceptUA(boolean exceptUA) {
        this.exceptUA = exceptUA;
        return this;
    }

    public boolean isRequireCache() {
        return requireCache;
    }

    public DataRequest setRequireCache(boolean requireCache) {
        this.requireCache = requireCache;
        return this;
    }
}
