package com.ms.sdk.plugin.payment.report.pay;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a payment step as an SDK log event (no weaving: a marker).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PayReport {
    String eventId();

    String eventParam();

    String eventParamValue() default "";
}
