/*
 * Shows recorded playback on a secondary Display as an Android Presentation: onCreate inflates the
 * external layout, wraps its PlayWindowView in a new PlaybackWindow and subscribes to that
 * window's calendar callback. Each reported calendar is forwarded to the PlaybackTimeListener
 * given to setPlaybackListener. Of the PlaybackView methods, only getPlayWindow hands out real
 * state, the window built in onCreate. The others have empty bodies or return fixed values, so
 * errors, controls and the timeline are not shown on this display.
 */
package com.hikvision.keyboards.ui.playback;

import android.app.Activity;
import android.app.Presentation;
import android.content.Context;
import android.hikvision.padsdk.JNITimeSeg;
import android.os.Bundle;
import android.view.Display;

import app.playback.PlaybackWindow;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.widget.PlayWindowView;

import java.util.Calendar;
import java.util.Date;

/**
 * Presentation showing playback on an external display.
 */
public class ExternalPlaybackPresentation extends Presentation implements PlaybackView {
    /**
     * Built in onCreate from the layout's play_win_view. It stays null before onCreate or if the
     * layout lacks that view, and setPlayWindow does not replace it.
     */
    private PlaybackWindow playWindow;
    public PlaybackTimeListener listener;

    public ExternalPlaybackPresentation(Context outerContext, Display display) {
        super(outerContext, display);
    }

    private void setupPlayWindow() {
        PlayWindowView playWindowView = findViewById(R.id.play_win_view);
        if (playWindowView != null) {
            playWindowView.hideAddPreviewButton();
            playWindow = new PlaybackWindow();
            playWindow.setPlayWindowView(playWindowView);
        }
    }

    /**
     * Needs playWindow to be non-null, so it must run after setupPlayWindow. Each calendar the
     * window reports goes straight to listener, which must be set by then.
     */
    private void bindPlayWindowCallback() {
        playWindow.setCalendarListener(new PlaybackWindow.CalendarListener() {
            @Override
            public void onCalendar(Calendar calendar) {
                listener.onTimeChanged(calendar);
            }
        });
    }

    @Override
    public void showError(int code) {
    }

    @Override
    public void setPaused(boolean pause) {
    }

    @Override
    public void onRecordStarted() {
    }

    @Override
    public Activity getHostActivity() {
        return null;
    }

    @Override
    public void onRecordStopped(boolean isTips) {
    }

    @Override
    public void seekTo(Calendar calendar) {
    }

    public void setPlaybackListener(PlaybackTimeListener listener) {
        this.listener = listener;
    }

    /**
     * This returns null, and getParamViewVisibility() returns 0.
     */
    @Override
    public Date getCurrentDate() {
        return null;
    }

    @Override
    public int getParamViewVisibility() {
        return 0;
    }

    @Override
    public void onRecordFailed(int code) {
    }

    @Override
    public void updateControls(boolean playEnabled, boolean pauseEnabled, boolean muted) {
    }

    @Override
    public void setRecordSegments(JNITimeSeg[] segments) {
    }

    @Override
    public void resetTimeline() {
    }

    @Override
    public PlaybackWindow getPlayWindow() {
        return this.playWindow;
    }

    @Override
    public void setPlayWindow(PlaybackWindow playWindow) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before setupPlayWindow, because findViewById searches it.
        setContentView(R.layout.external_play_back_display);
        setupPlayWindow();
        bindPlayWindowCallback();
    }

    public interface PlaybackTimeListener {
        void onTimeChanged(Calendar startTime);
    }
}
