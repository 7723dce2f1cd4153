package com.ms.sdk.plugin.policy.function.threeFactors;

/**
 * Events of the three-factor dialogs: 1 show phone, 2 send code, 3 submit code, 4 resend, 5
 * verify again, 6 finish (data 1 close, 2 cancel, 3 success).
 */
public interface ThreeFactorsGlobalListener {
    void onEvent(int eventCode, Object eventData);
}
