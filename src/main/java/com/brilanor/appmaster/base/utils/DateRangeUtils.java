package com.brilanor.appmaster.base.utils;

import java.util.Calendar;

/**
 * Time ranges of the traffic queries and charts, as {start, end} in milliseconds.
 */
public class DateRangeUtils {

    /**
     * Midnight of today in the device's default time zone.
     */
    private static Calendar startOfToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static Calendar startOfMonth() {
        Calendar calendar = startOfToday();
        // The time is already zeroed, so this is the 1st at 00:00:00.000.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar;
    }

    /**
     * Today, from midnight to the next midnight.
     */
    public static long[] getTodayRange() {
        Calendar calendar = startOfToday();
        long start = calendar.getTimeInMillis();
        // Adding a day rather than 24 h keeps the end at midnight on 23- or 25-hour days. On 31
        // Jan this gives 1 Feb.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return new long[]{start, calendar.getTimeInMillis()};
    }

    /**
     * This month so far, from the 1st at midnight to now.
     */
    public static long[] getMonthRange() {
        // The end is taken at call time, so it moves with every call.
        return new long[]{startOfMonth().getTimeInMillis(), System.currentTimeMillis()};
    }

    /**
     * The whole of this month, one day bucket per day, from the 1st to the 1st of next month.
     */
    public static long[] getWholeMonthRange() {
        Calendar calendar = startOfMonth();
        long start = calendar.getTimeInMillis();
        // Starting from the 1st avoids day clamping. From 1 Dec this gives 1 Jan of the next year.
        calendar.add(Calendar.MONTH, 1);
        return new long[]{start, calendar.getTimeInMillis()};
    }

    /**
     * The time a traffic record is stamped with.
     */
    public static long getCurrentDate() {
        return System.currentTimeMillis();
    }
}
