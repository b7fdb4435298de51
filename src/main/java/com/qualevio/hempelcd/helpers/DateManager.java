/*
 * Converts between epoch-millisecond timestamps and date strings with SimpleDateFormat. Parsing
 * uses the caller's pattern or, when none is given, tries a fixed list of patterns in order and
 * takes the first one that parses. Formatting builds a new formatter from the requested pattern.
 * Unparseable input is not thrown to callers: timestamp parsing yields 0, and applyTimeZone yields
 * an empty string when no listed pattern fits.
 */
package com.qualevio.hempelcd.helpers;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public class DateManager {

    private static final String TAG = "DateManager";
    /**
     * Order matters here. parse(String) accepts a match on the leading part of the text, so a
     * plain year-month-day pattern would also accept a value that carries a time; listing the
     * longer patterns first keeps the time part.
     */
    private static List<SimpleDateFormat> formats = new LinkedList<>();
    static {
        formats.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS"));
        formats.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"));
        formats.add(new SimpleDateFormat("yyyy-MM-dd HH:mm"));
        formats.add(new SimpleDateFormat("yyyy-MM-dd"));
        formats.add(new SimpleDateFormat("MMM dd, yyyy"));
    }

    public static String getTimestampAsString(long timestamp, String pattern){
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return getTimestampAsString(timestamp, format);
    }

    public static String getTimestampAsString(long timestamp, SimpleDateFormat df){
        Date d = new Date(timestamp);
        return df.format(d);
    }

    public static String changeDateFormat(String value, String second){
        return changeDateFormat(value, null, second);
    }

    /**
     * Parses value with pattern, or by auto-detection when pattern is null, then formats the
     * resulting instant with the pattern second; an unparseable value is formatted as timestamp 0.
     */
    public static String changeDateFormat(String value, String pattern, String second) {
        long timestamp = getStringAsTimestamp(value, pattern);
        return new SimpleDateFormat(second).format(new Date(timestamp));
    }

    public static long getStringAsTimestamp(String value, String pattern) {
        return getStringAsTimestamp(value, pattern == null ? null : new SimpleDateFormat(pattern));
    }

    public static long getStringAsTimestamp(String value, String pattern, String pattern2) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return getStringAsTimestamp(value, format);
    }

    public static long getStringAsTimestamp(String value) {
        return getStringAsTimestamp(value, (SimpleDateFormat) null);
    }

    /**
     * When no format is found, format stays null and the parse call throws NullPointerException,
     * which is caught like a parse failure, so the method returns 0.
     */
    public static long getStringAsTimestamp(String value, SimpleDateFormat format) {
        if (format == null) {
            try {
                format = getFormatFor(value);
            } catch (NoMatchingFormatFound e) {
                e.printStackTrace();
            }
        }
        try {
            return format.parse(value).getTime();
        } catch (ParseException|NullPointerException|NumberFormatException e) {
            if (format != null) {
                Log.d(TAG, format.toPattern());
            }
            e.printStackTrace();
        }
        return 0;
    }

    private static SimpleDateFormat getFormatFor(String value) throws NoMatchingFormatFound {
        int count = formats.size();
        for (int i = 0; i < count; i++) {
            try {
                formats.get(i).parse(value);
                return formats.get(i);
            } catch (ParseException|NumberFormatException e) {
                // not this format, try the next one
            }
        }
        throw new NoMatchingFormatFound("Cannot find format to parse " + value);
    }

    /**
     * Parses the value, shifts it by the zone's raw offset, which excludes daylight saving, and
     * formats it back in the same detected pattern; a zone one hour ahead adds 3,600,000 ms.
     */
    public static String applyTimeZone(String birth_date, TimeZone tz) {

        try {
            SimpleDateFormat inputDateFormat = getFormatFor(birth_date);
            long timestamp = DateManager.getStringAsTimestamp(birth_date);
            Date date = new Date(timestamp + tz.getRawOffset());
            return inputDateFormat.format(date);
        } catch (NoMatchingFormatFound noMatchingFormatFound) {
            noMatchingFormatFound.printStackTrace();
        }
        return "";
    }

    public static class NoMatchingFormatFound extends Exception {
        public NoMatchingFormatFound(String s) {
            super(s);
        }
    }
}
