/*
 * Draws a draggable horizontal time ruler whose centre line stands for currentTime, with hourly
 * tick labels and coloured bars for recorded segments. onSizeChanged sets the scale, and the width
 * always covers four hours. Every drag, size change or new current time recomputes marker and bar
 * positions from currentTime. Dragging moves currentTime opposite to the finger; on release,
 * selectedTime takes the new value, previousTime keeps the old one, and the TimeChangeListener is
 * told. Segments arrive through setRecords or setSegments, and setCurrentTime with a time is
 * ignored while a finger is down.
 */
package com.hikvision.keyboards.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hikvision.padsdk.JNITimeSeg;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.playback.RecordSegment;
import app.util.DateUtils;
import app.util.ListUtils;
import app.logging.AppLog;

import com.hikvision.keyboards.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public class TimeBar extends View {

    /**
     * Height in pixels of the record bars, which sit flush with the bottom edge.
     */
    private int barOffset = 50 - 35;
    private float pixelsPerHour = 0;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private float msPerPixel = 0;
    private float middleX = 0;

    /**
     * Baseline of the centre date-time text.
     */
    private float timeTextY = 15;
    /**
     * Tick label baseline and tick line top. onSizeChanged replaces both with half the view height
     * and that value plus 3.
     */
    private float tickLabelY = 75 - 30;
    private float barTop = 80 - 30;
    /**
     * Length of each tick line below barTop.
     */
    private float middleLineOverhang = 6;
    private float touchDownX = 0;
    private boolean dragging = false;
    /**
     * Minimum move in pixels before a drag step is taken. Smaller moves leave touchDownX
     * unchanged, so they add up across events.
     */
    private float touchSlop = 0.2f;
    private static final Typeface typeface = Typeface.create(Typeface.DEFAULT,
            Typeface.NORMAL);

    /**
     * Shared by all instances, and onDraw sets the default time zone on it before each use.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd     HH:mm:ss");

    private List<TimeMarker> marks = new LinkedList();
    private List<FileRect> timeRects = new LinkedList();

    /**
     * Time under the centre line, which every marker and bar position is computed from.
     */
    private GregorianCalendar currentTime = new GregorianCalendar();
    private boolean touching = false;

    /**
     * selectedTime is the time last reported to the listener or loaded, and previousTime is the
     * one before it. setCurrentTime(null) restores previousTime.
     */
    private Calendar selectedTime = new GregorianCalendar();
    private Calendar previousTime = new GregorianCalendar();
    private TimeChangeListener listener;
    /**
     * When true, moves no longer drag, so the ruler stays put and no change is reported on
     * release.
     */
    private boolean frozen = false;
    private boolean isNewMiddleLine = false;

    private int fileType;
    private Calendar earliestTime = Calendar.getInstance();
    private Calendar latestTime = Calendar.getInstance();

    public TimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void onTouchDown(MotionEvent ev) {
        touchDownX = ev.getX();
        touching = true;
    }

    private void onTouchMove(MotionEvent ev) {
        float touchX = ev.getX();
        float dx = touchX - touchDownX;

        if (Math.abs(dx) < touchSlop)
            return;

        // touchDownX advances only after a step is taken, so each step is measured from the last
        // applied position.
        touchDownX = ev.getX();

        if (!frozen) {
            dragging = true;
            dragBy(dx);
            invalidate();
        }
    }

    private void onTouchUp(MotionEvent ev) {
        touching = false;

        // Only a real drag reports a change, and a tap leaves selectedTime as it is. Without a
        // listener, selectedTime and previousTime also stay unchanged.
        if (dragging) {
            dragging = false;
            if (this.listener != null) {
                previousTime.setTime(selectedTime.getTime());
                selectedTime.setTime(currentTime.getTime());
                this.listener.onTimeChanged(this.selectedTime);
            }
        }
    }

    /**
     * Position updates must follow the time shift, since markers and bars are both placed from
     * currentTime.
     */
    private void dragBy(float dx) {
        shiftTime(dx);
        updateMarks();
        updateRects();
    }

    /**
     * Places a segment relative to the centre line. x is middleX plus the start's offset from
     * currentTime in hours times pixelsPerHour, and width is the duration in hours at the same
     * scale. At width 800 (200 px per hour, middleX 400), a one-hour segment starting 30 minutes
     * after currentTime gets x = 500 and width 200. Before the first size change pixelsPerHour is
     * 0, so each bar sits at middleX with width 0 until updateRects runs.
     */
    private FileRect createRect(int fileType, Calendar startTime, Calendar stopTime) {

        long startTimeMillis = startTime.getTimeInMillis();
        long stopTimeMillis = stopTime.getTimeInMillis();
        long middleTimeMillis = currentTime.getTimeInMillis();

        float x = middleX + (float)((startTimeMillis - middleTimeMillis) / 3600000.0D * pixelsPerHour);
        int y = viewHeight - barOffset;
        int width = (int)((double)(stopTimeMillis - startTimeMillis) / 3600000.0D * (double)pixelsPerHour);
        int height = barOffset;
        return new FileRect(x, y, width, height, fileType,startTime,stopTime);
    }

    private void initMarks() {
        // One marker per hour of the day, given i*3600 seconds. updateMarks sets their positions.
        for (int i = 0; i < 24; i++) {
            TimeMarker marker = new TimeMarker(-1, i * 3600);
            marker.setRange(0, 24 * pixelsPerHour);
            marks.add(marker);
        }
    }

    private void init() {
        initMarks();
    }

    private void updateRects() {
        for (FileRect rect : timeRects) {
            long startTimeMillis = rect.getStartMillis();
            long stopTimeMillis = rect.getStopMillis();
            long middleTimeMillis = this.currentTime.getTimeInMillis();

            float x = middleX+(float)((startTimeMillis - middleTimeMillis) / 3600000.0D * pixelsPerHour);
            float y = (float)(viewHeight - barOffset);
            int width = (int)((double)(stopTimeMillis - startTimeMillis) / 3600000.0D * (double)pixelsPerHour);

            // Keeps segments shorter than one pixel's worth of time visible as a 1-pixel bar.
            // createRect does not apply this minimum.
            if(width==0){
                width = 1;
            }
            int height = barOffset;
            rect.setBounds(x, y, width, height);
        }
    }

    private void shiftTime(float x) {

        // msPerPixel turns the drag distance into milliseconds. At 18000 ms per pixel, a 10-pixel
        // drag to the right moves currentTime 180000 ms, or 3 minutes, earlier.
        long delta = (long) (x * msPerPixel);

        long currentTimeMillis = this.currentTime.getTimeInMillis();
        // 时间往左轮，现在时间在加

        this.currentTime.setTimeInMillis(currentTimeMillis - delta);
    }

    private void updateMarks() {
        for (TimeMarker marker : marks) {
            // 刻度与当前时间相差的秒数
            int markTimeSeconds = (marker.getHours() - this.currentTime.get(Calendar.HOUR_OF_DAY)) * 3600
                    + (marker.getMinutes() - this.currentTime.get(Calendar.MINUTE)) * 60
                    + (marker.getSeconds() - this.currentTime.get(Calendar.SECOND));

            // Only hour, minute and second are compared, so the date part of currentTime is
            // ignored. With currentTime 10:30:00 and the 12:00 marker, the difference is 5400 s,
            // giving markerX = 400 + 1.5*200 = 700 at 200 px per hour. The raw x then goes to
            // wrapPosition with a range of 24 hours in pixels.
            int markerX = (int) middleX + (int) (markTimeSeconds * 1000 / 3600000.0D * (double) pixelsPerHour);

            marker.setRange(0.0f, pixelsPerHour * 24);
            marker.wrapPosition(markerX);
        }
    }

    public void setRecords(List<RecordSegment> recordSegments){
        // A null list leaves the current bars in place, while an empty list clears them. The ruler
        // is not moved, and selectedTime and previousTime are reset to the current centre time.
        if(recordSegments == null ){
            return;
        }

        timeRects.clear();

        for(RecordSegment seg : recordSegments){
            timeRects.add(createRect(seg.getFileType(),seg.getStartTime(),seg.getEndTime()));
        }

        AppLog.logDebugPair("TimeBar", "fileRectList:" + this.timeRects.toString());
        AppLog.logDebugPair("TimeBar", "middleLineTime:" + DateUtils.formatCalendar(this.currentTime));
        previousTime.setTime(currentTime.getTime());
        this.selectedTime.setTime(currentTime.getTime());
        invalidate();
    }

    public void setSegments(JNITimeSeg[] segments) {

        // An array that ListUtils reports empty is ignored and keeps the previous bars.
        if (ListUtils.isEmpty(segments))
            return;

        timeRects.clear();
        this.earliestTime = null;
        this.latestTime = null;

        for (JNITimeSeg timeSeg : segments) {

            // fileType ends up holding the last segment's type.
            fileType = timeSeg.fileType;

            Calendar startTime = Calendar.getInstance();
            // Calendar months count from 0, so the segment month is shifted down by one.
            startTime.set(timeSeg.startYear, timeSeg.startMon - 1, timeSeg.startDay,
                timeSeg.startHour, timeSeg.startMin, timeSeg.startSec);
            Calendar stopTime = Calendar.getInstance();
            stopTime.set(timeSeg.stopYear, timeSeg.stopMon - 1, timeSeg.stopDay,
                    timeSeg.stopHour, timeSeg.stopMin, timeSeg.stopSec);

            timeRects.add(createRect(fileType,startTime,stopTime));

            // Tracks the earliest start and latest stop across all segments.
            if (earliestTime == null || startTime.before(earliestTime))
                earliestTime = startTime;
            if (latestTime == null || stopTime.after(latestTime))
                latestTime = stopTime;
        }

        if(earliestTime == null) {
            return;
        }

        // 将初始时间设为最早录像的开始时间
        setCurrentTime(earliestTime);

        // These are set even when setCurrentTime skipped the move because a finger is down, so
        // they can then differ from currentTime.
        previousTime.setTime(earliestTime.getTime());
        this.selectedTime.setTime(earliestTime.getTime());

        // 打印录像时间
        AppLog.logDebugPair("TimeBar", "fileRectList:" + this.timeRects.toString());
        AppLog.logDebugPair("TimeBar", "middleLineTime:" + DateUtils.formatCalendar(this.currentTime));
        invalidate();
    }

    public Date getCurrentTime() {
        return this.currentTime.getTime();
    }

    /**
     * Empties the bars and recentres on the present time. While a finger is down the recentring is
     * skipped, so only the bars are cleared.
     */
    public void clearRecords() {
        timeRects.clear();
        setCurrentTime(Calendar.getInstance());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // Text size 15 applies to the tick labels and is raised to 20 for the centre time further
        // down.
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(15);


        for (TimeMarker marker : marks) {

            // Only markers whose position falls within the view width are drawn.
            if (marker.isInRange(0.0f, viewWidth)) {

                paint.setAntiAlias(true);
                //绘制时间timePosition
                float f = marker.getPosition() - paint.measureText("00:00") / 2.0F; // 以"00:00"文字中心点在时间刻度垂直虚线上
                canvas.drawText(marker.getText(), f, tickLabelY, paint);
                //时间刻度虚线
                canvas.drawLine(marker.getPosition(), barTop, marker.getPosition(), barTop + middleLineOverhang, paint);
            }
        }

        // 按录像文件类型着色
        for (FileRect rect : timeRects) {
            int color = 0;
            // Colour is chosen by segment type 0 to 6, and any other type gets the fallback
            // colour.
            switch (rect.getType()) {
                case 0:
                    color = 0xFF475AD4;
                    break;
                case 1:
                    color = 0xFF72B668;
                    break;
                case 2:
                    color = 0xFF9E4B5A;
                    break;
                case 3:
                    color = 0xFFE99548;
                    break;
                case 4:
                    color = 0xFF61BAC6;
                    break;
                case 5:
                    color = 0xFF15B89B;
                    break;
                case 6:
                    color = 0xFFF6D567;
                    break;
                default:
                    color = 0xFFAFAA98;
                    break;
            }
            paint.setColor(color);
            rect.draw(canvas, paint, 0, viewWidth);
        }
        //中间刻度线横线
        paint.setColor(Color.GRAY);
        // viewHeight / 2 is integer division, and the line sits 8 px below that half height.
        canvas.drawLine(0, viewHeight / 2 + 8, viewWidth, viewHeight / 2 + 8, paint);

        // setIsNewMiddleLine chooses between the plain line and the bitmap. The bitmap is decoded
        // from resources on every draw, with its left edge placed 8 px left of middleX.
        if(!isNewMiddleLine){
            paint.setColor(getResources().getColor(R.color.playback_middle_line_timebar));
            canvas.drawLine(middleX, 0, middleX, this.viewHeight, paint);
        }else{
            //draw 中间刻度线
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.time_bar_middle_line);
            canvas.drawBitmap(bitmap, middleX-8, 0,paint);
        }

        timeFormat.setTimeZone(TimeZone.getDefault());

        String time = timeFormat.format(this.currentTime.getTime());

        paint.setColor(Color.WHITE);
        paint.setTextSize(20);
        paint.setTypeface(typeface);

        // Shifts the text left by half its width plus the width of one "0" and 2 px, so it sits
        // slightly left of centre on middleX.
        float textOffset = paint.measureText(time) / 2.0F;

        textOffset += paint.measureText("0") + 2.0F;

        canvas.drawText(time, middleX - textOffset, timeTextY, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.
                onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        //中间刻度线位置
        middleX = w / 2;

        // Four hours fill the width: w 800 gives 200 px per hour and 3600000/200 = 18000 ms per
        // pixel. middleX above is w / 2 in integer division.
        pixelsPerHour = w * 1.0f / 4;
        msPerPixel = 3600 * 1000.0f / pixelsPerHour;


        double x = 0.5 * h;
        tickLabelY = (int) x;
        barTop = (int) x + 3;

        // Positions depend on the new scale and centre, so markers and bars are rebuilt here.
        updateMarks();
        updateRects();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(ev);
                break;
            // ACTION_UP falls through to the ACTION_CANCEL case, which clears the touch state.
            // Returning true keeps the rest of the gesture coming to this view.
            case MotionEvent.ACTION_UP:
                onTouchUp(ev);
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                dragging = false;
                break;
        }

        return true;
    }

    /**
     * With a time, moves the centre and redraws, except while a finger is down, so an incoming
     * time cannot move the ruler under the finger. With null, currentTime and selectedTime both go
     * back to previousTime, even mid-touch.
     */
    public void setCurrentTime(Calendar time) {

        if (time != null) {
            if (!touching) {
                currentTime.setTime(time.getTime());
                updateMarks();
                updateRects();
                invalidate();
            }
        } else {
            this.currentTime.setTime(this.previousTime.getTime());
            this.selectedTime.setTime(this.previousTime.getTime());
            updateMarks();
            updateRects();
            invalidate();
        }
    }


    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }


    /**
     * Chooses between the plain centre line and the bitmap drawn in onDraw.
     */
    public void setIsNewMiddleLine(boolean isNew){
        isNewMiddleLine = isNew;

    }

    public void setTimeBarCallback(TimeChangeListener listener) {
        this.listener = listener;
    }

    public interface TimeChangeListener {
        void onTimeChanged(Calendar dt);
    }

}
