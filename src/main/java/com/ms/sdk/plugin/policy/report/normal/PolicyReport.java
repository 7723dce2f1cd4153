package com.ms.sdk.plugin.policy.report.normal;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method whose run is reported as a policy event (PolicyReportAspectJ).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PolicyReport {
    String eventId();

    String eventParam();

    String eventParamValue() default "";

    String extraStr() default "";
}
