/*
 * Turns the server's RemainderTime reply into the same three-key map that getRemainTime builds
 * when the remaining time is known locally. It fills the map that getRemainTime passed in and
 * forwards it to the wrapped callback.
 */
package com.ms.sdk.plugin.policy;

import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.plugin.policy.bean.RemainderTime;

import java.util.Map;

class MsPolicyApiLogic$3 implements SDKRouterCallBack<RemainderTime> {
    final SDKRouterCallBack val$callBack;
    final Map val$result;
    final MsPolicyApiLogic this$0;

    MsPolicyApiLogic$3(MsPolicyApiLogic policyApiLogic, Map result, SDKRouterCallBack callBack) {
        this.this$0 = policyApiLogic;
        this.val$result = result;
        this.val$callBack = callBack;
    }

    @Override
    public void onSuccess(String s, RemainderTime data) {
        // Any exception while reading the reply, such as a null data object, becomes failure code
        // -11001 carrying the exception message.
        try {
            val$result.put("remainderPlayTime", data.getRemainderTime());
            val$result.put("limitStatus", data.getForceTimeLimit());
            val$result.put("describe", data.getDescribe());
            val$callBack.onSuccess(s,val$result);
        } catch (Exception e) {
            MSLog.d("d5g-policy-MsPolicyApiLogic", "getRemainPlayTime onFailure:" + e.getMessage());
            val$callBack.onFail(-11001, e.getMessage(), null);
        }
    }

    @Override
    public void onFail(int code, String s, Object data) {
        // Request and parse failures from checkRemainTime keep their original code.
        val$callBack.onFail(code, s, data);
    }
}
