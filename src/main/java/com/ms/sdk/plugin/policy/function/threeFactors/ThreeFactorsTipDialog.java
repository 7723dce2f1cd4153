package com.ms.sdk.plugin.policy.function.threeFactors;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.plugin.policy.function.authentication.AuthenticationDialog;

/**
 * First step: tells why the phone must be verified; next shows the phone step, close ends the
 * flow.
 */
public class ThreeFactorsTipDialog extends Dialog {

    public ThreeFactorsTipDialog(Context context, ThreeFactorsGlobalListener listener) {
        super(context, ResourceToolsUtils.getStyle("MsSdkStyleLoginDialog"));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AuthenticationDialog.setResourcesConfig(context);
        setContentView(ResourceToolsUtils.getLayout("ms_sdk_policy_ledou_ui_dialog_tip"));
        setCancelable(false);
        ((TextView) findViewById(ResourceToolsUtils.getid("tv_tip_title"))).setText(
                ResourceToolsUtils.getString("ms_sdk_policy_ledou_three_factors_title"));
        ((TextView) findViewById(ResourceToolsUtils.getid("tv_tip_content"))).setText(
                ResourceToolsUtils.getString("ms_sdk_policy_ledou_three_factors_tip"));
        TextView close = findViewById(ResourceToolsUtils.getid("btn_tip_negative"));
        close.setText(ResourceToolsUtils.getString("ms_sdk_policy_ledou_close"));
        close.setOnClickListener(v -> listener.onEvent(6, 1));
        TextView next = findViewById(ResourceToolsUtils.getid("btn_tip_positive"));
        next.setText(ResourceToolsUtils.getString("ms_sdk_policy_ledou_next"));
        next.setOnClickListener(v -> listener.onEvent(1, null));
    }
}
