/*
 * Runs a guardian phone check dialog: the user enters an 11-character phone number, requests a
 * code, types a 4-character code and submits both. Code sending and submission are handed to the
 * shared GuardianGlobalListener as event 3 (phone string) and event 4 (map of phone and code).
 * Whoever receives event 3 is expected to call updateCountDown, which starts a 60-second ticker on
 * the Handler that keeps the send button disabled. Every show() resets the send button and locks
 * the code field until a code is requested.
 */
package com.ms.sdk.plugin.policy.function.guardian;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.utils.KeyboardUtils;

import java.util.HashMap;
import java.util.Map;

public class GuardianAuthorizePhoneVerifyDialog extends Dialog implements View.OnClickListener {
    /**
     * Message.what tag for countdown ticks, so the dismiss listener can remove only these pending
     * messages.
     */
    private static final int COUNT_DOWN = 99;
    /**
     * Starting value of remainingSeconds for each countdown.
     */
    private static final int COUNTDOWN = 60;

    private final GuardianGlobalListener listener;
    private EditText edtGuardianPhone;
    private EditText edtGuardianVerificationCode;
    /**
     * Captured when the send button is clicked and reused on submit, so edits to the phone field
     * after sending do not change what gets submitted.
     */
    private String phone;
    private TextView tvSendVerificationCode;
    private int remainingSeconds;

    public GuardianAuthorizePhoneVerifyDialog(Context context, GuardianGlobalListener listener) {
        // The dialog style is looked up by name at runtime from the host app's package.
        super(context, context.getResources().getIdentifier("MsSdkStyleLoginDialog", "style", context.getPackageName()));
        this.listener = listener;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Runs before initView so the layout is inflated with font scale 1.
        setResourcesConfig(context);
        initView();
    }

    /**
     * Changes the configuration of the given context's Resources in place, so anything else
     * reading from that Resources object also sees font scale 1. Nothing happens when the scale is
     * already 1.
     */
    public void setResourcesConfig(Context context) {
        Resources resources = context.getResources();
        if (resources != null) {
            Configuration config = resources.getConfiguration();
            if (config != null && config.fontScale != 1f) {
                config.fontScale = 1f; // 重置为默认的字体缩放
                resources.updateConfiguration(config, resources.getDisplayMetrics());
            }
        }
    }

    private void initView() {
        setContentView(ResourceToolsUtils.getLayout("ms_sdk_policy_ledou_ui_dialog_guardian_phone_authentication"));
        // Not cancelable, so the back key and outside touches do not close it; only the back
        // button in the banner does.
        setCancelable(false);

        View ibBannerBack = findViewById(ResourceToolsUtils.getid("ib_banner_back"));
        ibBannerBack.setOnClickListener(this);

        tvSendVerificationCode = findViewById(ResourceToolsUtils.getid("tv_send_verification_code"));
        tvSendVerificationCode.setOnClickListener(this);

        View btnConfirmSubmit = findViewById(ResourceToolsUtils.getid("btn_confirm_submit"));
        btnConfirmSubmit.setOnClickListener(this);
        // Stays disabled until the code watcher below sees 4 characters and a phone has been
        // captured.
        btnConfirmSubmit.setEnabled(false);

        edtGuardianPhone = findViewById(ResourceToolsUtils.getid("edt_guardian_phone"));
        edtGuardianPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only length is checked here, not digits or format. For example, 10 characters
                // grey out the send button and block clicks, and 11 characters turn it blue and
                // make it clickable.
                if (s.length() != 11) {
                    tvSendVerificationCode.setTextColor(Color.parseColor("#8A8F99"));
                    tvSendVerificationCode.setClickable(false);
                }else {
                    tvSendVerificationCode.setTextColor(Color.parseColor("#1A8CFF"));
                    tvSendVerificationCode.setClickable(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edtGuardianVerificationCode = findViewById(ResourceToolsUtils.getid("edt_guardian_verification_code"));

        edtGuardianVerificationCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The phone check makes submit possible only after the send button has been
                // clicked at least once. For example, typing "1234" before any send leaves submit
                // disabled.
                if (edtGuardianVerificationCode != null && s.length() == 4 && !TextUtils.isEmpty(phone)) {
                    KeyboardUtils.hideSoftInput(edtGuardianVerificationCode);
                    btnConfirmSubmit.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Removes pending ticks so the handler stops updating the view after the dialog closes.
        setOnDismissListener(dialog -> {
            if(handler != null){
                handler.removeMessages(COUNT_DOWN);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceToolsUtils.getid("ib_banner_back")) {
            dismiss();
        } else if (v.getId() == ResourceToolsUtils.getid("tv_send_verification_code")) {

            // Trimmed, so the value sent can be shorter than the 11 characters the watcher
            // counted.
            phone = edtGuardianPhone.getText().toString().trim();

            edtGuardianVerificationCode.setFocusableInTouchMode(true);
            edtGuardianVerificationCode.setFocusable(true);
            // Re-enables input that show() locked with TYPE_NULL, now limited to a numeric keypad.
            edtGuardianVerificationCode.setInputType(InputType.TYPE_CLASS_NUMBER);
            edtGuardianVerificationCode.requestFocus();

            // Stays disabled until the countdown reaches its end branch or show() runs again.
            tvSendVerificationCode.setEnabled(false);
            // 发送验证码
            listener.onEvent(3, phone);

        } else if (v.getId() == ResourceToolsUtils.getid("btn_confirm_submit")) {
            Map<String, Object> map = new HashMap<>();
            String verificationCode = edtGuardianVerificationCode.getText().toString().trim();

            map.put("phoneNumber", phone);
            // These key names are what the event 4 receiver reads.
            map.put("verficationCode", verificationCode);
            // 提交验证
            listener.onEvent(4, map);
        }
    }

    /**
     * Created without an explicit Looper, so it is bound to the looper of the thread that
     * constructs the dialog. Each tick re-posts itself one second later.
     */
    final Handler handler = new Handler() {
        @SuppressLint("WrongConstant")
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == COUNT_DOWN) {
                remainingSeconds--;
                // Starting from 60, the first tick shows "59s" and the tick that shows "0s" still
                // re-posts. The next tick brings the value to -1, which restores the label and
                // re-enables the button, so about 60 one-second updates follow.
                if (remainingSeconds > -1) {
                    tvSendVerificationCode.setText(remainingSeconds + "s");
                    tvSendVerificationCode.setTextColor(Color.parseColor("#8A8F99"));
                    Message message = handler.obtainMessage(COUNT_DOWN);
                    handler.sendMessageDelayed(message, 1000);
                } else {
                    tvSendVerificationCode.setText(ResourceToolsUtils.getString("ms_sdk_policy_ledou_tv_phone_content"));
                    tvSendVerificationCode.setEnabled(true);
                    tvSendVerificationCode.setTextColor(Color.parseColor("#1A8CFF"));
                }
            }
        }
    };

    /**
     * Sends the first tick immediately, so the label changes at once. Calling it again during a
     * countdown resets the count to 60 and adds a second chain of messages.
     */
    public void updateCountDown() {
        remainingSeconds = COUNTDOWN;
        handler.sendEmptyMessage(COUNT_DOWN);
    }

    @Override
    public void show() {
        super.show();

        // Runs after super.show(), so each showing clears the previous code and locks the field
        // until the send button is clicked.
        edtGuardianVerificationCode.setText("");

        edtGuardianVerificationCode.setFocusable(false);
        edtGuardianVerificationCode.setFocusableInTouchMode(false);
        edtGuardianVerificationCode.setInputType(InputType.TYPE_NULL);

        tvSendVerificationCode.setText(ResourceToolsUtils.getString("ms_sdk_policy_ledou_send_verification_code"));
        tvSendVerificationCode.setEnabled(true);
        tvSendVerificationCode.setTextColor(Color.parseColor("#1A8CFF"));
    }
}
