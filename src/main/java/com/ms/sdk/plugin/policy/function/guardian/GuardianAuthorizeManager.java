/*
 * Runs the guardian authorization flow as three chained dialogs that all report to one
 * GuardianGlobalListener with a numeric event type. Event 1 opens the info dialog, event 2
 * validates name and ID and opens the phone dialog, event 3 requests a verification code, and
 * event 4 validates phone and code and submits everything. paramMap collects the fields from
 * events 2 and 4, so event 2 must succeed before the final request carries the guardian's
 * identity. Earlier dialogs stay open when the next is shown; finish closes all three once the
 * server accepts, and only then is callBack invoked.
 */
package com.ms.sdk.plugin.policy.function.guardian;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.ms.sdk.base.net.ms.callback.MsRequestCallback;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.base.view.loading.LoadingDialogUtil;
import com.ms.sdk.plugin.policy.Constants.PolicyConstants;
import com.ms.sdk.plugin.policy.MsPolicyApiLogic;
import com.ms.sdk.plugin.policy.function.threeFactors.PhoneNumberFormatUtil;
import com.ms.sdk.plugin.policy.manager.RequestHelper;
import com.ms.sdk.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GuardianAuthorizeManager {
    private static final String TAG = "POLICY";

    private final Context context;
    private final Map<String,String> paramMap = new HashMap<>();
    private final SDKRouterCallBack<String> callBack;

    private final GuardianAuthorizeTipDialog guardianAuthorizeTipDialog;
    private final GuardianAuthorizeInfoCheckDialog guardianAuthorizeInfoCheckDialog;
    private final GuardianAuthorizePhoneVerifyDialog guardianAuthorizePhoneVerifyDialog;

    public GuardianAuthorizeManager(Activity activity, SDKRouterCallBack<String> callBack) {
        // The application context serves toasts, strings, loading and requests, while the dialogs
        // are built on the activity itself.
        this.context = activity.getApplicationContext();
        this.callBack = callBack;
        // listener is set by a field initializer, and these run before the constructor body, so it
        // is already assigned when handed to the dialogs even though it is declared below.
        guardianAuthorizeTipDialog = new GuardianAuthorizeTipDialog(activity, listener);
        guardianAuthorizeInfoCheckDialog = new GuardianAuthorizeInfoCheckDialog(activity, listener);
        guardianAuthorizePhoneVerifyDialog = new GuardianAuthorizePhoneVerifyDialog(activity, listener);
    }

    private final GuardianGlobalListener listener = new GuardianGlobalListener() {
        @Override
        public void onEvent(int type, Object data) {
            switch (type) {
                case 1: {
                    guardianAuthorizeInfoCheckDialog.show();
                    break;
                }
                case 2: {
                    Map<String, String> map = (Map<String, String>) data;
                    String name = map.get("realName");
                    String idCard = map.get("identificationNumber");
                    // An empty field or an ID that fails the shape check gives one toast and keeps
                    // the info dialog open; paramMap is filled only once all checks pass.
                    if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard) || isNotIDCard(idCard)) {
                        toast(context.getString(ResourceToolsUtils.getStringId("ms_sdk_policy_ledou_id_card_check")));
                        return;
                    }
                    paramMap.putAll(map);
                    guardianAuthorizePhoneVerifyDialog.show();
                    break;
                }
                case 3: {
                    String phone = (String) data;
                    if (!PhoneNumberFormatUtil.isPhone(phone)) {
                        toast(context.getString(ResourceToolsUtils.getStringId("ms_sdk_policy_ledou_phone_check")));
                        return;
                    }
                    showLoading();
                    RequestHelper.sendVerificationCodeNeedToken(context, phone, new MsRequestCallback() {
                        @Override
                        public void onSuccess(int code, String message, Object result) {
                            closeLoading();
                            String verifyCode = (String) result;
                            // The returned code is shown as a long toast only when it is non-empty
                            // and isOfficialEnvironment is false.
                            if (!TextUtils.isEmpty(verifyCode) && !PolicyConstants.isOfficialEnvironment()) {
                                ToastUtils.showLong(verifyCode);
                            }
                            // The countdown is refreshed only after the server accepts the
                            // request; a failure just shows a toast.
                            guardianAuthorizePhoneVerifyDialog.updateCountDown();//更新最新的倒计时
                        }

                        @Override
                        public void onFailure(int errorCode, String message, Object result) {
                            toast(message);
                            closeLoading();
                        }
                    });
                    break;
                }
                case 4: {
                    Map<String, String> params = (Map<String, String>) data;
                    String phone = params.get("phoneNumber");
                    String verificationCode = params.get("verficationCode");
                    if (!PhoneNumberFormatUtil.isPhone(phone)) {
                        toast(context.getString(ResourceToolsUtils.getStringId("ms_sdk_policy_ledou_phone_check")));
                        return;
                    }
                    // The code must be exactly 4 characters, so 123 or 12345 are rejected; the
                    // characters themselves are not checked.
                    if (TextUtils.isEmpty(verificationCode) || verificationCode.length() != 4) {
                        toast(context.getString(ResourceToolsUtils.getStringId("ms_sdk_policy_ledou_tv_phone_title")));
                        return;
                    }
                    // Adds phoneNumber and verficationCode next to the stored name and ID; a retry
                    // overwrites the same keys.
                    paramMap.putAll(params);
                    showLoading();
                    MsPolicyApiLogic.getInstance().guardianAuthorization(context, paramMap, new MsRequestCallback() {
                        @Override
                        public void onSuccess(int code, String message, Object result) {
                            closeLoading();
                            finish();
                            // A null result is passed on as an empty string. Failures only show a
                            // toast, so callBack is reached on success alone.
                            callBack.onSuccess(message, result == null ? "" : result.toString());
                        }

                        @Override
                        public void onFailure(int errorCode, String message, Object result) {
                            closeLoading();
                            toast(message);
                        }
                    });
                    break;
                }
            }
        }
    };

    /**
     * Returns true when the ID matches neither form, for example a 17-character string. The
     * pattern is compiled on every call.
     */
    private boolean isNotIDCard(String id) {
        // Accepts an 18-character form or a 15-character form. The 18-character form is 6 digits
        // not starting with 0, a year starting 18, 19, 2x or 3x, a month, a day, 3 digits, then a
        // digit or X/x. The 15-character form has a 2-digit year and 3 final digits. Only the
        // shape is checked, so day 31 passes in any month.
        String regex = "(^[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$)"
                + "|(^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}$)";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(id);
        return !m.matches();
    }

    /**
     * Entry point of the flow; shows the tip dialog.
     */
    public void startGuardianAuthorize() {
        guardianAuthorizeTipDialog.show();
    }

    private void toast(String s) {
        Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
    }

    private void showLoading() {
        LoadingDialogUtil.getInstance().showLoadingBar(context);
    }

    private void closeLoading() {
        LoadingDialogUtil.getInstance().closeLoadingBar();
    }

    /**
     * Dismisses all three because each was left open beneath the next one.
     */
    private void finish() {
        guardianAuthorizeTipDialog.dismiss();
        guardianAuthorizeInfoCheckDialog.dismiss();
        guardianAuthorizePhoneVerifyDialog.dismiss();
    }

}
