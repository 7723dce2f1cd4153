package com.ms.sdk.plugin.channel.bean;

/**
 * The real-name state as mdata uploads it, with the player id.
 */
public class UserEventDataUpload {
    public String realNameFlag;
    public String minors;
    public String age;
    public String pi;
    public String pid;

    public UserEventDataUpload(UserEventData data) {
        realNameFlag = data.realNameFlag;
        minors = data.minors;
        age = data.age;
        pi = data.pi;
    }
}
