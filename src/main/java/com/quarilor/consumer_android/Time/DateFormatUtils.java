package com.quarilor.consumer_android.Time;

import com.quarilor.core.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Date texts of the carpool time pickers. A time is written "yyyy-MM-dd HH:mm".
 */
public class DateFormatUtils {
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm";

    /** The time of millis as "yyyy-MM-dd HH:mm", or "yyyy-MM-dd" without the time. */
    public static String long2Str(long millis, boolean withTime) {
        return DateUtils.getStringByFormat(millis, withTime ? DATE_TIME : DateUtils.dateFormatYMD);
    }

    /** The millis of a time that long2Str wrote with the time. */
    public static long str2Long(String time) {
        return DateUtils.getDateByFormat(time, DATE_TIME).getTime();
    }

    /** Whether time a ("yyyy-MM-dd HH:mm") is not later than time b; false if either is unreadable. */
    public static boolean compareNowTime_HHMM(String a, String b) {
        if (a == null || b == null) {
            return false;
        }
        Date dateA = DateUtils.getDateByFormat(a, DATE_TIME);
        Date dateB = DateUtils.getDateByFormat(b, DATE_TIME);
        return dateA != null && dateB != null && !dateA.after(dateB);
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
