/*
 * Wraps the caller's callback for the payment-limit check in MsPolicyApiLogic.policyLimit. Each
 * success result passes through the SdkLogReport aspect before it reaches the caller, while
 * failures are forwarded directly. onSuccess builds a join point from the static part prepared in
 * the class initializer. It then gives the aspect a closure holding this callback, the arguments
 * and the join point, and onSuccess_aroundBody0 delivers the result to the wrapped callback.
 */
package com.ms.sdk.plugin.policy;

import com.ms.sdk.base.custom.report.sdklog.SdkLogReport;
import com.ms.sdk.base.custom.report.sdklog.SdkLogReportAspectJ;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class MsPolicyApiLogic$11 implements SDKRouterCallBack {
    /**
     * Set once by ajc$preClinit during class initialization; onSuccess needs it to be set before
     * it can build its join point.
     */
    private static JoinPoint.StaticPart onSuccessJp;
    final MsPolicyApiLogic this$0;
    final SDKRouterCallBack val$callBack;

    MsPolicyApiLogic$11(MsPolicyApiLogic policyApiLogic, SDKRouterCallBack callBack) {
        this.this$0 = policyApiLogic;
        this.val$callBack = callBack;
    }

    @Override
    @SdkLogReport(eventId = "mssdk_policy", eventParam = "payment_limit", eventParamValue = "onSuccess")
    public void onSuccess(String s, Object o) {
        try {
            // The join point records this callback as both the this and target objects, with the
            // message and data as its arguments.
            JoinPoint joinPoint = Factory.makeJP(onSuccessJp, this, this, s, o);
            SdkLogReportAspectJ aspect = SdkLogReportAspectJ.aspectOf();
            Object[] closureArgs = {this, s, o, joinPoint};
            aspect.report(new MsPolicyApiLogic$11$AjcClosure1(closureArgs).linkClosureAndJoinPoint(69648));
        } catch (Throwable t) {
            // A checked throwable from the aspect leaves unchanged, because rethrow's generic cast
            // lets it escape a method that declares none.
            throw rethrow(t);
        }
    }

    @Override
    public void onFail(int i, String str, Object obj) {
        // Failures skip the report aspect and keep their original code, message and data.
        this.val$callBack.onFail(i, str, obj);
    }

    static final void onSuccess_aroundBody0(MsPolicyApiLogic$11 callback, String str, Object obj, JoinPoint joinPoint) {
        // The caller's callback receives exactly the message and data that were passed to
        // onSuccess.
        callback.val$callBack.onSuccess(str, obj);
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("MsPolicyApiLogic.java", MsPolicyApiLogic$11.class);

        onSuccessJp = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onSuccess",
                        "com.ms.sdk.plugin.policy.MsPolicyApiLogic$11",
                        "java.lang.String:java.lang.Object", "s:o", "",
                        "void"), 598);
    }
}
