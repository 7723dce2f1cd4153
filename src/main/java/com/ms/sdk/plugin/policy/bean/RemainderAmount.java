package com.ms.sdk.plugin.policy.bean;

/**
 * Payment limit from the server: enabled 1 means the payment is allowed; otherwise describe names
 * the rule, with the tip and the notice interval in hours.
 */
public class RemainderAmount {
    private int enabled;
    private String paymentLimit;
    private String describe;
    private String tips;
    private float hours;

    public int getEnabled() {
        return enabled;
    }

    public String getPaymentLimit() {
        return paymentLimit;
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
