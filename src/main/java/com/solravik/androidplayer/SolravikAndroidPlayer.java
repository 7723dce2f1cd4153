/*
 * Bridges a Unity game to an Android login, payment and compliance SDK. Unity calls the public
 * methods, which route each request to MSLDSDK or SDKRouter actions chosen by the channel type
 * from ChannelTypeMgr, and results go back to Unity through UnityPlayer.UnitySendMessage. Static
 * fields hold the init and login flags, the player's display label and the anti-addiction data;
 * the SDK notify listener, the login and payment flows and logout all share them. onCreate must
 * run first: it sets up the channel, resets that static state, registers the listener and starts
 * SDK init, and the init result gates login, whose result in turn gates payment. On the
 * QINGTIANZHU channel every channelProxy action is preceded by a channelProxy/isSupport check.
 */
package com.solravik.androidplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ms.sdk.api.MSLDSDK;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.core.callback.MSLDCallback;
import com.ms.sdk.core.callback.MSLDNotifyListener;
import com.ms.sdk.core.callback.MSLDPayCallback;
import com.ms.sdk.plugin.login.bean.MSLDAccount;
import com.ms.sdk.utils.EncryptUtils;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle overrides call super first and then forward the same arguments to MSLDSDK.Act; the
 * remaining methods are entry points that each dispatch on the current channel type.
 */
public class SolravikAndroidPlayer extends UnityPlayerActivity {
    /**
     * Used both by the direct Log.i/Log.e calls, which always print, and by the Log helper, which
     * prints only when debugLog is set.
     */
    private static String TAG = "SolravikAndroidPlayer";

    /**
     * Read in onCreate to set the SDK's debug mode and checked by the Log helper on every call;
     * while false, Log(...) messages are dropped but direct Log.i/Log.e calls still print.
     */
    protected static boolean debugLog = false;
    /**
     * Display label returned by GetUserName: the account's phone number when it is non-empty,
     * otherwise its playerId; NotifyCleanAccountInfoInGame resets it to "". Example: phone "" and
     * playerId "p9" give "p9".
     */
    protected static String account_info_label = "";

    /**
     * Set only by the initSDK callbacks; while it is false, ShowSkynetLoginView returns at once.
     * Being static it outlives the activity, which is why onCreate clears it again.
     */
    private static boolean initResult = false;//初始化结果
    /**
     * Set true by each successful login path and by the account-switch notification, and false at
     * login start and on logout; ShowChargeView refuses to charge while it is false.
     */
    private static boolean loginResult = false;//登录结果

    /**
     * One shared instance that every anti-addiction notification fills through setData and then
     * sends to Unity via notify2UnityLDLimitData; onCreate resets it.
     */
    protected static NotifyLDLimitData antiAddictionData = new NotifyLDLimitData();

    /**
     * Switches on the integer cond; codes not listed fall to default and are ignored. Several
     * branches cast data to HashMap or MSLDAccount, so each code relies on the SDK delivering
     * exactly that type.
     */
    private MSLDNotifyListener notifyListener = new MSLDNotifyListener() {
        @Override
        public void notify(int cond, String msg, final Object data) {
            Log.i(TAG, "收到通知:" + cond);
            switch (cond) {
                case 1:
                    // Unity hears OnSwitchAccount at once and OnLoginFinish 200 ms later; until
                    // the delayed task runs, loginResult and account_info_label still hold the
                    // previous account's values.
                    final MSLDAccount account = (MSLDAccount) data;
                    //通知游戏收到通知
                    UnityPlayer.UnitySendMessage("SkynetMsgReceiver", "OnSwitchAccount", account.openId);
                    //延时200ms后通知游戏登录完成
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The Handler created with no argument is bound to the looper of the
                            // thread that delivered notify, so this task runs later on that same
                            // thread.
                            loginResult = true;
                            if (account.phoneNumber != null && !account.phoneNumber.isEmpty()) {
                                account_info_label = account.phoneNumber;
                            } else {
                                account_info_label = account.playerId;
                            }
                            UnityPlayer.UnitySendMessage("SkynetMsgReceiver", "OnLoginFinish", account.openId);
                        }
                    }, 200);
                    break;
                case 2:
                    // Codes 2 and 12 both clear the in-game login state and send OnLogout to
                    // Unity.
                    NotifyCleanAccountInfoInGame();
                    break;
                case 3:
                    //解密充值结果并解析订单
                    String encryptedData = data.toString();
                    Object publicKey = SDKRouter.getInstance().syncAction(UnityPlayer.currentActivity, "coreData/getPublicKey", null);
                    // A null router result becomes an empty key string instead of stopping here.
                    String pubKey = publicKey != null ? (String) publicKey : "";
                    // The cipher transform is fixed to RSA/ECB/PKCS1Padding, so the payload must
                    // have been produced with matching padding.
                    byte[] decrypt = EncryptUtils.decryptRSA(Base64.decode(encryptedData.getBytes(), Base64.NO_WRAP),
                            Base64.decode((pubKey.getBytes()), Base64.NO_WRAP), true, "RSA/ECB/PKCS1Padding");
                    // new String(bytes) uses the platform default charset, which is UTF-8 on
                    // Android.
                    String content = new String(decrypt);
                    try {
                        JSONObject respData = new JSONObject(content);
                        JSONArray jsonArray = respData.getJSONArray("response");
                        // Each element must carry string fields orderNo and playerId. getString
                        // throws JSONException when one is missing; that ends the loop and is
                        // caught below, as is content that is not a JSON object with a "response"
                        // array.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = (JSONObject) jsonArray.get(i);
                            String SDK_order_no = object.getString("orderNo");
                            String SDK_playerId = object.getString("playerId");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 4: {
                    // Codes 4 and 11 copy limitStatus and limitReason from the map into the shared
                    // data, with 2 and 3 respectively as the first setData argument, then push the
                    // data to Unity.
                    HashMap<String, Object> channelForceCond = (HashMap<String, Object>) data;
                    String force_limit = (String) channelForceCond.get("limitStatus");
                    String limitReason = (String) channelForceCond.get("limitReason");
                    antiAddictionData.setData(2, force_limit, limitReason);
                    notify2UnityLDLimitData(antiAddictionData);
                    break;
                }
                // Code 5 goes through handlePolicyNoAuthPlayTimeLimit, which asks the SDK for
                // real-name info before notifying Unity.
                case 5:
                    handlePolicyNoAuthPlayTimeLimit(data);
                    break;
                // Codes 6 and 7 carry only limitReason; the status is fixed to "1" and the first
                // setData argument is 5 or 4.
                case 6:
                    HashMap<String, Object> vacationCond = (HashMap<String, Object>) data;
                    String limitReason2 = (String) vacationCond.get("limitReason");
                    antiAddictionData.setData(5, "1", limitReason2);
                    notify2UnityLDLimitData(antiAddictionData);
                    break;
                case 7:
                    HashMap<String, Object> vacationCommdCond = (HashMap<String, Object>) data;
                    String limitReason3 = (String) vacationCommdCond.get("limitReason");
                    antiAddictionData.setData(4, "1", limitReason3);
                    notify2UnityLDLimitData(antiAddictionData);
                    break;
                // Code 8 refreshes only the display label from the map's "account" entry;
                // loginResult is left as it is and nothing is sent to Unity.
                case 8:
                    HashMap<String, Object> map = (HashMap<String, Object>) data;
                    MSLDAccount new_account = (MSLDAccount) map.get("account");
                    if (new_account.phoneNumber != null && !new_account.phoneNumber.isEmpty()) {
                        account_info_label = new_account.phoneNumber;
                    } else {
                        account_info_label = new_account.playerId;
                    }
                    break;
                case 11: {
                    HashMap<String, Object> bindPhoneWithNoAuthCond = (HashMap<String, Object>) data;
                    String force_limit = (String) bindPhoneWithNoAuthCond.get("limitStatus");
                    String limitReason = (String) bindPhoneWithNoAuthCond.get("limitReason");
                    antiAddictionData.setData(3, force_limit, limitReason);
                    notify2UnityLDLimitData(antiAddictionData);
                    break;
                }
                case 12:
                    NotifyCleanAccountInfoInGame();
                    break;
                case 14:
                    //游戏内用户拉起电话认证界面
                    ShowPhoneAuthenticationUI();
                    break;
                // Codes 14 and 15 open SDK verification screens; if either screen's action fails,
                // the player is sent back to login.
                case 15:
                    ShowMinorsParentalAuthenticationUI();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Stores the limit with 1 as the first setData argument, then looks up real-name info on the
     * UI thread; a realNameStatus of 5 replaces the stored data with first argument 6. The success
     * and failure callbacks both send the data, so each lookup that answers produces one
     * notification. Example: status 3 leaves the values stored with 1.
     */
    private void handlePolicyNoAuthPlayTimeLimit(Object data) {
        HashMap<String, Object> res = (HashMap<String, Object>) data;
        // Declared final so the callbacks can read them after this method has returned.
        final String force_limit = (String) res.get("limitStatus");
        final String limitReason = (String) res.get("limitReason");
        antiAddictionData.setData(1, force_limit, limitReason);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MSLDSDK.action(SolravikAndroidPlayer.this, "policy/getRealNameInfo", null, new MSLDCallback() {
                    @Override
                    public void onSuccess(String msg, Object data) {
                        HashMap<String, Object> realNameInfo = (HashMap<String, Object>) data;
                        // The cast needs an Integer stored under realNameStatus in the returned
                        // map.
                        int realNameStatus = (int) realNameInfo.get("realNameStatus");
                        if (realNameStatus == 5) {
                            antiAddictionData.setData(6, force_limit, limitReason);
                        }
                        notify2UnityLDLimitData(antiAddictionData);
                    }

                    @Override
                    public void onFail(int i, String s, Object o) {
                        notify2UnityLDLimitData(antiAddictionData);
                    }
                });
            }
        });
    }

    /**
     * Drops null data or data that reports itself empty; otherwise fastjson serializes the object
     * from its getters, the JSON is logged and it is sent to Unity's SkynetMsgReceiver as
     * OnLDPanguLimitDataNotify.
     */
    private void notify2UnityLDLimitData(NotifyLDLimitData data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        String content = JSON.toJSONString(data);
        Log.i(TAG, content);
        UnityPlayer.UnitySendMessage("SkynetMsgReceiver", "OnLDPanguLimitDataNotify", content);
    }

    @Override
    protected void onCreate(Bundle icicle) {
        // Channel setup comes first because later calls ask ChannelTypeMgr for the channel type.
        // Debug mode is set before MSLDSDK.Act.onCreate. The static flags and limit data are reset
        // before the listener is registered and init starts, so an earlier activity in the same
        // process does not leave stale values behind.
        super.onCreate(icicle);
        //初始化渠道
        ChannelTypeMgr.getInstance().Init(this);
        MSLDSDK.setDebugEnable(debugLog);
        Log("MSLDSDK准备onCreate");
        MSLDSDK.Act.onCreate(this, icicle);
        initResult = false;
        loginResult = false;
        antiAddictionData.reset();

        MSLDSDK.registerNotifyListener(notifyListener);

        Log("MSLDSDK准备initSDK");
        // initResult is known only when this callback fires; until then ShowSkynetLoginView
        // returns without doing anything.
        MSLDSDK.initSDK(this, new MSLDCallback() {
            @Override
            public void onSuccess(String msg, Object customData) {
                initResult = true;
                Log("MSLDSDK初始化成功");
            }

            @Override
            public void onFail(int code, String msg, Object customData) {
                initResult = false;
                Log("MSLDSDK初始化失败");
            }
        });
    }

    @Override
    protected void onNewIntent(Intent paramIntent) {
        super.onNewIntent(paramIntent);
        MSLDSDK.Act.onNewIntent(this, paramIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MSLDSDK.Act.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        MSLDSDK.Act.onRestart(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        MSLDSDK.Act.onSaveInstanceState(this, outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        MSLDSDK.Act.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPause: the channel float view is shown on every resume and dismissed on
        // every pause, in both cases only for the QINGTIANZHU channel.
        MSLDSDK.Act.onResume(this);
        ShowChannelFloatView();

    }

    @Override
    protected void onPause() {
        super.onPause();
        MSLDSDK.Act.onPause(this);
        HideChannelFloatView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MSLDSDK.Act.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MSLDSDK.Act.onDestroy(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MSLDSDK.Act.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * 显示用户协议
     */
    public void ShowUserAgreementViewUnify() {
        // Both agreement views use the same showProtocols action and differ only in the "index"
        // prop: "1" here and "2" in ShowUserSecretViewUnify. Results are only logged.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "用户协议入口");
                HashMap<String, Object> props = new HashMap<>(1);
                props.put("index", "1");
                MSLDSDK.action(SolravikAndroidPlayer.this, "initGreenChannel/protocol/showProtocols", props, new MSLDCallback() {
                    @Override
                    public void onSuccess(String msg, Object data) {
                        Log.i(TAG, "用户协议");
                    }

                    @Override
                    public void onFail(int code, String msg, Object data) {
                        Log.i(TAG, "用户协议-失败");
                    }
                });
            }
        });
    }

    public void ShowUserSecretViewUnify() {
        // Same call as the user agreement view, but with index "2".
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "隐私政策入口");
                HashMap<String, Object> props = new HashMap<>(1);
                props.put("index", "2");
                MSLDSDK.action(SolravikAndroidPlayer.this, "initGreenChannel/protocol/showProtocols", props, new MSLDCallback() {
                    @Override
                    public void onSuccess(String msg, Object data) {
                        Log.i(TAG, "隐私政策");
                    }

                    @Override
                    public void onFail(int code, String msg, Object data) {
                        Log.i(TAG, "隐私政策-失败");
                    }
                });
            }
        });
    }

    /*
    * 显示注销账号界面
    * */
    public void ShowDeleteAccountUI() {
        // Posted to the UI thread; the SDK's result is only logged and Unity is not told.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MSLDSDK.action(SolravikAndroidPlayer.this, "deleteAccount/deleteAccount", null, new MSLDCallback() {
                    @Override
                    public void onSuccess(String msg, Object data) {
                        Log.i(TAG, "注销账号-成功");
                    }

                    @Override
                    public void onFail(int code, String msg, Object data) {
                        Log.i(TAG, "注销账号-失败");
                    }
                });
            }
        });
    }

    //拉起登录界面
    public static void ShowSkynetLoginView(final Activity context) {
        //检测是否初始化成功
        if (!initResult) {
            // Without a successful init nothing is attempted and Unity receives no message.
            return;
        }
        Log("ShowSkynetLoginView");
        // Cleared before the attempt so payment stays blocked until a success callback sets it
        // again; a failed login leaves it false.
        loginResult = false;
        // The method is static, so it posts to the main looper instead of using runOnUiThread; SDK
        // calls take UnityPlayer.currentActivity.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The LD_JUHE path tries a silent auto-login and opens the full login panel only
                // when that fails. Both success paths set the label, send OnLoginFinish with the
                // openId and then show the agreement-upgrade page.
                if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_JUHE) {
                    //先尝试自动登录
                    MSLDSDK.action(UnityPlayer.currentActivity, "account/autoLogin",
                            new HashMap<String, Object>(), new MSLDCallback<MSLDAccount>() {
                                @Override
                                public void onSuccess(String msg, MSLDAccount content) {
                                    loginResult = true;
                                    Log("自动登录成功：" + content.openId);
                                    if (content.phoneNumber != null && !content.phoneNumber.isEmpty()) {
                                        account_info_label = content.phoneNumber;
                                    } else {
                                        account_info_label = content.playerId;
                                    }
                                    //通知游戏登录状态
                                    UnityPlayer.UnitySendMessage("SkynetMsgReceiver", "OnLoginFinish", content.openId);
                                    ShowAgreementUpdate();
                                }

                                @Override
                                public void onFail(int code, String msg, Object data) {
                                    Log("自动登录失败，开始拉起登录面板:code" + code + ";msg:" + msg);
                                    // The failure callback of this call has an empty body, so
                                    // Unity is not told and loginResult stays false.
                                    MSLDSDK.action(UnityPlayer.currentActivity, "account/login",
                                            new HashMap<String, Object>(), new MSLDCallback<MSLDAccount>() {
                                                @Override
                                                public void onSuccess(String msg, MSLDAccount content) {
                                                    loginResult = true;
                                                    if (content.phoneNumber != null && !content.phoneNumber.isEmpty()) {
                                                        account_info_label = content.phoneNumber;
                                                    } else {
                                                        account_info_label = content.playerId;
                                                    }
                                                    Log.e(TAG, "用户登录成功：" + content.openId);
                                                    UnityPlayer.UnitySendMessage("SkynetMsgReceiver", "OnLoginFinish", content.openId);
                                                    ShowAgreementUpdate();
                                                }

                                                @Override
                                                public void onFail(int code, String msg, Object data) {

                                                }
                                            });
                                }
                            });
                } else if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_QINGTIANZHU) {
                    Log("qingtainzhu");
                    HashMap<String, Object> props = new HashMap<String, Object>();
                    props.put("key", "login");
                    // A null isSupport result counts as supported; only an explicit false stops
                    // the login, and Unity is not told in that case.
                    Object result = MSLDSDK.syncAction(UnityPlayer.currentActivity, "channelProxy/isSupport", props);
                    if (result != null && !((boolean) result)) {
                        return;
                    }
                    // Unlike LD_JUHE, a success here also shows the channel float view before the
                    // agreement-upgrade page.
                    MSLDSDK.action(UnityPlayer.currentActivity, "channelProxy/login", new HashMap<String, Object>(), new MSLDCallback() {
                        @Override
                        public void onSuccess(String msg, Object data) {
                            Log("擎天柱登录成功");

                            loginResult = true;
                            MSLDAccount content = (MSLDAccount) data;
                            if (content.phoneNumber != null && !content.phoneNumber.isEmpty()) {
                                account_info_label = content.phoneNumber;
                            } else {
                                account_info_label = content.playerId;
                            }
                            //通知游戏登录状态
                            UnityPlayer.UnitySendMessage("SkynetMsgReceiver", "OnLoginFinish", content.openId);
                            ShowChannelFloatView();
                            ShowAgreementUpdate();
                        }

                        @Override
                        public void onFail(int i, String s, Object o) {
                            Log("擎天柱登录失败");
                        }
                    });
                }
            }
        });
    }

    /**
     * Opens the SDK's protocol-upgrade page on whatever thread calls it; every caller in this
     * class calls it from a login success callback. Results are only logged.
     */
    protected static void ShowAgreementUpdate(){
        MSLDSDK.action(UnityPlayer.currentActivity, "protocol/showUpgradeProtocol", null, new MSLDCallback() {
            @Override
            public void onSuccess(String msg, Object data) {
                Log.i(TAG, "协议升级界面 ==> success : " + data);
            }

            @Override
            public void onFail(int code, String msg, Object data) {
                Log.i(TAG, "协议升级界面 ==> onFail " + " " + code + ": " + msg);
            }
        });
    }

    //显示渠道浮标
    public static void ShowChannelFloatView() {
        // Only QINGTIANZHU has a float view; other channels return without any call. The same
        // null-means-supported isSupport check used throughout guards it.
        if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_QINGTIANZHU) {
            Log("擎天柱显示悬浮窗");
            HashMap<String, Object> props = new HashMap<String, Object>();
            props.put("key", "floatView");
            Object result = MSLDSDK.syncAction(UnityPlayer.currentActivity, "channelProxy/isSupport", props);
            if (result != null && !((boolean) result)) {
                return;
            }
            MSLDSDK.action(UnityPlayer.currentActivity, "channelProxy/showFloatView", new HashMap<String, Object>(), new MSLDCallback() {
                @Override
                public void onSuccess(String msg, Object result) {
                    Log("擎天柱悬浮窗成功显示");
                }

                @Override
                public void onFail(int code, String msg, Object customData) {
                    Log("擎天柱悬浮窗显示失败");
                }
            });
        }
    }

    //隐藏渠道浮标
    public void HideChannelFloatView() {
        // Mirror of ShowChannelFloatView using dismissFloatView; it is called from onPause, so it
        // runs on the UI thread there.
        if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_QINGTIANZHU) {
            HashMap<String, Object> props = new HashMap<String, Object>();
            props.put("key", "floatView");
            Object result = MSLDSDK.syncAction(UnityPlayer.currentActivity, "channelProxy/isSupport", props);
            if (result != null && !((boolean) result)) {
                return;
            }
            //隐藏浮标
            MSLDSDK.action(UnityPlayer.currentActivity,
                    "channelProxy/dismissFloatView",
                    new HashMap<String, Object>(), new MSLDCallback() {
                        @Override
                        public void onSuccess(String s, Object o) {

                        }

                        @Override
                        public void onFail(int i, String s, Object o) {

                        }
                    });
        }
    }

    //获取玩家账号显示名
    public static String GetUserName() {
        // Returns "" before any login and after logout; otherwise the phone number or playerId
        // chosen at the last login or account change.
        return account_info_label;
    }

    //打开玩家账号中心
    public void ShowUserCenter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only LD_JUHE has a user center, which matches IsSupportUserCenter; other
                // channels do nothing.
                if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_JUHE) {
                    MSLDSDK.action(SolravikAndroidPlayer.this, "account/userCenter", new HashMap<String, Object>(), new MSLDCallback() {
                        @Override
                        public void onSuccess(String msg, Object data) {
                            Log("显示用户中心成功:" + msg);
                        }

                        @Override
                        public void onFail(int code, String msg, Object data) {
                            Log("显示用户中心失败:" + msg);
                        }
                    });
                }
            }
        });
    }

    //apk更新
    public void CheckApkUpdate() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When the update action fails, the alert class shows a prompt saying a newer
                // version must be installed before entering the game.
                MSLDSDK.action(SolravikAndroidPlayer.this, "update/update", null, new MSLDCallback<Object>() {
                    @Override
                    public void onSuccess(String msg, Object s) {
                        Log.i("更新", "更新成功");
                    }

                    @Override
                    public void onFail(int code, String msg, Object o) {
                        Log.e("更新", "更新失败");
                        alert myAlert = new alert(SolravikAndroidPlayer.this);
                        myAlert.showAlert("提示", "大侠，《三剑豪》已开放最新版本，更新后方可进入游戏", "Manager", "OnAlertClick");
                    }
                });
            }
        });
    }

    public static void ShowChargeView(final Activity context, final String uid, final String productName, final float price, final String desc, final String extraInfo, final String serverId) {
        // Payment requires loginResult; without it the request is dropped after the arguments are
        // logged. The price is sent as its float text, so 6f becomes "6.0". playerExtend is a JSON
        // string built by concatenation: serverId "s1" and productName "Gem" give
        // {"serverID":"s1", "productName":"Gem"}.
        Log("productName: " + productName + " price: " + price + " desc: " + desc + " extraInfo: " + extraInfo + " serverId: " + serverId);
        if (!loginResult)
            return;
        Log("ShowChargeView");
        final HashMap<String, Object> map = new HashMap<String, Object>();
        if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_JUHE) {
            map.put("playerId", uid);
            map.put("pay_product_des", productName);
            map.put("subject", productName);
            map.put("pay_price", price + "");
            map.put("attach", extraInfo);
            map.put("playerExtend", "{\"serverID\":\"" + serverId + "\", \"productName\":\"" + productName + "\"}");
            Log.i(TAG, "juhe charge");
            //弹出充值界面
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // LD_JUHE shows the charge page on the main thread; the pay callback only
                    // logs, so Unity learns nothing of the outcome from here.
                    MSLDSDK.action(UnityPlayer.currentActivity, "PluginPay/showChargePage", map, new MSLDPayCallback() {
                        @Override
                        public void onComplete() {
                            Log.i(TAG, "charge onComplete");
                        }

                        @Override
                        public void onCancel() {
                            Log.i(TAG, "charge onCancel");
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            Log.i(TAG, "charge onFail:" + msg);
                        }
                    });
                }
            });
        } else if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_QINGTIANZHU) {
            map.put("key", "pay");
            // The map first carries only key=pay for the support check and is then cleared, so the
            // pay call receives only payment fields. This branch calls the SDK on the caller's
            // thread and adds pay_product_name, which the LD_JUHE map does not have.
            Object result = MSLDSDK.syncAction(UnityPlayer.currentActivity, "channelProxy/isSupport", map);
            if (result != null && !((boolean) result)) {
                return;
            }

            map.clear();
            map.put("playerId", uid);
            map.put("pay_product_name", productName);
            map.put("pay_product_des", productName);
            map.put("subject", productName);
            map.put("pay_price", price + "");
            map.put("attach", extraInfo);
            map.put("playerExtend", "{\"serverID\":\"" + serverId + "\", \"productName\":\"" + productName + "\"}");
            Log.i(TAG, "qingtainzhu charge");
            //弹出充值界面
            MSLDSDK.action(UnityPlayer.currentActivity, "channelProxy/pay", map, new MSLDCallback() {
                @Override
                public void onSuccess(String s, Object o) {
                    Log.i(TAG, "qingtainzhu charge onComplete");
                }

                @Override
                public void onFail(int i, String s, Object o) {
                    Log.i(TAG, "qingtainzhu charge onFail");
                }
            });
        }
    }

    public void HideFloatView() {

    }

    public static void ExitApp(Activity activity) {
        Log.v(TAG, "ExitApp");
        // LD_JUHE exits by sending OnExitFinish to Unity. QINGTIANZHU asks the channel to exit and
        // ends the process with System.exit(0) only on success. Other channels do nothing.
        if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_JUHE) {
            UnityPlayer.UnitySendMessage("SkynetMsgReceiver", "OnExitFinish", "");
        } else if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_QINGTIANZHU) {
            HashMap<String, Object> props = new HashMap<String, Object>();
            props.put("key", "exit");
            Object result = MSLDSDK.syncAction(UnityPlayer.currentActivity, "channelProxy/isSupport", props);
            if (result != null && !((boolean) result)) {
                return;
            }
            MSLDSDK.action(UnityPlayer.currentActivity, "channelProxy/exit", new HashMap<String, Object>(), new MSLDCallback() {
                @Override
                public void onSuccess(String s, Object o) {
                    System.exit(0);
                }

                @Override
                public void onFail(int i, String s, Object o) {

                }
            });
        }
    }

    public void ExitAppVerify() {
    }

    public void uploadData(final String roleName, final String roleId, final String serverId, final String serverName,
                           final String roleLevel, final String pointBalance, final String pointVip, String scientist,
                           final int dataType) {
        // Reports role data by dataType. On LD_JUHE, 0 and 3 send dlog/enterCompletedFlow and 1
        // sends dlog/playerExpFlow; any other value does nothing. QINGTIANZHU sends
        // channelProxy/dataReport with data_stat_type always 0 from statType, and its zone fields
        // repeat the server fields.
        Log.v(TAG, "roleName: " + roleName + " roleId: " + roleId + " serverId: " + serverId + " serverName: " + serverName + " dataType: " + dataType);
        Integer statType = 0;
        if (dataType == 0) {
            if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_JUHE) {
                // Double-brace initialization builds an anonymous HashMap subclass. serverId fills
                // both GameSvrId and ZoneId, and roleId fills both roleId and vGameUsersid.
                MSLDSDK.action(this, "dlog/enterCompletedFlow", new HashMap<String, Object>() {{
                    put("GameSvrId", serverId);
                    put("ZoneId", serverId);
                    put("roleId", roleId);
                    put("Level", roleLevel);
                    put("vGameUsersid", roleId);
                }}, new MSLDCallback() {

                    @Override
                    public void onSuccess(String s, Object o) {

                    }

                    @Override
                    public void onFail(int i, String s, Object o) {

                    }
                });
            } else if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_QINGTIANZHU) {
                HashMap<String, Object> props = new HashMap<String, Object>();
                props.put("key", "report");
                Object result = MSLDSDK.syncAction(UnityPlayer.currentActivity, "channelProxy/isSupport", props);
                if (result != null && !((boolean) result)) {
                    return;
                }
                // Cleared so the "key" entry used for the support check is not sent with the
                // report.
                props.clear();
                props.put("data_stat_type", statType);
                props.put("data_role_id", roleId);
                props.put("data_role_level", roleLevel);
                props.put("data_role_name", roleName);
                props.put("data_server_id", serverId);
                props.put("data_server_name", serverName);
                props.put("data_point_balance", pointBalance);
                props.put("data_point_vip", pointVip);
                props.put("data_zone_id", serverId);
                props.put("data_zone_name", serverName);
                // Only dataType 0 adds data_role_create_time, which is the current time in
                // milliseconds when the report is made.
                props.put("data_role_create_time", System.currentTimeMillis());
                MSLDSDK.action(UnityPlayer.currentActivity, "channelProxy/dataReport", props, new MSLDCallback() {
                    @Override
                    public void onSuccess(String s, Object o) {

                    }

                    @Override
                    public void onFail(int i, String s, Object o) {

                    }
                });
            }
        } else if (dataType == 1) {
            if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_JUHE) {
                // The level flow carries only the new level.
                MSLDSDK.action(this, "dlog/playerExpFlow", new HashMap<String, Object>() {{
                    put("AfterLevel", roleLevel);
                }}, new MSLDCallback() {

                    @Override
                    public void onSuccess(String s, Object o) {

                    }

                    @Override
                    public void onFail(int i, String s, Object o) {

                    }
                });
            } else if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_QINGTIANZHU) {
                HashMap<String, Object> props = new HashMap<String, Object>();
                props.put("key", "report");
                Object result = MSLDSDK.syncAction(UnityPlayer.currentActivity, "channelProxy/isSupport", props);
                if (result != null && !((boolean) result)) {
                    return;
                }
                props.clear();
                props.put("data_stat_type", statType);
                props.put("data_role_id", roleId);
                props.put("data_role_level", roleLevel);
                props.put("data_role_name", roleName);
                props.put("data_server_id", serverId);
                props.put("data_server_name", serverName);
                props.put("data_point_balance", pointBalance);
                props.put("data_point_vip", pointVip);
                props.put("data_zone_id", serverId);
                props.put("data_zone_name", serverName);
                MSLDSDK.action(UnityPlayer.currentActivity, "channelProxy/dataReport", props, new MSLDCallback() {
                    @Override
                    public void onSuccess(String s, Object o) {

                    }

                    @Override
                    public void onFail(int i, String s, Object o) {

                    }
                });
            }
        } else if (dataType == 3) {
            // On LD_JUHE this sends the same payload as dataType 0; on QINGTIANZHU it differs only
            // by leaving out the creation time.
            if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_JUHE) {
                MSLDSDK.action(this, "dlog/enterCompletedFlow", new HashMap<String, Object>() {{
                    put("GameSvrId", serverId);
                    put("ZoneId", serverId);
                    put("roleId", roleId);
                    put("Level", roleLevel);
                    put("vGameUsersid", roleId);
                }}, new MSLDCallback() {

                    @Override
                    public void onSuccess(String s, Object o) {

                    }

                    @Override
                    public void onFail(int i, String s, Object o) {

                    }
                });
            } else if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_QINGTIANZHU) {
                HashMap<String, Object> props = new HashMap<String, Object>();
                props.put("key", "report");
                Object result = MSLDSDK.syncAction(UnityPlayer.currentActivity, "channelProxy/isSupport", props);
                if (result != null && !((boolean) result)) {
                    return;
                }
                props.clear();
                props.put("data_stat_type", statType);
                props.put("data_role_id", roleId);
                props.put("data_role_level", roleLevel);
                props.put("data_role_name", roleName);
                props.put("data_server_id", serverId);
                props.put("data_server_name", serverName);
                props.put("data_point_balance", pointBalance);
                props.put("data_point_vip", pointVip);
                props.put("data_zone_id", serverId);
                props.put("data_zone_name", serverName);
                MSLDSDK.action(UnityPlayer.currentActivity, "channelProxy/dataReport", props, new MSLDCallback() {
                    @Override
                    public void onSuccess(String s, Object o) {

                    }

                    @Override
                    public void onFail(int i, String s, Object o) {

                    }
                });
            }
        }
    }

    public void showBindView(int type) {
        Log.v(TAG, "showBindView");
    }

    public boolean IsSupportLogout() {
        // LD_JUHE always answers false. QINGTIANZHU answers true unless isSupport returns an
        // explicit false. Any other channel gets false.
        Log.i(TAG, "IsSupportLogout");
        if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_JUHE) {
            return false;
        } else if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_QINGTIANZHU) {
            HashMap<String, Object> props = new HashMap<String, Object>();
            props.put("key", "logout");
            Object result = MSLDSDK.syncAction(UnityPlayer.currentActivity, "channelProxy/isSupport", props);
            return result == null || (boolean) result;
        }
        return false;
    }

    public boolean IsSupportDeleteAccount() {
        Log.i(TAG, "IsSupportDeleteAccount");
        // Answers true for every channel.
        return true;
    }

    public boolean IsSupportUserCenter() {
        Log.i(TAG, "IsSupportUserCenter");
        // Matches ShowUserCenter, which acts only on LD_JUHE.
        if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_JUHE) {
            return true;
        } else if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_QINGTIANZHU) {
            return false;
        }
        return false;
    }

    public void Logout(final String reason) {
        Log.i(TAG, "Logout");
        // On QINGTIANZHU without logout support, local state is cleared at once. Otherwise the
        // channel's SDK logout must succeed before Unity gets OnLogout, and a failed logout leaves
        // the local login state unchanged.
        if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_QINGTIANZHU) {
            HashMap<String, Object> props = new HashMap<String, Object>();
            props.put("key", "logout");
            Object result = MSLDSDK.syncAction(UnityPlayer.currentActivity, "channelProxy/isSupport", props);
            if (result != null && !((boolean) result)) {
                NotifyCleanAccountInfoInGame();
                return;
            }
            MSLDSDK.action(UnityPlayer.currentActivity, "channelProxy/logout", new HashMap<String, Object>(), new MSLDCallback() {
                @Override
                public void onSuccess(String msg, Object data) {
                    NotifyCleanAccountInfoInGame();
                }

                @Override
                public void onFail(int code, String msg, Object data) {

                }
            });
        } else if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_JUHE) {
            // LD_JUHE uses the directAccount/logout action rather than a channelProxy one.
            MSLDSDK.action(UnityPlayer.currentActivity, "directAccount/logout", new HashMap<String, Object>(), new MSLDCallback() {
                @Override
                public void onSuccess(String msg, Object data) {
                    NotifyCleanAccountInfoInGame();
                }

                @Override
                public void onFail(int code, String msg, Object data) {

                }
            });
        }

    }

    public void ShowFloatView() {

    }

    public void ShowCommunityView() {

    }

    protected void NotifyCleanAccountInfoInGame() {
        // Shared reset used by Logout, by notify codes 2 and 12 and by notify2UnityBack2Login: it
        // blocks payment, empties the display label and sends OnLogout.
        loginResult = false;
        account_info_label = "";
        UnityPlayer.UnitySendMessage("SkynetMsgReceiver", "OnLogout", "");
    }

    public void ShowLDCertificationView() {
        // LD_JUHE shows the SDK authentication page and re-sends the stored limit data only if
        // that fails. QINGTIANZHU calls the channel's certification and re-sends the data for
        // realNameStatus 0 or 1 or on failure; other statuses send nothing.
        if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_JUHE) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MSLDSDK.action(UnityPlayer.currentActivity, "policy/showAuthentication", null, new MSLDCallback() {
                        @Override
                        public void onSuccess(String msg, Object data) {
                        }

                        @Override
                        public void onFail(int code, String msg, Object data) {
                            notify2UnityLDLimitData(antiAddictionData);
                        }
                    });
                }
            });
        } else if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_QINGTIANZHU) {
            HashMap<String, Object> props = new HashMap<String, Object>();
            props.put("key", "callCertification");
            Object result = MSLDSDK.syncAction(UnityPlayer.currentActivity, "channelProxy/isSupport", props);
            if (result != null && !((boolean) result)) {
                return;
            }
            props.clear();
            MSLDSDK.action(UnityPlayer.currentActivity, "channelProxy/callCertification", null, new MSLDCallback() {
                @Override
                public void onSuccess(String s, Object o) {
                    HashMap<String, Object> data = (HashMap<String, Object>) o;
                    // The cast needs an Integer stored under realNameStatus in the returned map.
                    int realNameStatus = (int) data.get("realNameStatus");
                    String msg = (String) data.get("msg");
                    switch (realNameStatus) {
                        case 0:
                            notify2UnityLDLimitData(antiAddictionData);
                            break;
                        case 1:
                            notify2UnityLDLimitData(antiAddictionData);
                            break;
                    }
                }

                @Override
                public void onFail(int i, String s, Object o) {
                    notify2UnityLDLimitData(antiAddictionData);
                }
            });
        }
    }

    public void ShowLDAgeLimit() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With a null callback, the outcome of the age-tips page is not observed.
                MSLDSDK.action(UnityPlayer.currentActivity, "initGreenChannel/protocol/showAgeTips", null, null);
            }
        });
    }

    public void ShowPhoneAuthenticationUI() {
        Log.i(TAG, "ShowPhoneAuthenticationUI");
        // Only LD_JUHE opens phone verification, calling SDKRouter directly. A failure sends
        // OnBack2Login and then clears the login.
        if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_JUHE) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SDKRouter.getInstance().action(UnityPlayer.currentActivity, "policy/startThreeFactors", null, new SDKRouterCallBack() {
                        @Override
                        public void onSuccess(String s, Object o) {
                            Log.i(TAG, "ShowPhoneAuthenticationUI sucess");
                        }

                        @Override
                        public void onFail(int i, String s, Object o) {
                            Log.e(TAG, "ShowPhoneAuthenticationUI fail:" + s);
                            notify2UnityBack2Login();
                        }
                    });
                }
            });
        }
    }

    public void ShowMinorsParentalAuthenticationUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any failure of the guardian authorization action sends the player back to login.
                SDKRouter.getInstance().action(UnityPlayer.currentActivity, "policy/guardianAuthorization", null, new SDKRouterCallBack() {
                    @Override
                    public void onSuccess(String s, Object o) {

                    }

                    @Override
                    public void onFail(int i, String s, Object o) {
                        notify2UnityBack2Login();
                    }
                });
            }
        });
    }

    public void ShowPermissionManage() {
        // This method and the three after it each open one privacy page on the UI thread via
        // SDKRouter and ignore the result; only the route string differs.
        Log.i(TAG, "ShowPermissionManage");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKRouter.getInstance().action(UnityPlayer.currentActivity,
                        "policy/showPrivacyRight", null, new SDKRouterCallBack() {
                    @Override
                    public void onSuccess(String s, Object o) {

                    }

                    @Override
                    public void onFail(int i, String s, Object o) {

                    }
                });
            }
        });
    }

    public void ShowInfoManifest() {
        Log.i(TAG, "ShowInfoManifest");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKRouter.getInstance().action(UnityPlayer.currentActivity,
                        "policy/showPrivacySpecificationCollection", null, new SDKRouterCallBack() {
                    @Override
                    public void onSuccess(String s, Object o) {

                    }

                    @Override
                    public void onFail(int i, String s, Object o) {

                    }
                });
            }
        });
    }

    public void ShowThirdShareInfoManifest() {
        Log.i(TAG, "ShowThirdShareInfoManifest");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKRouter.getInstance().action(UnityPlayer.currentActivity,
                        "policy/showThirdInfoShare", null, new SDKRouterCallBack() {
                    @Override
                    public void onSuccess(String s, Object o) {

                    }

                    @Override
                    public void onFail(int i, String s, Object o) {

                    }
                });
            }
        });
    }

    public void ShowPersonalInfoPermissionManifest() {
        Log.i(TAG, "ShowPersonalInfoPermissionManifest");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKRouter.getInstance().action(UnityPlayer.currentActivity,
                        "policy/showPrivacySpecificationPermissionList", null, new SDKRouterCallBack() {
                    @Override
                    public void onSuccess(String s, Object o) {

                    }

                    @Override
                    public void onFail(int i, String s, Object o) {

                    }
                });
            }
        });
    }

    protected void notify2UnityBack2Login() {
        // Unity receives OnBack2Login before the OnLogout that NotifyCleanAccountInfoInGame sends,
        // and loginResult is false afterwards.
        UnityPlayer.UnitySendMessage("SkynetMsgReceiver", "OnBack2Login", "");
        NotifyCleanAccountInfoInGame();
    }

    //---------------------------辅助方法------------------------------------
    protected static void Log(String msg) {
        // Messages vanish while debugLog is false, so the login and payment traces that use this
        // helper are silent in that case.
        if (debugLog) {
            Log.i(TAG, msg);
        }
    }

    public void ShowAlertWindow(String title, String message, String positiveText, String negativeText) {
        // Both buttons send the same OnAlertClick "Alert" message to ClientAPP, so Unity cannot
        // tell which one was pressed. The dialog is built with this activity and is not wrapped in
        // runOnUiThread.
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UnityPlayer.UnitySendMessage("ClientAPP", "OnAlertClick", "Alert");

            }
        }).setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UnityPlayer.UnitySendMessage("ClientAPP", "OnAlertClick", "Alert");
            }
        }).show();
    }

    public static int totalSpace(boolean ext) {
        StatFs stat = getStats(ext);
        // Casting to long before multiplying keeps the byte count from overflowing int; the result
        // is whole MiB, rounded down. Example: 262144 blocks of 4096 bytes is 1073741824 bytes,
        // which divided by 1048576 gives 1024.
        return (int) (((long) stat.getBlockCount() * stat.getBlockSize()) / 1048576L);
    }

    public static int freeSpace(boolean ext) {
        StatFs stat = getStats(ext);
        // Counts the blocks available to apps rather than every free block, with the same long
        // arithmetic and MiB rounding as totalSpace.
        return (int) (((long) stat.getAvailableBlocks() * stat.getBlockSize()) / 1048576L);
    }

    public static int busySpace(boolean ext) {
        StatFs stat = getStats(ext);
        // Subtracts in bytes and divides once, so rounding happens only at the end: 1000.6 MiB
        // total minus 300.9 MiB free gives 699, whereas 1000 - 300 from the rounded methods gives
        // 700.
        long free = (long) stat.getAvailableBlocks() * stat.getBlockSize();
        long total = (long) stat.getBlockCount() * stat.getBlockSize();
        return (int) ((total - free) / 1048576L);
    }

    private static StatFs getStats(boolean ext) {
        // true measures the external storage directory and false the system root directory.
        String path = null;
        if (ext)
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        else
            path = Environment.getRootDirectory().getAbsolutePath();
        return new StatFs(path);
    }

    public static void InitSDK(Activity activity) {

    }

    public String getPackageString(String ignored) {
        PackageManager pm = getPackageManager();
        // Joins every installed package name with no separator, so "com.a" and "com.b" become
        // "com.acom.b". The argument is ignored, and flags 0 requests no extra package details.
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        String packages_name = "";
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            packages_name = packages_name + packageInfo.packageName;
        }
        return packages_name;
    }

    private static void showToastView(final String string) {
        // The method is static, so it uses a main-looper Handler; the toast is shown on
        // UnityPlayer.currentActivity from the UI thread.
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(UnityPlayer.currentActivity, string, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void CheckCertification() {
        // Only QINGTIANZHU checks: a realNameStatus of 1 from getCertification opens the
        // certification flow through ShowLDCertificationView. LD_JUHE and other channels do
        // nothing, and failures are ignored.
        if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_JUHE) {
        } else if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_QINGTIANZHU) {
            HashMap<String, Object> props = new HashMap<String, Object>();
            props.put("key", "getCertification");
            Object result = MSLDSDK.syncAction(UnityPlayer.currentActivity, "channelProxy/isSupport", props);
            if (result != null && !((boolean) result)) {
                return;
            }
            props.clear();
            MSLDSDK.action(UnityPlayer.currentActivity, "channelProxy/getCertification", null, new MSLDCallback() {
                @Override
                public void onSuccess(String s, Object o) {
                    HashMap<String, Object> data = (HashMap<String, Object>) o;
                    int realNameStatus = (int) data.get("realNameStatus");
                    String msg = (String) data.get("msg");
                    if (realNameStatus == 1) {
                        //调用实名弹窗
                        ShowLDCertificationView();
                    }
                }

                @Override
                public void onFail(int i, String s, Object o) {
                }
            });
        }
    }
}
