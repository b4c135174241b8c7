package com.hikvision.keyboards.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.util.DateUtils;

import java.util.Calendar;

/**
 * 录像文件矩形类。<br/>
 * 描述要绘制的录像文件矩形。
 */
class FileRect {
    private float mLeft;
    private float mTop;
    private float mWidth;
    private float mHeight;
    private int mType;
    private Calendar mStartTime;
    private Calendar mStopTime;

    /**
     * 构造方法。
     *
     * @param left      left position
     * @param top       top position
     * @param width     width
     * @param height    height
     * @param type      recorded type
     * @param startTime recorded starting time
     * @param stopTime  recorded end time
     */
    FileRect(float left, float top, int width, int height, int type, Calendar startTime, Calendar stopTime) {
        this.mLeft = left;
        this.mTop = top;
        this.mWidth = width;
        this.mHeight = height;
        this.mType = type;
        this.mStartTime = startTime;
        this.mStopTime = stopTime;
    }


    /**
     * 绘制录像文件矩形。
     */
    public void draw(Canvas canvas, Paint paint, int visibleStart, int visibleEnd) {
        // Only the part inside the visible range is drawn. A rectangle crossing visibleStart
        // starts there, and one crossing visibleEnd ends there. For example, left 90, width 30 and
        // visibleStart 100 draw from 100 to 121.
        int pixelsBefore = visibleStart;
        int pixelsAfter = visibleEnd;
        float visibleStartF = visibleStart;
        float visibleEndF = visibleEnd;
        // 绘制矩形。
        if (overlapsRange(visibleStartF, visibleEndF)) {
            if (mLeft < pixelsBefore && (mLeft + mWidth) > pixelsBefore) {
                // Every branch draws 4 pixels above mTop, with the right edge one pixel past the
                // clipped end.
                canvas.drawRect(pixelsBefore, mTop - 4, Math.min(mLeft + mWidth, pixelsAfter) + 1, mTop + mHeight - 4, paint);
            } else if (mLeft < pixelsAfter && (mLeft + mWidth) > pixelsAfter) {
                canvas.drawRect(mLeft, mTop - 4, pixelsAfter + 1, mTop + mHeight - 4, paint);
            } else {
                canvas.drawRect(mLeft, mTop - 4, mLeft + mWidth + 1, mTop + mHeight - 4, paint);
            }
        }
    }


    /**
     * 获取录像类型。
     *
     * @return the type of file
     */
    public int getType() {
        return mType;
    }


    /**
     * 获取录像文件开始时间（毫秒数）。
     *
     * @return the start time of file
     */
    public long getStartMillis() {
        return mStartTime.getTimeInMillis();
    }


    /**
     * 获取录像文件停止时间（毫秒数）。
     *
     * @return the stop time of file
     */
    public long getStopMillis() {
        return mStopTime.getTimeInMillis();
    }


    /**
     * 判断给定的区间是否与该录像文件矩形重叠。
     *
     * @param startX start position
     * @param stopX  end position
     * @return <code>true</code>  如果矩形重叠<br/><code>false</code>  如果不重叠
     */
    public boolean overlapsRange(float startX, float stopX) {
        // Touching edges count as overlap. A rectangle ending exactly at startX, or starting
        // exactly at stopX, is still drawn.
        return !((mLeft + mWidth < startX) || (mLeft > stopX));
    }


    /**
     * 为该录像文件矩形设置边框。
     *
     * @param left   left position
     * @param top    top position
     * @param width  width
     * @param height height
     */
    public void setBounds(float left, float top, int width, int height) {
        // Only the geometry changes here; type and times stay as given to the constructor.
        this.mLeft = left;
        this.mTop = top;
        this.mWidth = width;
        this.mHeight = height;
    }


    @Override
    public String toString() {
        return "FileRect{" +
                ", mType=" + mType +
                ", mStartTime=" + DateUtils.formatCalendar(mStartTime) +
                ", mStopTime=" + DateUtils.formatCalendar(mStopTime) +
                '}';
    }
}
