package com.ms.sdk.plugin.policy.function.guardian;

/**
 * Events of the guardian dialogs: 1 show info, 2 check name and ID card, 3 send code, 4 submit.
 */
public interface GuardianGlobalListener {
    void onEvent(int type, Object data);
}
