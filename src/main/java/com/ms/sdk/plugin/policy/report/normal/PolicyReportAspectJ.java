package com.ms.sdk.plugin.policy.report.normal;

import com.ms.sdk.plugin.policy.report.DlogReport;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;

/**
 * Around advice for @PolicyReport methods: reports the annotation's event (an anti-addiction
 * notice reports its first argument as the value), then runs the method.
 */
public class PolicyReportAspectJ {

    private static final PolicyReportAspectJ INSTANCE = new PolicyReportAspectJ();

    public static PolicyReportAspectJ aspectOf() {
        return INSTANCE;
    }

    public Object report(ProceedingJoinPoint joinPoint) throws Throwable {
        PolicyReport report = ((MethodSignature) joinPoint.getSignature()).getMethod().getAnnotation(PolicyReport.class);
        if (report != null) {
            String value = report.eventParamValue();
            if (report.eventId().equalsIgnoreCase("sdk_AntiAddictionNotice")
                    && report.eventParam().equalsIgnoreCase("AntiAddictionNotice_request")) {
                value = String.valueOf(joinPoint.getArgs()[0]);
            }
            DlogReport.report(report.eventId(), report.eventParam(), value, report.extraStr());
        }
        return joinPoint.proceed();
    }
}
