/*
 * Reads and changes device clock settings through Android system services. It formats the default
 * time zone, sets the zone and the wall-clock time through AlarmManager, and reads or writes the
 * global automatic-time and automatic-time-zone flags. Every method except the two that only use
 * TimeZone gets the context from CustomApplication.getInstance() on each call, so that instance
 * must exist before those methods run.
 */
package app.util;

import android.app.AlarmManager;
import android.content.Context;
import android.provider.Settings;

import com.hikvision.keyboards.app.CustomApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeUtils {
    // 获取系统时区显示（包含GMT偏移和时区名称）
    public static String getTimeZoneDisplayString() {
        // The pattern pairs an offset field with the long zone name; formatting the current
        // instant picks whichever offset and name are in effect now, for example during daylight
        // saving.
        SimpleDateFormat sdf = new SimpleDateFormat("ZZZZ, zzzz");
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(new Date());
    }

    // 设置系统时区
    public static void setSystemTimeZone(String timeZoneId) {
        AlarmManager alarm = (AlarmManager) CustomApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
        alarm.setTimeZone(timeZoneId);
    }

    // 判断是否自动获取时间
    public static boolean isAutoTimeEnabled() {
        try {
            return Settings.Global.getInt(CustomApplication.getInstance().getContentResolver(),
                    Settings.Global.AUTO_TIME) > 0;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            // A missing AUTO_TIME entry is reported as automatic time switched off rather than as
            // an error.
            return false;
        }
    }

    // 设置自动获取时间
    public static void setAutoTime(boolean enable) {
        Settings.Global.putInt(CustomApplication.getInstance().getContentResolver(),
                Settings.Global.AUTO_TIME, enable ? 1 : 0);
    }

    // 设置自动获取时区
    public static void setAutoTimeZone(boolean enable) {
        Settings.Global.putInt(CustomApplication.getInstance().getContentResolver(),
                Settings.Global.AUTO_TIME_ZONE, enable ? 1 : 0);
    }

    // 设置系统时间
    public static void setSystemTime(Calendar now) {
        Context context = CustomApplication.getInstance();
        long when = now.getTimeInMillis();
        // Times whose seconds since the epoch reach Integer.MAX_VALUE are dropped without notice,
        // so the clock is left unchanged for such calendars.
        if (when / 1000 < Integer.MAX_VALUE) {
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarm.setTime(when);
        }
    }

    // 获取系统时区ID
    public static String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }
}
