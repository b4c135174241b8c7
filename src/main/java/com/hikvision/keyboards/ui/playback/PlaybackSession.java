package com.hikvision.keyboards.ui.playback;

import android.app.Activity;

import app.wall.model.InputChannel;
import app.playback.PlaybackWindow;

import java.util.Calendar;

/**
 * This contract covers one playback session. Window-taking methods act on the given
 * PlaybackWindow, and attachActivity supplies the hosting Activity.
 */
public interface PlaybackSession {
    void attachWindow(PlaybackWindow window);

    void openPlayback(PlaybackWindow window, InputChannel info, String dateText, int speed);

    void startRecord();

    void start();

    void stop();

    void setSpeed(int speed);

    void stopRecord(boolean isTips);

    void setPlaybackTime(Calendar calendar);

    void updateTime(PlaybackWindow window, Calendar calendar);

    void feedData(byte[] data);

    void reportError(PlaybackWindow window, int code, String message);

    void attachActivity(Activity activityWithPlayback);
}
