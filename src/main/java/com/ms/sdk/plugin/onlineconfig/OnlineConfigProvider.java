/*
 * Exposes online-configuration checks as router-callable methods. The query methods take a Context
 * and Uri they never use and delegate to OnlieConfigManager or OnlineConfigApiLogic. load
 * registers activity lifecycle callbacks. init registers a connectivity receiver, parses the
 * locally cached config, then requests fresh config and sets the static isInit flag before
 * forwarding the outcome. After that, config is refreshed through OnlineConfigRequest.update
 * whenever an activity resumes or connectivity changes, and the receiver is unregistered when any
 * activity is destroyed.
 */
package com.ms.sdk.plugin.onlineconfig;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.ms.sdk.base.event.lifecycles.MsldLifecycleListener;
import com.ms.sdk.base.event.lifecycles.MsldLifecycles;
import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.router.facade.template.IProvider;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.base.utils.ApplicationCache;
import com.ms.sdk.plugin.onlineconfig.bean.MsComplianceBean;
import com.ms.sdk.plugin.onlineconfig.logic.OnlineConfigRequest;
import com.ms.sdk.plugin.onlineconfig.manager.OnlieConfigManager;

import java.util.HashMap;

/**
 * MS在线参数组件，提供校验
 * 是否显示实名制弹框信息
 * 是否打开实名制
 */
public class OnlineConfigProvider implements IProvider {

    private final static String TAG = "OnlineConfigProvider";
    /**
     * Non-null only while the receiver is registered. Both the register and unregister methods use
     * it as their guard, so repeated init calls register only once and a second destroy does not
     * unregister twice.
     */
    private NetworkStateListener mNetworkStateListener;

    @Override
    public void load(Context context) {
        // Lifecycles is an inner class, so the registered listener keeps a reference to this
        // provider and acts on this instance's receiver field.
        MsldLifecycleListener.get().register(new Lifecycles());
    }

    /**
     * 注册网络状态监听
     */
    private void registerNetworkListener() {
        if (mNetworkStateListener == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mNetworkStateListener = new NetworkStateListener();
            // Registering on the application context ties the receiver to no single activity; it
            // stays until unRegisterNetworkListener runs.
            ApplicationCache.get().registerReceiver(mNetworkStateListener, filter);
        }
    }


    private void unRegisterNetworkListener() {
        //注销广播
        if (mNetworkStateListener != null) {
            ApplicationCache.get().unregisterReceiver(mNetworkStateListener);
            // Clearing the field lets a later init register a fresh receiver.
            mNetworkStateListener = null;
        }
    }

    /**
     * Static and shared by all instances. It becomes true once the first request started by init
     * completes, whether that request succeeded or failed, and no code here resets it.
     */
    public static boolean isInit;

    public boolean isNeedWaitingGetOnlineConfig(Context context, Uri uri) {
        return OnlineConfigRequest.isNeedWaitingGetOnlineConfig();
    }

    public void init(Context context, Uri uri, final SDKRouterCallBack callBack) {
        MSLog.d(TAG, "在线参数初始化开始");
        //订阅网络状态监听
        registerNetworkListener();
        //读取缓存
        MSLog.d(TAG, "在线参数初始化,调用获取在线参数缓存");
        // Parsing the cache first gives the manager values to answer from before the network
        // request below finishes.
        OnlineConfigRequest.parseLocalConfigCache();

        MSLog.d(TAG, "在线参数初始化,调用在线参数请求");
        // The wrapper sets isInit before forwarding, so the caller's callback already sees it as
        // true. callBack is invoked without a null check, so it must be non-null.
        OnlineConfigRequest.request(ApplicationCache.get(), 2, new SDKRouterCallBack() {
            @Override
            public void onSuccess(String msg, Object data) {
                isInit = true;
                callBack.onSuccess(msg, data);
            }

            @Override
            public void onFail(int code, String msg, Object data) {
                isInit = true;
                callBack.onFail(code, msg, data);
            }
        });
    }

    private class Lifecycles extends MsldLifecycles {

        @Override
        public void onResume(Activity activity) {
            super.onResume(activity);
            MSLog.d(TAG, "onResume,触发在线参数更新");
            // Runs on every activity's resume, not only the first one.
            OnlineConfigRequest.update(ApplicationCache.get());
        }

        @Override
        public void onDestroy(Activity activity) {
            // Any activity's destroy removes the receiver, even while other activities are alive.
            // In this class it is registered again only by a later init.
            unRegisterNetworkListener();
        }
    }

    public boolean isShowRealName(Context context, Uri uri) {
        // Login-feature checks pass string codes "1" through "9" to checkLoginFunctionVisible:
        // this one uses "1", and account deletion uses "9". What each code selects is decided
        // inside the manager.
        return OnlieConfigManager.getInstance().checkLoginFunctionVisible("1");
    }

    public boolean isQuickLoginShowSafeTip(Context context, Uri uri) {
        return OnlieConfigManager.getInstance().checkLoginFunctionVisible("2");
    }

    /**
     * 是否展示手机绑定
     *
     * @return
     */
    public boolean isShowPhoneBind(Context context, Uri uri) {
        return OnlieConfigManager.getInstance().checkLoginFunctionVisible("3");
    }

    /**
     * 是否展示设置密码
     *
     * @return
     */
    public boolean isShowSetPassword(Context context, Uri uri) {
        return OnlieConfigManager.getInstance().checkLoginFunctionVisible("4");
    }

    /**
     * 是否展示切换账号
     *
     * @param context
     * @param uri
     * @return
     */
    public boolean isShowChangeAccount(Context context, Uri uri) {
        return OnlieConfigManager.getInstance().checkLoginFunctionVisible("5");
    }

    /**
     * 是否展示账号注销
     *
     * @param context
     * @param uri
     * @return
     */
    public boolean isShowDeleteAccount(Context context, Uri uri) {
        return OnlieConfigManager.getInstance().checkLoginFunctionVisible("9");
    }

    /**
     * 是否展示游客转正
     *
     * @param context
     * @param uri
     * @return
     */
    public boolean isShowCreateVisitor(Context context, Uri uri) {
        return OnlieConfigManager.getInstance().checkLoginFunctionVisible("6");
    }

    /**
     * 用户中心是否展示上传微信信息
     *
     * @param context
     * @param uri
     * @return
     */
    public boolean isUserCenterShowUploadWechatInfo(Context context, Uri uri) {
        return OnlieConfigManager.getInstance().checkLoginFunctionVisible("8");
    }

    /**
     * 一键登录
     */
    public boolean isOneClickLogin(Context context, Uri uri) {
        return OnlieConfigManager.getInstance().checkLoginFunctionVisible("7");
    }

    public boolean isAliPayH5(Context context, Uri uri) {
        // Pay checks pass codes "1", "2", "3" and "5" to checkPayFunctionVisible, while the WeChat
        // app check calls a dedicated manager method rather than passing a code.
        return OnlieConfigManager.getInstance().checkPayFunctionVisible("1");
    }

    public boolean isAliPayAPP(Context context, Uri uri) {
        return OnlieConfigManager.getInstance().checkPayFunctionVisible("2");
    }

    public boolean isWechatPayH5(Context context, Uri uri) {
        return OnlieConfigManager.getInstance().checkPayFunctionVisible("3");
    }

    public boolean isWechatPaAPP(Context context, Uri uri) {
        return OnlieConfigManager.getInstance().isWechatPayApp();
    }

    public boolean isUnionpay(Context context, Uri uri) {
        return OnlieConfigManager.getInstance().checkPayFunctionVisible("5");
    }

    /**
     * 是否开启H5直播
     *
     * @param context
     * @param uri
     * @return
     */
    public boolean isH5LiveEnable(Context context, Uri uri) {
        return OnlieConfigManager.getInstance().isH5LiveEnable();
    }

    public boolean isUsageStatsEnable(Context context, Uri uri) {
        return OnlieConfigManager.getInstance().isUsageStatsEnable();
    }

    public boolean isQuestionnaire(Context context, Uri uri) {
        // The visibility check and the URL lookup use different manager methods: code "1" asks
        // whether the questionnaire is shown, and code "2" fetches its URL string.
        return OnlieConfigManager.getInstance().checkQuestionnaireFunctionVisible("1");
    }

    public String getQuestionnaireUrl(Context context, Uri uri) {
        return OnlieConfigManager.getInstance().getQuestionnaire("2");
    }


    /**
     * 试用
     *
     * @param context
     * @param uri
     * @return
     */
    public boolean isTrial(Context context, Uri uri) {
        return OnlieConfigManager.getInstance().checkIsTrial();
    }

    public boolean isRealNameEnable(Context context, Uri uri) {
        return OnlieConfigManager.getInstance().isRealNameEnable();
    }

    public boolean isForceRealName(Context context, Uri uri) {
        return OnlieConfigManager.getInstance().isForceRealName();
    }

    public boolean isMinorsLimitEnable(Context context, Uri uri) {
        // The compliance-limit checks and the string accessors below delegate to
        // OnlineConfigApiLogic, which returns false or null when no compliance bean is loaded.
        return OnlineConfigApiLogic.getInstance().isMinorsLimitEnable();
    }

    public boolean isRealNameLimitEnable(Context context, Uri uri) {
        return OnlineConfigApiLogic.getInstance().isRealNameLimitEnable();
    }

    public MsComplianceBean getCompliance(Context context, Uri uri) {
        return OnlineConfigApiLogic.getInstance().getCompliance();
    }

    /**
     * 返回未成年配置
     *
     * @param context
     * @param uri
     * @return
     */
    public String getLoginUnderAgeConfig(Context context, Uri uri) {
        // Returns null when no login bean has been loaded; otherwise returns the bean's under-age
        // config string as stored.
        if (OnlieConfigManager.getInstance().getIdsLoginBean() != null) {
            return OnlieConfigManager.getInstance().getIdsLoginBean().getUnderAgeConfig();
        } else {
            return null;
        }
    }

    /**
     * 返回游客配置
     *
     * @param context
     * @param uri
     * @return
     */
    public String getLoginGuestConfig(Context context, Uri uri) {
        if (OnlieConfigManager.getInstance().getIdsLoginBean() != null) {
            return OnlieConfigManager.getInstance().getIdsLoginBean().getGuestConfig();
        } else {
            return null;
        }
    }

    public String getRealNameContent(Context context, Uri uri) {
        return OnlineConfigApiLogic.getInstance().getRealNameContent();
    }

    public String getThreeFactorsConfig(Context context, Uri uri) {
        return OnlineConfigApiLogic.getInstance().getThreeFactorsConfig();
    }

    public String getParentalControls(Context context, Uri uri) {
        return OnlineConfigApiLogic.getInstance().getParentalControls();
    }

    public String getFaceRecognizeFlag(Context context, Uri uri) {
        return OnlineConfigApiLogic.getInstance().getFaceRecognizeFlag();
    }

    public boolean getTaptapUpdateFlag(Context context, Uri uri) {
        return OnlineConfigApiLogic.getInstance().getTaptapUpdateFlag();
    }

    /**
     * Returns null when no login bean is loaded, and otherwise a map holding only the login
     * methods whose flags are non-empty.
     */
    public HashMap<String, String> getMoreLoginMethod(Context context, Uri uri) {
        return OnlineConfigApiLogic.getInstance().getMoreLoginMethod();
    }

    /**
     * Refreshes config whenever a connectivity change broadcast arrives; the update receives the
     * broadcast's context rather than the application cache.
     */
    public class NetworkStateListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only CONNECTIVITY_ACTION, so this check just ignores any other
            // action that reaches the receiver.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                MSLog.d(TAG, "网络发生改变,触发在线参数更新");
                OnlineConfigRequest.update(context);
            }
        }
    }
}
