/*
 * Reads the compliance bean and the login bean held by the OnlieConfigManager singleton and turns
 * them into booleans, strings or a map for callers. Every accessor fetches the bean again on each
 * call instead of keeping its own copy, so the class holds no state beyond its singleton instance.
 * When the bean is absent, each accessor falls back to false or null. A null result therefore
 * means no config is loaded, not an empty setting.
 */
package com.ms.sdk.plugin.onlineconfig;

import android.text.TextUtils;

import com.ms.sdk.plugin.onlineconfig.bean.IdsLoginBean;
import com.ms.sdk.plugin.onlineconfig.bean.MsComplianceBean;
import com.ms.sdk.plugin.onlineconfig.manager.OnlieConfigManager;

import java.util.HashMap;

public class OnlineConfigApiLogic {

    private final static String TAG = "OnlineConfig:ApiLogic";

    /**
     * Holder idiom: the JVM initializes InnerClass, and so creates the single instance, only on
     * the first getInstance call, and class initialization runs once even when calls are
     * concurrent.
     */
    private static class InnerClass {
        private static final OnlineConfigApiLogic INSTANCE = new OnlineConfigApiLogic();
    }

    public static OnlineConfigApiLogic getInstance() {
        return InnerClass.INSTANCE;
    }


    /**
     * Any value other than the exact string "0" enables the limit, so "1" or "" gives true and
     * only "0" gives false.
     */
    public boolean isRealNameLimitEnable() {
        MsComplianceBean complianceBean = OnlieConfigManager.getInstance().getComplianceBean();
        if (complianceBean != null) {
            return !complianceBean.getNotRealNameLimit().equals("0");
        }
        return false;
    }

    /**
     * Same rule as the real-name limit: only an exact "0" under-age value disables it.
     */
    public boolean isMinorsLimitEnable() {
        MsComplianceBean complianceBean = OnlieConfigManager.getInstance().getComplianceBean();
        if (complianceBean != null) {
            return !complianceBean.getUnderAgeLimit().equals("0");
        }
        return false;
    }

    public MsComplianceBean getCompliance() {
        return OnlieConfigManager.getInstance().getComplianceBean();
    }

    /**
     * This accessor and the next three pass the bean's string through unchanged; they add null
     * only for the case where no compliance bean is loaded.
     */
    public String getRealNameContent() {
        MsComplianceBean complianceBean = OnlieConfigManager.getInstance().getComplianceBean();
        if (complianceBean != null) {
            return complianceBean.getRealNameContentConfiguration();
        }
        return null;
    }

    public String getThreeFactorsConfig() {
        MsComplianceBean complianceBean = OnlieConfigManager.getInstance().getComplianceBean();
        if (complianceBean != null) {
            return complianceBean.getThreeFactorsConfig();
        }
        return null;
    }

    public String getParentalControls() {
        MsComplianceBean complianceBean = OnlieConfigManager.getInstance().getComplianceBean();
        if (complianceBean != null) {
            return complianceBean.getParentalControls();
        }
        return null;
    }

    public String getFaceRecognizeFlag() {
        MsComplianceBean complianceBean = OnlieConfigManager.getInstance().getComplianceBean();
        if (complianceBean != null) {
            return complianceBean.getFaceRecognizeFlag();
        }
        return null;
    }

    /**
     * Only an exact "1" gives true; a missing bean, a null or empty value, "0" or any other string
     * gives false.
     */
    public boolean getTaptapUpdateFlag() {
        IdsLoginBean bean = OnlieConfigManager.getInstance().getIdsLoginBean();
        if (bean != null && !TextUtils.isEmpty(bean.getIsTaptapUpdate())) {
            return "1".equals(bean.getIsTaptapUpdate());
        }
        return false;
    }

    /**
     * Only non-empty flags are put, under fixed keys, so a login method the config leaves empty is
     * absent from the map rather than mapped to "". For example, a device-login flag of "1" with
     * all other flags empty yields {fast=1}. The result is an empty map when the bean exists but
     * every flag is empty, and null only when no login bean is loaded.
     */
    public HashMap<String, String> getMoreLoginMethod() {
        IdsLoginBean bean = OnlieConfigManager.getInstance().getIdsLoginBean();
        if (bean != null) {
            HashMap<String, String> hashMap = new HashMap<>();
            if (!TextUtils.isEmpty(bean.getIsDeviceLogin())) {
                hashMap.put("fast", bean.getIsDeviceLogin());
            }
            if (!TextUtils.isEmpty(bean.getIsAccountLogin())) {
                hashMap.put("account", bean.getIsAccountLogin());
            }
            if (!TextUtils.isEmpty(bean.getIsQQLogin())) {
                hashMap.put("qq", bean.getIsQQLogin());
            }
            if (!TextUtils.isEmpty(bean.getIsWeChatLogin())) {
                hashMap.put("wechat", bean.getIsWeChatLogin());
            }
            if (!TextUtils.isEmpty(bean.getIsFanbookLogin())) {
                hashMap.put("fanbook", bean.getIsFanbookLogin());
            }
            if (!TextUtils.isEmpty(bean.getIsFacebookLogin())) {
                hashMap.put("facebook", bean.getIsFacebookLogin());
            }
            if (!TextUtils.isEmpty(bean.getIsGoogleLogin())) {
                hashMap.put("google", bean.getIsGoogleLogin());
            }
            if (!TextUtils.isEmpty(bean.getIsTaptapLogin())) {
                hashMap.put("taptap", bean.getIsTaptapLogin());
            }
            if (!TextUtils.isEmpty(bean.getIsTwitterLogin())) {
                hashMap.put("twitter", bean.getIsTwitterLogin());
            }
            if (!TextUtils.isEmpty(bean.getIsLineLogin())) {
                hashMap.put("line", bean.getIsLineLogin());
            }
            return hashMap;
        }
        return null;
    }
}
