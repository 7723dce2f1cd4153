/*
 * Connects SDK events and policy requests to MsPolicyApiLogic, which covers real-name checks,
 * play-time limits, payment limits, guardian authorization and privacy pages. load registers an
 * activity lifecycle observer and this object as a notification listener. notify then reacts to
 * message codes, and the lifecycle observer keeps the most recently created activity in mActivity
 * for the calls that need one. The static channelPolicy bit mask and isChannel flag are set from
 * code 4097. They decide whether time limits, payment limits and outgoing notifications go through
 * this SDK or are left to the channel. Most request methods take a Context, a Uri of query
 * parameters and a callback, and post UI work to the main thread.
 */
package com.ms.sdk.plugin.policy;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ms.sdk.base.event.lifecycles.MsldLifecycleListener;
import com.ms.sdk.base.event.lifecycles.MsldLifecycles;
import com.ms.sdk.base.event.notify.IMsldNotify;
import com.ms.sdk.base.event.notify.MsldMessage;
import com.ms.sdk.base.event.notify.MsldNotifyListener;
import com.ms.sdk.base.event.notify.MsldNotifyUpdata;
import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.net.ms.callback.MsRequestCallback;
import com.ms.sdk.base.router.facade.template.IProvider;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.base.utils.MsThreadUtil;
import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.plugin.policy.function.authentication.AuthenticationDialog;
import com.ms.sdk.plugin.policy.function.authentication.AuthenticationManager;
import com.ms.sdk.plugin.policy.function.guardian.GuardianAuthorizeManager;
import com.ms.sdk.plugin.policy.function.threeFactors.ThreeFactorsManager;
import com.ms.sdk.plugin.policy.manager.RequestHelper;
import com.ms.sdk.utils.UriUtils;

import java.util.HashMap;

public class MsPolicyProvider implements IProvider, IMsldNotify {
    private static final String TAG = "POLICY";
    /**
     * Bit mask read from channelProxy/getChannelPolicy: bit 1 sets isChannel, bit 2 is tested in
     * handleRemainTime, bits 0x10 and 0x20 in paymentLimit, and bits 4, 8, 16, 32 and 64 gate
     * codes in policyNotify. It is static, so the static policyNotify can read it without an
     * instance.
     */
    public static int channelPolicy = 0;
    /**
     * Set only in notify, from bit 1 of channelPolicy; it stays false until a 4097 message brings
     * a non-null policy.
     */
    public static boolean isChannel = false;
    //全局Activity
    private Activity mActivity;

    @Override
    public void load(Context context) {
        MSLog.d(TAG, "load");
        // Only Lifecycles.onCreate assigns mActivity, so without this registration every use of
        // mActivity in notify would see null.
        MsldLifecycleListener.get().register(new Lifecycles());
        MsldNotifyListener.get().register(this);

    }

    /**
     * Outside channel mode it always delegates to MsPolicyApiLogic. In channel mode it either
     * skips or asks login/isLedouLogin, and skips only when that answer is true and bit 2 is
     * clear. Example: channelPolicy 5 with a true answer gives 5 & 2 = 0, so it returns;
     * channelPolicy 3 gives 3 & 2 = 2, so it delegates.
     */
    private void handleRemainTime() {
        if (!isChannel) {
            //SDK登录
            MsPolicyApiLogic.getInstance().handleRemainTime(mActivity);
        } else {
            // Compares the whole mask, so only a mask of exactly 1 matches; masks like 3 or 5 go
            // to the else branch.
            if (channelPolicy == 1) {
                //渠道接入SDK登录
                return;
            } else {
                //渠道登录或者游戏接入，了解下渠道登录用户的登录状态，如果登录，且游戏接入SDK登录，需要走SDK登录
                Object isLedouLogin = SDKRouter.getInstance().syncAction(mActivity, "login/isLedouLogin", null);
                // A null router result counts as true; a non-null result is cast to boolean.
                boolean ledouLoginFlag = isLedouLogin == null ? true : (boolean) isLedouLogin;
                MSLog.d(TAG, "handleRemainTime:isLedouLogin:" + ledouLoginFlag);
                if (ledouLoginFlag && (channelPolicy & 2) <= 0) {
                    //渠道登录，且游戏接入SDK登录
                    return;
                } else {
                    //渠道登录，游戏未接入SDK登录
                    MsPolicyApiLogic.getInstance().handleRemainTime(mActivity);
                }
            }
        }
    }

    @Override
    public void notify(MsldMessage msg) {
        // Several branches use mActivity, which is set in Lifecycles.onCreate. It is null after
        // that activity's onDestroy until the next onCreate.
        int code = msg.code;
        MSLog.d(TAG, "code:" + code + ", msg:" + msg.msg);
        switch (code) {
            // Codes 1 and 4098 share one branch. Certification info is always refreshed, but
            // remaining time and, for a certified user, risk detection with argument 2 run only
            // outside channel mode.
            case 1:
            case 4098:
                MsPolicyApiLogic.getInstance().updateCertificationInfo();
                if (!isChannel) {
                    handleRemainTime();
                    if (MsPolicyApiLogic.getInstance().isRealNameCertification()) {
                        MsPolicyApiLogic.getInstance().detectRiskStatus(mActivity.getApplicationContext(), 2);
                    }
                }
                break;

            case 4097:
                //渠道获取策略设置
                Object policy = SDKRouter.getInstance().syncAction(mActivity, "channelProxy/getChannelPolicy", null);
                // Only a non-null policy updates the fields, so a missing answer keeps the
                // previous channelPolicy and isChannel. Example: 0x31 gives isChannel true, since
                // 0x31 & 1 = 1.
                if (policy != null) {
                    channelPolicy = (int) policy;
                    MSLog.d(TAG, "channelPolicy:" + channelPolicy);
                    isChannel = (channelPolicy & 1) > 0 ? true : false;
                }
                break;

            case 4100:
                //onDestroy
                MsPolicyApiLogic.getInstance().onDestroy(mActivity);
                break;

            // Unlike codes 1 and 4098, this calls handleRemainTime in channel mode too and leaves
            // the channel checks to that method.
            case 4105:
                MsPolicyApiLogic.getInstance().updateCertificationInfo();
                handleRemainTime();
                break;

            case 8:
                MsPolicyApiLogic.getInstance().updateCertificationInfo();
                // Expects msg.data to be a map with Integer values under isNew and field; a
                // missing key fails when it is unboxed to int.
                HashMap<String,Integer> values= (HashMap<String, Integer>) msg.data;
                int isNew=values.get("isNew");
                int field=values.get("field");
                // Bit 8 or bit 1 in either value triggers the handling. Example: isNew 0 and field
                // 9 passes, since 9 & 8 = 8. Risk detection here uses argument 1, not the 2 used
                // for codes 1 and 4098.
                if ((isNew&8)>0||(field&8)>0||(isNew&1)>0||(field&1)>0){
                    MSLog.d(TAG,"实名认证或者手机绑定变更（手机绑定也可能引起实名变更）");
                    handleRemainTime();
                    if (!isChannel && MsPolicyApiLogic.getInstance().isRealNameCertification()) {
                        MsPolicyApiLogic.getInstance().detectRiskStatus(mActivity.getApplicationContext(), 1);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Ignores uri and reports true after delegating.
     */
    public boolean handleRemainTime(Context context, Uri uri) {

        MsPolicyApiLogic.getInstance().handleRemainTime(context);
        return true;
    }

    public String getTimeLimitTips(Context context, Uri uri) {
        return MsPolicyApiLogic.getInstance().getTimeLimitTips();
    }

    /**
     * Always true, so a call that reaches this method is itself the answer.
     */
    public Boolean isPolicyPluginExist(Context context, Uri uri) {
        return true;
    }

    public void paymentLimit(Context context, Uri uri, SDKRouterCallBack callBack) {
        if (isChannel) {
            // In channel mode with neither bit 0x10 nor bit 0x20 set, it answers success with data
            // 2 and skips policyLimit. Example: channelPolicy 0x11 passes, since 0x11 & 0x10 =
            // 0x10, and falls through to policyLimit. Outside channel mode every call reaches
            // policyLimit.
            if ((channelPolicy & 0x10) > 0 || (channelPolicy & 0x20) > 0) {
                //在渠道登录情况下，若支付限制开关开启，则走SDK进行支付限制
            } else {
                //在渠道登录情况下，若支付限制为渠道限制，则走渠道进行支付限制，SDK限制里面不做支付限制
                callBack.onSuccess("no pay limit", 2);
                return;
            }
        }
        MsPolicyApiLogic.getInstance().policyLimit(context, uri, callBack);
    }

    public void checkRemainTime(Context context, Uri uri, SDKRouterCallBack callBack) {
        MsPolicyApiLogic.getInstance().getRemainTime(context, callBack);
    }

    public static void policyNotify(MsldMessage msg) {
        if (isChannel) {
            //渠道登录
            int code = msg.code;
            // In channel mode a message is dropped when its code's switch bit is clear: code 4
            // needs bit 4, 5 needs 8, 6 needs 16, 7 needs 32 and 11 needs 64. Any other code, and
            // every code outside channel mode, is posted. Example: channelPolicy 5 posts code 4 (5
            // & 4 = 4) but drops code 5 (5 & 8 = 0).
            if ((code == 4 && (4 & channelPolicy) <= 0)
                    || (code == 5 && (8 & channelPolicy) <= 0)
                    || (code == 11 && (64 & channelPolicy) <= 0)
                    || (code == 7 && (32 & channelPolicy) <= 0)
                    || (code == 6 && (16 & channelPolicy) <= 0)) {
                //渠道已接入防沉迷sdk，并开关关闭，则不走sdk通知
                return;
            }
        }
        MsldNotifyUpdata.get().post(msg);
    }

    /**
     * Returns data unchanged or throws IllegalArgumentException; String.valueOf turns a null
     * errorMsg into the text null.
     */
    public static String checkNotEmpty(String data, String errorMsg) {
        if (TextUtils.isEmpty(data)) {
            throw new IllegalArgumentException(String.valueOf(errorMsg));
        }
        return data;
    }

    public void authentication(Context context, Uri uri, SDKRouterCallBack callBack) {
        MSLog.i(TAG, "realNameAuthentication");
        // The try covers the parameter checks and the posting; the result of
        // realNameAuthentication reaches callBack later, from the posted Runnable. A missing
        // parameter gives -11005 with the checkNotEmpty message, and any other exception here
        // gives -11001.
        try {
            String realName = checkNotEmpty(uri.getQueryParameter("realName"), "realName can't be null");
            String identificationNumber = checkNotEmpty(uri.getQueryParameter("identificationNumber"), "identificationNumber can't be null");
            MsThreadUtil.postMainThread(new Runnable() {
                @Override
                public void run() {
                    MsPolicyApiLogic.getInstance().realNameAuthentication(context, realName, identificationNumber, new SDKRouterCallBack() {
                        @Override
                        public void onSuccess(String message, Object data) {
                            MSLog.i(TAG, "onSuccess: 实名认证完成");
                            // On success the message is a localized finish string, and the inner
                            // message is passed along as data.
                            callBack.onSuccess(
                                    ResourceToolsUtils.getString("ms_sdk_login_ledou_authentication_finish"),
                                    message);
                        }

                        @Override
                        public void onFail(int code, String message, Object data) {
                            MSLog.e(TAG, "onFail: " + code);
                            callBack.onFail(code, message, data);
                        }
                    });

                }
            });
        } catch (IllegalArgumentException e) {
            MSLog.e(TAG, "authentication: ", e);

            callBack.onFail(-11005, e.getMessage(), null);
        } catch (Exception e) {
            MSLog.e(TAG, "authentication: ", e);
            callBack.onFail(-11001, e.getMessage(), null);
        }
    }

    public void getRealNameInfo(Context context, Uri uri, SDKRouterCallBack callBack) {
        MsPolicyApiLogic.getInstance().getRealnameInfo(context, callBack);
    }



    public void showAuthentication(Context context, Uri uri, SDKRouterCallBack callBack) {
        MSLog.i(TAG, "authentication");
        // The dialog is handed to AuthenticationManager before beginTask, so the manager already
        // holds it when the flow starts.
        MsThreadUtil.postMainThread(() -> {
            AuthenticationDialog authenticationDialog = new AuthenticationDialog(context);
            AuthenticationManager.getImp().saveAuthenticationDialog(authenticationDialog);
            authenticationDialog.beginTask(callBack);
        });
    }

    /**
     * 三要素认证
     *
     * @param context  当前的activity
     * @param uri      uri参数
     * @param callBack sdkRouter回调
     */
    public void startThreeFactors(Context context, Uri uri, SDKRouterCallBack callBack) {
        MsThreadUtil.postMainThread(() -> {
            // context must be an Activity. The cast runs inside the posted task on the main
            // thread, so a wrong type fails there rather than in the caller.
            ThreeFactorsManager threeFactorsManager = new ThreeFactorsManager((Activity) context, callBack);
            threeFactorsManager.startThreeFactors();
        });
    }

    /**
     * 获取三要素处理结果
     *
     * @param context  当前的activity
     * @param uri      uri参数
     * @param callBack sdkRouter回调
     */
    public void getThreeFactorsResult(Context context, Uri uri, SDKRouterCallBack callBack) {
        // 获取传递过来的参数数据
        String phoneNumber = uri.getQueryParameter("phoneNumber");
        // The query key is spelled verficationCode, the same as in guardianAuthorizationWithoutUI.
        String verificationCode = uri.getQueryParameter("verficationCode");

        // 判断参数数据
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(verificationCode)) {
            callBack.onFail(-11005, "phoneNumber or verificationCode is null or empty", null);
            return;
        }

        // Messages, data and failure codes pass through unchanged; the success code is dropped,
        // because SDKRouterCallBack.onSuccess takes none.
        RequestHelper.threeFactorsVerification(context, phoneNumber, verificationCode, new MsRequestCallback() {
            @Override
            public void onSuccess(int code, String msg, Object data) {
                callBack.onSuccess(msg, data);
            }

            @Override
            public void onFailure(int code, String msg, Object data) {
                callBack.onFail(code, msg, data);
            }
        });
    }

    /**
     * 监护人授权
     *
     * @param context  当前的activity
     * @param uri      uri参数
     * @param callBack sdkRouter回调
     */
    public void guardianAuthorization(Context context, Uri uri, SDKRouterCallBack callBack) {
        MsThreadUtil.postMainThread(new Runnable() {
            @Override
            public void run() {
                // Same Activity cast requirement as startThreeFactors, also checked only when the
                // posted task runs.
                GuardianAuthorizeManager guardianAuthorizeManager = new GuardianAuthorizeManager((Activity) context, callBack);
                guardianAuthorizeManager.startGuardianAuthorize();
            }
        });
    }

    /**
     * 监护人授权,无UI
     *
     * @param context  当前的activity
     * @param uri      uri参数
     * @param callBack sdkRouter回调
     */
    public void guardianAuthorizationWithoutUI(Context context, Uri uri, SDKRouterCallBack callBack) {
        // 获取传递过来的参数数据
        String phoneNumber = uri.getQueryParameter("phoneNumber");
        String verficationCode = uri.getQueryParameter("verficationCode");
        String realName = uri.getQueryParameter("realName");
        String identificationNumber = uri.getQueryParameter("identificationNumber");

        // 判断参数数据
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(verficationCode)
                || TextUtils.isEmpty(realName) || TextUtils.isEmpty(identificationNumber)) {
            callBack.onFail(-11005, "parameter is null or empty", null);
            return;
        }

        // Only four parameters are checked, but the whole uri is converted by UriUtils.uri2Map and
        // passed on, so any extra query parameters go along too.
        MsPolicyApiLogic.getInstance().guardianAuthorization(context, UriUtils.uri2Map(uri),
                new MsRequestCallback() {
                    @Override
                    public void onSuccess(int code, String msg, Object data) {
                        callBack.onSuccess(msg, data);
                    }

                    @Override
                    public void onFailure(int code, String msg, Object data) {
                        callBack.onFail(code, msg, data);
                    }
                });
    }


    /**
     * 移动隐私权益
     *
     * @param context  当前的activity
     * @param uri      uri参数
     * @param callBack sdkRouter回调
     */
    public void showPrivacyRight(Context context, Uri uri, SDKRouterCallBack callBack) {
        // This and the following privacy methods ignore uri and pass context and callback straight
        // to MsPolicyApiLogic.
        MsPolicyApiLogic.getInstance().showPrivacyRight(context, callBack);
    }

    /**
     * 移动 sdk 个人信息共享清单
     *
     * @param context  当前的activity
     * @param uri      uri参数
     * @param callBack sdkRouter回调
     */
    public void showThirdInfoShare(Context context, Uri uri, SDKRouterCallBack callBack) {
        MsPolicyApiLogic.getInstance().showThirdInfoShare(context, callBack);
    }

    /**
     * 移动 sdk 个人信息收集清单
     *
     * @param context  当前的activity
     * @param uri      uri参数
     * @param callBack sdkRouter回调
     */
    public void showPrivacySpecificationCollection(Context context, Uri uri, SDKRouterCallBack callBack) {
        MsPolicyApiLogic.getInstance().showPersonalInfo(context, callBack);
    }

    /**
     * 移动 sdk 系统权限获取说明
     *
     * @param context  当前的activity
     * @param uri      uri参数
     * @param callBack sdkRouter回调
     */
    public void showPrivacySpecificationPermissionList(Context context, Uri uri, SDKRouterCallBack callBack) {
        MsPolicyApiLogic.getInstance().showPersonalAccess(context, callBack);
    }


    /**
     * 隐私合规弹窗接口
     *
     * @param context  当前的activity
     * @param uri      uri参数
     * @param callBack sdkRouter回调
     */
    public void getPopFlag(Context context, Uri uri, SDKRouterCallBack callBack) {
        MsPolicyApiLogic.getInstance().getPopFlag(context, callBack);
    }

    /**
     * Observer registered in load. Every callback forwards to the MsPolicyApiLogic method of the
     * same name, and onCreate and onDestroy also maintain mActivity.
     */
    private class Lifecycles extends MsldLifecycles {
        @Override
        public void appOnCreate(Application application) {
            MSLog.d(TAG, "appOnCreate");
            MsPolicyApiLogic.getInstance().appOnCreate(application);
        }

        @Override
        public void onCreate(Activity activity, Bundle savedInstanceState) {
            MSLog.d(TAG, "onCreate");
            // Each new activity replaces the previous one, so mActivity follows the most recent
            // onCreate.
            mActivity = activity;
            MsPolicyApiLogic.getInstance().onCreate(mActivity);
        }

        @Override
        public void onResume(Activity activity) {
            MSLog.d(TAG, "onResume");
            MsPolicyApiLogic.getInstance().onResume(activity);
        }

        @Override
        public void onPause(Activity activity) {
            MSLog.d(TAG, "onPause");
            MsPolicyApiLogic.getInstance().onPause(activity);
        }

        @Override
        public void onDestroy(Activity activity) {
            MSLog.d(TAG, "onDestroy");
            // Cleared only when the kept activity itself is destroyed; an older one leaves the
            // newer activity in place.
            if (mActivity == activity) {
                mActivity = null;
            }
            // Forwarded for every destroyed activity, whether or not it was the one kept in
            // mActivity.
            MsPolicyApiLogic.getInstance().onDestroy(activity);
        }
    }
}
