package com.ms.sdk.plugin.protocol.data.tools;

import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * An agreement link (type, url, version) as the server sends it and SP "html" keeps it, plus the
 * downloaded content.
 */
public class DataBean {
    private String type;
    private String url;
    private String version;
    private transient String content;

    public DataBean() {
    }

    /**
     * Reads what toJSONString wrote; empty or broken text leaves the fields empty.
     */
    public DataBean(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            DataBean saved = new Gson().fromJson(json, DataBean.class);
            type = saved.type;
            url = saved.url;
            version = saved.version;
        } catch (Exception ignored) {
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String toJSONString() {
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        return toJSONString();
    }
}
