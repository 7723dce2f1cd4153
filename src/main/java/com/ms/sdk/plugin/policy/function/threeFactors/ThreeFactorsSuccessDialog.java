package com.ms.sdk.plugin.policy.function.threeFactors;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.plugin.policy.function.authentication.AuthenticationDialog;

/**
 * Last step after a passed verification; OK ends the flow with success.
 */
public class ThreeFactorsSuccessDialog extends Dialog {

    public ThreeFactorsSuccessDialog(Context context, ThreeFactorsGlobalListener listener) {
        super(context, ResourceToolsUtils.getStyle("MsSdkStyleLoginDialog"));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AuthenticationDialog.setResourcesConfig(context);
        setContentView(ResourceToolsUtils.getLayout("ms_sdk_policy_ledou_ui_dialog_tip"));
        setCancelable(false);
        ((TextView) findViewById(ResourceToolsUtils.getid("tv_tip_title"))).setText(
                ResourceToolsUtils.getString("ms_sdk_policy_ledou_three_factors_title"));
        ((TextView) findViewById(ResourceToolsUtils.getid("tv_tip_content"))).setText(
                ResourceToolsUtils.getString("ms_sdk_policy_ledou_three_factors_success"));
        findViewById(ResourceToolsUtils.getid("btn_tip_negative")).setVisibility(View.GONE);
        TextView ok = findViewById(ResourceToolsUtils.getid("btn_tip_positive"));
        ok.setText(ResourceToolsUtils.getString("ms_sdk_policy_ledou_ok"));
        ok.setOnClickListener(v -> listener.onEvent(6, 3));
    }
}
