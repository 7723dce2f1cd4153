/*
 * A singleton advice object exposed through aspectOf. report reads the @SdkLogReport on the
 * intercepted method and passes its values to SdkLogUtils before letting the method proceed.
 */
package com.ms.sdk.base.custom.report.sdklog;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;

/**
 * Around advice for @SdkLogReport methods: logs the annotation's event, then runs the method.
 */
public class SdkLogReportAspectJ {

    private static final SdkLogReportAspectJ INSTANCE = new SdkLogReportAspectJ();

    public static SdkLogReportAspectJ aspectOf() {
        return INSTANCE;
    }

    public Object report(ProceedingJoinPoint joinPoint) throws Throwable {
        SdkLogReport report = ((MethodSignature) joinPoint.getSignature()).getMethod().getAnnotation(SdkLogReport.class);
        // Without the annotation nothing is logged, but the method still runs; extra is always
        // empty.
        if (report != null) {
            SdkLogUtils.info(new SdkLogInfo(report.eventId(), report.eventParam(), report.eventParamValue(), ""));
        }
        return joinPoint.proceed();
    }
}
