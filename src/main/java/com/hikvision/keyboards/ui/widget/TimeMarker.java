package com.hikvision.keyboards.ui.widget;

/**
 * 时间标志类。<br/>
 * 描述要绘制的时间标志。
 */
class TimeMarker {
    private float position;
    private int hours;
    private int minutes;
    private int seconds;
    private String text;

    private float rangeMin;
    private float rangeMax;

    /**
     * currentPoint is in seconds. For example, 45296 gives 12:34, with its 56 seconds kept but not
     * shown. Hours do not wrap, so 90000 gives "25:00".
     */
    TimeMarker(int x, int currentPoint) {
        this.position = x;
        this.hours = currentPoint / 3600;
        int remainSeconds = currentPoint % 3600;
        this.minutes = remainSeconds / 60;
        this.seconds = remainSeconds % 60;
        this.text = String.format("%02d:%02d", this.hours, this.minutes);
    }


    /**
     * 获取该时间标志的小时数。
     *
     * @return the hour
     */
    public int getHours() {
        return hours;
    }


    /**
     * 获取该时间标志的分钟数。
     *
     * @return the minute
     */
    public int getMinutes() {
        return minutes;
    }


    /**
     * 获取该时间标志的秒数。
     *
     * @return the second
     */
    public int getSeconds() {
        return seconds;
    }


    /**
     * 获取字符串，该字符串中包含绘制该时间标志所用的时间文本。
     *
     * @return the drawing text of the time flag
     */
    public String getText() {
        return this.text;
    }


    /**
     * 获取该时间标志的坐标位置。
     *
     * @return the position of the time flag
     */
    public float getPosition() {
        return this.position;
    }


    /**
     * 判断该时间标志是否在给定的区间范围内。
     *
     * @param start 区间范围录入最小值
     * @param stop  区间范围录入最大值
     * @return <code>true</code>  如果该时间标志在区域范围内<br/><code>false</code>  如果该时间标志不在区域范围内<br/>
     */
    public boolean isInRange(float start, float stop) {
        // Both ends count as inside.
        return position >= start && position <= stop;
    }


    /**
     * 设置该时间标志的坐标位置，超出区间范围时回绕到区间另一端。
     *
     * @param start 坐标位置
     */
    public void wrapPosition(float start) {
        // Wraps only once, so an overshoot larger than the range width still lands outside it.
        // With range 0 to 1000, -30 becomes 970 and 1030 becomes 30.
        if (start < rangeMin) {
            start = rangeMax - (rangeMin - start);
        } else if (start > rangeMax) {
            start = rangeMin + (start - rangeMax);
        }
        position = start;
    }

    /**
     * 为该时间标志设置区间距离。
     *
     * @param min 最小值
     * @param max 最大值
     */
    public void setRange(float min, float max) {
        rangeMin = min;
        rangeMax = max;
    }
}
