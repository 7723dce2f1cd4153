/*
 * Top of the online config: a trial string and the service sections, both null when absent.
 */
package com.ms.sdk.plugin.onlineconfig.bean;

public class ConfigBean {
    private String trial;
    private ServiceConfigBean serviceConfig;

    public String getTrial() {
        return trial;
    }

    public ServiceConfigBean getServiceConfig() {
        return serviceConfig;
    }
}
