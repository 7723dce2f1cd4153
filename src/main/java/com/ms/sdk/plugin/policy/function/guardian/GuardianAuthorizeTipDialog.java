package com.ms.sdk.plugin.policy.function.guardian;

import android.content.Context;

import com.ms.sdk.plugin.policy.function.PolicyTipDialog;

/**
 * First step: tells why a guardian must authorise; next shows the guardian info step, close only
 * dismisses.
 */
public class GuardianAuthorizeTipDialog extends PolicyTipDialog {

    public GuardianAuthorizeTipDialog(Context context, GuardianGlobalListener listener) {
        super(context, "ms_sdk_policy_ledou_guardian_title", "ms_sdk_policy_ledou_guardian_tip",
                "ms_sdk_policy_ledou_close", null, "ms_sdk_policy_ledou_next", v -> listener.onEvent(1, null));
    }
}
