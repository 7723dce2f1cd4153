/*
 * Handles the reply to the real-name certification request sent by
 * MsPolicyApiLogic.realNameAuthentication. A success is reported through the PolicyReport aspect,
 * then user info is refreshed and the caller gets the status map built by getRealnameInfo. A
 * failure goes through the SdkLogReport aspect first. The failure body refreshes user info for
 * code 111129 with a nested callback and forwards any other code to the caller unchanged. Both
 * join-point static parts are built in the class initializer before either callback can run.
 */
package com.ms.sdk.plugin.policy;

import android.content.Context;

import com.ms.sdk.base.custom.report.sdklog.SdkLogReport;
import com.ms.sdk.base.custom.report.sdklog.SdkLogReportAspectJ;
import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.net.ms.callback.MsRequestCallback;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.plugin.policy.report.DlogReport;
import com.ms.sdk.plugin.policy.report.normal.PolicyReport;
import com.ms.sdk.plugin.policy.report.normal.PolicyReportAspectJ;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

class MsPolicyApiLogic$13 extends MsRequestCallback {
    /**
     * Static join-point descriptions for the two callbacks; ajc$preClinit fills both when the
     * class is initialized.
     */
    private static JoinPoint.StaticPart onFailureJp;
    private static JoinPoint.StaticPart onSuccessJp;
    final Context val$context;
    final SDKRouterCallBack val$callBack;
    final MsPolicyApiLogic this$0;

    MsPolicyApiLogic$13(MsPolicyApiLogic policyApiLogic, Context context, SDKRouterCallBack callBack) {
        this.this$0 = policyApiLogic;
        this.val$context = context;
        this.val$callBack = callBack;
    }

    @Override
    @SdkLogReport(eventId = "sdk_idAuthentication", eventParam = "idAuthentication_fail", eventParamValue = "onFailure")
    public void onFailure(int i, String str, Object obj) {
        try {
            // The int code is boxed with Conversions.intObject because join point arguments are
            // held as objects.
            JoinPoint joinPoint = Factory.makeJP(onFailureJp, this, this,
                    new Object[]{Conversions.intObject(i), str, obj});
            SdkLogReportAspectJ aspect = SdkLogReportAspectJ.aspectOf();
            Object[] closureArgs = {this, Conversions.intObject(i), str, obj, joinPoint};
            aspect.report(new MsPolicyApiLogic$13$AjcClosure3(closureArgs).linkClosureAndJoinPoint(69648));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("MsPolicyApiLogic.java", MsPolicyApiLogic$13.class);

        onSuccessJp = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onSuccess",
                        "com.ms.sdk.plugin.policy.MsPolicyApiLogic$13", "int:java.lang.String:java.lang.Object",
                        "code:msg:object", "", "void"), 778);

        onFailureJp = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onFailure",
                        "com.ms.sdk.plugin.policy.MsPolicyApiLogic$13", "int:java.lang.String:java.lang.Object",
                        "code:msg:object", "", "void"), 785);
    }

    @Override
    @PolicyReport(eventId = "sdk_idAuthentication", eventParam = "idAuthentication_success")
    public void onSuccess(int i, String str, Object obj) {
        // Builds the join point and calls the PolicyReport advice body directly. The same object
        // is passed as the ProceedingJoinPoint from which the advice reads the annotation and the
        // arguments.
        JoinPoint joinPoint = Factory.makeJP(onSuccessJp, this, this,
                new Object[]{Conversions.intObject(i), str, obj});
        onSuccess_aroundBody1$advice(this, i, str, obj, joinPoint,
                PolicyReportAspectJ.aspectOf(), (ProceedingJoinPoint) joinPoint);
    }

    private static final void onSuccess_aroundBody0(MsPolicyApiLogic$13 callback, int i,
            String str, Object obj, JoinPoint joinPoint) {
        // The certification reply values are not used here; the caller's answer comes from
        // refreshUserInfo, which ends in getRealnameInfo.
        callback.this$0.refreshUserInfo(callback.val$context, callback.val$callBack);
    }

    private static final Object onSuccess_aroundBody1$advice(
            MsPolicyApiLogic$13 callback, int i, String str, Object obj, JoinPoint joinPoint,
            PolicyReportAspectJ aspectOf, ProceedingJoinPoint proceedingJoinPoint) {
        MSLog.i("d5g-policy-PolicyReportAspectJ", "report: ");
        // Reads the PolicyReport annotation of the executed method through its signature. Without
        // one, nothing is reported and only the body runs.
        PolicyReport policyReport = ((MethodSignature) proceedingJoinPoint.getSignature()).getMethod()
                .getAnnotation(PolicyReport.class);
        if (policyReport == null) {
            MSLog.w("d5g-policy-PolicyReportAspectJ", "report: policyReport为空");
            onSuccess_aroundBody0(callback, i, str, obj, proceedingJoinPoint);
            return null;
        }
        Object[] args = proceedingJoinPoint.getArgs();
        try {
            // Special case for anti-addiction notices, where the first argument is the string
            // reported as the value. For this method the annotation is
            // sdk_idAuthentication/idAuthentication_success, so the branch does not match and
            // args[0], a boxed int here, is not cast.
            if (policyReport.eventId().equalsIgnoreCase("sdk_AntiAddictionNotice") &&
                    policyReport.eventParam().equalsIgnoreCase("AntiAddictionNotice_request")) {
                String str2 = (String) args[0];
                MSLog.d("d5g-policy-PolicyReportAspectJ", "AntiAddictionNotice : " + str2);
                DlogReport.report(policyReport.eventId(), policyReport.eventParam(), str2, policyReport.extraStr());
                onSuccess_aroundBody0(callback, i, str, obj, proceedingJoinPoint);
                return null;
            }
        } catch (Exception e) {
            // A failure in the special case is only logged; control then falls through to the
            // generic report below.
            MSLog.w("d5g-policy-PolicyReportAspectJ", " fail : " + e);
        }
        // Generic path: reports the annotation's own event id, param, param value and extra
        // string, then runs the body.
        DlogReport.report(policyReport.eventId(), policyReport.eventParam(), policyReport.eventParamValue(),
                policyReport.extraStr());
        onSuccess_aroundBody0(callback, i, str, obj, proceedingJoinPoint);
        return null;
    }

    static final void onFailure_aroundBody2(MsPolicyApiLogic$13 callback, int i,
            String str, Object obj, JoinPoint joinPoint) {
        // Only this code triggers a refresh. The nested MsPolicyApiLogic$13$1 callback gets this
        // callback and this failure's code, message and data.
        if (i == 111129) {
            callback.this$0.refreshUserInfo(callback.val$context,
                    new MsPolicyApiLogic$13$1(callback, i, str, obj));
        } else {
            // Every other failure reaches the caller with its original code, message and data.
            callback.val$callBack.onFail(i, str, obj);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
