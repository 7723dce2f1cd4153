package com.ms.sdk.plugin.update.report.normal;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an update step whose failure is an event (a marker; nothing weaves it here).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UpdateReport {
    String eventId();

    String eventParam();

    String eventParamValue();
}
