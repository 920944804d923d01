package com.torvetec.module.common.util;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Calendar-day arithmetic in the default time zone.
 */
public class TimeUtils {

    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Calendar days from the day of time1 to the day of time2, e.g. 1 from 31 December to 1 January.
     */
    public static int daysBetween(long time1, long time2) {
        long nextMidnight1 = time1 + millisUntilNextDay(time1);
        long nextMidnight2 = time2 + millisUntilNextDay(time2);
        // Rounded, as a day with a daylight-saving change is not 24 hours long.
        return (int) Math.round((nextMidnight2 - nextMidnight1) / (double) TimeUnit.DAYS.toMillis(1));
    }

    /**
     * Milliseconds from time to the next midnight.
     */
    public static long millisUntilNextDay(long time) {
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(time);
        next.add(Calendar.DATE, 1);
        next.set(Calendar.HOUR_OF_DAY, 0);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        return next.getTimeInMillis() - time;
    }
}
