package com.ms.sdk.plugin.policy;

import com.ms.sdk.base.router.sdk.SDKRouterCallBack;

/**
 * After a pending certification (111129) the user info is refreshed; whatever the refresh gives,
 * the caller then gets the original failure.
 */
class MsPolicyApiLogic$13$1 implements SDKRouterCallBack {
    final MsPolicyApiLogic$13 this$1;
    final int val$i;
    final String val$str;
    final Object val$obj;

    MsPolicyApiLogic$13$1(MsPolicyApiLogic$13 callback, int i, String str, Object obj) {
        this.this$1 = callback;
        this.val$i = i;
        this.val$str = str;
        this.val$obj = obj;
    }

    @Override
    public void onSuccess(String s, Object o) {
        this$1.val$callBack.onFail(val$i, val$str, val$obj);
    }

    @Override
    public void onFail(int code, String s, Object o) {
        this$1.val$callBack.onFail(val$i, val$str, val$obj);
    }
}
