package com.quarilor.consumer_android.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts of the carpool time pickers. A time is written "yyyy-MM-dd HH:mm".
 */
public class DateFormatUtils {
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm";
    private static final String DATE = "yyyy-MM-dd";

    /** The time of millis as "yyyy-MM-dd HH:mm", or "yyyy-MM-dd" without the time. */
    public static String long2Str(long millis, boolean withTime) {
        return new SimpleDateFormat(withTime ? DATE_TIME : DATE, Locale.CHINA).format(new Date(millis));
    }

    /** Whether time a ("yyyy-MM-dd HH:mm") is not later than time b; false if either is unreadable. */
    public static boolean compareNowTime_HHMM(String a, String b) {
        if (a == null || b == null) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat(DATE_TIME, Locale.CHINA);
        try {
            return !format.parse(a).after(format.parse(b));
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * The day wheel's label of "yyyy年MM月dd日": "MM月dd日" in the current year, the full text in
     * another year.
     */
    public static String toLongDateString(String date) {
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        if (date.startsWith(year + "年")) {
            return date.substring(year.length() + 1);
        }
        return date;
    }
}
