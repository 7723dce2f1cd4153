package com.ms.sdk.plugin.policy.function.guardian;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.plugin.policy.function.authentication.AuthenticationDialog;

/**
 * First step: tells why a guardian must authorise; next shows the guardian info step, close only
 * dismisses.
 */
public class GuardianAuthorizeTipDialog extends Dialog {

    public GuardianAuthorizeTipDialog(Context context, GuardianGlobalListener listener) {
        super(context, ResourceToolsUtils.getStyle("MsSdkStyleLoginDialog"));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AuthenticationDialog.setResourcesConfig(context);
        setContentView(ResourceToolsUtils.getLayout("ms_sdk_policy_ledou_ui_dialog_tip"));
        setCancelable(false);
        ((TextView) findViewById(ResourceToolsUtils.getid("tv_tip_title"))).setText(
                ResourceToolsUtils.getString("ms_sdk_policy_ledou_guardian_title"));
        ((TextView) findViewById(ResourceToolsUtils.getid("tv_tip_content"))).setText(
                ResourceToolsUtils.getString("ms_sdk_policy_ledou_guardian_tip"));
        TextView close = findViewById(ResourceToolsUtils.getid("btn_tip_negative"));
        close.setText(ResourceToolsUtils.getString("ms_sdk_policy_ledou_close"));
        close.setOnClickListener(v -> dismiss());
        TextView next = findViewById(ResourceToolsUtils.getid("btn_tip_positive"));
        next.setText(ResourceToolsUtils.getString("ms_sdk_policy_ledou_next"));
        next.setOnClickListener(v -> listener.onEvent(1, null));
    }
}
