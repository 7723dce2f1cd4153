package com.ms.sdk.plugin.policy.function.threeFactors;

import android.content.Context;

import com.ms.sdk.plugin.policy.function.PolicyTipDialog;

/**
 * Last step after a passed verification; OK ends the flow with success.
 */
public class ThreeFactorsSuccessDialog extends PolicyTipDialog {

    public ThreeFactorsSuccessDialog(Context context, ThreeFactorsGlobalListener listener) {
        super(context, "ms_sdk_policy_ledou_three_factors_title", "ms_sdk_policy_ledou_three_factors_success",
                null, null, "ms_sdk_policy_ledou_ok", v -> listener.onEvent(6, 3));
    }
}
