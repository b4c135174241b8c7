/*
 * Plays an android.graphics.Movie scaled so that its width fills the width this view is given. The
 * movie comes from the gif attribute, from setMovieResource, or from setMovie. onMeasure works out
 * scale and the scaled height, onLayout centres the frame using those sizes, and onDraw draws the
 * frame at movieTime. While the view is not paused, each draw sets movieTime from elapsed uptime
 * modulo the movie duration and posts the next redraw, so the animation keeps looping. The
 * visibility callbacks update the visible flag, which stops or restarts that self-rescheduling
 * loop.
 */
package com.hikvision.keyboards.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.hikvision.keyboards.R;

import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {

    private int movieResId;
    private int movieTime = 0;
    private float offsetX;
    private float offsetY;
    private long movieStartTime;
    private int viewWidth;
    private int viewHeight;
    private InputStream movieStream;
    private Movie movie;
    private float scale;
    private boolean visible = true;
    private volatile boolean paused = false;

    public GifView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public GifView(Context context, AttributeSet attrs,
                   int defStyle) {
        super(context,attrs,defStyle);
        initAttributes(context, attrs, defStyle);
    }

    /**
     * The canvas is scaled before drawing, so the offsets are divided by scale to land at the same
     * on-screen position; save/restore stops the scale from affecting whatever the view draws
     * afterwards.
     */
    private void drawFrame(Canvas canvas) {
        movie.setTime(movieTime);
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(scale, scale);
        movie.draw(canvas, offsetX / scale, offsetY / scale);
        canvas.restore();
    }

    @SuppressLint("NewApi")
    private void scheduleRedraw() {
        // When the view is not visible no redraw is posted, which ends the onDraw loop until a
        // visibility callback calls this again.
        if (visible) {
            if (Build.VERSION.SDK_INT >= 16) {
                postInvalidateOnAnimation();
            } else {
                invalidate();
            }
        }
    }

    @SuppressLint("NewApi")
    private void initAttributes(Context context, AttributeSet attrs,
                                int defStyle) {
        if (Build.VERSION.SDK_INT >= 11) {
            //关闭硬件加速
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.GifView, defStyle, R.style.Widget_GifView);

        // -1 means no gif attribute was given; movie then stays null, onDraw draws nothing and
        // onMeasure falls back to the suggested minimum size.
        movieResId = a.getResourceId(R.styleable.GifView_gif, -1);
        paused = a.getBoolean(R.styleable.GifView_paused, false);
        a.recycle();

        if (movieResId != -1) {
            // The stream is kept in movieStream so that closeStream or setMovieResource can close
            // it later.
            movieStream = getResources().openRawResource(movieResId);
            movie = Movie.decodeStream(movieStream);
        }
    }

    private void updateMovieTime() {
        long now = SystemClock.uptimeMillis();

        // A zero start time means the clock has not started yet, so the first animated draw
        // becomes time zero.
        if (movieStartTime == 0) {
            movieStartTime = now;
        }

        int duration = movie.duration();

        // A zero duration would make the modulo below divide by zero, so one second is used
        // instead.
        if (duration == 0) {
            duration = 1000;
        }

        // Example: started at uptime 10000 ms, now 12500 ms, duration 1000 ms, so movieTime is
        // 2500 % 1000 = 500 and the animation loops.
        movieTime = (int) ((now - movieStartTime) % duration);
    }

    //关闭动画流
    public void closeStream(){
        if(movieStream != null) {
            try {
                movieStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public Movie getMovie() {
        return movie;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie != null) {
            // When paused, the frame held in movieTime is redrawn without advancing it and without
            // scheduling another draw.
            if (!paused) {
                updateMovieTime();
                drawFrame(canvas);
                scheduleRedraw();
            } else {
                drawFrame(canvas);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Centres the scaled movie; both offsets are zero when the laid-out size equals the size
        // set in onMeasure.
        offsetX = (getWidth() - viewWidth) / 2f;
        offsetY = (getHeight() - viewHeight) / 2f;

        visible = getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int desiredWidth;
        int desiredHeight;

        if (movie != null) {
            int movieWidth = movie.width();
            int movieHeight = movie.height();
            int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
            //将不能满屏进行一次拉伸
            scale = 1f / ((float) movieWidth / (float) maximumWidth);
            this.viewWidth = maximumWidth;
            this.viewHeight = (int) (movieHeight * scale);
            desiredWidth = viewWidth;
            desiredHeight = viewHeight;
        } else {
            desiredWidth = getSuggestedMinimumWidth();
            desiredHeight = getSuggestedMinimumHeight();
        }

        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    @SuppressLint("NewApi")
    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        visible = screenState == SCREEN_STATE_ON;
        scheduleRedraw();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        visible = visibility == VISIBLE;
        scheduleRedraw();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        visible = visibility == VISIBLE;
        scheduleRedraw();
    }

    /**
     * requestLayout re-runs onMeasure so that scale and the view size match the new movie;
     * movieStream is left untouched.
     */
    public void setMovie(Movie movie) {
        this.movie = movie;
        requestLayout();
    }

    public void setMovieResource(int movieResId) {
        this.movieResId = movieResId;
        // The previous stream is closed before a new one replaces it.
        closeStream();
        movieStream = getResources().openRawResource(movieResId);
        movie = Movie.decodeStream(movieStream);
        requestLayout();

    }

    /**
     * While not paused, the next updateMovieTime overwrites this value from the clock, so it only
     * holds while paused.
     */
    public void setMovieTime(int time) {
        movieTime = time;
        invalidate();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;

        if (!paused) {
            // Back-dates the start so that elapsed time resumes at the held frame; e.g. movieTime
            // 300 at uptime 9000 gives a start of 8700.
            movieStartTime = SystemClock.uptimeMillis() - movieTime;
        }

        invalidate();
    }
}
