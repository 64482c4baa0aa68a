/*
 * Converts Unix times to local-time text, building a fresh SimpleDateFormat on every call so no
 * formatter is shared between threads.
 */
package com.velrefen.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static String DateToFormatStr(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** Formats a Unix time given in seconds as text, e.g. "1700000000" with "yyyy-MM-dd". */
    public static String getDate2UTCTime2(String seconds, String pattern) {
        // Seconds are scaled to milliseconds; text that is not a whole number after trimming
        // throws NumberFormatException.
        return DateToFormatStr(new Date(Long.parseLong(seconds.trim()) * 1000L), pattern);
    }

    /** Formats a time in milliseconds as "yyyy-MM-dd HH:mm". */
    public static String getStrDate(Long millis) {
        return DateToFormatStr(new Date(millis), "yyyy-MM-dd HH:mm");
    }

    /** The current time in milliseconds. */
    public static long creatTimer() {
        return System.currentTimeMillis();
    }

    /** Start of today (00:00 local time) as a Unix time in seconds. */
    public static long getMorningTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Uses the default time zone; the milliseconds are already zero, so dividing by 1000 gives
        // whole seconds.
        return calendar.getTimeInMillis() / 1000;
    }
}
