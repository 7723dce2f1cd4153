package com.ms.sdk.plugin.mdata.bean;

/**
 * The player a report speaks for; "1"/"0" flags as strings.
 */
public class UserinfoBean {
    public String pid;
    public String minors;
    public String realNameFlag;
    public String pi;
    public String phone;
    public String appId;
}
