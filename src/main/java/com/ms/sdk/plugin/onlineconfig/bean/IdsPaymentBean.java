/*
 * Gson model of the idsPayment section: one raw string per payment way, null when the config omits
 * it. Nothing here parses these values or gives them defaults.
 */
package com.ms.sdk.plugin.onlineconfig.bean;

/**
 * Payment switches of the online config.
 */
public class IdsPaymentBean {
    private String isAliPayH;
    private String isAliPayAPP;
    private String isWechatPayH;
    private String isWechatPayAPP;
    private String unPayApplet;

    public String getIsAliPayH() {
        return isAliPayH;
    }

    public String getIsAliPayAPP() {
        return isAliPayAPP;
    }

    public String getIsWechatPayH() {
        return isWechatPayH;
    }

    public String getIsWechatPayAPP() {
        return isWechatPayAPP;
    }

    public String getUnPayApplet() {
        return unPayApplet;
    }
}
