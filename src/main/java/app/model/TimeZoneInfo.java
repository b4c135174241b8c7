/*
 * Stores a zone id and description, and computes the zone's GMT offset text once, at the instant
 * passed in, so daylight saving is judged at that moment.
 */
package app.model;

import java.util.TimeZone;

public class TimeZoneInfo {
    public String zoneId;
    public String description;
    public String gmtOffset;

    public TimeZoneInfo(String id, String description, long now) {
        this.zoneId = id;
        this.description = description;
        // An unknown id makes TimeZone fall back to GMT, which gives "GMT+0:00".
        TimeZone tz = TimeZone.getTimeZone(id);
        int ms = tz.getOffset(now);
        // Example: an offset of -12600000 ms gives hr 3 and min 30, so the text is "GMT-3:30".
        int hr = Math.abs(ms) / (1000 * 60 * 60);
        int min = Math.abs(ms) / (1000 * 60) % 60;
        // Formats the offset as "GMT+H:MM" / "GMT-H:MM"
        StringBuilder sb = new StringBuilder();
        sb.append("GMT");
        sb.append(ms < 0 ? '-' : '+');
        sb.append(hr);
        sb.append(':');
        if (min < 10) {
            sb.append('0');
        }
        sb.append(min);
        gmtOffset = sb.toString();
    }

}
