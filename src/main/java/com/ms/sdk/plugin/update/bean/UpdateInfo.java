package com.ms.sdk.plugin.update.bean;

/**
 * The update check's answer. An empty url means there is nothing newer; crcValue is
 * Long.toHexString of the APK's CRC32 (empty: not checked); trafficTips 1 asks before a download
 * off wifi; force 1 hides the cancel buttons.
 */
public class UpdateInfo {
    public String url;
    public String updateTips;
    public String updateVersion;
    public String crcValue;
    public int trafficTips;
    public int force;

    public boolean isForce() {
        return force == 1;
    }
}
