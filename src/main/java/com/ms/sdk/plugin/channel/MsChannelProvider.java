/*
 * Abstract base for a channel provider that supplies a default for every router action, to be
 * overridden by each channel. load registers the instance with the lifecycle, notify and
 * channel-manager dispatchers before running the subclass hook channelLoad. Most actions fail with
 * -14006 "no route matched", while init succeeds. A static UserEventData shared by all instances
 * caches real-name certification data: it is cleared on notify codes 1 and 4098, then requested
 * again through the router, and it is replaced by userEventDataUpload, which posts 4105 when the
 * certification changes. Static helpers log the channel SDK out and post logout code 4100.
 */
package com.ms.sdk.plugin.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.ms.sdk.base.event.lifecycles.IMsldLifecycles;
import com.ms.sdk.base.event.lifecycles.MsldLifecycleListener;
import com.ms.sdk.base.event.lifecycles.MsldLifecycles;
import com.ms.sdk.base.event.notify.IMsldNotify;
import com.ms.sdk.base.event.notify.MsldMessage;
import com.ms.sdk.base.event.notify.MsldNotifyListener;
import com.ms.sdk.base.event.notify.MsldNotifyUpdata;
import com.ms.sdk.base.gson.custom.MSGson;
import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.base.utils.ApplicationCache;
import com.ms.sdk.plugin.channel.base.IChannel;
import com.ms.sdk.plugin.channel.bean.UserEventData;
import com.ms.sdk.plugin.channel.bean.UserEventDataUpload;
import com.ms.sdk.plugin.channel.custom.report.DlogReport;
import com.ms.sdk.plugin.channel.helper.ApplicationHelper;
import com.ms.sdk.plugin.channel.helper.ChannelLoginHelper;
import com.ms.sdk.plugin.channel.manager.MsChannelManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 渠道相关的 Provider
 */
public abstract class MsChannelProvider extends MsldLifecycles implements IChannel, IMsldLifecycles, IMsldNotify {


    /**
     * Static, so one cached certification is shared by every subclass instance; written by
     * userEventDataUpload and cleared by notify.
     */
    private static UserEventData userEventData;

    public void load(Context context) {
        // Registration happens before channelLoad, so the instance is already known to the
        // lifecycle, notify and channel-manager dispatchers when the subclass hook runs.
        MsldLifecycleListener.get().register(this);
        MsldNotifyListener.get().register(this);
        MsChannelManager.get().register(this);
        channelLoad(context);
    }

    /**
     * 自定义的 load 流程，由子类实现
     */
    public void channelLoad(Context context) {

    }

    /**
     * call this method for boot channel Application
     *
     * @param application the channel Application class
     */
    public void registerApplication(Class application) {
        ApplicationHelper.registerApplication(application);
    }

    @Override
    public void notify(MsldMessage msldMessage) {
        // Codes 1 and 4098 drop the cached certification and ask the channel for it again; all
        // other codes are ignored.
        switch (msldMessage.code) {
            case 1:
            case 4098:
                userEventData = null;//清除用户的认证信息
                callGetCertification();
                break;
            default:
                break;
        }
    }

    @Override
    public void init(Context context, Uri uri, SDKRouterCallBack callBack) {
        // Unlike the routed actions below, init reports success by default, so callers get
        // onSuccess even when a subclass does not override it.
        callBack.onSuccess("channel no route matched,init success", null);
    }

    @Override
    public String getPayMethodId(Context context, Uri uri) {
        // Null by default; subclasses override it to supply their own pay method id.
        return null;
    }


    @Override
    public void login(Context context, Uri uri, SDKRouterCallBack callBack) {
        // The default for routed actions is onFail(-14006, "no route matched", null); a subclass
        // overrides only the actions its channel supports, and the methods below follow the same
        // pattern.
        callBack.onFail(-14006, "no route matched", null);
    }

    @Override
    public void pay(Context context, Uri uri, SDKRouterCallBack callBack) {
        callBack.onFail(-14006, "no route matched", null);
    }

    @Override
    public void logout(Context context, Uri uri, SDKRouterCallBack callBack) {
        callBack.onFail(-14006, "no route matched", null);
    }

    @Override
    public void switchAccount(Context context, Uri uri, SDKRouterCallBack callBack) {
        callBack.onFail(-14006, "no route matched", null);
    }

    @Override
    public Object setThirdLoginInfo(Context context, Uri uri) {
        // Returns the boxed Integer 0 when not overridden.
        return 0;
    }


    @Override
    public void exit(Context context, Uri uri, SDKRouterCallBack callBack) {
        callBack.onFail(-14006, "no route matched", null);
    }

    @Override
    public void showFloatView(Context context, Uri uri, SDKRouterCallBack callBack) {
        callBack.onFail(-14006, "no route matched", null);
    }

    @Override
    public void dismissFloatView(Context context, Uri uri, SDKRouterCallBack callBack) {
        callBack.onFail(-14006, "no route matched", null);
    }

    @Override
    public void dataReport(Context context, Uri uri, SDKRouterCallBack callBack) {
        callBack.onFail(-14006, "no route matched", null);
    }

    @Override
    public void getPaymentParam(Context context, Uri uri, SDKRouterCallBack callBack) {
        callBack.onFail(-14006, "no route matched", null);
    }


    @Override
    public void showDashBoard(Context context, Uri uri, SDKRouterCallBack callBack) {
        callBack.onFail(-14006, "no route matched", null);
    }

    @Override
    public void getCertification(Context context, Uri uri, SDKRouterCallBack callBack) {
        callBack.onFail(-14006, "no route matched", null);
    }

    @Override
    public void callCertification(Context context, Uri uri, SDKRouterCallBack callBack) {
        callBack.onFail(-14006, "no route matched", null);
    }


    @Override
    public void gotoPrivilege(Context context, Uri uri, SDKRouterCallBack callBack) {
        callBack.onFail(-14006, "no route matched", null);
    }

    @Override
    public void gotoForum(Context context, Uri uri, SDKRouterCallBack callBack) {
        callBack.onFail(-14006, "no route matched", null);
    }

    @Override
    public void querySubscription(Context context, Uri uri, SDKRouterCallBack callBack) {
        callBack.onFail(-14006, "no route matched", null);
    }

    @Override
    public void manageSubscription(Context context, Uri uri, SDKRouterCallBack callBack) {
        callBack.onFail(-14006, "no route matched", null);
    }

    @Override
    public void reportComsumed(Context context, Uri uri, SDKRouterCallBack callBack) {
        callBack.onFail(-14006, "no route matched", null);
    }

    @Override
    public void deleteAccount(Context context, Uri uri, SDKRouterCallBack callBack) {
        callBack.onFail(-14006, "no route matched", null);
    }

    @Override
    public void onBackPressed(Context context, Uri uri, SDKRouterCallBack callBack) {
        // Only logs; neither callback method is invoked, so a caller waiting on callBack gets no
        // reply.
        MSLog.i(getClass().getSimpleName(), "onBackPressed on implement");
    }

    @Override
    public void queryVersionDetail(Context context, Uri uri, SDKRouterCallBack callBack) {
        callBack.onFail(-14006, "no route matched", null);
    }

    @Override
    public void startUpgrade(Context context, Uri uri, SDKRouterCallBack callBack) {
        callBack.onFail(-14006, "no route matched", null);
    }

    @Override
    public void sendMsgToCloud(Context context, Uri uri, SDKRouterCallBack callBack) {
        callBack.onFail(-14006, "no route matched", null);
    }

    @Override
    public void resPreDownload(Context context, Uri uri, SDKRouterCallBack callBack) {
        callBack.onFail(-14006, "no route matched", null);
    }

    @Override
    public void appOnCreate(Application application) {
        // The Application lifecycle hooks forward to ApplicationHelper, and the application
        // argument is not passed on.
        ApplicationHelper.onCreate();
    }

    @Override
    public void appAttachBaseContext(Application application, Context context) {
        // ApplicationHelper receives the new base context, not the Application.
        ApplicationHelper.attachBaseContext(context);
    }

    @Override
    public void appOnLowMemory(Application application) {
        ApplicationHelper.onLowMemory();
    }

    @Override
    public void appOnTrimMemory(Application application, int level) {
        ApplicationHelper.onTrimMemory(level);
    }

    @Override
    public void appOnConfigurationChanged(Application application, Configuration newConfig) {
        ApplicationHelper.onConfigurationChanged(newConfig);
    }

    /**
     * 渠道已注册时，通过路由请求渠道的实名认证信息
     */
    private void callGetCertification() {
        // The request is made only when the manager holds a channel and the subclass allows it;
        // both callbacks are empty, so the router result is discarded here.
        if (MsChannelManager.get().getIChannel() != null && isCallGetCertification()) {
            Activity activity = getActivity();
            if (activity != null) {
                SDKRouter.getInstance().action(activity, "channelProxy/getCertification", null, new SDKRouterCallBack() {
                    @Override
                    public void onSuccess(String response, Object data) {

                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg, Object obj) {

                    }
                });
            }
        }
    }

    /**
     * Subclasses return false to skip the certification request after notify codes 1 and 4098.
     */
    protected boolean isCallGetCertification() {
        return true;
    }

    /**
     * 防沉迷策略的依赖级别，默认 0
     */
    protected int relyingOnLedouPolicy() {
        return 0;
    }


    public static UserEventData getUserEventData() {
        return userEventData;
    }

    /**
     * 保存并上传用户认证数据，认证信息变化时发送通知
     */
    public static void userEventDataUpload(UserEventData data) {

        // A null argument changes nothing: the cache is kept and nothing is uploaded.
        if (data != null) {
            // Code 4105 is posted only when there is no cached data or when any of realNameFlag,
            // minors, age or pi differs. For example, a cached age of 17 and a new age of 18
            // triggers the post; when all four match, the new object still replaces the cache
            // silently.
            if (userEventData == null || !(userEventData.equalsRealNameFlag(data.realNameFlag) && userEventData.equalsMinors(data.minors)
                    && userEventData.equalsAge(data.age) && userEventData.equalsPi(data.pi))) {
                userEventData = data;

                MsldNotifyUpdata.get().post(new MsldMessage(4105, "channel certification updata", null));
            } else {
                userEventData = data;
            }

            Context context = ApplicationCache.get();
            // When the router returns no player id, the data stays cached but is not uploaded; a
            // non-null result is cast to String.
            Object object = SDKRouter.getInstance().syncAction(context, "login/getPlayerId", null);
            if (object != null) {
                UserEventDataUpload up = new UserEventDataUpload(data);
                up.pid = (String) object;
                HashMap<String, Object> map = new HashMap<>();
                // The payload is sent as a JSON string under "data", and the null callback means
                // the upload result is ignored.
                map.put("data", MSGson.newGson().toJson(up));
                SDKRouter.getInstance().action(context, "mdata/UserEventDataUpload", map, null);
            }
        }
    }

    protected boolean isUseCustomExitDialog() {
        return false;
    }

    /**
     * 切换账号
     */
    public static void realSwitchAccount(JSONObject obj) {
        // Same as the two-argument overload, with no callback.
        ChannelLoginHelper.switchAccount(obj, null);
    }

    public static void realSwitchAccount(JSONObject obj, SDKRouterCallBack callBack) {
        ChannelLoginHelper.switchAccount(obj, callBack);
    }

    /**
     * 上报切换账号结果，并登出渠道sdk
     */
    public static void switchAccount(boolean isSuccess) {
        // The result is reported before logout. The channel SDK logout is only started, because
        // its callbacks are empty, so code 4100 is posted without waiting for it.
        DlogReport.report("mssdk_channel_login", "channel_switch_cb", isSuccess ? "success" : "failed", "");
        logoutFunction();
        logout();
    }

    /**
     * 登出渠道sdk函数
     * 此函数用于登出渠道sdk
     */
    public static void logoutFunction() {
        IChannel iChannel = MsChannelManager.get().getIChannel();
        if (iChannel != null) {
            // Falls back to the application context when no activity is available; the channel
            // receives an empty Uri.
            Context activity = getActivity();
            if (activity == null) {
                activity = ApplicationCache.get();
            }
            iChannel.logout(activity, (new Uri.Builder()).build(), new SDKRouterCallBack() {
                @Override
                public void onSuccess(String response, Object data) {

                }

                @Override
                public void onFail(int errorCode, String errorMsg, Object obj) {

                }
            });
        }
    }

    public static void logout() {
        // Posts 4100 with a null payload.
        logout(null);
    }

    public static void logout(Map map) {
        // Any listener registered with the notify dispatcher receives code 4100, with the given
        // map as its payload.
        MsldNotifyUpdata.get().post(new MsldMessage(4100, "logout", map));
    }

    public static Activity getActivity() {
        // The router result is cast to Activity, and null from the router becomes null here, so
        // callers must handle a missing activity.
        Object object = SDKRouter.getInstance().syncAction(ApplicationCache.get(), "coreData/getActivity", null);
        if (object != null) {
            return (Activity) object;
        } else {
            return null;
        }
    }

    /**
     * 系统的退出确认对话框，确认时回调 onSuccess，取消时回调 onFail
     *
     * @param context
     * @param callBack
     */
    protected void realExit(final Context context, final SDKRouterCallBack callBack) {
        // Posting to the main looper lets callers on any thread show the dialog; context should be
        // an Activity, since an AlertDialog generally cannot be shown from an application context.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Not cancelable, so the back key and outside taps cannot close it. Confirm calls
                // onSuccess("success", "确认退出"), and cancel calls onFail(-11001, "cancel", "取消退出").
                AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage("确认退出游戏？").
                        setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callBack.onSuccess("success", "确认退出");
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callBack.onFail(-11001, "cancel", "取消退出");
                            }
                        }).setCancelable(false).create();
                dialog.show();
            }
        });
    }
}
