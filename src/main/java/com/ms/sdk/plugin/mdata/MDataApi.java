/*
 * Static entry point that keeps the current user info in a lazily created singleton and forwards
 * reporting, cache flushing, heartbeat and session calls to ReportHelper and HeartbeatUtil. User
 * info is set through init or updateInfo. Report beans read it from this singleton when they are
 * serialized, not when they are built. The report host is chosen on each call from the environment
 * mode the router returns.
 */
package com.ms.sdk.plugin.mdata;

import android.app.Application;
import android.content.Context;

import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.utils.ApplicationCache;
import com.ms.sdk.plugin.mdata.bean.UserinfoBean;
import com.ms.sdk.plugin.mdata.bean.report.BaseReportBean;
import com.ms.sdk.plugin.mdata.heartbeat.HeartbeatUtil;
import com.ms.sdk.plugin.mdata.report.ReportHelper;

public class MDataApi implements MDataInterface{


    private static MDataApi singleInstance;
    /**
     * Shared user info that BaseReportBean reads when it builds report JSON; the provider sets it
     * to null on code 2.
     */
    public UserinfoBean userinfo;
    private static final String TAG = "MData-MDataApi";

    /**
     * The context is not used; only the user info is stored.
     */
    public static void init(Context context, UserinfoBean userinfo) {
        updateInfo(userinfo);
    }

    public static void updateInfo(UserinfoBean userinfo) {
        MDataApi.getInstance().userinfo = userinfo;
    }

    public static void reportSqliteData() {
        ReportHelper.reportDataFromCache();
    }

    public static void report(BaseReportBean bean, ReportHelper.CommonBooleanCallback callback) {
        MSLog.d(TAG, "report() -- " + bean.eventId);
        ReportHelper.reportDataWithBean(bean, callback);
    }

    private static final String ONLINE = "https://report-online.example";
    private static final String SANDBOX = "http://report-dev.example:10030/sanbox-report";
    private static final String TEST = "http://report-dev.example:10030/test-report";
    private static final String DEVELOP = "http://report-dev.example:10030/dev-report";

    public static final int ONLINE_MODE = 0;
    public static final int TEST_MODE = 1;
    public static final int SANDBOX_MODE = 2;
    public static final int DEVELOP_MODE = 3;

    /**
     * Maps the router's environment mode to a host constant, e.g. mode 2 gives SANDBOX and any
     * value outside 0 to 3 gives ONLINE. The result is cast to int, so the router has to return a
     * non-null Integer here.
     */
    public static String getMDataHost() {
           int env = (int) SDKRouter.getInstance().syncAction(ApplicationCache.get(),"coreData/getEnvMode", null);
           MSLog.d(TAG, "getMDataHost -- env" + env);
           if (env == ONLINE_MODE) {
               return ONLINE;
           } else if (env == SANDBOX_MODE) {
               return SANDBOX;
           } else if(env == TEST_MODE){
               return TEST;
           } else if(env == DEVELOP_MODE){
               return DEVELOP;
           }else {
               return ONLINE;
           }
    }

    public static void heartbeatReport(ReportHelper.CommonBooleanCallback callback) {
        MSLog.d(TAG, "heartbeatReport() -- ");
        HeartbeatUtil.getInstance().heartport(false,callback);
    }

    @Override
    public void startSessionWithParams() {
        // The server-stop flag is cleared first, so every start made through this method follows a
        // reset of that flag.
        HeartbeatUtil.getInstance().setIsServerStopSession(false);
        HeartbeatUtil.getInstance().startSession();
    }

    @Override
    public void finishiSessionWithParams() {
        HeartbeatUtil.getInstance().finishSession();
    }

    @Override
    public void appOnCreate(Application application){
        HeartbeatUtil.getInstance().onCreate(application);
    }


    public static MDataApi getInstance() {
        if (singleInstance == null) {
            singleInstance = new MDataApi();
        }
        return singleInstance;
    }
}
