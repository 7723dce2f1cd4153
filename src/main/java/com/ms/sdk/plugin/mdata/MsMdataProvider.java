/*
 * Router provider that passes platform lifecycle and notification events on to the data-reporting
 * API. load registers it for both kinds of event, and onCreate keeps the latest Activity. notify
 * uses that Activity as the router context when it rebuilds user info and restarts the session.
 * Route handlers read query parameters from a Uri, hand reports to MDataApi or ReportHelper, and
 * turn the boolean result into success or failure on the router callback. The static isChannel
 * flag, set from the channel policy, decides where getUserinfoBean takes the real-name, minor and
 * pi data from.
 */
package com.ms.sdk.plugin.mdata;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.ms.sdk.base.event.lifecycles.MsldLifecycleListener;
import com.ms.sdk.base.event.lifecycles.MsldLifecycles;
import com.ms.sdk.base.event.notify.IMsldNotify;
import com.ms.sdk.base.event.notify.MsldMessage;
import com.ms.sdk.base.event.notify.MsldNotifyListener;
import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.router.facade.template.IProvider;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.base.utils.ApplicationCache;
import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.plugin.mdata.bean.UserinfoBean;
import com.ms.sdk.plugin.mdata.bean.report.BaseReportBean;
import com.ms.sdk.plugin.mdata.report.ReportHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class MsMdataProvider extends MsldLifecycles implements IProvider , IMsldNotify {

    /**
     * Last Activity passed to onCreate; it is null until the first call, and notify passes it as
     * the router context.
     */
    private Activity mActivity;
    /**
     * Static, so it is shared across instances; it becomes true when bit 0 of the channel policy
     * is set.
     */
    public static boolean isChannel = false;

    private final static String TAG = "MData-Provider";

    @Override
    public void load(Context context) {
        MSLog.d(TAG,"MsMdataProvider load");
        //平台声明周期
        MsldLifecycleListener.get().register(this);
        //事件监听
        MsldNotifyListener.get().register(this);
    }

    /**
     * Passes the raw data query parameter on, which is null when the Uri has no such parameter.
     */
    public void UserEventDataUpload(Context context, Uri params, SDKRouterCallBack callback) {
        ReportHelper.userEventDataUpload( params.getQueryParameter("data"), callback);
    }

    public void heartbeatEventReport(Context context, Uri params, SDKRouterCallBack callback) {
        MSLog.d(TAG, "heartbeatEventReport()" );
        MDataApi.heartbeatReport(new ReportHelper.CommonBooleanCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                MSLog.d(TAG, "heartbeatEventReport().onresult" + isSuccess);
                // A null router callback is allowed; the result is then only logged.
                if(callback == null) {
                    return;
                }
                if(isSuccess){
                    callback.onSuccess(ResourceToolsUtils.getString("ms_sdk_microdata_report_success"),null);
                }else{
                    callback.onFail(-1,ResourceToolsUtils.getString("ms_sdk_microdata_report_fail"),null);
                }
            }
        } );
    }

    public void customEventReport(Context context, Uri params, SDKRouterCallBack callback) {
        // String.valueOf turns a missing parameter into the text null, so a missing eventId is
        // sent as that four-letter string rather than as an absent value.
        String eventId = String.valueOf(params.getQueryParameter("eventId"));
        String paramStr = String.valueOf(params.getQueryParameter("param"));
        String valueStr = String.valueOf(params.getQueryParameter("value"));
        // A missing ext becomes the text null, which getExt cannot parse as an object, so the
        // report carries an empty ext.
        String ext = String.valueOf(params.getQueryParameter("ext"));
        BaseReportBean baseReportBean = new BaseReportBean(eventId, paramStr, valueStr, getExt(ext));
        MSLog.d(TAG, "customEventReport==" + eventId);
        MDataApi.report(baseReportBean, new ReportHelper.CommonBooleanCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                MSLog.d(TAG, "customEventReport==result: " + isSuccess);
                if(callback == null) {
                    return;
                }
                if(isSuccess){
                    callback.onSuccess(ResourceToolsUtils.getString("ms_sdk_microdata_report_success"),null);
                }else{
                    callback.onFail(-1,ResourceToolsUtils.getString("ms_sdk_microdata_report_fail"),null);
                }
            }
        });
    }

    /**
     * Falls back to an empty object when the text is not a JSON object, including the string null
     * and malformed input; the error is only logged.
     */
    private JSONObject getExt(String ext) {
        JSONObject exJson = new JSONObject();
        try {
            exJson = new JSONObject(ext);
        } catch (Exception e) {
            MSLog.e(TAG, "getExt ==> " + e.getMessage());
        }
        return exJson;
    }

    @Override
    public void notify(MsldMessage msg){
        MSLog.d(TAG,"Notify ==> " + msg.code + ": " + msg.msg);

        switch (msg.code) {
            // Ends the session and clears user info, so report beans built after this have no user
            // info to read.
            case 2:
                MDataApi.getInstance().finishiSessionWithParams();
                MDataApi.updateInfo(null);
                break;
            // Codes 1, 4098 and 4105 share one path: flush cached reports, end the current
            // session, rebuild user info through the router, then start a new session, so the new
            // session begins only after the new info is in place.
            case 1:
            case 4098:
            case 4105:
                //上报历史数据结束
                MDataApi.reportSqliteData();
                MDataApi.getInstance().finishiSessionWithParams();
                MDataApi.updateInfo(getUserinfoBean(mActivity));
                MDataApi.getInstance().startSessionWithParams();
                break;
            // 4097 flushes cached reports and then reads the channel policy; it does not touch the
            // session or the user info.
            case 4097:
                //上报历史数据结束
                MDataApi.reportSqliteData();
            //监听渠道策略
            Object policy = SDKRouter.getInstance().syncAction(mActivity,"channelProxy/getChannelPolicy",null);
            if (policy != null){
                // Only bit 0 counts, e.g. policy 3 gives 3 & 1 = 1 and true, while policy 2 gives
                // 0 and false; a null policy leaves the flag unchanged.
                isChannel = ((int) policy & 1) > 0;
            }
            break;
        }
    }

    /**
     * Collects user info through synchronous router calls. The strings default to empty and pi
     * defaults to null. An exception inside the try keeps the values set before it.
     */
    private static UserinfoBean getUserinfoBean(Context activity) {
        String pid = "";
        String phone = "";
        String minors = "";
        String realNameFlag = "";
        String pi = null;
        try {
            //是否直接注册
            Object ledouLoginResult = SDKRouter.getInstance().syncAction(activity,"login/isLedouLogin", null);
            // Defaults to true, so the channel branch runs only when isChannel is set and the
            // router explicitly returns false.
            boolean isLedouLogin = true;
            if (ledouLoginResult != null) {
                isLedouLogin = (boolean)ledouLoginResult;
            }

            if (isChannel && !isLedouLogin) {
                //渠道登录，直接注册
                Object certification = SDKRouter.getInstance().syncAction(activity,"channelProxy/getPolicyCertification",null);
                if (certification != null) {
                    // In the channel branch, realNameFlag, minors and pi come from the
                    // certification map, and phone stays empty.
                    HashMap hashMap = (HashMap) certification;
                    realNameFlag = (String) hashMap.get("realNameFlag");
                    minors = (String) hashMap.get("minors");
                    pi = (String) hashMap.get("pi");
                    MSLog.d(TAG, "channel bean:" +hashMap.toString());
                }
            } else {
                //渠道登录，已注册直接登录
                //获取实名制信息
                boolean isAuthen = (boolean) SDKRouter.getInstance().syncAction(activity,"login/getCertification", null);
                realNameFlag = "0";
                if (isAuthen) {
                    realNameFlag = "1";
                }

                boolean isMinor = (boolean) SDKRouter.getInstance().syncAction(activity,"login/isMinor", null);
                minors = "0";
                if (isMinor) {
                    minors = "1";
                }

                //获取渠道pi
                pi = (String) SDKRouter.getInstance().syncAction(ApplicationCache.get(),"login/getZXBPi",null);

                //    获取手机账号
                Object userString = SDKRouter.getInstance().syncAction(activity,"directAccount/getMsLoginResultBeanString", null);
                if (userString != null) {
                    // The phone comes from the account object inside the login result JSON;
                    // optString gives an empty string when the key is absent.
                    JSONObject userJSONObject = new JSONObject((String)userString);
                    JSONObject userJson = userJSONObject.optJSONObject("account");
                    if (userJson != null) {
                        phone = userJson.optString("phone");
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Player id and app id are read outside the try, so they are fetched even when the block
        // above failed.
        pid = (String) SDKRouter.getInstance().syncAction(ApplicationCache.get(),"login/getPlayerId", null);

        String appId = (String) SDKRouter.getInstance().syncAction(ApplicationCache.get(),"coreData/getAppID", null);

        UserinfoBean userinfo = new UserinfoBean();
        userinfo.pid = pid;
        userinfo.minors = minors;
        userinfo.realNameFlag = realNameFlag;
        userinfo.pi = pi;
        userinfo.phone = phone;
        userinfo.appId = appId;
        return userinfo;
    }


    @Override
    public void appOnCreate(Application app) {
        MSLog.d(TAG,"MsAdProvider appOnCreate");
        MDataApi.getInstance().appOnCreate(app);
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        mActivity = activity;
    }
}
