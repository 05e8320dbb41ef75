/*
 * Checks DateRangeUtils' three ranges against the device calendar. Today's range runs from
 * midnight to the next midnight. The month's range runs from midnight on the first to at least
 * now. The whole month's range shares that start and ends at midnight on the next month's first.
 */
package com.brilanor.appmaster.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;

public class DateRangeUtilsTest {

    private static Calendar at(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    private static void assertMidnight(Calendar c) {
        // The sum is zero only when each field is zero, since none can be negative.
        assertEquals(0, c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE)
                + c.get(Calendar.SECOND) + c.get(Calendar.MILLISECOND));
    }

    @Test
    public void rangesStartAtMidnightOfTodayAndOfTheFirstOfTheMonth() {
        long now = System.currentTimeMillis();
        Calendar today = Calendar.getInstance();

        long[] day = DateRangeUtils.getTodayRange();
        Calendar start = at(day[0]);
        assertMidnight(start);
        assertEquals(today.get(Calendar.DAY_OF_YEAR), start.get(Calendar.DAY_OF_YEAR));
        start.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(start.getTimeInMillis(), day[1]);

        long[] month = DateRangeUtils.getMonthRange();
        Calendar first = at(month[0]);
        assertMidnight(first);
        assertEquals(1, first.get(Calendar.DAY_OF_MONTH));
        assertEquals(today.get(Calendar.MONTH), first.get(Calendar.MONTH));
        // The month's end is not pinned here: it only has to lie at or after now, and the month
        // must start no later than today.
        assertTrue(month[1] >= now && month[0] <= day[0]);

        long[] whole = DateRangeUtils.getWholeMonthRange();
        assertEquals(month[0], whole[0]);
        Calendar end = at(whole[1]);
        assertMidnight(end);
        assertEquals(1, end.get(Calendar.DAY_OF_MONTH));
        first.add(Calendar.MONTH, 1);
        assertEquals(first.getTimeInMillis(), whole[1]);
    }
}
