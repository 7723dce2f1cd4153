/*
 * Shows a dialog that asks for a verification code sent to a phone number and reports the user's
 * actions to a ThreeFactorsGlobalListener as numbered events. A finished code entry is reported as
 * event 3 with the code, a tap on the send label as event 4 with the phone, and the close button
 * as event 6. Each show() starts a 60-second countdown on the handler that greys out the send
 * label, and dismissing the dialog removes any pending tick. setPhone supplies the number that is
 * displayed and later sent with event 4.
 */
package com.ms.sdk.plugin.policy.function.threeFactors;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ms.sdk.base.utils.ResourceToolsUtils;

public class ThreeFactorsVerificationDialog extends Dialog implements View.OnClickListener {
    /**
     * Seconds that updateCountDown loads into remainingSeconds before the send label becomes
     * tappable again.
     */
    private static final int COUNTDOWN = 60;
    /**
     * The message code for each countdown tick; the dismiss listener also removes pending messages
     * with this code.
     */
    public static final int COUNT_DOWN = 0x1;
    private CodeEditText etPwd;
    private TextView tvCode;
    private TextView tvPhone;
    /**
     * Each COUNT_DOWN message lowers remainingSeconds by one and reposts itself a second later.
     * From 60 the label reads "(59s)" down to "(0s)", and the send text comes back about 60 s after
     * show().
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == COUNT_DOWN) {
                remainingSeconds = remainingSeconds - 1;
                if (remainingSeconds > -1) {
                    tvCode.setText("(" + remainingSeconds + "s)");
                    tvCode.setTextColor(Color.parseColor("#FFA8A8A8"));
                    Message msg2 = handler.obtainMessage(COUNT_DOWN);
                    handler.sendMessageDelayed(msg2, 1000);
                } else {
                    // Putting tvContent back is what re-enables sending, because onClick only
                    // reacts while the label text equals tvContent.
                    tvCode.setText(tvContent);
                    tvCode.setTextColor(Color.parseColor("#FF3593FF"));
                }
            }
        }
    };

    /**
     * Seconds left in the running countdown; updateCountDown sets it to COUNTDOWN and each tick
     * lowers it by one.
     */
    private int remainingSeconds;
    /**
     * The idle send-label text, read in initView; it is both what the label shows and the marker
     * that a send tap is allowed.
     */
    private String tvContent;
    private String phone;
    private ThreeFactorsGlobalListener listener;

    public ThreeFactorsVerificationDialog(Context context
            , ThreeFactorsGlobalListener listener
    ) {
        // The dialog style is looked up by name at runtime; getIdentifier returns 0 when no such
        // style exists.
        super(context, context.getResources().getIdentifier("MsSdkStyleLoginDialog", "style"
                , context.getPackageName()));
        this.listener = listener;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Window features must be requested before content is added, so initView, which calls
        // setContentView, runs after this line.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The font scale is reset before the layout is inflated, so the dialog's text sizes ignore
        // the system font-size setting.
        setResourcesConfig(context);

        initView(context);
    }

    /**
     * Forces fontScale to 1 on the given context's Resources; updateConfiguration changes that
     * Resources object, so later views inflated from the same context are affected too.
     */
    public void setResourcesConfig(Context context) {
        Resources res = context.getResources();
        if (res == null) {
            return;
        }
        Configuration config = res.getConfiguration();
        if (config == null) {
            return;
        }
        // The update only runs when the scale differs from the default of 1.
        if (config.fontScale != 1) {//非默认值
            config.fontScale = 1;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }

    private void initView(Context context) {
        // The back key and outside taps do not close the dialog; only the back and close buttons
        // dismiss it.
        setCancelable(false);
        tvContent = context.getString(ResourceToolsUtils.getStringId("ms_sdk_policy_ledou_tv_phone_content"));
        setContentView(ResourceToolsUtils.getLayout("ms_sdk_policy_ledou_ui_dialog_verification_code"));
        findViewById(ResourceToolsUtils.getid("ms_ibtn_verification_back")).setOnClickListener(this);
        findViewById(ResourceToolsUtils.getid("ms_ibtn_verification_close")).setOnClickListener(this);
        tvCode = findViewById(ResourceToolsUtils.getid("ms_tv_verification_send"));
        tvCode.setOnClickListener(this);
        tvPhone = findViewById(ResourceToolsUtils.getid("ms_tv_verification_phone"));
        etPwd = findViewById(ResourceToolsUtils.getid("ms_et_verification"));
        etPwd.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // When the code is complete, the field is cleared before event 3 is sent, so a retry
        // starts empty; with a null listener, nothing is cleared or sent.
        etPwd.setOnInputFinishListener(code -> {
            if (listener != null) {
                etPwd.setText("");
                listener.onEvent(3, code);
            }
        });
        etPwd.setFocusable(true);
        etPwd.setFocusableInTouchMode(true);
        etPwd.requestFocus();
        // The keyboard request is posted so it runs after the view is attached and focused;
        // calling showSoftInput earlier usually has no effect.
        etPwd.post(() -> {
            InputMethodManager inputManager = (InputMethodManager) etPwd.getContext().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(etPwd, 0);
        });
        // Removing the pending tick stops the handler from updating tvCode after the dialog
        // closes; the next show() starts again from 60.
        setOnDismissListener(dialog -> {
            if (handler != null) {
                handler.removeMessages(COUNT_DOWN);
            }
        });
    }

    public void show() {
        super.show();
        // Every show() starts a countdown, so the send label is inactive for the first 60 seconds
        // the dialog is visible.
        updateCountDown();
    }

    /**
     * Call only when no count is running. Each call starts another self-reposting message chain,
     * and two chains make remainingSeconds fall twice per second.
     */
    public void updateCountDown() {
        remainingSeconds = COUNTDOWN;
        handler.sendEmptyMessage(COUNT_DOWN);
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name on each click and compared with the clicked view's id.
        int id = v.getId();
        if (id == ResourceToolsUtils.getid("ms_ibtn_verification_back")) {
            // The back button only closes the dialog, while the close button also reports event 6
            // with the value 1.
            dismiss();
        } else if (id == ResourceToolsUtils.getid("ms_ibtn_verification_close")) {
            dismiss();
            listener.onEvent(6, 1);
        } else if (id == tvCode.getId()) {
            // Taps during the countdown are ignored because the label then shows "(Ns)". This
            // branch does not restart the countdown, so the tips text stays until updateCountDown
            // is called.
            if (tvContent.equals(tvCode.getText().toString())) {
                // This uses the string-resource-id overload of setText.
                tvCode.setText(ResourceToolsUtils.getStringId("ms_sdk_policy_ledou_tv_phone_code_tips"));
                tvCode.setTextColor(Color.parseColor("#FFA8A8A8"));
                listener.onEvent(4, phone);
            }
        }
    }


    /**
     * Stores the raw number for event 4 and shows it through PhoneNumberFormatUtil. It returns
     * this so calls can be chained, and it works any time after construction because initView has
     * already found tvPhone.
     */
    public ThreeFactorsVerificationDialog setPhone(String phone) {
        this.phone = phone;
        tvPhone.setText(PhoneNumberFormatUtil.format(phone));
        return this;
    }
}
