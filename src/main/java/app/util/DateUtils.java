/*
 * Formats Calendar and Date values as text and parses text back into a Calendar. Each call builds
 * a new SimpleDateFormat with the default locale and time zone, and the formatters without a
 * pattern argument use "yyyy-MM-dd HH:mm:ss".
 */
package app.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日期的解析和格式化
 * 
 */
public class DateUtils {
    static {
        TimeZone localtimezone = TimeZone.getDefault();

        int GMToffset = localtimezone.getRawOffset();
    }
    public static String formatCalendar(Calendar calendar) {

        return formatCalendarWithPattern(calendar, "yyyy-MM-dd HH:mm:ss");

    }

    public static String formatCalendarWithPattern(Calendar calendar,
            String pattern) {
        SimpleDateFormat minuteSdf = new SimpleDateFormat(pattern);
        return minuteSdf.format(calendar.getTime());

    }

    public static String formatDate(Date date) {
        return formatDateWithPattern(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatDateWithPattern(Date date, String pattern) {
        SimpleDateFormat minuteSdf = new SimpleDateFormat(pattern);
        return minuteSdf.format(date);
    }

    /**
     * A null or empty string returns null; if parsing fails, the stack trace is printed and the
     * returned Calendar still holds the current time from getInstance.
     */
    public static Calendar parseDate(String dataString, String pattern) {
        if (TextUtils.isEmpty(dataString)) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try {
            calendar.setTime(sdf.parse(dataString));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }
}
