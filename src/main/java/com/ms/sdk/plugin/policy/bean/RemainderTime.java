package com.ms.sdk.plugin.policy.bean;

/**
 * Remaining play time from the server: seconds left (0 = none, negative = no limit), whether the
 * limit is forced, which rule applies (describe), the tip for the player and the notice interval
 * in hours.
 */
public class RemainderTime {
    private long remainderTime;
    private String forceTimeLimit;
    private String describe;
    private String tips;
    private float hours;

    public long getRemainderTime() {
        return remainderTime;
    }

    public String getForceTimeLimit() {
        return forceTimeLimit;
    }

    public String getDescribe() {
        return describe;
    }

    public String getTips() {
        return tips;
    }

    public float getHours() {
        return hours;
    }
}
