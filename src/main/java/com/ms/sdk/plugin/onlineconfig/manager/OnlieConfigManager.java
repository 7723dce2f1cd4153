/*
 * Holds the parsed online configuration for the process and answers feature-switch queries from
 * it. getInstance hands out one shared instance. initOnlineConfig must run first: it copies the
 * login, payment, compliance, society and questionnaire sections out of the request's service
 * config into fields, and every query reads only those fields. Queries take short numeric string
 * codes that pick one switch. A switch counts as on only when its value is the string "1", and the
 * query returns false while its section is still null.
 */
package com.ms.sdk.plugin.onlineconfig.manager;

import com.ms.sdk.base.router.compiler.utils.TextUtils;
import com.ms.sdk.plugin.onlineconfig.bean.ConfigBean;
import com.ms.sdk.plugin.onlineconfig.bean.ConfigRequestBean;
import com.ms.sdk.plugin.onlineconfig.bean.IdsLoginBean;
import com.ms.sdk.plugin.onlineconfig.bean.IdsPaymentBean;
import com.ms.sdk.plugin.onlineconfig.bean.MsComplianceBean;
import com.ms.sdk.plugin.onlineconfig.bean.MsSocietyBean;
import com.ms.sdk.plugin.onlineconfig.bean.QuestionnaireBean;

/**
 * 在线配置 配置使用管理
 */
public class OnlieConfigManager {

    private final static String TAG = "OnlineConfig:Manager";

    /**
     * Created lazily by getInstance and assigned nowhere else, so all callers share one set of
     * cached config fields.
     */
    private static OnlieConfigManager mOnlieConfigManager = null;
    private ConfigRequestBean mRequestBean;
    private ConfigBean mConfigBean;
    //登录配置
    private IdsLoginBean mIdsLoginBean;
    //支付配置
    private IdsPaymentBean mIdsPaymentBean;

    private MsComplianceBean mComplianceBean;

    private QuestionnaireBean mQuestionnaireBean;

    private MsSocietyBean mSocietyBean;

    /**
     * Creation happens under a class lock, so two threads calling first at the same time still get
     * the same instance.
     */
    public static OnlieConfigManager getInstance() {
        synchronized (OnlieConfigManager.class) {
            if (null == mOnlieConfigManager) {
                mOnlieConfigManager = new OnlieConfigManager();
            }
        }
        return mOnlieConfigManager;
    }

    /**
     * A null request is ignored and keeps whatever was cached before. If the config or its service
     * config is null, mRequestBean and mConfigBean are replaced, but the five section fields keep
     * their values from any earlier call.
     */
    public void initOnlineConfig(ConfigRequestBean requestBean) {

        if (requestBean != null) {
            mRequestBean = requestBean;
            mConfigBean = requestBean.getConfig();
            // Each section getter result is stored as is, so a section absent from the response
            // leaves its field null, and its queries return false or null.
            if (mConfigBean != null && mConfigBean.getServiceConfig() != null) {
                mIdsLoginBean = mConfigBean.getServiceConfig().getIdsLogin();
                mIdsPaymentBean = mConfigBean.getServiceConfig().getIdsPayment();
                mComplianceBean = mConfigBean.getServiceConfig().getIdsCompliance();
                mSocietyBean = mConfigBean.getServiceConfig().getSocietyBean();
                mQuestionnaireBean = mConfigBean.getServiceConfig().getQuestionnaire();
            }
        }

    }

    /**
     * 获取是否为试玩 游戏
     */
    public boolean checkIsTrial() {
        // The trial flag counts only when it is exactly "1"; null, empty or any other value such
        // as "0" gives false.
        if (mConfigBean != null && !TextUtils.isEmpty(mConfigBean.getTrial())) {
            if (mConfigBean.getTrial().equals("1")) {
                return true;
            }
        }
        return false;
    }

    public IdsLoginBean getIdsLoginBean() {
        return mIdsLoginBean;
    }

    /**
     * 返回是否在在线配置中 对功能 可以控制
     *
     * @param function 功能标签
     */
    public boolean checkLoginFunctionVisible(String function) {
        // 0-关闭 1-开启 如：[true:展示, false:不展示]
        return getLoginFunctionVisible(mIdsLoginBean, function);
    }

    /**
     * 获取 是否 获取到 控制 功能的属性值
     *
     * @param loginBean 登录配置表
     * @param function  对功能的控制 标签
     */
    private boolean getLoginFunctionVisible(IdsLoginBean loginBean, String function) {
        // Codes "1" to "9" each select one login switch. Any other code leaves switchValue null and
        // yields false. function must not be null, since equals is called on it.
        String switchValue = null;
        if (loginBean == null)
            return false;
        if (function.equals("1")) { //实名认证
            switchValue = loginBean.getIsUserCenterShowRealName();
        } else if (function.equals("2")) { //网络安全 提示
            switchValue = loginBean.getIsQuickLoginShowSafeTip();
        } else if (function.equals("3")) { //是否显示 手机号绑定 界面
            switchValue = loginBean.getIsUserCenterShowPhoneBind();
        } else if (function.equals("4")) {  //是否显示 设置密码 界面
            switchValue = loginBean.getIsUserCenterShowSetPassword();
        } else if (function.equals("5")) {  //是否显示 切换账号
            switchValue = loginBean.getIsUserCenterShowChangeAccount();
        } else if (function.equals("6")) { //是否显示 快速账号
            switchValue = loginBean.getIsQuickAccount();
        } else if (function.equals("7")) {  //是否显示 一键登录
            switchValue = loginBean.getIsOneClickLogin();
        } else if (function.equals("8")) {  //是否显示 更新 微信昵称 和 头像
            switchValue = loginBean.getIsUserCenterShowUploadWechatInfo();
        } else if (function.equals("9")) {  //是否显示 注销账号
            switchValue = loginBean.getIsCancelAccount();
        }
        // An empty or null switch value gives false without calling equals; only "1" gives true.
        return !(TextUtils.isEmpty(switchValue)) && switchValue.equals("1");
    }

    /**
     * A null payment section gives false before the code is read. Once a payment section is
     * loaded, a null function throws, since equals is called on it.
     */
    public boolean checkPayFunctionVisible(String function) {
        return getPayFunctionVisible(mIdsPaymentBean, function);
    }

    public boolean isWechatPayApp() {
        //微信app支付
        boolean isWeChatPayApp = false;
        if (mIdsPaymentBean == null) {
            return false;
        }
        // Reads the WeChat H5 switch and returns true only when it holds "2", not "1".
        if (!TextUtils.isEmpty(mIdsPaymentBean.getIsWechatPayH()) && mIdsPaymentBean.getIsWechatPayH().equals("2")) {
            isWeChatPayApp = true;
        }
        return isWeChatPayApp;
    }

    /**
     * 获取 支付 控制 能力
     */
    private boolean getPayFunctionVisible(IdsPaymentBean idsPaymentBean, String function) {
        String switchValue = null;
        if (idsPaymentBean == null)
            return false;
        if (function.equals("1")) { //支付宝 h5
            switchValue = idsPaymentBean.getIsAliPayH();
        } else if (function.equals("2")) { //支付宝 app
            switchValue = idsPaymentBean.getIsAliPayAPP();
        } else if (function.equals("3")) {  //微信 h5
            switchValue = idsPaymentBean.getIsWechatPayH();
        } else if (function.equals("4")) { //微信 app
            switchValue = idsPaymentBean.getIsWechatPayAPP();
        } else if (function.equals("5")) {     //银联 小程序
            switchValue = idsPaymentBean.getUnPayApplet();
        }
        // Only "1" turns a channel on. For example, a WeChat H5 switch of "2" is off here, even
        // though isWechatPayApp reports true for it.
        return !(TextUtils.isEmpty(switchValue)) && switchValue.equals("1");
    }


    /**
     * Only code "1" is recognised, reading the questionnaire on/off switch, and other codes give
     * false. The null section check comes first, so a null function throws only once a
     * questionnaire section is loaded.
     */
    public boolean checkQuestionnaireFunctionVisible(String function) {
        if (mQuestionnaireBean == null) {
            return false;
        }
        String switchValue = null;
        if (function.equals("1")) {
            switchValue = mQuestionnaireBean.getIsQuestionnaire();
        }
        return !(TextUtils.isEmpty(switchValue)) && switchValue.equals("1");
    }

    /**
     * Code "2" returns the questionnaire URL as stored, which may be null; any other code, or no
     * loaded questionnaire section, returns null.
     */
    public String getQuestionnaire(String function) {
        if (mQuestionnaireBean == null) {
            return null;
        }
        if (function.equals("2")) {
            return mQuestionnaireBean.getQuestionnaireUrl();
        }
        return null;
    }

    public MsComplianceBean getComplianceBean() {
        return mComplianceBean;
    }

    /**
     * Any realNameAuth value other than "0" enables real-name checks; a missing one does not. Only
     * "1" makes them forced, so "2" is enabled but not forced.
     */
    public boolean isRealNameEnable() {
        return mIdsLoginBean != null && mIdsLoginBean.getRealNameAuth() != null
                && (!mIdsLoginBean.getRealNameAuth().equals("0"));
    }

    /**
     * "1".equals is used so that a missing realNameAuth gives false instead of throwing.
     */
    public boolean isForceRealName() {
        return mIdsLoginBean != null && "1".equals(mIdsLoginBean.getRealNameAuth());
    }

    public boolean isH5LiveEnable() {
        if (mSocietyBean == null) {
            return false;
        }
        // Constant-first comparison, so a null live switch reads as off.
        return "1".equals(mSocietyBean.getLiveSwitch());
    }

    /**
     * Usage stats are on only for exactly "1"; the null check runs before equals.
     */
    public boolean isUsageStatsEnable() {
        return mIdsLoginBean != null && mIdsLoginBean.getUsageStatsEnable() != null
                && mIdsLoginBean.getUsageStatsEnable().equals("1");
    }

}
