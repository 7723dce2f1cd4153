package com.ms.sdk.plugin.onlineconfig.bean;

/**
 * The data of the online config answer, as cached.
 */
public class ConfigRequestBean {
    private ConfigBean config;

    public ConfigBean getConfig() {
        return config;
    }
}
