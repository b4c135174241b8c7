package com.hikvision.keyboards.ui.playback;

import android.app.Activity;
import android.hikvision.padsdk.JNITimeSeg;

import app.playback.PlaybackWindow;

import java.util.Calendar;
import java.util.Date;

/**
 * ExternalPlaybackPresentation implements this and returns null from getHostActivity and
 * getCurrentDate, so callers must allow for null.
 */
public interface PlaybackView {
    void onSpeedChanged(int speed);

    void setPaused(boolean play);

    void stopPlayback();

    Activity getHostActivity();

    void setMuted(boolean mute);

    void seekTo(Calendar calendar);

    int getPlaybackSpeed();

    Date getCurrentDate();

    void setPlaybackSpeed(int speed);

    void updateControls(boolean playEnabled, boolean speedEnabled, boolean audioEnabled);

    void setRecordSegments(JNITimeSeg[] recDatas);

    void resetTimeline();

    PlaybackWindow getPlayWindow();

    void setPlayWindow(PlaybackWindow playWindow);
}
