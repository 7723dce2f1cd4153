/*
 * Full-screen, non-cancelable dialog that walks the user through account deletion in four steps,
 * tracked by curStep and drawn by changeViewByStep. Steps 1 to 3 show tips in layoutTip1, and step
 * 2 only advances once the agreement box is ticked. Step 4 shows either a captcha form (channel
 * path) or a real-name form with an SMS code, chosen by isChannel. A TextWatcher shared by all
 * input fields enables Next only when the required fields are non-empty. On step 4, Next sends the
 * deletion request; success reports to the SDKRouterCallBack, routes an after-delete action and
 * dismisses, while the close button reports -11008 "cancel".
 */
package com.ms.sdk.plugin.deleteaccount.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.net.ms.MsRequest;
import com.ms.sdk.base.net.ms.callback.MsRequestCallback;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.base.utils.ImageLoader;
import com.ms.sdk.base.utils.Map2JsonUtil;
import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.plugin.deleteaccount.utils.DeleteAccountUtil;
import com.ms.sdk.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeleteAccountDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "DeleteAccountDialog";
    // 是否走渠道注销流程
    private boolean isChannel;

    /**
     * Toggled by the checkbox or its label text; it only matters when leaving step 2.
     */
    private boolean isCheck = false;
    /**
     * Runs from 1 to 4. It only grows through the Next button, and step 4 never increments it.
     */
    private int curStep = 1;
    private View ibClose;
    private Button btnNext;
    private TextView tvTips;

    private View layoutTip1;
    private View layoutAgreement;
    private View layoutTip4;
    private View layoutTip5;
    private TextView imageButtonIsCheck;

    private Context mContext;
    private SDKRouterCallBack callBack;

    /**
     * Set in onAttachedToWindow on API 28+ when the device reports a cutout; otherwise it stays
     * null, so getStatusBarHeight returns 0 and the step 2 agreement shift is skipped.
     */
    private DisplayCutout cutoutDisp = null;


    private EditText etRealName;
    private EditText etIdCard;
    private EditText etPhone;
    private EditText etCode;
    /**
     * Captcha input, read only on the channel path; the four fields above are used only on the
     * other path.
     */
    private EditText etYzm;
    private TextView tvGetcode;
    private ImageView ivYzm;

    public DeleteAccountDialog(Context mContext, SDKRouterCallBack callBack) {
        super(mContext, ResourceToolsUtils.getStyle("ms_sdk_deleteaccount_fullscreen_dialog"));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Must come before setContentView, which runs later in initView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DeleteAccountUtil.setResourcesConfig(mContext);
        this.mContext = mContext;
        this.callBack = callBack;
        // Fixed for the dialog's life. It picks the step 4 form, the fields that enable Next, the
        // deletion endpoint and the after-delete router action.
        this.isChannel = DeleteAccountUtil.isChannel(mContext);
        MSLog.d(TAG, "---> isChannel: " + isChannel);
    }

    /**
     * initView has to run before show, because it finds every view and applies step 1.
     */
    public void beginTask() {
        initView();
        show();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        MSLog.i(TAG, "onAttachedToWindow");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //获取刘海信息
            try {
                // getRootWindowInsets returns null when the view is not attached, hence the check
                // below.
                final WindowInsets windowInsets = getWindow().getDecorView().getRootWindowInsets();
                if (windowInsets != null) {
                    cutoutDisp = windowInsets.getDisplayCutout();
                } else {
                    MSLog.i(TAG, "windowInsets is null");
                }

                if (null != cutoutDisp) {
                    MSLog.i(TAG, "will set mode,cutout:" + cutoutDisp.toString());

                    WindowManager.LayoutParams lp = getWindow().getAttributes();

                    //将窗口扩展到刘海区域。 存在刘海屏机型上，如果不调用这个，不会显示到刘海区域，效果是大图缩小
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    // Changing lp alone has no effect; the attributes must be written back to the
                    // window.
                    getWindow().setAttributes(lp);

                    MSLog.i(TAG, "statusBar height:" + getStatusBarHeight());

                    MSLog.i(TAG, "DisplayCutout left:" + cutoutDisp.getSafeInsetLeft());
                    MSLog.i(TAG, "DisplayCutout bottom:" + cutoutDisp.getSafeInsetBottom());
                    MSLog.i(TAG, "DisplayCutout right:" + cutoutDisp.getSafeInsetRight());
                    MSLog.i(TAG, "DisplayCutout top:" + cutoutDisp.getSafeInsetTop());
                    MSLog.i(TAG, "DisplayCutout rect:" + cutoutDisp.getBoundingRects());
                }

            } catch (Exception e) {
                MSLog.e(TAG, "error:" + e.toString());
            }
        }
    }

    /**
     * Returns 0 when no cutout was detected or the dimen resource is not found. Here it is only
     * logged.
     */
    public int getStatusBarHeight() {
        Context context = getContext().getApplicationContext();
        int result = 0;
        if (null != cutoutDisp) {
            //获取status_bar_height资源的ID
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            // getIdentifier returns 0 for a missing resource.
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    private void initView() {
        setContentView(ResourceToolsUtils.getLayout("ms_sdk_deleteaccount_dialog_main"));

        ibClose = findViewById(ResourceToolsUtils.getid("ms_sdk_deleteaccount_ib_banner_close"));
        btnNext = findViewById(ResourceToolsUtils.getid("ms_sdk_deleteaccount_btn_next"));

        layoutTip1 = findViewById(ResourceToolsUtils.getid("ms_sdk_deleteaccount_ll_1"));
        layoutAgreement = findViewById(ResourceToolsUtils.getid("ms_ll_agreement"));
        layoutTip4 = findViewById(ResourceToolsUtils.getid("ms_sdk_deleteaccount_ll_4"));
        layoutTip5 = findViewById(ResourceToolsUtils.getid("ms_sdk_deleteaccount_ll_5"));
        imageButtonIsCheck = findViewById(ResourceToolsUtils.getid("ms_sdk_deleteaccount_cb_check"));
        findViewById(ResourceToolsUtils.getid("ms_sdk_deleteaccount_tv_agreement")).setOnClickListener(this);
        findViewById(ResourceToolsUtils.getid("ms_sdk_deleteaccount_tv_flush")).setOnClickListener(this);
        imageButtonIsCheck.setOnClickListener(this);
        findViewById(ResourceToolsUtils.getid("ms_sdk_deleteaccount_tv_agreet")).setOnClickListener(this);

        ivYzm = findViewById(ResourceToolsUtils.getid("ms_sdk_iv_del_yzm"));

        ibClose.setOnClickListener(this);
        btnNext.setOnClickListener(this);

        tvTips = findViewById(ResourceToolsUtils.getid("ms_sdk_deleteaccount_tv_tips1"));
        // Lets long tip texts scroll inside the TextView.
        tvTips.setMovementMethod(ScrollingMovementMethod.getInstance());

        this.etRealName = findViewById(ResourceToolsUtils.getid("ms_sdk_et_del_real_name"));
        this.etIdCard = findViewById(ResourceToolsUtils.getid("ms_sdk_et_del_id_card"));
        this.etPhone = findViewById(ResourceToolsUtils.getid("ms_sdk_et_del_phone"));
        this.etCode = findViewById(ResourceToolsUtils.getid("ms_sdk_et_del_code"));
        this.tvGetcode = findViewById(ResourceToolsUtils.getid("ms_sdk_tv_del_getcode"));
        this.tvGetcode.setOnClickListener(this);
        this.etYzm = findViewById(ResourceToolsUtils.getid("ms_sdk_et_del_yzm"));

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit in any of the five fields re-evaluates the Next button.
                setButtonClickable();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        this.etRealName.addTextChangedListener(textWatcher);
        this.etIdCard.addTextChangedListener(textWatcher);
        this.etPhone.addTextChangedListener(textWatcher);
        this.etCode.addTextChangedListener(textWatcher);
        this.etYzm.addTextChangedListener(textWatcher);

        // Back presses and outside touches do not close it; only the close button or a successful
        // deletion does.
        setCancelable(false);

        changeViewByStep();
    }

    /**
     * Sets both clickability and background, and a non-clickable button never reaches onClick. For
     * example, the channel path enables Next once the captcha has one character, while the other
     * path needs name, ID, phone and SMS code all non-empty.
     */
    private void setButtonClickable() {
        if (isChannel) {
            String yzmCode = etYzm.getText().toString();
            if (TextUtils.isEmpty(yzmCode)) { //图形验证码
                btnNext.setClickable(false);
                btnNext.setBackgroundResource(ResourceToolsUtils.getDrawable("ms_sdk_deleteaccount_btn_blue_disable"));
            } else {
                btnNext.setClickable(true);
                btnNext.setBackgroundResource(ResourceToolsUtils.getDrawable("ms_sdk_deleteaccount_selector_btn_blue"));
            }
        } else {
            String realName = etRealName.getText().toString();
            String idCard = etIdCard.getText().toString();
            String phone = etPhone.getText().toString();
            String code = etCode.getText().toString();
            if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(idCard) || TextUtils.isEmpty(phone)
                    || TextUtils.isEmpty(code)) {
                btnNext.setClickable(false);
                btnNext.setBackgroundResource(ResourceToolsUtils.getDrawable("ms_sdk_deleteaccount_btn_blue_disable"));
            } else {
                //激活按钮使用蓝色背景
                btnNext.setClickable(true);
                btnNext.setBackgroundResource(ResourceToolsUtils.getDrawable("ms_sdk_deleteaccount_selector_btn_blue"));
            }
        }
    }

    public void changeViewByStep() {
        MSLog.d(TAG, "--- curStep:" + this.curStep);
        // Step 1 sets no visibility on layoutAgreement, so it keeps whatever the layout gives it.
        if (curStep == 1) {
            layoutTip1.setVisibility(View.VISIBLE);
            layoutTip4.setVisibility(View.GONE);
            layoutTip5.setVisibility(View.GONE);
        } else if (curStep == 2) {
            layoutTip1.setVisibility(View.VISIBLE);
            tvTips.setText(mContext.getString(ResourceToolsUtils.getStringId("ms_sdk_deleteaccount_text_hint2")));
            // Resets the scroll so the new text starts at its top.
            tvTips.scrollTo(0, 0);

            layoutAgreement.setVisibility(View.VISIBLE);
            layoutAgreement.scrollTo(0, 0);
            // Shifts the agreement area away from the cutout when the first cutout rectangle
            // overlaps its top-left area.
            if (null != cutoutDisp) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // An empty list makes get(0) throw; the catch below then skips the shift.
                        List<Rect> rects = cutoutDisp.getBoundingRects();
                        //判断是否会有覆盖
                        //取坐标
                        boolean isOverlayH = false;
                        boolean isOverlayW = false;
                        // The vertical overlap holds if the rectangle spans the agreement's top
                        // edge or starts inside its vertical range. For example, a rect with top 0
                        // and bottom 80 against an agreement top of 50 meets the first clause.
                        if ((rects.get(0).top <= layoutAgreement.getTop()
                                && rects.get(0).bottom >= layoutAgreement.getTop())
                                || (rects.get(0).top >= layoutAgreement.getTop()
                                && rects.get(0).top <= layoutAgreement.getBottom())) {
                            isOverlayH = true;
                        }
                        //取坐标
                        if (rects.get(0).right >= layoutAgreement.getLeft()
                                && rects.get(0).left <= layoutAgreement.getLeft()) {
                            isOverlayW = true;
                        }

                        MSLog.i(TAG, "isOverlayH:" + isOverlayH);
                        MSLog.i(TAG, "isOverlayW:" + isOverlayW);
                        if (isOverlayH && isOverlayW) {
                            int dx = cutoutDisp.getSafeInsetLeft();
                            int dy = 0;
                            // A negative x scroll moves the content right by the safe left inset;
                            // with an inset of 90 the content shifts 90 px.
                            layoutAgreement.scrollBy(-dx, dy);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            layoutTip4.setVisibility(View.GONE);
            layoutTip5.setVisibility(View.GONE);
        } else if (curStep == 3) {
            layoutTip1.setVisibility(View.VISIBLE);
            tvTips.setText(mContext.getString(ResourceToolsUtils.getStringId("ms_sdk_deleteaccount_text_hint3")));
            tvTips.scrollTo(0, 0);

            // INVISIBLE keeps the space the agreement area takes up, unlike GONE.
            layoutAgreement.setVisibility(View.INVISIBLE);

            layoutTip4.setVisibility(View.GONE);
            layoutTip5.setVisibility(View.GONE);
        } else if (curStep == 4) {
            layoutTip1.setVisibility(View.GONE);
            if (isChannel) {
                layoutTip5.setVisibility(View.VISIBLE);
                layoutTip5.scrollTo(0, 0);
                // The channel form needs a captcha image, so one is fetched on entering step 4.
                getYzmBitmap();
            } else {
                layoutTip4.setVisibility(View.VISIBLE);
                layoutTip4.scrollTo(0, 0);
            }
            btnNext.setText(mContext.getString(ResourceToolsUtils.getStringId("ms_sdk_deleteaccount_text_btn2")));
            // Applies the enable rule right away, so Next starts disabled while the fields are
            // empty.
            setButtonClickable();
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the id against one resolved by name at click time.
        int id = v.getId();

        if (id == ResourceToolsUtils.getid("ms_sdk_deleteaccount_ib_banner_close")) {
            callBack.onFail(-11008, "cancel", null);
            dismissSelf();
        } else if (id == ResourceToolsUtils.getid("ms_sdk_deleteaccount_tv_agreement")) {
            // The agreement opens as a separate dialog, and the current step does not change.
            new DeleteAccountAgreementDialog(mContext).beginTask();
        } else if (id == ResourceToolsUtils.getid("ms_sdk_tv_del_getcode")) {
            getVerificationCode();
        } else if (id == ResourceToolsUtils.getid("ms_sdk_deleteaccount_tv_flush")) {
            getYzmBitmap();
        } else if (id == ResourceToolsUtils.getid("ms_sdk_deleteaccount_cb_check")
                || id == ResourceToolsUtils.getid("ms_sdk_deleteaccount_tv_agreet")) {
            // Both the checkbox and its label flip the same flag, and the background image follows
            // it.
            this.isCheck = !this.isCheck;
            MSLog.d(TAG, "--- isCheck:" + this.isCheck);
            if (isCheck) {
                imageButtonIsCheck.setBackgroundResource(ResourceToolsUtils.getMipmap("ms_sdk_deleteaccount_ic_agree_tick2"));
            } else {
                imageButtonIsCheck.setBackgroundResource(ResourceToolsUtils.getMipmap("ms_sdk_deleteaccount_ic_agree_frame"));
            }
        } else if (id == ResourceToolsUtils.getid("ms_sdk_deleteaccount_btn_next")) {
            // Steps 1 and 3 advance unconditionally. Step 2 returns early with a toast until
            // isCheck is true. Step 4 sends the deletion and returns before the increment.
            if (curStep == 2) {
                if (!isCheck) {
                    String tips = mContext.getString(ResourceToolsUtils.getStringId("ms_sdk_deleteaccount_text_xieyi_tips"));
                    DeleteAccountUtil.showToast(tips);
                    return;
                }
            } else if (curStep == 4) {
                deleteAccount();
                return;
            }
            curStep++;
            changeViewByStep();
        }
    }

    private void getYzmBitmap() {
        MsRequestCallback requestCallback = new MsRequestCallback() {
            @Override
            public void onSuccess(int code, String msg, Object data) {
                MSLog.d(TAG, "getYzm onSuccess :" + data);
                if (null != data) {
                    // data is cast to String and handed to ImageLoader with the captcha view; a
                    // null result leaves the old image.
                    ImageLoader.load((String) data, ivYzm);
                }
            }

            @Override
            public void onFailure(int code, String msg, Object data) {
                MSLog.d(TAG, "getYzm onFailure msg:" + msg);
                // An empty failure message shows no toast.
                if (!TextUtils.isEmpty(msg)) {
                    DeleteAccountUtil.showToast(msg);
                }
            }
        };

        // The captcha request carries no parameters.
        MsRequest.get(mContext, DeleteAccountUtil.URL_VERIFY_PHOTO_CODE, new HashMap(0), requestCallback);
    }

    private void getVerificationCode() {
        String phone = etPhone.getText().toString();
        // Only emptiness is checked here; the phone format is not validated.
        if (TextUtils.isEmpty(phone)) {
            String promptPhone = mContext.getString(ResourceToolsUtils.getStringId("ms_sdk_deleteaccount_text_phnoe"));
            ToastUtils.showShort(promptPhone);
            return;
        }

        // A 60 s countdown with 1 s ticks, created per request but started only on success.
        final MyCountDownTimer countDownTimer = new MyCountDownTimer(60 * 1000L, 1000L);

        Map<String, String> map = new HashMap<>(2);
        map.put("phone", phone);
        // The phone number is sent with the fixed tag "logout".
        map.put("tag", "logout");

        MsRequestCallback requestCallback = new MsRequestCallback() {
            @Override
            public void onSuccess(int code, String msg, Object data) {
                // Starting the timer disables the get-code button until it finishes.
                countDownTimer.start();

                if (data != null) {
                    String smsCode = (String) data;

                    MSLog.d(TAG, "onSuccess 短信验证码");
                    // The SMS code from data is shown as a long toast only when
                    // isOfficialEnvironment returns false.
                    if (!TextUtils.isEmpty(smsCode) && !DeleteAccountUtil.isOfficialEnvironment()) {
                        ToastUtils.showLong(smsCode);
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg, Object data) {
                MSLog.d(TAG, "onFailure msg:" + msg + " code:" + code);
                // Calling onFinish directly restores the button's text, clickability and color
                // without the timer ever having run.
                countDownTimer.onFinish();
                DeleteAccountUtil.showToast(msg);
            }
        };
        MsRequest.get(mContext, DeleteAccountUtil.URL_GET_CODE_NEED_TOKEN, map, true, requestCallback);
    }

    /**
     * 请求网络，进行账号注销
     */
    private void deleteAccount() {
        // The loading bar is shown before the request and closed in both callbacks.
        DeleteAccountUtil.showLoadingBar(mContext);
        MsRequestCallback requestCallback = new MsRequestCallback() {
            @Override
            public void onSuccess(int code, String msg, Object data) {
                MSLog.d(TAG, "deleteAccount onSuccess msg:" + msg);
                DeleteAccountUtil.closeLoadingBar();
                DeleteAccountUtil.showToast(mContext.getString(ResourceToolsUtils.getStringId("ms_sdk_deleteaccount_text_hint5")));
                // Success goes to the caller with an empty message, before the after-delete action
                // and the dismiss.
                callBack.onSuccess("", null);

                afterDeleteAccount();
                dismissSelf();
            }

            @Override
            public void onFailure(int code, String msg, Object data) {
                MSLog.d(TAG, "deleteAccount onFailure msg:" + msg + " code:" + code);
                DeleteAccountUtil.closeLoadingBar();
                DeleteAccountUtil.showToast(msg);
                // On the channel path a new captcha image is fetched after any failure.
                if (isChannel) {
                    getYzmBitmap();
                }
            }
        };
        // Channel deletion is a GET with only the captcha code. The other path POSTs all fields as
        // a JSON body. Both carry the player's token, which names the account to delete.
        if (isChannel) {
            String yzmCode = etYzm.getText().toString();
            Map<String, String> params = new HashMap<>(1);
            params.put("code", yzmCode);
            MsRequest.get(mContext, DeleteAccountUtil.URL_DELETE_ACCOUT_CHANNEL, params, true, requestCallback);
        } else {
            String realName = etRealName.getText().toString();
            String idCard = etIdCard.getText().toString();
            String phone = etPhone.getText().toString();
            String code = etCode.getText().toString();

            Map<String, String> map = new HashMap<>(5);
            map.put("idCard", idCard);
            map.put("realName", realName);
            // cardType is always sent as "1".
            map.put("cardType", "1");
            map.put("phone", phone);
            map.put("verifyCode", code);

            // The map is turned into a JSON string and sent as the POST body.
            String bodyPar = Map2JsonUtil.mapToJsonStr(map);
            MsRequest.post(mContext, DeleteAccountUtil.URL_DELETE_ACCOUT_LEDOU, bodyPar, true, false, requestCallback);
        }
    }

    //账号注销成功后，进行的操控系列方法
    private void afterDeleteAccount() {
        // The route follows the same isChannel flag as the request. Both callbacks are empty, so
        // the routed result is ignored.
        if (isChannel) {
            SDKRouter.getInstance().action(mContext, "channelProxy/afterDeleteAccount",
                    null, new SDKRouterCallBack() {
                        @Override
                        public void onFail(int code, String msg, Object obj) {
                        }

                        @Override
                        public void onSuccess(String msg, Object obj) {
                        }
                    });
        } else {
            SDKRouter.getInstance().action(mContext, "directAccount/afterDeleteAccount",
                    null, new SDKRouterCallBack() {
                        @Override
                        public void onFail(int code, String msg, Object obj) {
                        }


                        @Override
                        public void onSuccess(String msg, Object obj) {
                        }
                    });
        }
    }

    private class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(
                long millisInFuture,
                long countDownInterval
        ) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Reapplies the unclickable grey state on every tick and shows whole seconds left; for
            // example, 59,400 ms left gives "59s".
            tvGetcode.setClickable(false);
            tvGetcode.setText((millisUntilFinished / 1000) + "s");
            int color = Color.parseColor("#cccccc");
            tvGetcode.setTextColor(color);
        }

        @Override
        public void onFinish() {
            // Restores the get-code label, clickability and blue color so a new code can be
            // requested.
            tvGetcode.setText(mContext.getString(ResourceToolsUtils.
                    getStringId("ms_sdk_login_ledou_get_verification_code")));
            tvGetcode.setClickable(true);
            int color = Color.parseColor("#3593FF");
            tvGetcode.setTextColor(color);
        }
    }

    /**
     * Used by both the close button and the success path.
     */
    public void dismissSelf() {
        dismiss();
    }
}
