package com.ms.sdk.plugin.onlineconfig.bean;

/**
 * Community settings of the online config.
 */
public class MsSocietyBean {
    private String liveSwitch;

    public String getLiveSwitch() {
        return liveSwitch;
    }
}
