/*
 * Forwards SDK router calls to whichever IChannel MsChannelManager currently holds, looking the
 * channel up again on every call, and answers -14006 "no route matched" when none is set. Most
 * forwarding methods wrap the caller's callback: some pass codes and messages through unchanged,
 * while others replace any failure with -11001 and a fixed message, keeping only the data. load
 * must run first, because it fills supportMap from an assets JSON file, and isSupport and
 * afterDeleteAccount read that map. login adds the channel identifier to the channel's result,
 * finishes sign-in through ChannelLoginHelper, and keeps a static ten-second fuse after certain
 * server failures.
 */
package com.ms.sdk.plugin.channel;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ms.sdk.base.custom.report.sdklog.SdkLogInfo;
import com.ms.sdk.base.custom.report.sdklog.SdkLogUtils;
import com.google.gson.Gson;
import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.router.facade.template.IProvider;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.plugin.channel.base.IChannel;
import com.ms.sdk.plugin.channel.bean.UserEventData;
import com.ms.sdk.plugin.channel.custom.report.DlogReport;
import com.ms.sdk.plugin.channel.helper.ChannelLoginHelper;
import com.ms.sdk.plugin.channel.helper.PaymentSwitchHelper;
import com.ms.sdk.plugin.channel.manager.MsChannelManager;
import com.ms.sdk.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 渠道代理，将调用转发给当前渠道的 IChannel 实现。
 */
public class MsChannelProxyProvider implements IChannel, IProvider {

    /**
     * Asset-relative path read by parseSupportConfig; the file is expected to hold a flat JSON
     * object whose keys are feature names and whose values are booleans.
     */
    private static final String supportFilePath = "msld/channel/support.json";

    /**
     * Per-instance support flags, filled only by parseSupportConfig and read by isSupport and
     * afterDeleteAccount; it stays empty until load has run.
     */
    HashMap<String, Boolean> supportMap = new HashMap<>();

    /**
     * 登录失败code
     */
    private static final int errorCode = 10010012;
    /**
     * 用以登录失败熔断时间记录
     */
    private static long fuseTime = -1;
    /**
     * 熔断时间
     */
    private static final int delayTime = 10 * 1000;

    /**
     * Static, so it is shared by every instance; it holds the last non-empty identifier seen in a
     * successful channel login and is used only as the tag in the fuse log entry, staying empty
     * until a login sets it.
     */
    private static String channelIdentify = "";

    @Override
    public void load(Context context) {
        // Only the support config is loaded here; the channel itself is obtained lazily from
        // MsChannelManager on each call.
        parseSupportConfig(context);
    }

    /**
     * 加载support.json配置
     * @param context
     */
    private void parseSupportConfig(Context context) {
        try {
            // A missing or empty file gives empty text, which the next check skips, so supportMap
            // stays as it was.
            String supportText = ResourceUtils.readAssets2String(context, supportFilePath);
            if (!TextUtils.isEmpty(supportText)) {
                // Parsed with a raw HashMap type, so the value types come from Gson's default JSON
                // mapping rather than being checked as Boolean.
                HashMap<String, Boolean> supportObject = new Gson().fromJson(supportText, HashMap.class);
                if (supportObject != null) {
                    // putAll merges rather than replaces, so a second load keeps earlier keys and
                    // overwrites duplicates with the newer values.
                    supportMap.putAll(supportObject);
                }
            }
        } catch (Exception e) {
            // Any read or parse error is printed and swallowed, leaving supportMap unchanged and
            // load completing normally.
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when no channel is set; otherwise it returns the channel's own policy bits with
     * bit 0 forced on, so the result is never 0 while a channel exists.
     */
    public int getChannelPolicy(Context context, Uri args) {
        IChannel channel = MsChannelManager.get().getIChannel();
        if (channel == null) {
            return 0;
        }
        // The cast requires the active channel to be a MsChannelProvider; any other IChannel
        // implementation would throw ClassCastException here.
        MsChannelProvider provider = (MsChannelProvider) channel;
        int relyingOnPolicy = provider.relyingOnLedouPolicy();
        // Worked example: a channel returning 2 gives 2 | 1 = 3, and a channel returning 0 gives
        // 1.
        return relyingOnPolicy | 1;
    }

    /**
     * Always returns a map with exactly the four keys realNameFlag, minors, age and pi, filling in
     * defaults for any that the stored user event data does not supply.
     */
    public Map getPolicyCertification(Context context, Uri args) {
        IChannel channel = MsChannelManager.get().getIChannel();

        // Defaults used when there is no channel, no user event data, or an empty field:
        // realNameFlag "1", minors "0", age "0", and pi null.
        String defaultRealNameFlag = "1";
        String defaultMinors = "0";
        String defaultAge = "0";
        String defaultPi = null;
        if (channel != null) {
            // The data is read statically from MsChannelProvider; the channel instance only
            // decides whether this lookup happens at all.
            UserEventData userEventData = MsChannelProvider.getUserEventData();
            if (userEventData != null) {
                // Each field is overridden only when it is non-empty. For example, age "" keeps
                // "0", while age "17" replaces it.
                defaultRealNameFlag = TextUtils.isEmpty(userEventData.realNameFlag) ? defaultRealNameFlag : userEventData.realNameFlag;
                defaultMinors = TextUtils.isEmpty(userEventData.minors) ? defaultMinors : userEventData.minors;
                defaultAge = TextUtils.isEmpty(userEventData.age) ? defaultAge : userEventData.age;
                defaultPi = TextUtils.isEmpty(userEventData.pi) ? defaultPi : userEventData.pi;
            }
        }

        // All values are Strings apart from pi, which can be null; callers must cope with the null
        // pi.
        Map resultMap = new HashMap();
        resultMap.put("realNameFlag", defaultRealNameFlag);
        resultMap.put("minors", defaultMinors);
        resultMap.put("age", defaultAge);
        resultMap.put("pi", defaultPi);
        return resultMap;
    }


    /**
     * Returns a boxed Boolean that is true only when MsChannelManager currently holds a channel.
     */
    public Object isChannel(Context context, Uri uri) {
        IChannel channel = MsChannelManager.get().getIChannel();
        return channel != null;
    }

    /**
     * 是否支持该方法
     *
     * @param context 上下文
     * @param uri     query参数
     * @return key为空时返回全部配置，否则返回该key是否支持
     */
    public Object isSupport(Context context, Uri uri) {
        // Reads the "key" query parameter; a missing parameter and an empty value are treated the
        // same way.
        final String key = uri.getQueryParameter("key");
        if (TextUtils.isEmpty(key)) {
            // The live field itself is returned, not a copy, so the caller sees later loads and
            // any changes the caller makes reach this provider.
            return supportMap;
        } else {
            if (supportMap.containsKey(key)) {
                return supportMap.get(key);
            } else {
                // Keys absent from support.json count as unsupported; before load has run, every
                // key falls into this branch.
                return false;
            }
        }
    }

    /**
     * 初始化
     *
     * @param context  上下文
     * @param args     query参数
     * @param callBack 回调
     */
    @Override
    public void init(final Context context, final Uri args, final SDKRouterCallBack callBack) {
        // Channel failures are collapsed to two codes: -11002 passes through unchanged and every
        // other code becomes -11001. The channel's message is always replaced.
        IChannel channel = MsChannelManager.get().getIChannel();
        if (channel != null) {
            channel.init(context, args, new SDKRouterCallBack() {
                @Override
                public void onSuccess(String msg, Object data) {
                    callBack.onSuccess(msg, data);
                }

                @Override
                public void onFail(int code, String msg, Object data) {
                    // For example, a channel failure with code -11005 reaches the caller as
                    // -11001, and -11002 arrives unchanged.
                    if (code != -11002) {
                        code = -11001;
                    }
                    callBack.onFail(code, "渠道初始化失败", data);
                }
            });
        } else {
            // Without a channel the caller gets -14006 synchronously, and the channel is never
            // contacted.
            callBack.onFail(-14006, "no route matched", null);
        }

    }

    /**
     * Channel sign-in followed by server login through ChannelLoginHelper. A server failure logs
     * the channel out and may arm the shared static fuse, which then rejects logins for a while
     * without contacting the channel.
     */
    @Override
    public void login(final Context context, Uri args, final SDKRouterCallBack callBack) {

        // fuseTime stays -1 until a qualifying failure, so the fuse check is skipped before the
        // first trip.
        if (fuseTime > 0) {
            // Worked example: if the fuse is set at t=1000 ms, a login at t=8000 gives 7000 <
            // 10000 and is rejected. A login at t=11000 gives exactly 10000, which is not below
            // delayTime, so it proceeds. Rejections do not move fuseTime, so the window is not
            // extended.
            if ((System.currentTimeMillis() - fuseTime) < delayTime) {
                callBack.onFail(errorCode, ResourceToolsUtils.getString("ms_sdk_channel_text_network_congestion"), "");
                // The fuse event is logged with the last identifier a successful login stored, or
                // "" if none has.
                SdkLogUtils.info(new SdkLogInfo("accountService", "serviceFuse", channelIdentify, ""));
                return;
            }
        }
        IChannel channel = MsChannelManager.get().getIChannel();
        if (channel != null) {
            channel.login(context, args, new SDKRouterCallBack() {
                @Override
                public void onSuccess(String msg, Object data) {
                    // The channel must deliver a JSONObject on success; other data types would
                    // throw ClassCastException here.
                    JSONObject jsonObject = (JSONObject) data;
                    // Fetched synchronously through the router on every success; a null or empty
                    // result skips the enrichment, and jsonObject goes on without a loginType.
                    String identifier = (String) SDKRouter.getInstance().syncAction(context, "coreData/getChannelIdentifier", null);
                    if (!TextUtils.isEmpty(identifier)) {
                        try {
                            jsonObject.put("loginType", identifier);
                            // Updated only after the put succeeds, so a failed put leaves the
                            // previous identifier in place.
                            channelIdentify = identifier;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The second stage sends the channel's result, now carrying loginType, to the
                    // server login. The caller's callback is answered only after this stage, not
                    // after the channel stage.
                    ChannelLoginHelper.ledouLogin(jsonObject, new SDKRouterCallBack() {
                        @Override
                        public void onSuccess(String msg, Object data) {
                            callBack.onSuccess(msg, data);
                        }

                        @Override
                        public void onFail(int code, String msg, Object data) {
                            // The logout runs before the failure reaches the caller, for every
                            // server failure code, including ones that do not arm the fuse.
                            MsChannelProvider.logoutFunction();
                            // Only HTTP-style 429 or this class's own errorCode arm the fuse; the
                            // failure is still delivered with its original code and message.
                            if (code == 429 || code == errorCode) {
                                //开启登录熔断
                                fuseTime = System.currentTimeMillis();
                            }
                            callBack.onFail(code, msg, data);
                        }
                    });
                }

                @Override
                public void onFail(int code, String msg, Object data) {
                    // A channel-stage failure keeps the channel's message but always reports
                    // -11001. It never reaches the server stage and never arms the fuse.
                    callBack.onFail(-11001, msg, data);
                }
            });
        } else {
            callBack.onFail(-14006, "no route matched", null);
        }
    }

    /**
     * 支付
     *
     * @param context  上下文
     * @param args     充值信息
     * @param callBack 回调
     */
    @Override
    public void pay(final Context context, final Uri args, final SDKRouterCallBack callBack) {
        // Unlike most operations here, payment failures keep the channel's own code and message.
        IChannel channel = MsChannelManager.get().getIChannel();
        if (channel != null) {
            channel.pay(context, args, new SDKRouterCallBack() {
                @Override
                public void onSuccess(String msg, Object data) {
                    callBack.onSuccess(msg, data);
                }

                @Override
                public void onFail(int code, String msg, Object data) {
                    callBack.onFail(code, msg, data);
                }
            });
        } else {
            callBack.onFail(-14006, "no route matched", null);
        }
    }


    @Override
    public void logout(final Context context, Uri uri, final SDKRouterCallBack callBack) {
        // The log event is reported before the channel check, so it is sent even when the call
        // ends in -14006.
        DlogReport.report("mssdk_channel_login", "channel_logout_call", "", "");
        IChannel channel = MsChannelManager.get().getIChannel();
        if (channel != null) {
            channel.logout(context, uri, new SDKRouterCallBack() {
                @Override
                public void onSuccess(String msg, Object data) {
                    callBack.onSuccess(msg, data);
                }

                @Override
                public void onFail(int code, String msg, Object data) {
                    // Failure drops the channel's code and message and keeps only data. The same
                    // pattern is used by switchAccount, showFloatView, dismissFloatView,
                    // dataReport, showDashBoard, gotoForum and gotoPrivilege, each with its own
                    // fixed text.
                    callBack.onFail(-11001, "渠道登出失败", data);
                }
            });
        } else {
            callBack.onFail(-14006, "no route matched", null);
        }
    }

    @Override
    public void switchAccount(final Context context, Uri uri, final SDKRouterCallBack callBack) {
        IChannel channel = MsChannelManager.get().getIChannel();
        if (channel != null) {
            channel.switchAccount(context, uri, new SDKRouterCallBack() {
                @Override
                public void onSuccess(String msg, Object data) {
                    callBack.onSuccess(msg, data);
                }

                @Override
                public void onFail(int code, String msg, Object data) {
                    callBack.onFail(-11001, "渠道切换账号失败", data);
                }
            });
        } else {
            callBack.onFail(-14006, "no route matched", null);
        }
    }

    /**
     * 设置第三方登录信息
     *
     * @param context 上下文
     * @param args    query参数
     */
    @Override
    public Object setThirdLoginInfo(Context context, Uri args) {
        // Synchronous, with no callback; the channel's return value is handed back as-is.
        IChannel channel = MsChannelManager.get().getIChannel();
        if (channel != null) {
            return channel.setThirdLoginInfo(context, args);
        }
        // Without a channel the result is an Integer 0, not null.
        return 0;
    }

    /**
     * 渠道退出
     *
     * @param context  上下文
     * @param uri      query参数
     * @param callBack 回调
     */
    @Override
    public void exit(final Context context, Uri uri, final SDKRouterCallBack callBack) {
        IChannel channel = MsChannelManager.get().getIChannel();
        if (channel != null) {
            // Requires a MsChannelProvider, like getChannelPolicy. When the provider uses its own
            // exit dialog, realExit receives the caller's callback directly, the uri is not
            // passed, and channel.exit is never called.
            MsChannelProvider provider = (MsChannelProvider) channel;
            if (provider.isUseCustomExitDialog()) {
                provider.realExit(context, callBack);
            } else {
                channel.exit(context, uri, new SDKRouterCallBack() {
                    @Override
                    public void onSuccess(String msg, Object data) {
                        callBack.onSuccess(msg, data);
                    }

                    @Override
                    public void onFail(int code, String msg, Object data) {
                        callBack.onFail(-11001, "渠道退出失败", data);
                    }
                });
            }
        } else {
            callBack.onFail(-14006, "no route matched", null);
        }

    }

    /**
     * 显示悬浮窗
     *
     * @param context  上下文
     * @param uri      query参数
     * @param callBack 回调
     */
    @Override
    public void showFloatView(Context context, Uri uri, final SDKRouterCallBack callBack) {
        IChannel channel = MsChannelManager.get().getIChannel();
        if (channel != null) {
            channel.showFloatView(context, uri, new SDKRouterCallBack() {
                @Override
                public void onSuccess(String msg, Object data) {
                    callBack.onSuccess(msg, data);
                }

                @Override
                public void onFail(int code, String msg, Object data) {
                    callBack.onFail(-11001, "渠道显示悬浮窗失败", data);
                }
            });
        } else {
            callBack.onFail(-14006, "no route matched", null);
        }
    }

    /**
     * 关闭浮标
     *
     * @param context  上下文
     * @param uri      query参数
     * @param callBack 回调
     */
    @Override
    public void dismissFloatView(Context context, Uri uri, final SDKRouterCallBack callBack) {
        IChannel channel = MsChannelManager.get().getIChannel();
        if (channel != null) {
            channel.dismissFloatView(context, uri, new SDKRouterCallBack() {
                @Override
                public void onSuccess(String msg, Object data) {
                    callBack.onSuccess(msg, data);
                }

                @Override
                public void onFail(int code, String msg, Object data) {
                    callBack.onFail(-11001, "渠道关闭悬浮窗失败", data);
                }
            });
        } else {
            callBack.onFail(-14006, "no route matched", null);
        }
    }

    /**
     * 上报
     *
     * @param context  上下文
     * @param uri      query参数
     * @param callBack 回调
     */
    @Override
    public void dataReport(Context context, Uri uri, final SDKRouterCallBack callBack) {
        // Report failures from the channel are turned into -11001 with a fixed message, so callers
        // cannot tell the channel's own failure reasons apart.
        IChannel channel = MsChannelManager.get().getIChannel();
        if (channel != null) {
            channel.dataReport(context, uri, new SDKRouterCallBack() {
                @Override
                public void onSuccess(String msg, Object data) {
                    callBack.onSuccess(msg, data);
                }

                @Override
                public void onFail(int code, String msg, Object data) {
                    callBack.onFail(-11001, "渠道数据上报失败", data);
                }
            });
        } else {
            callBack.onFail(-14006, "no route matched", null);
        }
    }

    /**
     * 获取支付方式id
     *
     * @param context 上下文
     * @param uri     query参数
     * @return 支付方式id，无渠道时为null
     */
    @Override
    public String getPayMethodId(Context context, Uri uri) {
        // Synchronous lookup; it returns null when no channel is present.
        IChannel channel = MsChannelManager.get().getIChannel();
        if (channel != null) {
            return channel.getPayMethodId(context, uri);
        }
        return null;
    }

    /**
     * 获取支付参数
     *
     * @param context  上下文
     * @param uri      query参数
     * @param callBack 获取参数回调
     */
    @Override
    public void getPaymentParam(final Context context, Uri uri, final SDKRouterCallBack callBack) {
        IChannel channel = MsChannelManager.get().getIChannel();
        if (channel != null) {
            channel.getPaymentParam(context, uri, new SDKRouterCallBack() {
                @Override
                public void onSuccess(String msg, Object data) {
                    // On success the message slot carries the channel identifier rather than a
                    // message. If the router returns null, the channel's own msg is used instead.
                    // A non-null non-String result would throw ClassCastException.
                    Object identifier = SDKRouter.getInstance().syncAction(context, "coreData/getChannelIdentifier", null);
                    String id = (identifier != null) ? (String) identifier : msg;
                    callBack.onSuccess(id, data);
                }

                @Override
                public void onFail(int code, String msg, Object data) {
                    // Failures lose the channel's code and message, as with the other normalized
                    // operations.
                    callBack.onFail(-11001, "渠道获取支付参数失败", data);
                }
            });
        } else {
            callBack.onFail(-14006, "no route matched", null);
        }
    }

    /**
     * 显示用户中心
     *
     * @param context  上下文
     * @param uri      query参数
     * @param callBack 回调
     */
    @Override
    public void showDashBoard(Context context, Uri uri, final SDKRouterCallBack callBack) {
        IChannel channel = MsChannelManager.get().getIChannel();
        if (channel != null) {
            channel.showDashBoard(context, uri, new SDKRouterCallBack() {
                @Override
                public void onSuccess(String msg, Object data) {
                    callBack.onSuccess(msg, data);
                }

                @Override
                public void onFail(int code, String msg, Object data) {
                    callBack.onFail(-11001, "渠道显示用户中心失败", data);
                }
            });
        } else {
            callBack.onFail(-14006, "no route matched", null);
        }
    }

    @Override
    public void getCertification(Context context, Uri uri, final SDKRouterCallBack callBack) {
        IChannel channel = MsChannelManager.get().getIChannel();
        if (channel != null) {
            channel.getCertification(context, uri, new SDKRouterCallBack() {
                @Override
                public void onSuccess(String msg, Object data) {
                    // The success data must be a HashMap; the map is changed in place, so the
                    // channel's own map object gains the key.
                    HashMap map = (HashMap) data;
                    if (!map.containsKey("age")) {
                        // A missing age is filled with the Integer -1, whereas
                        // getPolicyCertification uses String values; callers reading age should
                        // expect either type.
                        map.put("age", -1);
                    }
                    callBack.onSuccess(msg, map);
                }

                @Override
                public void onFail(int code, String msg, Object data) {
                    callBack.onFail(code, msg, data);
                }
            });
        } else {
            callBack.onFail(-14006, "no route matched", null);
        }
    }

    @Override
    public void callCertification(Context context, Uri uri, final SDKRouterCallBack callBack) {
        IChannel channel = MsChannelManager.get().getIChannel();
        if (channel != null) {
            channel.callCertification(context, uri, new SDKRouterCallBack() {
                @Override
                public void onSuccess(String msg, Object data) {
                    // A null callback is only logged, on success as on failure. The certification
                    // result is then not delivered anywhere.
                    if (callBack != null) {
                        // Same age defaulting as getCertification; failures pass through with the
                        // channel's code.
                        HashMap map = (HashMap) data;
                        if (!map.containsKey("age")) {
                            map.put("age", -1);
                        }
                        callBack.onSuccess(msg, map);
                    } else {
                        MSLog.i("callCertification", "callBack is null");
                    }
                }

                @Override
                public void onFail(int code, String msg, Object data) {
                    if (callBack != null) {
                        callBack.onFail(code, msg, data);
                    } else {
                        MSLog.i("callCertification", "callBack is null");
                    }
                }
            });
        } else if (callBack != null) {
            // With no channel and a null callback, nothing is reported at all.
            callBack.onFail(-14006, "no route matched", null);
        }
    }

    /**
     * The wrapped callbacks tolerate a null caller callback; a failure is reported as -11001 with
     * a fixed message.
     */
    @Override
    public void gotoForum(Context context, Uri uri, final SDKRouterCallBack callBack) {
        IChannel channel = MsChannelManager.get().getIChannel();
        if (channel != null) {
            channel.gotoForum(context, uri, new SDKRouterCallBack() {
                @Override
                public void onSuccess(String msg, Object data) {
                    if (callBack != null) {
                        callBack.onSuccess(msg, data);
                    }
                }

                @Override
                public void onFail(int code, String msg, Object data) {
                    if (callBack != null)
                        callBack.onFail(-11001, "跳转游戏社区失败", data);
                }
            });
        } else {
            callBack.onFail(-14006, "no route matched", null);
        }
    }

    @Override
    public void gotoPrivilege(Context context, Uri uri, final SDKRouterCallBack callBack) {
        IChannel channel = MsChannelManager.get().getIChannel();
        if (channel != null) {
            channel.gotoPrivilege(context, uri, new SDKRouterCallBack() {
                @Override
                public void onSuccess(String msg, Object data) {
                    if (callBack != null) {
                        callBack.onSuccess(msg, data);
                    }
                }

                @Override
                public void onFail(int code, String msg, Object data) {
                    if (callBack != null)
                        callBack.onFail(-11001, "跳转特权页面失败", data);
                }
            });
        } else {
            callBack.onFail(-14006, "no route matched", null);
        }
    }

    /**
     * querySubscription, manageSubscription and reportComsumed forward results with the channel's
     * codes and messages unchanged.
     */
    @Override
    public void querySubscription(Context context, Uri uri, SDKRouterCallBack callBack) {
        IChannel channel = MsChannelManager.get().getIChannel();
        if (channel != null) {
            channel.querySubscription(context, uri, new SDKRouterCallBack() {
                @Override
                public void onSuccess(String msg, Object data) {
                    callBack.onSuccess(msg, data);
                }

                @Override
                public void onFail(int code, String msg, Object data) {
                    callBack.onFail(code, msg, data);
                }
            });
        } else {
            callBack.onFail(-14006, "no route matched", null);
        }
    }

    @Override
    public void manageSubscription(Context context, Uri uri, SDKRouterCallBack callBack) {
        IChannel channel = MsChannelManager.get().getIChannel();
        if (channel != null) {
            channel.manageSubscription(context, uri, new SDKRouterCallBack() {
                @Override
                public void onSuccess(String msg, Object data) {
                    callBack.onSuccess(msg, data);
                }

                @Override
                public void onFail(int code, String msg, Object data) {
                    callBack.onFail(code, msg, data);
                }
            });
        } else {
            callBack.onFail(-14006, "no route matched", null);
        }
    }

    @Override
    public void reportComsumed(Context context, Uri uri, final SDKRouterCallBack callBack) {
        IChannel channel = MsChannelManager.get().getIChannel();
        if (channel != null) {
            channel.reportComsumed(context, uri, new SDKRouterCallBack() {
                @Override
                public void onSuccess(String msg, Object data) {
                    callBack.onSuccess(msg, data);
                }

                @Override
                public void onFail(int code, String msg, Object data) {
                    callBack.onFail(code, msg, data);
                }
            });
        } else {
            callBack.onFail(-14006, "no route matched", null);
        }
    }


    /**
     * The caller's callBack is never invoked; completion is signalled only through
     * MsChannelProvider.logout.
     */
    public void afterDeleteAccount(Context context, Uri uri, SDKRouterCallBack callBack) {
        MSLog.d("channel", "afterDeleteAccount --> key:logout");
        // Runs only when support.json marks "logout"; without load, or with the key absent, this
        // branch is skipped.
        if (supportMap.containsKey("logout") && supportMap.get("logout")) {
            // The channel logout goes through this class's logout, so the log event is still
            // reported. Its result is ignored by the empty callback.
            logout(context, uri, new SDKRouterCallBack() {
                @Override
                public void onSuccess(String msg, Object data) {

                }

                @Override
                public void onFail(int code, String msg, Object data) {

                }
            });
        }
        // The provider-level logout always runs with logoutReason "2", whether or not the channel
        // logout branch was taken or succeeded.
        HashMap validMap = new HashMap();
        validMap.put("logoutReason", "2");
        MsChannelProvider.logout(validMap);
    }

    /**
     * Results pass through unchanged; only the missing-channel case produces its own code.
     */
    @Override
    public void deleteAccount(Context context, Uri uri, final SDKRouterCallBack callBack) {
        IChannel channel = MsChannelManager.get().getIChannel();
        if (channel != null) {
            channel.deleteAccount(context, uri, new SDKRouterCallBack() {
                @Override
                public void onSuccess(String msg, Object data) {
                    callBack.onSuccess(msg, data);
                }

                @Override
                public void onFail(int code, String msg, Object data) {
                    callBack.onFail(code, msg, data);
                }
            });
        } else {
            callBack.onFail(-14006, "no route matched", null);
        }
    }


    /**
     * 返回键事件交给渠道处理
     */
    @Override
    public void onBackPressed(Context context, Uri uri, SDKRouterCallBack callBack) {
        // The caller's callback goes straight to the channel without a wrapper. Without a channel
        // nothing is called, so the callback is never invoked.
        IChannel channel = MsChannelManager.get().getIChannel();
        if (channel != null) {
            channel.onBackPressed(context, uri, callBack);
        }
    }

    /**
     * queryVersionDetail and startUpgrade both forward the channel's codes and messages unchanged.
     */
    @Override
    public void queryVersionDetail(Context context, Uri uri, final SDKRouterCallBack callBack) {
        IChannel channel = MsChannelManager.get().getIChannel();
        if (channel != null) {
            channel.queryVersionDetail(context, uri, new SDKRouterCallBack() {
                @Override
                public void onSuccess(String msg, Object data) {
                    callBack.onSuccess(msg, data);
                }

                @Override
                public void onFail(int code, String msg, Object data) {
                    callBack.onFail(code, msg, data);
                }
            });
        } else {
            callBack.onFail(-14006, "no route matched", null);
        }
    }

    @Override
    public void startUpgrade(Context context, Uri uri, final SDKRouterCallBack callBack) {
        IChannel channel = MsChannelManager.get().getIChannel();
        if (channel != null) {
            channel.startUpgrade(context, uri, new SDKRouterCallBack() {
                @Override
                public void onSuccess(String msg, Object data) {
                    callBack.onSuccess(msg, data);
                }

                @Override
                public void onFail(int code, String msg, Object data) {
                    callBack.onFail(code, msg, data);
                }
            });
        } else {
            callBack.onFail(-14006, "no route matched", null);
        }
    }

    /**
     * Not routed through the channel; it goes straight to ChannelLoginHelper with two integer
     * fields parsed from the query.
     */
    public void refreshUserInfo(Context context, Uri uri, SDKRouterCallBack callBack) {
        try {
            // A missing "field" or "newField" parameter becomes 0. For example, "?field=3" passes
            // 3 and 0.
            ChannelLoginHelper.refreshAccountInfo(Integer.parseInt(uri.getQueryParameter("field") == null ? "0": uri.getQueryParameter("field")),
                    Integer.parseInt(uri.getQueryParameter("newField") == null ? "0": uri.getQueryParameter("newField")),
                    callBack);
        } catch (NumberFormatException e) {
            // A non-numeric value is caught and only printed, so refreshAccountInfo is not called
            // and the callback receives nothing.
            e.printStackTrace();
        }
    }

    public void getPaymentSwitchConfig(Context context, Uri uri, SDKRouterCallBack callBack) {
        // A missing product_id is passed on as null; any check for it happens in
        // PaymentSwitchHelper.
        String gameProductId = uri.getQueryParameter("product_id");
        PaymentSwitchHelper.getInstance().getPaymentSwitchConfig(context, gameProductId, callBack);
    }

    /**
     * Cloud messages go through the channel with results unchanged; no channel gives -14006.
     */
    @Override
    public void sendMsgToCloud(Context context, Uri uri, final SDKRouterCallBack callBack) {
        IChannel channel = MsChannelManager.get().getIChannel();
        if (channel != null) {
            channel.sendMsgToCloud(context, uri, new SDKRouterCallBack() {
                @Override
                public void onSuccess(String msg, Object data) {
                    callBack.onSuccess(msg, data);
                }

                @Override
                public void onFail(int code, String msg, Object data) {
                    callBack.onFail(code, msg, data);
                }
            });
        } else {
            callBack.onFail(-14006, "no route matched", null);
        }
    }

    /**
     * Resource pre-download is forwarded with the channel's codes and messages unchanged.
     */
    @Override
    public void resPreDownload(final Context context, Uri uri, final SDKRouterCallBack callBack) {
        IChannel channel = MsChannelManager.get().getIChannel();
        if (channel != null) {
            channel.resPreDownload(context, uri, new SDKRouterCallBack() {
                @Override
                public void onSuccess(String msg, Object data) {
                    callBack.onSuccess(msg, data);
                }

                @Override
                public void onFail(int code, String msg, Object data) {
                    callBack.onFail(code, msg, data);
                }
            });
        } else {
            callBack.onFail(-14006, "no route matched", null);
        }
    }
}
