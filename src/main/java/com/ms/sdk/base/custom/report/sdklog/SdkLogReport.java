package com.ms.sdk.base.custom.report.sdklog;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method whose calls SdkLogReportAspectJ reports as an SDK event.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SdkLogReport {

    String eventId();

    String eventParam();

    String eventParamValue() default "";
}
