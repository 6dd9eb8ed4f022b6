package com.valvalio.tcm.hffw.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Conversions between the text the local database hands back and numbers and dates. All methods
 * accept null and the text "null" (what a null column can come back as).
 */
public class StringUtil {

    /** Date-time text as the database replacement stores dates (HttpUtil.DATE_TIME_FORMAT). */
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Formats a date as yyyy-MM-dd HH:mm:ss, e.g. 2015-03-07 09:05:00; null for a null date.
     */
    public static String getDate(Date date) {
        if (date == null) {
            return null;
        }
        // A new SimpleDateFormat on each call, since one instance is not safe to share between
        // threads.
        return new SimpleDateFormat(DATE_TIME_FORMAT).format(date);
    }

    /** Parses a long; 0 for null, empty, "null" or text that is not a number. */
    public static long formatLongByStr(String str) {
        if (isNull(str)) {
            return 0L;
        }
        try {
            // Trimmed first, so " 42 " gives 42. A value outside the long range also throws and
            // gives 0.
            return Long.parseLong(str.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** Parses an int; 0 for null, empty, "null" or text that is not a number. */
    public static int formatIntByStr(String str) {
        if (isNull(str)) {
            return 0;
        }
        try {
            // Text outside the int range, such as "3000000000", throws and gives 0 rather than a
            // wrapped value.
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Parses yyyy-MM-dd HH:mm:ss text into a date; null for null, empty, "null" or text in
     * another form.
     */
    public static Date convertStrByDate(String str) {
        if (isNull(str)) {
            return null;
        }
        try {
            // SimpleDateFormat is lenient by default, so "2015-02-30 00:00:00" rolls over to
            // 2015-03-02. Text after a complete date is ignored.
            return new SimpleDateFormat(DATE_TIME_FORMAT).parse(str.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    private static boolean isNull(String str) {
        // The check is case-insensitive and trims first, so "NULL" and " Null " also count as
        // empty.
        return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
    }
}
