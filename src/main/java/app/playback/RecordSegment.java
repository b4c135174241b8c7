/*
 * Holds one recorded time span with an integer file type, keeping the start and end Calendars plus
 * text forms that the constructor formats once. Instances order by start time, so sorting a list
 * of segments puts them in start-time order.
 */
package app.playback;

import android.text.format.DateFormat;

import java.util.Calendar;

public class RecordSegment implements Comparable<RecordSegment> {

    private Calendar startTime, endTime;
    private int fileType = 0;
    private String startTimeText;
    private String endTimeText;

    public RecordSegment(int fileType, Calendar startTime, Calendar endTime) {
        this.fileType = fileType;
        this.startTime = startTime;
        this.endTime = endTime;
        // HH is the 24-hour field, so 2:05:09 PM becomes 14:05:09; the strings are fixed here, so
        // later changes to the Calendar objects do not update them.
        this.startTimeText = 
                DateFormat.format("yyyy-MM-dd HH:mm:ss", startTime).toString();
        this.endTimeText =
                DateFormat.format("yyyy-MM-dd HH:mm:ss", endTime).toString();
    }

    @Override
    public int compareTo(RecordSegment another) {
        // Only start times are compared, so two segments with equal starts compare as 0 even when
        // their end times or file types differ.
        return this.startTime.compareTo(another.startTime);
    }

    @Override
    public String toString() {
        return "";
    }

    public String getEndTimeText() {
        return endTimeText;
    }

    public String getStartTimeText() {
        return startTimeText;
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public Calendar getEndTime() {
        return endTime;
    }

    public int getFileType() {
        return fileType;
    }

}
