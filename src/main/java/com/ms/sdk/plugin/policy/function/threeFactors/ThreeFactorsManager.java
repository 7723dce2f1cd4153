/*
 * Coordinates a three-factor check through five dialogs that all report to one listener using
 * integer event codes. The phone dialog sends a phone number (2), and the manager validates it and
 * requests a code. The verification dialog then submits a code (3), which is checked and then
 * passed to the three-factor request, and the success or failure dialog is shown. The phone from
 * event 2 is stored in a field and reused by events 3, 4 and 5. Event 6 reports close, cancel or
 * success to the router callback and dismisses every dialog.
 */
package com.ms.sdk.plugin.policy.function.threeFactors;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.net.ms.callback.MsRequestCallback;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.base.view.loading.LoadingDialogUtil;
import com.ms.sdk.plugin.login.bean.MsLoginResultBean;
import com.ms.sdk.plugin.policy.Constants.PolicyConstants;
import com.ms.sdk.plugin.policy.manager.RequestHelper;
import com.ms.sdk.utils.ToastUtils;

public class ThreeFactorsManager {

    private static final String TAG = "POLICY";
    private final Context context;
    private String phone;
    private final SDKRouterCallBack callBack;
    private final ThreeFactorsTipDialog threeFactorsTipDialog;
    private final ThreeFactorsPhoneDialog threeFactorsPhoneDialog;
    private final ThreeFactorsVerificationDialog threeFactorsVerificationDialog;
    private final ThreeFactorsSuccessDialog threeFactorsSuccessDialog;
    private final ThreeFactorsFailureDialog threeFactorsFailureDialog;


    public ThreeFactorsManager(Activity activity, SDKRouterCallBack<String> callBack) {
        // The application context is used for toasts, requests and the loading bar. The dialogs
        // themselves need the Activity.
        this.context = activity.getApplicationContext();
        this.callBack = callBack;

        // threeFactorsGlobalListener is initialised as a field, and field initialisers run before
        // the constructor body, so it is already set when passed here.
        threeFactorsTipDialog = new ThreeFactorsTipDialog(activity, threeFactorsGlobalListener);
        threeFactorsPhoneDialog = new ThreeFactorsPhoneDialog(activity, threeFactorsGlobalListener);
        threeFactorsVerificationDialog = new ThreeFactorsVerificationDialog(activity, threeFactorsGlobalListener);
        threeFactorsSuccessDialog = new ThreeFactorsSuccessDialog(activity, threeFactorsGlobalListener);
        threeFactorsFailureDialog = new ThreeFactorsFailureDialog(activity, threeFactorsGlobalListener);

        // Prefills the phone dialog, preferring the player's phone and falling back to the
        // account's. If neither is present, the field stays empty.
        MsLoginResultBean msLoginResultBean = (MsLoginResultBean) SDKRouter.getInstance().syncAction(context, "directAccount/getMsLoginResultBean", null);
        if (msLoginResultBean != null && msLoginResultBean.getPlayer() != null && !TextUtils.isEmpty(msLoginResultBean.getPlayer().getPhone())) {
            //获取 player 的手机号
            threeFactorsPhoneDialog.setPhone(msLoginResultBean.getPlayer().getPhone());
        } else if (msLoginResultBean != null && msLoginResultBean.getAccount() != null && !TextUtils.isEmpty(msLoginResultBean.getAccount().getPhone())) {
            //获取 account 的手机号
            threeFactorsPhoneDialog.setPhone(msLoginResultBean.getAccount().getPhone());
        }
    }

    public void startThreeFactors() {
        threeFactorsTipDialog.show();
    }


    ThreeFactorsGlobalListener threeFactorsGlobalListener = new ThreeFactorsGlobalListener() {
        @Override
        public void onEvent(int eventCode, Object eventData) {
            switch (eventCode) {
                case 1: // 显示手机号弹窗
                    threeFactorsPhoneDialog.show();
                    break;
                case 2: // 发送验证码
                    phone = (String) eventData;
                    // An invalid number shows a toast and stops here. No request is made and no
                    // loading bar appears.
                    if (!PhoneNumberFormatUtil.isPhone(phone)) {
                        toast(context.getString(ResourceToolsUtils.getStringId("ms_sdk_policy_ledou_phone_check")));
                        return;
                    }
                    showLoading();
                    RequestHelper.sendVerificationCodeNeedToken(context, phone, new MsRequestCallback() {
                        @Override
                        public void onSuccess(int code, String msg, Object result) {
                            closeLoading();

                            String message = (String) result;
                            // The response text is shown only outside the official environment.
                            if (!TextUtils.isEmpty(message) && !PolicyConstants.isOfficialEnvironment()) {
                                ToastUtils.showLong(message);
                            }
                            // Only a successful send moves the user to the verification dialog.
                            threeFactorsVerificationDialog.setPhone(phone).show();
                        }

                        @Override
                        public void onFailure(int code, String msg, Object result) {
                            toast(msg);
                            closeLoading();
                        }
                    });
                    break;
                case 3: // 提交验证码
                    String verificationCode = (String) eventData;
                    // The loading bar stays up across both chained requests and is closed only in
                    // their final callbacks or on a failed code check.
                    showLoading();
                    RequestHelper.checkVerificationCodeNeedToken(context, phone, verificationCode, new MsRequestCallback() {
                        @Override
                        public void onSuccess(int code, String msg, Object result) {
                            // The verification dialog is closed before the second request, so
                            // failure at that stage shows the failure dialog, not the code entry.
                            threeFactorsVerificationDialog.dismiss();
                            RequestHelper.threeFactorsVerification(context, phone, verificationCode, new MsRequestCallback() {
                                @Override
                                public void onSuccess(int code, String msg, Object result) {
                                    closeLoading();
                                    threeFactorsSuccessDialog.show();
                                }

                                @Override
                                public void onFailure(int code, String msg, Object result) {
                                    closeLoading();
                                    threeFactorsFailureDialog.show(msg);
                                }
                            });
                        }

                        @Override
                        public void onFailure(int code, String msg, Object result) {
                            closeLoading();
                            // Any code check failure shows the same fixed message, and the
                            // server's message is ignored.
                            toast(ResourceToolsUtils.getString("ms_sdk_policy_ledou_verify_code_error"));
                        }
                    });
                    break;
                case 4: // 重新发送验证码
                    showLoading();
                    RequestHelper.sendVerificationCodeNeedToken(context, phone, new MsRequestCallback() {
                        @Override
                        public void onSuccess(int code, String msg, Object result) {
                            closeLoading();

                            String message = (String) result;
                            if (!TextUtils.isEmpty(message) && !PolicyConstants.isOfficialEnvironment()) {
                                ToastUtils.showLong(message);
                            }
                            // Restarts the verification dialog's 60-second countdown only when the
                            // resend succeeds.
                            threeFactorsVerificationDialog.updateCountDown();
                        }

                        @Override
                        public void onFailure(int code, String msg, Object result) {
                            toast(msg);
                            closeLoading();
                        }
                    });
                    break;
                case 5: // 重新验证
                    showLoading();
                    RequestHelper.sendVerificationCodeNeedToken(context, phone, new MsRequestCallback() {
                        @Override
                        public void onSuccess(int code, String msg, Object result) {
                            closeLoading();

                            String message = (String) result;
                            if (!TextUtils.isEmpty(message) && !PolicyConstants.isOfficialEnvironment()) {
                                ToastUtils.showLong(message);
                            }
                            // Returns to the phone dialog with a fresh code already sent. If the
                            // request fails, only a toast appears and no dialog is open.
                            threeFactorsPhoneDialog.show();
                        }

                        @Override
                        public void onFailure(int code, String msg, Object result) {
                            toast(msg);
                            closeLoading();
                        }
                    });
                    break;
                case 6: // 结束流程：1 关闭，2 取消，3 成功
                    // eventData must be an Integer. The phone dialog sends 1, the failure dialog
                    // sends 2, and any other value reports nothing but still dismisses all
                    // dialogs.
                    int eventType = (int) eventData;
                    if (eventType == 1) {
                        callBack.onFail(-13001, "close", "");
                    } else if (eventType == 2) {
                        callBack.onFail(-11008, "cancel", "");
                    } else if (eventType == 3) {
                        callBack.onSuccess("success", "");
                    }
                    finish();
                    break;
                default:
                    MSLog.e(TAG, "ThreeFactorsGlobalListener Event Not Exist : " + eventCode);
                    break;
            }
        }
    };

    private void toast(String toast) {
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
    }

    private void showLoading() {
        LoadingDialogUtil.getInstance().showLoadingBar(context);
    }

    private void closeLoading() {
        LoadingDialogUtil.getInstance().closeLoadingBar();
    }

    /**
     * Dismissing dialogs that are not showing is harmless, so all five are closed no matter which
     * step ended the flow.
     */
    private void finish() {
        threeFactorsTipDialog.dismiss();
        threeFactorsPhoneDialog.dismiss();
        threeFactorsVerificationDialog.dismiss();
        threeFactorsSuccessDialog.dismiss();
        threeFactorsFailureDialog.dismiss();
    }


}
