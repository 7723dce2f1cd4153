/*
 * Collects the phone number for the three-factor flow and sends it to the shared listener as event
 * 2 when the next button is clicked. The next button is enabled only while the field holds exactly
 * 11 characters. setPhone goes through the same watcher, so a prefilled 11-character number
 * enables the button straight away. The close button ends the flow with event 6 and value 1.
 */
package com.ms.sdk.plugin.policy.function.threeFactors;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.utils.KeyboardUtils;

public class ThreeFactorsPhoneDialog extends Dialog implements View.OnClickListener {

    private final ThreeFactorsGlobalListener listener;
    private Button button;
    private EditText editTextPhone;

    public ThreeFactorsPhoneDialog(Context context, ThreeFactorsGlobalListener listener) {
        // The style is resolved by name from the host app's package.
        super(context, context.getResources().getIdentifier("MsSdkStyleLoginDialog", "style", context.getPackageName()));
        this.listener = listener;
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setResourcesConfig(context);
        initView();
    }

    /**
     * 将界面字体缩放重置为默认值
     *
     * @param context 上下文
     */
    private void setResourcesConfig(Context context) {
        Resources resources = context.getResources();
        if (resources != null) {
            Configuration config = resources.getConfiguration();
            if (config != null && config.fontScale != 1f) {
                // Updates the shared Resources configuration in place, so the dialog's layout
                // ignores the user's system font size.
                config.fontScale = 1f; // 重置为默认的字体缩放
                resources.updateConfiguration(config, resources.getDisplayMetrics());
            }
        }
    }

    private void initView() {
        // Not cancelable, so the close button is the only way to leave this step.
        setCancelable(false);
        setContentView(ResourceToolsUtils.getLayout("ms_sdk_policy_ledou_ui_dialog_phone"));
        editTextPhone = findViewById(ResourceToolsUtils.getid("ms_et_phone"));
        addTextChangedListener(editTextPhone);
        button = findViewById(ResourceToolsUtils.getid("ms_btn_phone_next"));
        button.setOnClickListener(this);
        button.setBackgroundResource(ResourceToolsUtils.getDrawable("ms_sdk_policy_ledou_ui_bg_btn_blue_disable"));
        // Starts disabled, and the watcher below re-enables it once the field holds 11 characters.
        button.setClickable(false);
        ImageButton phoneIbtnBack = findViewById(ResourceToolsUtils.getid("ms_ibtn_phone_back"));
        // The back button is hidden because this dialog is the first input step.
        phoneIbtnBack.setVisibility(View.GONE);
        findViewById(ResourceToolsUtils.getid("ms_ibtn_phone_close")).setOnClickListener(this);
    }

    public void setPhone(String phone) {
        // Triggers the text watcher, so the button state and keyboard match the new text.
        editTextPhone.setText(phone);
    }

    /**
     * 输入框添加TextChanged监听
     *
     * @param editText 输入框
     */
    private void addTextChangedListener(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 文本改变前的回调方法，这里可以留空
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts raw characters, including spaces. For example, "138 0013800" has 11
                // characters and enables the button, but the format check is left to the manager
                // after trimming.
                if (s.length() == 11) {
                    button.setBackgroundResource(ResourceToolsUtils.getDrawable("ms_sdk_policy_ledou_ui_selector_btn_blue"));
                    button.setClickable(true);
                } else {
                    button.setBackgroundResource(ResourceToolsUtils.getDrawable("ms_sdk_policy_ledou_ui_bg_btn_blue_disable"));
                    button.setClickable(false);
                }

                // Hides the keyboard once a full-length number is present.
                if (editText != null && s.length() == 11) {
                    KeyboardUtils.hideSoftInput(editText);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceToolsUtils.getid("ms_ibtn_phone_close")) {
            // Dismisses before reporting close, and the manager's finish then dismisses all the
            // other dialogs.
            dismiss();
            // 结束流程（关闭）
            listener.onEvent(6, 1);
        } else if (id == ResourceToolsUtils.getid("ms_btn_phone_next")) {
            // 发送验证码
            listener.onEvent(2, editTextPhone.getText().toString().trim());
        }
    }

}
