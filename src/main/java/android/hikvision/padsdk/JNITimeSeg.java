/*
 * Describes a playback time range as twelve separate integer fields, year down to second for both
 * start and stop, plus a recording file type. The constructors fill these fields from explicit
 * values or from Calendar objects, turning Calendar's zero-based month into a one-based month.
 * getStartTime and getStopTime convert back. getVWPlaySeg uses both directions to clip a requested
 * start either to the current moment or to the end of its own day.
 */
package android.hikvision.padsdk;

import java.util.Calendar;

public class JNITimeSeg {
    /**
     *   开始时间  年
     */
    public int startYear;
    /**
     *   开始时间  月
     */
    public int startMon;
    /**
     *   开始时间     日
     */
    public int startDay;
    /**
     *   开始时间     时
     */
    public int startHour;
    /**
     *   开始时间     分
     */
    public int startMin;
    /**
     *   开始时间     秒
     */
    public int startSec;
    /**
     *   结束时间  年
     */
    public int stopYear;
    /**
     *   结束时间  月
     */
    public int stopMon;
    /**
     *   结束时间  日
     */
    public int stopDay;
    /**
     *   结束时间  时
     */
    public int stopHour;
    /**
     *   结束时间  分
     */
    public int stopMin;
    /**
     *   结束时间  秒
     */
    public int stopSec;
    /**
     *   回放录像文件类型
     */
    public int fileType;

    public JNITimeSeg() {
    }

    public JNITimeSeg(int startYear, int startMon, int startDay, int startHour, int startMin, int startSec, int stopYear, int stopMon, int stopDay, int stopHour, int stopMin, int stopSec, int fileType) {
        this.startYear = startYear;
        this.startMon = startMon;
        this.startDay = startDay;
        this.startHour =startHour;
        this.startMin = startMin;
        this.startSec = startSec;
        this.stopYear = stopYear;
        this.stopMon = stopMon;
        this.stopDay = stopDay;
        this.stopHour =stopHour;
        this.stopMin = stopMin;
        this.stopSec = stopSec;
        this.fileType = fileType;
    }

    /**
     * Covers the whole calendar day of cal, from 00:00:00 to 23:59:59 on the same year, month and
     * day. Calendar.MONTH counts from 0, so a March date gives startMon 3. fileType is not set and
     * stays 0.
     */
    public JNITimeSeg(Calendar cal ) {
        int nowY,nowM,nowD;
        nowY = (cal.get(Calendar.YEAR));
        nowM = (cal.get(Calendar.MONTH)+1) ;
        nowD = (cal.get(Calendar.DATE));
        startYear = nowY;
        startMon = nowM;
        startDay = nowD;
        startHour = 0;
        startMin = 0;
        startSec = 0;
        stopYear = nowY;
        stopMon = nowM;
        stopDay = nowD;
        stopHour = 23;
        stopMin = 59;
        stopSec = 59;
    }

    /**
     * Starts at the exact hour, minute and second held in cal and stops at 23:59:59 on that same
     * day. For cal at 14:30:05 the range runs from 14:30:05 to 23:59:59. fileType stays 0.
     */
    public JNITimeSeg(Calendar cal, int i) {
        int nowY,nowM,nowD;
        nowY = (cal.get(Calendar.YEAR));
        nowM = (cal.get(Calendar.MONTH)+1) ;
        nowD = (cal.get(Calendar.DATE));
        startYear = (cal.get(Calendar.YEAR));
        startMon = (cal.get(Calendar.MONTH)+1) ;
        startDay = (cal.get(Calendar.DATE));
        startHour =  (cal.get(Calendar.HOUR_OF_DAY));
        startMin = (cal.get(Calendar.MINUTE));
        startSec = (cal.get(Calendar.SECOND));
        stopYear = nowY;
        stopMon = nowM;
        stopDay = nowD;
        stopHour = 23;
        stopMin = 59;
        stopSec = 59;
    }
    /**
     * Copies the start from s and the stop from e field by field, with no check that s comes
     * before e. fileType stays 0.
     */
    public JNITimeSeg(Calendar s, Calendar e){
        startYear = (s.get(Calendar.YEAR));
        startMon = (s.get(Calendar.MONTH)+1) ;
        startDay = (s.get(Calendar.DATE));
        startHour =  (s.get(Calendar.HOUR_OF_DAY));
        startMin = (s.get(Calendar.MINUTE));
        startSec = (s.get(Calendar.SECOND));
        stopYear = (e.get(Calendar.YEAR));
        stopMon = (e.get(Calendar.MONTH)+1) ;
        stopDay = (e.get(Calendar.DATE));
        stopHour =  (e.get(Calendar.HOUR_OF_DAY));
        stopMin = (e.get(Calendar.MINUTE));
        stopSec = (e.get(Calendar.SECOND));
    }

    // Starting today: play until now; otherwise play until the end of the start day
    public static JNITimeSeg getVWPlaySeg(JNITimeSeg seg){
        // Builds today's full-day range, 00:00:00 to 23:59:59, only so its bounds can be used in
        // the comparison below.
        JNITimeSeg timeSeg = new JNITimeSeg(Calendar.getInstance());
        Calendar start = seg.getStartTime();
        // Both comparisons are strict. For a start today at 10:00:00, the result runs from
        // 10:00:00 to now. For a start yesterday at 10:00:00, the else branch runs it to 23:59:59
        // yesterday, because new JNITimeSeg(start) spans the start's own day. The result comes
        // from the Calendar constructors, so the input's fileType is not carried over and reads 0.
        if (start.after(timeSeg.getStartTime()) && start.before(timeSeg.getStopTime()))
            return new JNITimeSeg(start,Calendar.getInstance());
        else return new JNITimeSeg(start,new JNITimeSeg(start).getStopTime());
    }

    /**
     * Subtracts 1 from startMon because Calendar.set expects a zero-based month, so startMon 1
     * maps to Calendar.JANUARY. A fresh Calendar is returned on every call.
     */
    public Calendar getStartTime(){
        Calendar cal = Calendar.getInstance();
        cal.set(startYear,startMon - 1,startDay,startHour,startMin,startSec);
        return cal;
    }

    /**
     * Mirrors getStartTime for the stop fields, with the same shift from a one-based to a
     * zero-based month.
     */
    public Calendar getStopTime(){
        Calendar cal = Calendar.getInstance();
        cal.set(stopYear,stopMon - 1,stopDay, stopHour,stopMin,stopSec);
        return cal;
    }
    @Override
    public String toString(){
        // Numbers print without zero padding, so 9:05:00 appears as 9:5:0. fileType is not
        // included.
        return "JNITimeSeg{" +
                "startTime = " + startYear + "-" + startMon + "-" + startDay +
                " " + startHour + ":" + startMin + ":" + startSec +
                " , stopTime = " + stopYear + "-" + stopMon + "-" + stopDay +
                " " + stopHour + ":" + stopMin + ":" + stopSec +
                '}';
    }
}
