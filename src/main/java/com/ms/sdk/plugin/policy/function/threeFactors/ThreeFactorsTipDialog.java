package com.ms.sdk.plugin.policy.function.threeFactors;

import android.content.Context;

import com.ms.sdk.plugin.policy.function.PolicyTipDialog;

/**
 * First step: tells why the phone must be verified; next shows the phone step, close ends the
 * flow.
 */
public class ThreeFactorsTipDialog extends PolicyTipDialog {

    public ThreeFactorsTipDialog(Context context, ThreeFactorsGlobalListener listener) {
        super(context, "ms_sdk_policy_ledou_three_factors_title", "ms_sdk_policy_ledou_three_factors_tip",
                "ms_sdk_policy_ledou_close", v -> listener.onEvent(6, 1),
                "ms_sdk_policy_ledou_next", v -> listener.onEvent(1, null));
    }
}
