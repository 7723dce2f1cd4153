/*
 * Plain holder of the SDK settings: DataWarehouse.getMSLDConfig builds it from the bundled config
 * JSON, then overwrites appVersion with the installed package's versionName. envMode stays 0 when
 * nothing sets it.
 */
package com.ms.sdk.core.bean;

/**
 * The game's SDK configuration, read from assets/msld/config/msldConfig.json.
 */
public class MSLDConfig {
    public String appId;
    public String appKey;
    public String appSecret;
    public String channelId;
    public String channelGroupId;
    public String sdkVersion;
    public String appVersion;
    public String qqAppId;
    public String wxAppId;
    public String wxAppSecret;
    public String publicKey;
    public String channelSdkParam;
    public String channelIdentifier;
    public String msHost;
    public String msHostPure;
    public String companyEntity;
    public int envMode;
}
