/*
 * Forwards every success and failure, with its arguments unchanged, to the callback it wraps.
 */
package com.ms.sdk.plugin.policy;

import com.ms.sdk.base.router.sdk.SDKRouterCallBack;

class MsPolicyApiLogic$2 implements SDKRouterCallBack {
    /**
     * Every result is passed here; a null callback would make either method throw.
     */
    final SDKRouterCallBack val$originalCallBack;
    final MsPolicyApiLogic this$0;

    MsPolicyApiLogic$2(MsPolicyApiLogic policyApiLogic, SDKRouterCallBack originalCallBack) {
        this.this$0 = policyApiLogic;
        this.val$originalCallBack = originalCallBack;
    }

    @Override
    public void onSuccess(String s, Object o) {
        val$originalCallBack.onSuccess(s, o);
    }

    @Override
    public void onFail(int code, String s, Object o) {
        val$originalCallBack.onFail(code, s, o);
    }
}
