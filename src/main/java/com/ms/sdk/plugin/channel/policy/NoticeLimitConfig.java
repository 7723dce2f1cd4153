/*
 * Holds a notice-limit setting read from JSON, made of an on/off flag and an hour count; build
 * falls back to a disabled instance with null hours whenever reading fails.
 */
package com.ms.sdk.plugin.channel.policy;

import org.json.JSONObject;

public class NoticeLimitConfig {
    boolean enabled = false;
    Double hours;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Double getHours() {
        return hours;
    }

    public void setHours(Double hours) {
        this.hours = hours;
    }

    public static NoticeLimitConfig build(JSONObject jsonObject) {
        NoticeLimitConfig noticeLimitConfig;
        try {
            noticeLimitConfig = new NoticeLimitConfig();
            noticeLimitConfig.setHours(jsonObject.getDouble("hours"));
            noticeLimitConfig.setEnabled(jsonObject.getBoolean("enabled"));
        } catch (Exception e) {
            // Any missing key or wrong type throws away every value already read, so valid hours
            // with an absent enabled key still yields null hours.
            noticeLimitConfig = new NoticeLimitConfig();
        }
        return noticeLimitConfig;
    }
}
