/*
 * Carries out real-name verification for the dialog: it reads the name and ID from the view, sends
 * them through MsPolicyApiLogic and maps the outcome onto the caller's SDKRouterCallBack. Success
 * and the close and back actions all end in finishAauthentication followed by dismissSelf. A
 * failure either keeps the dialog open with a toast or hands the callback to a follow-up tips
 * dialog.
 */
package com.ms.sdk.plugin.policy.function.authentication;

import android.content.Context;
import android.text.TextUtils;

import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.plugin.policy.MsPolicyApiLogic;
import com.ms.sdk.plugin.policy.bean.PolicyTask;
import com.ms.sdk.plugin.policy.function.AuthenticationTips.AuthenticationTipsDialog;

/**
 * Description: 实名认证逻辑
 */
public class AuthenticationPresenter implements

        IAuthenticationContract.IAuthenticationPresenter {

    private static final String TAG = "d5g-AuthenticationPrese";

    /**
     * These are internal outcome codes for finishAauthentication and never reach the caller as
     * such: success maps to onSuccess, while close and back both map to a cancel failure.
     */
    private final int TAST_CODE_SUCCESS = 1;
    private final int TAST_CODE_BACK = 2;
    private final int TAST_CODE_CLOSE = 3;

    private Context mContext;
    private IAuthenticationContract.IAuthenticationView mView;
    private SDKRouterCallBack mCallBack;

    public AuthenticationPresenter(Context context, IAuthenticationContract.IAuthenticationView view) {
        mContext = context;
        mView = view;
    }

    @Override
    public void startAuthentication() {
        String name = mView.getName();
        // Uppercased before sending, so an ID typed ending in x is submitted with X.
        String idCard = mView.getIDCard().toUpperCase();

        if (TextUtils.isEmpty(name)) {
            mView.showToast(ResourceToolsUtils.getString("ms_sdk_login_ledou_authentication_please_input_name"));
            return;
        }

        if (TextUtils.isEmpty(idCard)) {
            mView.showToast(ResourceToolsUtils.getString("ms_sdk_login_ledou_authentication_please_input_id_card"));
            return;
        }
        MSLog.i(TAG, "实名： start");

        // The loading bar is closed in both callback branches, so every reply clears it.
        mView.showLoadingBar();

        MsPolicyApiLogic.getInstance().realNameAuthentication(mContext, name, idCard, new SDKRouterCallBack() {
            @Override
            public void onSuccess(String msg, Object result) {
                MSLog.i(TAG, "onSuccess: 实名认证完成");
                mView.closeLoadingBar();
                mView.showToast(ResourceToolsUtils.getString("ms_sdk_login_ledou_authentication_finish"));
                // The caller gets the finish string with empty data before the dialog dismisses.
                finishAauthentication(TAST_CODE_SUCCESS,
                        ResourceToolsUtils.getString("ms_sdk_login_ledou_authentication_finish"), "");
                mView.dismissSelf();
            }

            @Override
            public void onFail(int errorCode, String msg, Object result) {
                MSLog.e(TAG, "onFail: " + errorCode);
                mView.closeLoadingBar();
                // For this code the verification dialog is replaced by a tips dialog, and the
                // callback is passed on to that dialog rather than invoked here. Any other code
                // only shows a toast and leaves the form open for another try.
                if (errorCode == 111129) {//弹出引导提示界面
                    AuthenticationTipsDialog authenticationTipsDialog
                            = new AuthenticationTipsDialog(mContext);
                    authenticationTipsDialog.beginTask(new PolicyTask()
                            .setCode(errorCode)
                            .setMsg(msg)
                            .setData(result)
                            .setCallBack(mCallBack));
                    mView.dismissSelf();
                } else {
                    mView.showToast(msg);
                }
            }
        });
    }

    /**
     * 实名认证关闭逻辑
     */
    @Override
    public void tryToClose() {
        finishAauthentication(TAST_CODE_CLOSE, "press close button", "");
        mView.dismissSelf();
    }

    /**
     * 实名认证返回逻辑
     */
    @Override
    public void tryToBack() {
        finishAauthentication(TAST_CODE_BACK, "press back button", "");
        mView.dismissSelf();
    }

    @Override
    public AuthenticationPresenter start() {
        // Returns itself so that creation and start can be chained in the dialog.
        return this;
    }

    @Override
    public void setListener(SDKRouterCallBack cb) {
        mCallBack = cb;
    }

    private void finishAauthentication(int taskCode, String msg, Object data) {
        // With no listener set, the outcome is dropped. Close and back both report code -13001
        // with "cancel" and null data, discarding the message passed in, so the caller cannot tell
        // them apart. Any other code is forwarded unchanged.
        if (mCallBack != null) {
            switch (taskCode) {
                case TAST_CODE_SUCCESS:
                    mCallBack.onSuccess(msg, data);
                    break;
                case TAST_CODE_CLOSE:
                case TAST_CODE_BACK:
                    mCallBack.onFail(-13001, "cancel", null);
                    break;
                default:
                    mCallBack.onFail(taskCode, msg, data);
                    break;
            }
        }
    }
}
