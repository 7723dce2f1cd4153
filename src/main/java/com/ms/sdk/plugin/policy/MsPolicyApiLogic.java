/*
 * Central logic for the policy plugin: play-time and payment limits, real-name certification
 * state, and the privacy and personal-information dialogs. checkRemainTime fetches the remaining
 * play time through RequestHelper, with a one-second cache and merging of callbacks that arrive
 * while a request is running. Limit replies become MsldMessage notices, and notifyByInterval
 * throttles each notice per player through timestamps in the "policy" SPUtils store. Certification
 * state lives in certificationInfoMap, which is filled on demand from router calls and read by
 * isRealNameCertification, isMinors, getPi and getRealnameInfo. appOnCreate must run for the
 * background/foreground tracking that pauses and resumes TimeCountManager.
 */
package com.ms.sdk.plugin.policy;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ms.sdk.base.custom.report.sdklog.SdkLogReport;
import com.ms.sdk.base.event.notify.MsldMessage;
import com.ms.sdk.base.event.notify.MsldNotifyUpdata;
import com.google.gson.Gson;
import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.net.ms.MsRequest;
import com.ms.sdk.base.net.ms.callback.MsRequestCallback;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.base.utils.ApplicationCache;
import com.ms.sdk.base.utils.MsThreadUtil;
import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.plugin.login.bean.MsLoginResultBean;
import com.ms.sdk.plugin.policy.bean.DetectRiskStatusRespBean;
import com.ms.sdk.plugin.policy.bean.PersonalInfoBean;
import com.ms.sdk.plugin.policy.bean.PrivacyRightBean;
import com.ms.sdk.plugin.policy.bean.RemainderAmount;
import com.ms.sdk.plugin.policy.bean.RemainderTime;
import com.ms.sdk.plugin.policy.bean.ThirdInfoSharedBean;
import com.ms.sdk.plugin.policy.function.common.RichTextDialog;
import com.ms.sdk.plugin.policy.function.privacy.PrivacyRightDialog;
import com.ms.sdk.plugin.policy.manager.RequestHelper;
import com.ms.sdk.plugin.policy.manager.StorageStrategyTool;
import com.ms.sdk.plugin.policy.manager.TimeCountManager;
import com.ms.sdk.plugin.policy.report.normal.PolicyReport;
import com.ms.sdk.utils.SPUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class MsPolicyApiLogic {

	private static final String TAG = "d5g-policy-MsPolicyApiLogic";

	/**
	 * Passed as the count argument to TimeCountManager.checkRemainTime from handleRemainTime.
	 */
	private static final int CHECK_BEFORE_LOGIN_RETRY_TIMES = 4;
	
	/**
	 * Callbacks waiting on the one remaining-time request in flight; a non-empty list means a
	 * request is already running. The list is synchronized so add and size are atomic, and
	 * iteration locks it explicitly.
	 */
	private List cacheCallBacks = Collections.synchronizedList(new ArrayList());

    /**
     * Last parsed reply. Together with lastGetTime it answers repeat calls made within one second
     * without a new request.
     */
    private RemainderTime cacheRemainderTime = null;

    private long lastGetTime = 0;
    /**
     * Certification cache with the keys realNameFlag, minors, age, pi and phone. An empty map is
     * the signal to reload it.
     */
    HashMap<String, String> certificationInfoMap = new HashMap<>();
	
	/**
	 * Holder class: INSTANCE is created when getInstance first touches this class, and class
	 * initialization guarantees that happens once.
	 */
	private static class InnerClass{
		private final static MsPolicyApiLogic INSTANCE = new MsPolicyApiLogic();
	}

	public static MsPolicyApiLogic getInstance() {
		return InnerClass.INSTANCE;
	}


	/**
	 * callBack must be non-null. Example with no cache: the call at t=0 queues its callback and
	 * sends the request. A call at t=200ms sees pendingCount 1 and only queues. Both are answered
	 * when the reply arrives. A call within 1000ms after the reply gets the cached RemainderTime
	 * directly.
	 */
	public synchronized void checkRemainTime(final Context context, int source, final SDKRouterCallBack callBack){
		MSLog.d(TAG, "start checkRemainTime");

		if (cacheRemainderTime != null && (System.currentTimeMillis() - lastGetTime) < 1000){
            MSLog.d(TAG, "checkRemainTime cache return");
            // The cached path passes the RemainderTime object itself, the same type that the
            // queued callbacks receive.
            callBack.onSuccess("", cacheRemainderTime);
            return;
        }

        // 已有请求在进行中时，只缓存回调，等待该请求结果统一回调
        int pendingCount = cacheCallBacks.size();
        cacheCallBacks.add(callBack);
        if (pendingCount > 0) {
            MSLog.d(TAG, "checkRemainTime requesting return");
            return;
        }

        RequestHelper.getRemainPlayTime(context, source, new MsRequestCallback() {
            @Override
            public void onSuccess(int code, String msg, Object data) {
                // Stamped before parsing. A failed parse leaves cacheRemainderTime null, so the
                // cache check fails and the next call sends a new request.
                lastGetTime = System.currentTimeMillis();
                MSLog.d(TAG, "getRemainPlayTime onSuccess:"+data);
                Gson gson = new Gson();
                try {
                    cacheRemainderTime = gson.fromJson((String)data, RemainderTime.class);
                } catch (RuntimeException e) {
                    cacheRemainderTime = null;
                }
                if (cacheRemainderTime == null) {
                    // A parse failure goes through onFailure so every queued callback is failed
                    // and the queue is emptied. Otherwise the next call would be queued behind a
                    // request that has already ended.
                    onFailure(MsRequest.CODE_PARSE_ERROR, msg, data);
                    return;
                }
                // Iteration must hold the synchronized list's lock. Each callback is removed after
                // it is called, which leaves the list empty for the next request.
                synchronized (cacheCallBacks) {
                    Iterator iterator = cacheCallBacks.iterator();
                    while (iterator.hasNext()) {
                        MSLog.d(TAG, "checkRemainTime callBack");
                        SDKRouterCallBack callBack = (SDKRouterCallBack) iterator.next();
                        callBack.onSuccess(msg, cacheRemainderTime);
                        iterator.remove();
                    }
                }
            }
            @Override
            public void onFailure(int code, String msg, Object data) {
                MSLog.d(TAG, "getRemainPlayTime onFailure:"+msg);
                synchronized (cacheCallBacks) {
                    Iterator iterator = cacheCallBacks.iterator();
                    while (iterator.hasNext()) {
                        SDKRouterCallBack callBack = (SDKRouterCallBack) iterator.next();
                        callBack.onFail(code, msg, data);
                        iterator.remove();
                    }
                }
            }
        });
	}


    @SdkLogReport(eventId = "mssdk_policy", eventParam = "start_time_limit")
    void handleRemainTime(Context context) {
        MSLog.d(TAG, "handleRemainTime");
        TimeCountManager.getImp().checkRemainTime(context, CHECK_BEFORE_LOGIN_RETRY_TIMES, true);
    }

    /**
     * 查询剩余游戏时长，本地有剩余时长时直接返回本地数据
     */
    @PolicyReport(eventId = "sdk_TimeAntiAddiction", eventParam = "RemainingTimeQuery_request")
    public void getRemainTime(Context context, SDKRouterCallBack originalCallBack) {
        // MsPolicyApiLogic$2 wraps the caller's callback; both the local and the network path
        // answer through it.
        SDKRouterCallBack callBack = new MsPolicyApiLogic$2(this, originalCallBack);
        Map result = new HashMap<>();
        long localRemainTime = TimeCountManager.getImp().checkLocalRemainTime();
        // A negative local value means there is no usable local figure, so the server is asked
        // instead; zero still counts as a local answer.
        if (localRemainTime >= 0) {
            String limitStatus = TimeCountManager.getImp().checkLocalLimitStatus();
            MSLog.d(TAG, "local remain time:" + localRemainTime);
            result.put("remainderPlayTime", localRemainTime);
            result.put("limitStatus", limitStatus);
            result.put("describe", TimeCountManager.getImp().getDescribe());
            callBack.onSuccess("local remain time", result);
            return;
        }
        // Source 1 is passed on to RequestHelper.getRemainPlayTime. The $3 callback fills result
        // with the same three keys as the local branch, so callers see one map shape.
        checkRemainTime(context, 1, new MsPolicyApiLogic$3(this, result, callBack));
    }

    /**
     *  保存时间到 SP， 用于 游客 和 未成年 通知时机
     *  @param key 要保存的时间类型 NoRealNameTimeLimit
     */
    public void savaLimitNoticeTime(Context context, String key) {
        long currentTime = System.currentTimeMillis();
        String playerId = (String) SDKRouter.getInstance().syncAction(context, "login/getPlayerId", null);
        // Keys are per player: player "p1" and key NoRealNameTimeLimit give
        // "p1NoRealNameTimeLimit". By string concatenation, a null player id becomes the text
        // "null" in the key.
        SPUtils.getInstance("policy").put(playerId + key, currentTime);
        MSLog.d(TAG, "save time:"+currentTime+";key:"+playerId + key);
    }

    /**
     * 获取上次通知时间
     * @param key  MinorsPayLimit
     * @return 上次通知时间
     */
    public long getLastLimitNoticeTime(Context context, String key) {
        String playerId = (String) SDKRouter.getInstance().syncAction(context, "login/getPlayerId", null);
        // notifyByInterval treats a stored value of -1 as no earlier notice.
        long lastTime = SPUtils.getInstance("policy").getLong(playerId + key);
        MSLog.d(TAG, "last time:"+lastTime+";key:"+playerId + key);
        return lastTime;
    }

    /**
     * @return onlineconfig 实名制开关
     */
    public boolean isRealNameEnable(Context context) {
        // Missing router answers and errors give false, through getSwitchStatus.
        return getSwitchStatus(context, "onlineconfig/isRealNameEnable");
    }

    /**
     * @return onlineconfig 同意协议后实名
     */
    public boolean isForceRealName(Context context) {
        return getSwitchStatus(context, "onlineconfig/isForceRealName");
    }

    /**
     * 是否实名了
     * @return 是否实名了
     */
    public boolean isRealNameCertification() {
        // The map is reloaded only when it is empty; updateCertificationInfo forces a reload.
        if (certificationInfoMap.isEmpty()) {
            getCertificationInfo();
        }

        // Channel builds require realNameFlag to be "1". Other builds ignore the flag and require
        // a pi of exactly 38 characters, so the empty pi that getZXBPi defaults to reads as not
        // certified.
        if (MsPolicyProvider.isChannel) {
            MSLog.d(TAG, "isChannel");
            return !(certificationInfoMap.isEmpty() ||
                    null == certificationInfoMap.get("realNameFlag") ||
                    !"1".equals(certificationInfoMap.get("realNameFlag")));
        } else {
            return !certificationInfoMap.isEmpty()
                    && null != certificationInfoMap.get("pi")
                    && !(certificationInfoMap.get("pi").length() != 38);
        }
    }

    /**
     * 是否是未成年
     * @return 是否是未成年
     */
    public boolean isMinors() {
        if (certificationInfoMap.isEmpty()) {
            getCertificationInfo();
        }

        // Still empty after a reload means there is no data, so the user is reported as not a
        // minor.
        if (certificationInfoMap.isEmpty()) {
            return false;
        }
        return "1".equals(certificationInfoMap.get("minors"));
    }

    /**
     * 获取证件信息
     */
    public String getPi() {
        if (certificationInfoMap.isEmpty()) {
            getCertificationInfo();
        }

        // In channel builds getCertificationInfo removes pi, so this returns an empty string
        // there.
        if (certificationInfoMap.isEmpty() || null == certificationInfoMap.get("pi")) {
            return "";
        }
        return certificationInfoMap.get("pi");
    }

    /**
     * 获取实名等信息
     */
    private void getCertificationInfo() {
        // Channel mode copies whatever map the channel proxy returns, removes pi and sets phone to
        // an empty string. Because phone is always written, the map is non-empty even when the
        // proxy returns null. No reload then happens until updateCertificationInfo is called.
        if (MsPolicyProvider.isChannel) {
            MSLog.d(TAG, "isChannel");
            Object object = SDKRouter.getInstance().syncAction(ApplicationCache.get(), "channelProxy/getPolicyCertification", null);
            if (null != object) {
                certificationInfoMap.putAll((Map) object);
                // 渠道实名信息不包含证件号
                certificationInfoMap.remove("pi");
            }
            // 传空
            certificationInfoMap.put("phone", "");
        } else {
            // Non-channel mode writes all five keys, each from its own router call. The fallbacks
            // are "0" for realNameFlag, minors and age, and "" for pi and phone.
            Context context = ApplicationCache.get();
            String realNameFlag = getSwitchStatus(context, "login/getCertification") ? "1" : "0";
            String minors = !getSwitchStatus(context, "login/isMinor") ? "0" : "1";
            String age = String.valueOf(getAge(context));
            String zxbPi = getZXBPi(context);
            String phone = getPhone(context);
            certificationInfoMap.put("realNameFlag", realNameFlag);
            certificationInfoMap.put("minors", minors);
            certificationInfoMap.put("age", age);
            certificationInfoMap.put("pi", zxbPi);
            certificationInfoMap.put("phone", phone);
        }
    }

    /**
     * 重置用户实名信息
     */
    public void updateCertificationInfo() {
        // Clearing first makes getCertificationInfo reload everything. Channel data is only merged
        // with putAll, so stale keys would otherwise survive.
        certificationInfoMap.clear();
        getCertificationInfo();
    }

    /**
     * Returns the live cached map, not a copy, so changes made by a caller affect later
     * certification checks.
     */
    public HashMap<String, String> getCertificationInfoMap() {
        if (certificationInfoMap.isEmpty()) {
            getCertificationInfo();
        }
        return certificationInfoMap;
    }

    private boolean getSwitchStatus(Context context, String routerPath) {
        // A missing value or any exception, including a non-boolean result failing the cast, gives
        // false.
        boolean switchStatus = false;
        try {
            Object status = SDKRouter.getInstance().syncAction(context, routerPath, null);
            if (null != status) {
                switchStatus = (boolean)status;
            }
        } catch (Exception e) {
        }
        MSLog.d(TAG,  "routerPath :" + switchStatus);
        return switchStatus;
    }

    /**
     * 获取年龄
     */
    public int getAge(Context context) {
        // Stays 0 when the router has no value or when the call or the cast fails.
        int age = 0;
        try {
            Object value = SDKRouter.getInstance().syncAction(context, "login/getAge", null);
            if (null != value) {
                age = (int)value;
            }
        } catch (Exception e) {
        }
        MSLog.d(TAG,  "routerPath :" + age);
        return age;
    }

    /**
     * 获取 ZXB pi
     */
    public String getZXBPi(Context context) {
        // Stays an empty string when the router has no value or when the call or the cast fails;
        // isRealNameCertification then reads the user as not certified.
        String zxbPi = "";
        try {
            Object value = SDKRouter.getInstance().syncAction(context, "login/getZXBPi", null);
            if (null != value) {
                zxbPi = (String)value;
            }
        } catch (Exception e) {
        }
        MSLog.d(TAG,  "routerPath :" + zxbPi);
        return zxbPi;
    }

    /**
     * 获取手机号
     */
    public String getPhone(Context context) {
        String phone = "";
        try {
            MsLoginResultBean bean  = (MsLoginResultBean) SDKRouter.getInstance().syncAction(context, "directAccount/getMsLoginResultBean", null);
            // The phone is taken from the account in the stored login result; a missing bean, a
            // missing account or an empty phone leaves "".
            if (null != bean && null != bean.getAccount() && !TextUtils.isEmpty(bean.getAccount().getPhone())) {
                phone = bean.getAccount().getPhone();
            }
        } catch (Exception e) {
            MSLog.e(TAG, e.getMessage());
        }
        MSLog.d(TAG,  "routerPath :" + phone);
        return phone;
    }



    /**
     * Time the app last went to the background while logged in. 0 means nothing was recorded,
     * which makes the next resume check run.
     */
    private long pauseTime = 0L;

    /**
     *  游戏被唤醒时，是否超出 10s ，进行时长查询
     */
    private static final int POLICY_TIME_COUNT_RESUME = 0;
    /**
     *  游戏被隐藏时，记录暂停时间
     */
    private static final int POLICY_TIME_COUNT_PAUSE = 1;

    void onCreate(Activity activity) {

    }

    void onResume(Activity activity) {

    }

    void onPause(Activity activity) {

    }

    /**
     * Call this with the Application before activities start, so the start/stop counter is right.
     * Foreground changes go through a main-looper Handler, so the pause and resume logic runs on
     * one thread.
     */
    void appOnCreate(final Application application) {
        final Handler handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                MSLog.d(TAG, "handleMessage()-> policy -> " + msg.what );
                // Nothing happens while logged out; pauseTime is not recorded either.
                boolean isLogined = (boolean) SDKRouter.getInstance().syncAction(application, "login/isLogined", null);
                if (isLogined) {
                    switch (msg.what) {
                        case POLICY_TIME_COUNT_RESUME:
                            TimeCountManager.getImp().onResume();
                            // 距暂停超过 10s，进行时长查询
                            if (Math.abs(System.currentTimeMillis() - pauseTime) > 10 * 1000){
                                Activity activity = (Activity)msg.obj;
                                handleRemainTime(activity);
                            } else {
                                MSLog.d(TAG, "handleMessage()-> policy -> 没到时间");
                            }
                            // Reset so that a resume without a recorded pause again triggers the
                            // query.
                            pauseTime = 0L;
                            break;
                        case POLICY_TIME_COUNT_PAUSE:
                            TimeCountManager.getImp().onPause();
                            pauseTime = System.currentTimeMillis();
                            break;
                        default:
                            break;
                    }
                }
            }
        };

        application.registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {

                    // Number of activities started and not yet stopped. Going from 0 to 1 means
                    // the app came to the foreground; going from 1 to 0 means it left.
                    int mActivityCount = 0;

                    @Override
                    public void onActivityCreated(Activity activity, Bundle bundle) {

                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                        if ((++mActivityCount) == 1){
                            MSLog.d(TAG, "onActivityStarted()-> policy -> POLICY_TIME_COUNT_RESUME");
                            Message message = new Message();
                            message.what = POLICY_TIME_COUNT_RESUME;
                            // The activity travels in msg.obj and becomes the context for
                            // handleRemainTime.
                            message.obj = activity;
                            handler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {

                    }

                    @Override
                    public void onActivityPaused(Activity activity) {

                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        if ((--mActivityCount) == 0){
                            MSLog.d(TAG, "onActivityStopped() -> policy -> POLICY_TIME_COUNT_PAUSE");
                            handler.sendEmptyMessage(POLICY_TIME_COUNT_PAUSE);
                        }
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {

                    }
                });
    }


    void onDestroy(Activity activity) {
        TimeCountManager.getImp().onDestroy();
    }


    private String mTimeLimitTips;

    public void setTimeLimitTips(String mTimeLimitTips) {
        this.mTimeLimitTips = mTimeLimitTips;
    }

    public String getTimeLimitTips() {
        return mTimeLimitTips;
    }

    /**
     * describe picks the notice key and MsldMessage code. curfew gives MinorsCurfewLimit/11,
     * visitorlimit gives NoRealNameTimeLimit/5 and reallimit gives MinorsTimeLimit/4.
     * childManageChildTime gives code 17 and childManageAdultTime gives 16. A message is posted
     * only when notifyByInterval lets it through; a throttled notice is dropped.
     */
    public void playLimit(final Context context, RemainderTime remainderTime) {
        // The results are ignored; these calls make sure certificationInfoMap is loaded before any
        // notice goes out.
        isRealNameCertification();
        isMinors();
        try {
            setTimeLimitTips(remainderTime.getTips());
            // One map carries the force-limit status and the tips text as the reason, whichever
            // branch fires.
            Map map = new HashMap<>();
            map.put("limitStatus", remainderTime.getForceTimeLimit());
            map.put("limitReason", remainderTime.getTips());
            if ("curfew".equals(remainderTime.getDescribe())) {
                notifyByInterval(context, "MinorsCurfewLimit", remainderTime.getHours(), new SDKRouterCallBack() {
                    @Override
                    public void onSuccess(String msg, Object data) {
                        MsPolicyProvider.policyNotify(new MsldMessage(
                                11,
                                "minors curfew limit",
                                map
                        ));
                    }

                    @Override
                    public void onFail(int code, String msg, Object data) {

                    }
                });

            } else if ("visitorlimit".equals(remainderTime.getDescribe())) {
                notifyByInterval(context, "NoRealNameTimeLimit", remainderTime.getHours(), new SDKRouterCallBack() {
                    @Override
                    public void onSuccess(String msg, Object data) {
                        MsPolicyProvider.policyNotify(new MsldMessage(
                                5,
                                "visitor play time limit",
                                map
                        ));
                    }

                    @Override
                    public void onFail(int code, String msg, Object data) {

                    }
                });
            } else if ("reallimit".equals(remainderTime.getDescribe())) {
                notifyByInterval(context, "MinorsTimeLimit", remainderTime.getHours(), new SDKRouterCallBack() {
                    @Override
                    public void onSuccess(String msg, Object data) {
                        MsPolicyProvider.policyNotify(new MsldMessage(
                                4,
                                "minors play limit",
                                map
                        ));
                    }

                    @Override
                    public void onFail(int code, String msg, Object data) {

                    }
                });
            }
            else if ("childManageChildTime".equals(remainderTime.getDescribe())) {
                notifyByInterval(context, "childManageChildTimeLimit", remainderTime.getHours(), new SDKRouterCallBack() {
                    @Override
                    public void onSuccess(String msg, Object data) {
                        MsPolicyProvider.policyNotify(new MsldMessage(
                                17,
                                "child manage child play time limit",
                                map
                        ));
                    }

                    @Override
                    public void onFail(int code, String msg, Object data) {

                    }
                });
            }
            else if ("childManageAdultTime".equals(remainderTime.getDescribe())) {
                notifyByInterval(context, "childManageAdultTimeLimit", remainderTime.getHours(), new SDKRouterCallBack() {
                    @Override
                    public void onSuccess(String msg, Object data) {
                        MsPolicyProvider.policyNotify(new MsldMessage(
                                16,
                                "child manage adult play time limit",
                                map
                        ));
                    }

                    @Override
                    public void onFail(int code, String msg, Object data) {

                    }
                });
            }

            else {
                MSLog.e(TAG, "remain time describe is empty");
            }
        }
        catch (Exception e)
        {
            // Any exception, for example from a null remainderTime, is printed and no notice is
            // sent.
            e.printStackTrace();
        }
    }


    /**
     * 支付限额
     * @param uri 参数需包含 productList 与 pay_price
     * @param callBack 0 强制限额, 1 无需强制限额, 2 无限额
     */
    public void policyLimit(Context context, Uri uri, SDKRouterCallBack callBack) {

        // Every result goes through the $11 wrapper, so success results are also reported through
        // the SdkLogReport aspect.
        SDKRouterCallBack cacheCallBack = new MsPolicyApiLogic$11(this, callBack);
        // Only the first product in the productList JSON array is used; a list that cannot be read
        // gives a null product id.
        String productId = getProductId(uri.getQueryParameter("productList"));
        String price = uri.getQueryParameter("pay_price");
        RequestHelper.getRemainderAmount(context, productId, price, new MsRequestCallback() {
            @Override
            public void onSuccess(int code, String msg, Object data) {
                Gson gson = new Gson();
                final RemainderAmount remainderAmount = gson.fromJson((String) data, RemainderAmount.class);
                int enabled = remainderAmount.getEnabled();
                // enabled == 1 means no limit applies: the answer is 2 and no notice is sent.
                if (enabled == 1){
                    cacheCallBack.onSuccess("no pay limit", 2);
                } else {

                    // The results are ignored; these calls load certificationInfoMap before a
                    // notice can be posted.
                    isRealNameCertification();
                    isMinors();
                    try {
                        Map map = new HashMap<>();
                        map.put("limitStatus", remainderAmount.getPaymentLimit());
                        map.put("limitReason", remainderAmount.getTips());
                        // Each describe value maps to a notice key and code: nonRealName 7, minors
                        // 6, childManageAdultPay 18, childManageChildPay 19. A posted notice
                        // answers 0 (force limit). A notice throttled by notifyByInterval answers
                        // 1. An unknown describe answers 2.
                        if ("nonRealName".equals(remainderAmount.getDescribe())) {
                            notifyByInterval(context, "NoRealNamePayLimit", remainderAmount.getHours(), new SDKRouterCallBack() {
                                @Override
                                public void onSuccess(String msg, Object data) {
                                    MsPolicyProvider.policyNotify(new MsldMessage(
                                            7,
                                            "realname pay limit",
                                            map
                                    ));
                                    cacheCallBack.onSuccess("force pay limit", 0);
                                }

                                @Override
                                public void onFail(int code, String msg, Object data) {
                                    cacheCallBack.onSuccess("no force pay limit", 1);
                                }
                            });
                        } else if ("minors".equals(remainderAmount.getDescribe())) {
                            notifyByInterval(context, "MinorsPayLimit", remainderAmount.getHours(), new SDKRouterCallBack() {
                                @Override
                                public void onSuccess(String msg, Object data) {
                                    MsPolicyProvider.policyNotify(new MsldMessage(
                                            6,
                                            "minors pay limit",
                                            map
                                    ));
                                    cacheCallBack.onSuccess("force pay limit", 0);
                                }

                                @Override
                                public void onFail(int code, String msg, Object data) {
                                    cacheCallBack.onSuccess("no force pay limit", 1);
                                }
                            });
                        }
                        else if ("childManageAdultPay".equals(remainderAmount.getDescribe())) {
                            notifyByInterval(context, "childManageAdultPayLimit", remainderAmount.getHours(), new SDKRouterCallBack() {
                                @Override
                                public void onSuccess(String msg, Object data) {
                                    MsPolicyProvider.policyNotify(new MsldMessage(
                                            18,
                                            "child manage adult pay limit",
                                            map
                                    ));
                                    cacheCallBack.onSuccess("force pay limit", 0);
                                }

                                @Override
                                public void onFail(int code, String msg, Object data) {
                                    cacheCallBack.onSuccess("no force pay limit", 1);
                                }
                            });
                        }
                        else if ("childManageChildPay".equals(remainderAmount.getDescribe())) {
                            notifyByInterval(context, "childManageChildPayLimit", remainderAmount.getHours(), new SDKRouterCallBack() {
                                @Override
                                public void onSuccess(String msg, Object data) {
                                    MsPolicyProvider.policyNotify(new MsldMessage(
                                            19,
                                            "child manage child pay limit",
                                            map
                                    ));
                                    cacheCallBack.onSuccess("force pay limit", 0);
                                }

                                @Override
                                public void onFail(int code, String msg, Object data) {
                                    cacheCallBack.onSuccess("no force pay limit", 1);
                                }
                            });
                        }
                        else {
                            cacheCallBack.onSuccess("no pay limit", 2);
                        }
                    } catch (Exception e) {
                        // An exception in the branch logic still answers the caller with 2.
                        e.printStackTrace();
                        cacheCallBack.onSuccess("no pay limit", 2);
                    }
                }
            }
            @Override
            public void onFailure(int code, String msg, Object data) {
                // error
                MSLog.d(TAG, "request remain amount error:"+msg);
                // A request failure is answered as no limit (2). In policyLimit itself the
                // caller's answer always arrives through onSuccess.
                cacheCallBack.onSuccess("no pay limit", 2);
            }
        });
    }


    /**
     * Returns null for a null, malformed or empty array, for a first entry without productId, or
     * on any other parse exception.
     */
    private String getProductId(String productList){
        String productId = null;
        try {
            JSONArray jsonArray = new JSONArray(productList);
            productId = jsonArray.getJSONObject(0).getString("productId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return productId;
    }


    /**
     * 通知时机，小时
     * @param key SP 存储；NoRealNamePayLimit(游客支付);MinorsPayLimit(未成年支付);NoRealNameTimeLimit(游客游玩);MinorsTimeLimit(未成年游玩);MinorsCurfewLimit(未成年宵禁); childManageAdultTimeLimit; childManageChildTimeLimit; childManageAdultPayLimit; childManageChildPayLimit
     * @param hours 时间间隔， 0h 为始终通知，
     *              <=0: 始终通知
     *              其他： 设定时间间隔小时内不再通知
     * @param callBack success 需要通知, fail 未到通知间隔
     */
    private void notifyByInterval(Context context, String key, float hours, SDKRouterCallBack callBack) {
        // Reads the last notice time for this player and key from the "policy" store.
        long lastTime = getInstance().getLastLimitNoticeTime(context, key);
        if (-1 != lastTime) {
            long dTime = System.currentTimeMillis() - lastTime;
            // The notice is throttled only when hours is non-zero and the last notice lies 0 or
            // more ms in the past but less than hours*3,600,000 ms. Example: hours 24 and a notice
            // 2 h ago give 7,200,000 < 86,400,000, so onFail. Negative hours give a negative limit
            // and always notify. A negative dTime from a backward clock also notifies.
            if (hours != 0 && dTime >= 0 && !(dTime >= (hours * 60 * 60 * 1000))) {
                // 没到时间
                MSLog.d(TAG,"时间还没到，爱咋滴咋滴");
                callBack.onFail(200, "need", false);
                return;
            }
        }

        // On notify, the new time is stored first, then reportData triggers the aspect report, and
        // only then is the caller told to post.
        getInstance().savaLimitNoticeTime(context, key);
        reportData(key);
        callBack.onSuccess("need", true);
    }

    // 上报由 PolicyReport 切面完成
    @PolicyReport(eventId = "sdk_AntiAddictionNotice", eventParam = "AntiAddictionNotice_request")
    private void reportData(String key) {
    }

    /**
     * 实名认证
     * @param userName 姓名
     * @param certId 身份证
     */
    @PolicyReport(eventId = "sdk_idAuthentication", eventParam = "idAuthentication_request")
    public void realNameAuthentication(final Context context, String userName, String certId, final SDKRouterCallBack callBack) {
        // The $13 callback handles the reply; the "1" argument is passed unchanged to
        // RequestHelper.certification.
        RequestHelper.certification(context, userName, certId, "1", new MsPolicyApiLogic$13(this, context, callBack));
    }


    final void refreshUserInfo(Context context, SDKRouterCallBack callBack) {
        HashMap<String, Object> param = new HashMap<>(2);
        // 单次刷新
        param.put("field", 8);
        param.put("newField", 8);

        String router = "directAccount/refreshUserInfo";
        // Channel builds use the channel proxy unless the login router reports a Ledou login.
        // isLedouLogin defaults to true, so a missing answer keeps the directAccount route.
        if (MsPolicyProvider.isChannel && !isLedouLogin(context)) {
            router = "channelProxy/refreshUserInfo";
        }

        // On success the caller receives the getRealnameInfo map instead of the refresh data; on
        // failure the refresh error is passed through unchanged.
        SDKRouter.getInstance().action(context, router, param, new SDKRouterCallBack() {
            @Override
            public void onSuccess(String msg, Object data) {
                // 获取实名认证状态
                getRealnameInfo(context, callBack);
            }

            @Override
            public void onFail(int code, String msg, Object data) {
                callBack.onFail(code, msg, data);
            }
        });
    }

    /**
     * 获取实名认证状态信息
     * @param callBack map.realNameStatus: 1 未实名 2 未成年已实名 3 成年已实名 5 实名态错误;
     *         map.msg: 根据 realNameStatus 不同情况返回不同描述
     *         map.age: 年龄
     */
    public void getRealnameInfo(Context context, SDKRouterCallBack callBack) {
        // Reads certificationInfoMap, which is reloaded only when empty; updateCertificationInfo
        // is what forces fresh values.
        boolean realNameAuth = isRealNameCertification();
        boolean minors = isMinors();
        int age = getAge(context);
        Map map = new HashMap();
        int realNameStatus;
        String msg;
        // Example: certified with minors "1" gives 2, and certified otherwise gives 3. Not
        // certified with pi "9" or "1" gives 5; otherwise 1.
        if (realNameAuth){
            if (minors) {
                realNameStatus = 2;
                msg = "已实名认证，用户未成年";
            } else {
                realNameStatus = 3;
                msg = "已实名认证，用户已成年";
            }
        } else {
            if ("9".equals(getPi()) || "1".equals(getPi())){
                realNameStatus = 5;
                msg = "根据国家相关规定，未实名注册和登录的用户不得进行游戏，请您耐心等待认证结果。";
            } else {
                realNameStatus = 1;
                msg = "未实名认证";
            }
        }

        map.put("realNameStatus", realNameStatus);
        map.put("msg", msg);
        map.put("age", age);
        callBack.onSuccess("success", map);
    }



    private boolean isLedouLogin(Context context) {
        // Defaults to true when the router gives no value.
        boolean ledouLogin = true;
        Object value = SDKRouter.getInstance().syncAction(context, "login/isLedouLogin", null);
        if (null != value) {
            ledouLogin = (boolean) value;
        }
        return ledouLogin;
    }



    /**
     * 检测风险状态，需要时发出对应的弹窗通知
     * @param event 触发事件
     */
    public void detectRiskStatus(Context context, int event) {
        MSLog.d(TAG, "detectRiskStatus event:"+ event);
        RequestHelper.detectRiskStatus(context, event, new MsRequestCallback<DetectRiskStatusRespBean>(){
            @Override
            public void onFailure(int code, String msg, Object data) {
                MSLog.d(TAG, "detectRiskStatus onFailure code:"+code +", msg:" + msg);
            }

            @Override
            public void onSuccess(int code, String msg, DetectRiskStatusRespBean detectRiskStatusRespBean) {
                MSLog.d(TAG, "detectRiskStatus onSuccess:"+detectRiskStatusRespBean);
                // Nothing is shown unless the reply has a config and openDialog is 1.
                if (null == detectRiskStatusRespBean || null == detectRiskStatusRespBean.getConfig() || detectRiskStatusRespBean.getOpenDialog() != 1) {
                    return;
                }
                Map map = new HashMap<>();
                // The status is sent as a string here, while the play-time and payment maps carry
                // the bean's value as returned.
                map.put("limitStatus", detectRiskStatusRespBean.getConfig().getStatus()+"");
                map.put("limitReason", detectRiskStatusRespBean.getConfig().getTips());
                // pluginType 1 posts code 14 and pluginType 3 posts 15; any other type posts
                // nothing. These messages go straight to MsldNotifyUpdata rather than through
                // MsPolicyProvider.policyNotify.
                if (detectRiskStatusRespBean.getConfig().getPluginType() == 1){
                    MsldNotifyUpdata.get().post(
                            new MsldMessage(14,
                                    "POLICY_REAL_PERSON_PHONE_VERIFICATION", map));

                } else if (detectRiskStatusRespBean.getConfig().getPluginType() == 3){
                    MsldNotifyUpdata.get().post(
                            new MsldMessage(15,
                                    "POLICY_MINORS_PARENTAL_AUTHORIZATION", map));
                }
            }
        });
    }

    /**
     * 监护人授权
     * @param params phoneNumber 手机号, verficationCode 验证码， realName 监护人姓名, identificationNumber 监护人证件号
     */
    public void guardianAuthorization(Context context, Map<String, String> params, MsRequestCallback callback) {
        // Missing keys are passed on as null; nothing is checked here.
        String realName = params.get("realName");
        String identificationNumber = params.get("identificationNumber");
        RequestHelper.guardianAuthorization(context, params.get("phoneNumber"), params.get("verficationCode"), realName, identificationNumber, callback);
    }


    /**
     *  展示隐私权限弹窗
     */
    public void showPrivacyRight(final Context context, final SDKRouterCallBack callBack){
        RequestHelper.getPrivacyRightInfo(context, new MsRequestCallback<PrivacyRightBean>(){

            @Override
            public void onSuccess(int code, String msg, PrivacyRightBean privacyRightBean) {
                // Only entries with show == 1 are shown. A null reply, an empty list or no visible
                // entry fails with -11006.
                if (null != privacyRightBean && null != privacyRightBean.getValue() && !privacyRightBean.getValue().isEmpty()) {
                    List<PrivacyRightBean.ValueBean> valueBeans = new ArrayList<>();
                    for (PrivacyRightBean.ValueBean value : privacyRightBean.getValue()) {
                        if (null != value && 1 == value.getShow()) {
                            valueBeans.add(value);
                        }
                    }
                    if (!valueBeans.isEmpty()) {
                        new PrivacyRightDialog(context, callBack).show(valueBeans);
                        return;
                    }
                }
                callBack.onFail(-11006, "无有效数据!", "");
            }

            @Override
            public void onFailure(int code, String msg, Object data) {
                callBack.onFail(code, msg, data);
            }
        });
    }


    /**
     *  展示第三方信息共享弹窗
     */
    public void showThirdInfoShare(final Context context, final SDKRouterCallBack callBack){
        StorageStrategyTool.get().getContent(context, "thirdInfoShareDesc", ThirdInfoSharedBean.class, new SDKRouterCallBack(){

            @Override
            public void onSuccess(String msg, final Object result) {
                // Dialog creation is posted to the main thread.
                MsThreadUtil.postMainThread(new Runnable(){
                    @Override
                    public void run() {
                        String sharedDesc = "";
                        // A bean must carry non-empty text in its first value, or the caller gets
                        // -11006. A String result is used as it is. Any other result still shows
                        // the dialog, with empty content.
                        if (result instanceof ThirdInfoSharedBean){
                            ThirdInfoSharedBean thirdInfoSharedBean = (ThirdInfoSharedBean) result;
                            if (null != thirdInfoSharedBean && null != thirdInfoSharedBean.getValue() && !thirdInfoSharedBean.getValue().isEmpty() && !TextUtils.isEmpty(thirdInfoSharedBean.getValue().get(0).getContext())) {
                                sharedDesc = thirdInfoSharedBean.getValue().get(0).getContext();
                            } else {
                                callBack.onFail(-11006, "无有效数据!", "");
                                return;
                            }
                        } else if (result instanceof String) {
                            sharedDesc = (String) result;
                        } else {
                            MSLog.e(TAG, "showThirdInfoShare fail");
                        }
                        String title = ResourceToolsUtils.getString("ms_sdk_policy_ledou_third_info_share_desc");
                        new RichTextDialog.Builder(context)
                                .setTitle(title)
                                .setContent(sharedDesc)
                                .setCallBack(callBack)
                                .build().show();
                    }
                });
            }

            @Override
            public void onFail(int code, String msg, Object data) {
                // The caller's callback is not invoked on this path.
                MSLog.e(TAG, "no possible, StorageStrategyTool getContent fail");
            }
        });
    }


    /**
     *  展示个人信息弹窗
     */
    public void showPersonalInfo(Context context, SDKRouterCallBack callBack) {
        RequestHelper.getPersonalInfo(context, new MsRequestCallback<PersonalInfoBean>(){
            @Override
            public void onFailure(int code, String msg, Object data) {
                callBack.onFail(code, msg, data);
            }

            @Override
            public void onSuccess(int code, String msg, PersonalInfoBean thirdInfoBean) {
                String title = ResourceToolsUtils.getString("ms_sdk_protocol_tv_private_info_title");
                // The content is the first value's text. A missing or empty reply fails with
                // -11006 and null data, where showPrivacyRight passes "" as data.
                if (null != thirdInfoBean && null != thirdInfoBean.getValue() && !thirdInfoBean.getValue().isEmpty() && !TextUtils.isEmpty(thirdInfoBean.getValue().get(0).getContext())) {
                    new RichTextDialog.Builder(context)
                            .setTitle(title)
                            .setContent(thirdInfoBean.getValue().get(0).getContext())
                            .setCallBack(callBack)
                            .build().show();
                } else {
                    callBack.onFail(-11006, "无有效数据!", null);
                }
            }
        });
    }

    /**
     *  展示个人信息收集与使用和访问权限弹窗
     */
    public void showPersonalAccess(Context context, SDKRouterCallBack callBack) {
        RequestHelper.getPersonalAccess(context, new MsRequestCallback<PersonalInfoBean>(){
            @Override
            public void onFailure(int code, String msg, Object data) {
                callBack.onFail(code, msg, data);
            }

            @Override
            public void onSuccess(int code, String msg, PersonalInfoBean thirdInfoBean) {
                String title = ResourceToolsUtils.getString("ms_sdk_protocol_tv_private_access_title");
                // Same rule as showPersonalInfo: the first value's text, or -11006 with null data.
                if (null != thirdInfoBean && null != thirdInfoBean.getValue() && !thirdInfoBean.getValue().isEmpty() && !TextUtils.isEmpty(thirdInfoBean.getValue().get(0).getContext())) {
                    new RichTextDialog.Builder(context)
                            .setTitle(title)
                            .setContent(thirdInfoBean.getValue().get(0).getContext())
                            .setCallBack(callBack)
                            .build().show();
                } else {
                    callBack.onFail(-11006, "无有效数据!", null);
                }
            }
        });
    }

    /**
     * 获取弹窗标记
     */
    public void getPopFlag(Context context, SDKRouterCallBack callBack) {
        RequestHelper.getPopFlag(context, new MsRequestCallback<String>(){

            @Override
            public void onSuccess(int code, String msg, String data) {
                // Passes the server's flag string and message through unchanged.
                callBack.onSuccess(msg, data);
            }

            @Override
            public void onFailure(int code, String msg, Object data) {
                callBack.onFail(code, msg, data);
            }
        });
    }
}
