/*
 * Gson model of the idsCompliance section; each setting is kept as the raw string the server sent,
 * null when omitted.
 */
package com.ms.sdk.plugin.onlineconfig.bean;

/**
 * Compliance settings of the online config.
 */
public class MsComplianceBean {
    /**
     * Limits and configuration values arrive as strings; any number or JSON inside them is not
     * parsed here.
     */
    private String notRealNameLimit;
    private String underAgeLimit;
    private String realNameContentConfiguration;
    private String threeFactorsConfig;
    private String parentalControls;
    private String faceRecognizeFlag;

    public String getNotRealNameLimit() {
        return notRealNameLimit;
    }

    public String getUnderAgeLimit() {
        return underAgeLimit;
    }

    public String getRealNameContentConfiguration() {
        return realNameContentConfiguration;
    }

    public String getThreeFactorsConfig() {
        return threeFactorsConfig;
    }

    public String getParentalControls() {
        return parentalControls;
    }

    public String getFaceRecognizeFlag() {
        return faceRecognizeFlag;
    }
}
