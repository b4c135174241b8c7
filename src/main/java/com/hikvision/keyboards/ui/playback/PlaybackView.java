/*
 * Defines what a playback screen exposes: error and pause display, recording feedback, control
 * enabling, recorded segments on the timeline, seeking, the current date, its host Activity and
 * the PlaybackWindow it plays in. ExternalPlaybackPresentation implements it with mostly empty
 * methods.
 */
package com.hikvision.keyboards.ui.playback;

import android.app.Activity;
import android.hikvision.padsdk.JNITimeSeg;

import app.playback.PlaybackWindow;

import java.util.Calendar;
import java.util.Date;

public interface PlaybackView {
    void showError(int code);

    void setPaused(boolean isPaused);

    void onRecordStarted();

    Activity getHostActivity();

    void onRecordStopped(boolean isTips);

    void seekTo(Calendar calendar);

    int getParamViewVisibility();

    Date getCurrentDate();

    void onRecordFailed(int code);

    void updateControls(boolean playEnabled, boolean speedEnabled, boolean audioEnabled);

    void setRecordSegments(JNITimeSeg[] recDatas);

    void resetTimeline();

    PlaybackWindow getPlayWindow();

    void setPlayWindow(PlaybackWindow playWindow);
}
