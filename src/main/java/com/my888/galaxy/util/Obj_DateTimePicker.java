/*
 * Formats the current clock time as strings and converts between timestamps and elapsed durations.
 * Each getter takes a fresh Calendar snapshot and builds a SimpleDateFormat with its own pattern.
 * It stores the snapshot, the formatter and the result in the shared fields, so those fields hold
 * whatever the last call left there.
 */
package com.my888.galaxy.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Obj_DateTimePicker {
    Calendar calendar;
    String   dateTime;
    SimpleDateFormat sdf;

    public Obj_DateTimePicker() {}

    /**
     * The pattern goes straight to SimpleDateFormat, so an invalid pattern throws
     * IllegalArgumentException here.
     */
    public String getDateTime(String format) {
        calendar = Calendar.getInstance();
        sdf      = new SimpleDateFormat(format);
        dateTime = sdf.format(calendar.getTime());

        return dateTime;
    }

    public String getYear() {
        calendar = Calendar.getInstance();
        sdf      = new SimpleDateFormat("yyyy");
        dateTime = sdf.format(calendar.getTime());

        return dateTime;
    }

    public String getMonth() {
        calendar = Calendar.getInstance();
        sdf      = new SimpleDateFormat("MM");
        dateTime = sdf.format(calendar.getTime());

        return dateTime;
    }

    public String getDay() {
        calendar = Calendar.getInstance();
        sdf      = new SimpleDateFormat("dd");
        dateTime = sdf.format(calendar.getTime());

        return dateTime;
    }

    public String getTime() {
        calendar = Calendar.getInstance();
        sdf      = new SimpleDateFormat("hh:mm:ss");
        dateTime = sdf.format(calendar.getTime());

        return dateTime;
    }

    /**
     * Returns date1 minus date2, so the result is negative when date1 is earlier. Both strings
     * must match yyyy-MM-dd HH:mm:ss; if either fails to parse, the exception is swallowed and the
     * method returns 0.
     */
    public long getDiffMillisecond(String date1,String date2) {
        long millisecond = 0;

        try
        {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d1             = df.parse(date1);
            Date d2             = df.parse(date2);

            // Get the Date difference of the 2 date times
            millisecond = d1.getTime() - d2.getTime();
        }
        catch (Exception e)
        {
        }

        return millisecond;
    }

    public String toDateTimeFormat(long milliSeconds) {
        // Two-digit zero-padded field
        int digits = 2;
        // Builds the format string "%02d", because %% yields a literal percent sign.
        String format = String.format("%%0%dd", digits);
        long totalSeconds = milliSeconds / 1000;
        String str_second = String.format(format, totalSeconds % 60);
        String str_minute = String.format(format, (totalSeconds % 3600) / 60);
        // Hours are not wrapped at 24: 90061000 ms gives 90061 s, which is 25 h, 1 min and 1 s,
        // printed as "25:01:01".
        String str_hour   = String.format(format, totalSeconds / 3600);
        //拼接字符串
        String time = str_hour + ":" + str_minute + ":" + str_second;

        return time;
    }

}
