/*
 * Formats instants as day strings in the device's default time zone, and finds the current week's
 * Monday.
 */
package com.ms.sdk.plugin.channel.policy;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Day strings ("yyyy-MM-dd") for the play-time statistics.
 */
public class DateUtils {

    public static String getDateAsStr(long millis) {
        // Builds a fresh formatter on each call, so callers on different threads share no
        // formatter state.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    /**
     * Monday of the current week.
     */
    public static String getWeekStart() {
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        // With Monday as the week's first day, this moves within the current week, so a Sunday
        // yields the Monday six days earlier; the time of day is kept but not formatted.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        return getDateAsStr(calendar.getTimeInMillis());
    }
}
