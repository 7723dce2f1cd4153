/*
 * Gson model of the idsLogin section. Every switch stays the string the server sent, with no
 * parsing or defaulting here, so an omitted key reads as null rather than as off. Nothing in the
 * class writes the fields after Gson fills them.
 */
package com.ms.sdk.plugin.onlineconfig.bean;

/**
 * Login switches of the online config; "1" turns a switch on.
 */
public class IdsLoginBean {
    /**
     * Compare against the string, for example "1".equals(getIsUserCenterShowRealName()), which
     * also copes with null.
     */
    private String isUserCenterShowRealName;
    private String isQuickLoginShowSafeTip;
    private String isUserCenterShowPhoneBind;
    private String isUserCenterShowSetPassword;
    private String isUserCenterShowChangeAccount;
    /**
     * The quick-account and one-click login switches are read in the same way.
     */
    private String isQuickAccount;
    private String isOneClickLogin;
    private String isUserCenterShowUploadWechatInfo;
    private String isCancelAccount;
    /**
     * Like the switches, these are raw strings, and this class does not check their format.
     */
    private String realNameAuth;
    private String usageStatsEnable;
    private String underAgeConfig;
    private String guestConfig;
    private String isTaptapUpdate;
    /**
     * One switch per login method; a method whose key is missing reads as null.
     */
    private String isDeviceLogin;
    private String isAccountLogin;
    private String isQQLogin;
    private String isWeChatLogin;
    private String isFanbookLogin;
    private String isFacebookLogin;
    private String isGoogleLogin;
    private String isTaptapLogin;
    private String isTwitterLogin;
    private String isLineLogin;

    /**
     * Each getter returns the stored string as it is, including null.
     */
    public String getIsUserCenterShowRealName() {
        return isUserCenterShowRealName;
    }

    public String getIsQuickLoginShowSafeTip() {
        return isQuickLoginShowSafeTip;
    }

    public String getIsUserCenterShowPhoneBind() {
        return isUserCenterShowPhoneBind;
    }

    public String getIsUserCenterShowSetPassword() {
        return isUserCenterShowSetPassword;
    }

    public String getIsUserCenterShowChangeAccount() {
        return isUserCenterShowChangeAccount;
    }

    public String getIsQuickAccount() {
        return isQuickAccount;
    }

    public String getIsOneClickLogin() {
        return isOneClickLogin;
    }

    public String getIsUserCenterShowUploadWechatInfo() {
        return isUserCenterShowUploadWechatInfo;
    }

    public String getIsCancelAccount() {
        return isCancelAccount;
    }

    public String getRealNameAuth() {
        return realNameAuth;
    }

    public String getUsageStatsEnable() {
        return usageStatsEnable;
    }

    public String getUnderAgeConfig() {
        return underAgeConfig;
    }

    public String getGuestConfig() {
        return guestConfig;
    }

    public String getIsTaptapUpdate() {
        return isTaptapUpdate;
    }

    public String getIsDeviceLogin() {
        return isDeviceLogin;
    }

    public String getIsAccountLogin() {
        return isAccountLogin;
    }

    public String getIsQQLogin() {
        return isQQLogin;
    }

    public String getIsWeChatLogin() {
        return isWeChatLogin;
    }

    public String getIsFanbookLogin() {
        return isFanbookLogin;
    }

    public String getIsFacebookLogin() {
        return isFacebookLogin;
    }

    public String getIsGoogleLogin() {
        return isGoogleLogin;
    }

    public String getIsTaptapLogin() {
        return isTaptapLogin;
    }

    public String getIsTwitterLogin() {
        return isTwitterLogin;
    }

    public String getIsLineLogin() {
        return isLineLogin;
    }
}
