/*
 * Plain holder for a playback span: a date with start and end times.
 */
package app.playback;

import java.util.Date;

/**
 * 回放时间段实体类
 */
public class PlaybackTimeSpan {

	public Date date;
	public int startTime;
	public int endTime;

	@Override
	public String toString() {
		return "";
	}
}
